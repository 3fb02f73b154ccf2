/*
 * Serializable bean of search parameters: three strings and an int limit, each held exactly as it
 * was set.
 */
package be.ixroza.android.iedereenflandrien.json.beans.search.request;

import java.io.Serializable;

public class Search implements Serializable {

	private static final long serialVersionUID = -6907145164057095462L;
	/**
	 * The strings are null until set.
	 */
	private String application;
	private String filter;
	private String lang;
	/**
	 * An int that stays 0 when setLimit is never called.
	 */
	private int limit;
	
	public String getApplication() {
		return application;
	}
	public void setApplication(String application) {
		this.application = application;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getLang() {
		return lang;
	}
	public void setLang(String lang) {
		this.lang = lang;
	}
	public int getLimit() {
		return limit;
	}
	public void setLimit(int limit) {
		this.limit = limit;
	}
}
