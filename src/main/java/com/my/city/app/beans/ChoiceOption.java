package com.my.city.app.beans;

/**
 * One answer of a choice question, and whether it is chosen.
 */
public class ChoiceOption {

	private String data = "";
	private boolean selected;

	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public boolean isSelected() { return selected; }
	public void setSelected(boolean selected) { this.selected = selected; }

	/** The answer as the lists show and search it. */
	@Override
	public String toString() {
		return data;
	}
}
