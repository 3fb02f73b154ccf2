/*
 * Holds a list of Questions; the list is null until set, and it is stored and returned as is, not
 * copied.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;
import java.util.ArrayList;

public class Apps implements Serializable {

	private static final long serialVersionUID = 5481407794407684823L;
	private ArrayList<Questions> questions;
	
	public ArrayList<Questions> getQuestions() {
		return questions;
	}
	public void setQuestions(ArrayList<Questions> questions) {
		this.questions = questions;
	}
}
