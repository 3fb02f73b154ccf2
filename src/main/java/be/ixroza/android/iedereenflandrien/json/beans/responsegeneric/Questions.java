/*
 * Serializable bean for one quiz question; TileView builds its puzzle image path from getId, so id
 * has to be set before a puzzle game starts.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;

public class Questions implements Serializable {

	private static final long serialVersionUID = -6253438417090454437L;
	private String answer;
	private String explanation;
	private String id;
	/**
	 * image_url and quiz_type keep their underscored names as they stand, and so do their getters
	 * and setters.
	 */
	private String image_url;
	private String question;
	private String quiz_type;
	/**
	 * The only numeric field; it is 0 until set.
	 */
	private long seq;
	
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}
	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getQuiz_type() {
		return quiz_type;
	}
	public void setQuiz_type(String quiz_type) {
		this.quiz_type = quiz_type;
	}
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
}
