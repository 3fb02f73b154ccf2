/*
 * Serializable bean holding one numeric code, a long that reads 0 until set.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;

public class Waypoint implements Serializable {

	private static final long serialVersionUID = -6624625754411290495L;
	private long code;
	
	public long getCode() {
		return code;
	}
	public void setCode(long code) {
		this.code = code;
	}
}
