/*
 * Holds one saved payment method as plain fields with getters and setters. Unlike the transaction
 * model it is not Serializable. Its strings start as "", so getters return non-null until null is
 * set.
 */
package com.my.city.app.utilitybilling.model;

/**
 * A saved way to pay: a card or a bank account, by its display names.
 */
public class UBPaymentMethod {

	private String displayNameOne = "";
	private String displayNameTwo = "";
	private String sourceId = "";
	private String type = "";
	private boolean isDefault;

	public String getDisplayNameOne() { return displayNameOne; }
	public void setDisplayNameOne(String displayNameOne) { this.displayNameOne = displayNameOne; }
	public String getDisplayNameTwo() { return displayNameTwo; }
	public void setDisplayNameTwo(String displayNameTwo) { this.displayNameTwo = displayNameTwo; }
	public String getSourceId() { return sourceId; }
	public void setSourceId(String sourceId) { this.sourceId = sourceId; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public boolean isDefault() { return isDefault; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
}
