package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How a waste pickup repeats: every N weeks on days of the week, on dates of the month, or on
 * dates of the year.
 */
public class FrequencyOption implements Serializable {

	private String recurringFreq = "";
	private String numberOfWeeks = "";
	private final List<String> monthDates = new ArrayList<>();
	private final List<String> dayOfWeek = new ArrayList<>();
	private final List<String> yearDate = new ArrayList<>();

	public String getRecurringFreq() { return recurringFreq; }
	public void setRecurringFreq(String recurringFreq) { this.recurringFreq = recurringFreq; }
	public String getNumberOfWeeks() { return numberOfWeeks; }
	public void setNumberOfWeeks(String numberOfWeeks) { this.numberOfWeeks = numberOfWeeks; }
	public List<String> getMonthDates() { return monthDates; }
	public List<String> getDayOfWeek() { return dayOfWeek; }
	public List<String> getYearDate() { return yearDate; }
}
