/*
 * Serializable bean for one route result, with its texts, length, KML string, start position and
 * points; it is Comparable so a list of results can be sorted by start label.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;
import java.util.ArrayList;

public class Result implements Serializable, Comparable<Result> {

	private static final long serialVersionUID = -7553507098585928485L;
	private String description;
	private String kml;
	/**
	 * A whole number; 0 when unset.
	 */
	private long length;
	private String name;
	/**
	 * Null until set; the list is stored and returned as is.
	 */
	private ArrayList<Points> points;
	private String start_label;
	/**
	 * The start position is held as doubles, 0.0 until set.
	 */
	private double start_lat;
	private double start_lng;
	private String start_location;
	private String theme;
	private String website_code;
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getKml() {
		return kml;
	}
	public void setKml(String kml) {
		this.kml = kml;
	}
	public long getLength() {
		return length;
	}
	public void setLength(long length) {
		this.length = length;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public ArrayList<Points> getPoints() {
		return points;
	}
	public void setPoints(ArrayList<Points> points) {
		this.points = points;
	}
	public String getStart_label() {
		return start_label;
	}
	public void setStart_label(String start_label) {
		this.start_label = start_label;
	}
	public double getStart_lat() {
		return start_lat;
	}
	public void setStart_lat(double start_lat) {
		this.start_lat = start_lat;
	}
	public double getStart_lng() {
		return start_lng;
	}
	public void setStart_lng(double start_lng) {
		this.start_lng = start_lng;
	}
	public String getStart_location() {
		return start_location;
	}
	public void setStart_location(String start_location) {
		this.start_location = start_location;
	}
	public String getTheme() {
		return theme;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getWebsite_code() {
		return website_code;
	}
	public void setWebsite_code(String website_code) {
		this.website_code = website_code;
	}
	
	/**
	 * Orders by start_label alone with String.compareTo, so the order is by character code and
	 * case-sensitive: 'Oudenaarde' sorts before 'aalst'. Two results with the same label compare
	 * as 0 even when their names differ, and Collections.sort keeps such results in their existing
	 * order.
	 */
	@Override
	public int compareTo(Result another) {
		return start_label.compareTo(another.getStart_label());
	}
}
