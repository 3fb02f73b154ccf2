// Stand-in for the zxinglib IntentResult.
package jim.h.common.android.zxinglib.integrator;

public final class IntentResult {

	private final String contents;

	IntentResult(String contents) {
		this.contents = contents;
	}

	public String getContents() {
		return contents;
	}
}
