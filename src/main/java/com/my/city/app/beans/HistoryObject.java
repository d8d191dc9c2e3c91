package com.my.city.app.beans;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A step of a report's history, with the pictures the city's staff added.
 */
public class HistoryObject implements Serializable {

	private ArrayList<String> arrStaffUpload = new ArrayList<>();

	public ArrayList<String> getArrStaffUpload() { return arrStaffUpload; }
	public void setArrStaffUpload(ArrayList<String> arrStaffUpload) { this.arrStaffUpload = arrStaffUpload; }
}
