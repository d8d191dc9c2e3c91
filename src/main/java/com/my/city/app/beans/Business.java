/*
 * Plain holder for what describes one business and how to reach it. Every field starts as an empty
 * string, so getters return "" rather than null unless a setter is given null.
 */
package com.my.city.app.beans;

/**
 * A business of a business category: what it is and how to reach it.
 */
public class Business {

	/**
	 * The id is kept as text, so it matches only as an exact string, not as a number.
	 */
	private String business_id = "";
	private String name = "";
	private String description = "";
	private String address = "";
	private String phone = "";

	public String getBusiness_id() { return business_id; }
	public void setBusiness_id(String business_id) { this.business_id = business_id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
}
