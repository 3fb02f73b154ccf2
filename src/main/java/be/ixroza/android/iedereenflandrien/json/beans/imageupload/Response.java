/*
 * Holds the answer to an image upload: a success flag and the URL string to share, which stays
 * null until set.
 */
package be.ixroza.android.iedereenflandrien.json.beans.imageupload;

import java.io.Serializable;

public class Response implements Serializable {

	private static final long serialVersionUID = 3013323058308313736L;
	/**
	 * Reads false until setResult runs.
	 */
	private boolean result;
	private String share_url;
	
	public boolean getResult() {
		return result;
	}
	public void setResult(boolean result) {
		this.result = result;
	}
	public String getShare_url() {
		return share_url;
	}
	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}
}
