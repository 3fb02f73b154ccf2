/*
 * Holds the list of Results a search returns, unlike the ResultList in code.response, which holds
 * a single Result.
 */
package be.ixroza.android.iedereenflandrien.json.beans.search.response;

import be.ixroza.android.iedereenflandrien.json.beans.responsegeneric.Result;
import java.io.Serializable;
import java.util.ArrayList;

public class ResultList implements Serializable {

	private static final long serialVersionUID = 5550002303837182850L;
	private ArrayList<Result> result;
	
	public ArrayList<Result> getResult() {
		return result;
	}
	public void setResult(ArrayList<Result> result) {
		this.result = result;
	}
}
