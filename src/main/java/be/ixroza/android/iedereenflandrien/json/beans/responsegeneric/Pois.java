/*
 * Serializable bean for one point of interest on a route. It ties together its Poi, Quiz, Story
 * and Apps entries with a highlight value and its place in seq, using plain getters and setters
 * only.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;

public class Pois implements Serializable {

	private static final long serialVersionUID = -4243472956098978489L;
	private Apps apps;
	private long highlight;
	private String id;
	private Poi poi;
	private Quiz quiz;
	private long seq;
	/**
	 * Java serialisation walks every nested object, so Apps, Poi, Quiz and Story must all be
	 * Serializable or serialising a Pois fails at runtime.
	 */
	private Story story;
	
	public Apps getApps() {
		return apps;
	}
	public void setApps(Apps apps) {
		this.apps = apps;
	}
	public long getHighlight() {
		return highlight;
	}
	public void setHighlight(long highlight) {
		this.highlight = highlight;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Poi getPoi() {
		return poi;
	}
	public void setPoi(Poi poi) {
		this.poi = poi;
	}
	public Quiz getQuiz() {
		return quiz;
	}
	public void setQuiz(Quiz quiz) {
		this.quiz = quiz;
	}
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public Story getStory() {
		return story;
	}
	public void setStory(Story story) {
		this.story = story;
	}
}
