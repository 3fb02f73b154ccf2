/*
 * Serializable bean that pairs a title with its content text; both are plain strings, null until
 * set, with no checks on what they hold.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;

public class Story implements Serializable {

	private static final long serialVersionUID = -460589307238722493L;
	private String content;
	private String title;
	
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
