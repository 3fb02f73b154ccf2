/*
 * Serializable bean for one point on a route as read from JSON. It holds an id, text instructions,
 * the route it belongs to, its order in seq, a Waypoint and the list of Pois found there. Fields
 * are reached only through the getters and setters, whose names also give the JSON property names,
 * such as instructions_start.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;
import java.util.ArrayList;

public class Points implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialised instances readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3756342157880998115L;
	private String id;
	private String instructions;
	private String instructions_start;
	/**
	 * Declared as ArrayList, which is itself Serializable. Java serialisation still needs every
	 * Pois element and the Waypoint to be Serializable too.
	 */
	private ArrayList<Pois> pois;
	private String route;
	private long seq;
	private Waypoint waypoint;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getInstructions() {
		return instructions;
	}
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	public String getInstructions_start() {
		return instructions_start;
	}
	public void setInstructions_start(String instructions_start) {
		this.instructions_start = instructions_start;
	}
	public ArrayList<Pois> getPois() {
		return pois;
	}
	public void setPois(ArrayList<Pois> pois) {
		this.pois = pois;
	}
	public String getRoute() {
		return route;
	}
	public void setRoute(String route) {
		this.route = route;
	}
	public long getSeq() {
		return seq;
	}
	public void setSeq(long seq) {
		this.seq = seq;
	}
	public Waypoint getWaypoint() {
		return waypoint;
	}
	public void setWaypoint(Waypoint waypoint) {
		this.waypoint = waypoint;
	}
}
