/*
 * Serializable bean for one point of interest, with its texts, an image number and a position;
 * every field is read and written only through its plain getter and setter.
 */
package be.ixroza.android.iedereenflandrien.json.beans.responsegeneric;

import java.io.Serializable;

public class Poi implements Serializable {

	/**
	 * Fixed, so a serialized Poi still reads back after the class is rebuilt, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 7459671235719589202L;
	private String address;
	private String category;
	private String description;
	private String id;
	/**
	 * A long, unlike the String fields; it is 0 when unset.
	 */
	private long image;
	private String label;
	/**
	 * Latitude and longitude are doubles that are 0.0 until set, and 0.0 is a real position rather
	 * than a marker for a missing one.
	 */
	private double lat;
	private double lng;
	private String phone;
	private String video;
	
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public long getImage() {
		return image;
	}
	public void setImage(long image) {
		this.image = image;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
}
