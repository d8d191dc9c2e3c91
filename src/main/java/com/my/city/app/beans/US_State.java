package com.my.city.app.beans;

/**
 * A US state, by its name and its two-letter code.
 */
public class US_State {

	private String state_name = "";
	private String state_short = "";

	public String getState_name() { return state_name; }
	public void setState_name(String state_name) { this.state_name = state_name; }
	public String getState_short() { return state_short; }
	public void setState_short(String state_short) { this.state_short = state_short; }

	/** The name the state lists show and search. */
	@Override
	public String toString() {
		return state_name + " (" + state_short + ")";
	}
}
