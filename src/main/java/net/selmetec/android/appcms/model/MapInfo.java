/*
 * Plain holder for one place on the map, filled through its setters and read back through its
 * getters. It has no other logic; lat and lng stay 0.0 until they are set.
 */
package net.selmetec.android.appcms.model;

/**
 * One place of a map answer: its page link, title, address and position.
 */
public class MapInfo {
	private String link;
	private String title;
	private String address;
	/**
	 * Degrees, read as a double from the answer's lat field, for example 35.68.
	 */
	private double lat;
	private double lng;

	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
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
}
