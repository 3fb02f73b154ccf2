/*
 * Serializable bean for a quiz: a label and a description plus its list of Questions.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;
import java.util.ArrayList;

public class Quiz implements Serializable {

	private static final long serialVersionUID = 158092847045414605L;
	private String description;
	private String label;
	/**
	 * The list itself is stored and returned, so a caller that changes it changes the quiz; it is
	 * null until set.
	 */
	private ArrayList<Questions> questions;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public ArrayList<Questions> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<Questions> questions) {
		this.questions = questions;
	}
}
