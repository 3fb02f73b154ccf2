/*
 * Holds a single Result; it is Serializable so it can be passed whole, for example in an Intent
 * extra.
 */
package be.ixroza.android.iedereenflandrien.json.beans.code.response;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import java.io.Serializable;

public class ResultList implements Serializable {

	private static final long serialVersionUID = 1150839691789098209L;
	private Result result;
	
	public Result getResult() {
		return result;
	}
	public void setResult(Result result) {
		this.result = result;
	}
}
