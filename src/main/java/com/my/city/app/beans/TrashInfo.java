/*
 * Holds one pickup kind at a waste address as strings plus an optional FrequencyOption; the
 * recurring flag is stored as text and read as a boolean.
 */
package com.my.city.app.beans;

import java.io.Serializable;

/**
 * One kind of waste pickup at an address: its first day and how it repeats.
 */
public class TrashInfo implements Serializable {

	private String category = "";
	private String categoryId = "";
	private String startDate = "";
	private String wasteAddressID = "";
	/**
	 * Starts as "no", so isRecurring is false until set to "yes" in any letter case.
	 */
	private String isRecurring = "no";
	/**
	 * Null until set, so callers must allow for a missing frequency.
	 */
	private FrequencyOption frequencyOption;

	public String getCategory() { return category; }
	public void setCategory(String category) { this.category = category; }
	public String getCategoryId() { return categoryId; }
	public void setCategoryId(String categoryId) { this.categoryId = categoryId; }
	public String getStartDate() { return startDate; }
	public void setStartDate(String startDate) { this.startDate = startDate; }
	public String getWasteAddressId() { return wasteAddressID; }
	public void setWasteAddressID(String wasteAddressID) { this.wasteAddressID = wasteAddressID; }
	public boolean isRecurring() { return "yes".equalsIgnoreCase(isRecurring); }
	public void setIsRecurring(String isRecurring) { this.isRecurring = isRecurring; }
	public FrequencyOption getFrequencyOption() { return frequencyOption; }
	public void setFrequencyOption(FrequencyOption frequencyOption) { this.frequencyOption = frequencyOption; }
}
