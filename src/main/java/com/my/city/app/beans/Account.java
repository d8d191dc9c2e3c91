/*
 * Holds one account the user has with the city, plus how far loading its financial details has
 * got. Text fields start empty rather than null, the waste coordinates start at 0.0, and the load
 * status starts as LOADING until a caller moves it on. The address getters join the four address
 * parts into one or two lines. The transaction getter reads through to the attached financial
 * details.
 */
package com.my.city.app.beans;

import com.my.city.app.utilitybilling.model.AccountFinancial;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's account with the city: a utility-billing account or a waste address.
 */
public class Account implements Serializable {

	/** Where the loading of a utility account's details is. */
	public enum LoadStatus { LOADING, LOADED, LOADED_FAIL }

	private String accountNumber = "";
	private String accountType = "";
	private String displayName = "";
	private String serviceAddress = "";
	private String serviceAddressCity = "";
	private String serviceAddressState = "";
	private String serviceAddressZip = "";
	private double wasteLocationLat;
	private double wasteLocationLng;
	/**
	 * Null until set; serializing the account also serializes this object, so its type must be
	 * serializable for that to succeed.
	 */
	private AccountFinancial accountFinancial;
	private LoadStatus loadStatus = LoadStatus.LOADING;

	public String getAccountNumber() { return accountNumber; }
	public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
	public String getAccountType() { return accountType; }
	public void setAccountType(String accountType) { this.accountType = accountType; }
	public String getDisplayName() { return displayName; }
	public void setDisplayName(String displayName) { this.displayName = displayName; }
	public String getServiceAddress() { return serviceAddress; }
	public void setServiceAddress(String serviceAddress) { this.serviceAddress = serviceAddress; }
	public String getServiceAddressCity() { return serviceAddressCity; }
	public void setServiceAddressCity(String serviceAddressCity) { this.serviceAddressCity = serviceAddressCity; }
	public String getServiceAddressState() { return serviceAddressState; }
	public void setServiceAddressState(String serviceAddressState) { this.serviceAddressState = serviceAddressState; }
	public String getServiceAddressZip() { return serviceAddressZip; }
	public void setServiceAddressZip(String serviceAddressZip) { this.serviceAddressZip = serviceAddressZip; }
	public double getWasteLocationLat() { return wasteLocationLat; }
	public void setWasteLocationLat(double wasteLocationLat) { this.wasteLocationLat = wasteLocationLat; }
	public double getWasteLocationLng() { return wasteLocationLng; }
	public void setWasteLocationLng(double wasteLocationLng) { this.wasteLocationLng = wasteLocationLng; }

	/** What identifies the account to the server: its type and number. */
	public String getAccountIdentifier() { return accountType + ":" + accountNumber; }

	/**
	 * Joins street, city, state and zip as "A, B, C D" for parts A to D. Empty parts still leave
	 * their commas and space in place.
	 */
	public String getFullAddress() {
		return serviceAddress + ", " + serviceAddressCity + ", " + serviceAddressState + " " + serviceAddressZip;
	}

	/**
	 * Uses the same parts as getFullAddress but puts a line break after the street, giving "A" on
	 * one line and "B, C D" on the next.
	 */
	public String getTwoLinesAddress() {
		return serviceAddress + "\n" + serviceAddressCity + ", " + serviceAddressState + " " + serviceAddressZip;
	}

	public LoadStatus getLoadStatus() { return loadStatus; }
	public void setLoadStatus(LoadStatus loadStatus) { this.loadStatus = loadStatus; }

	/**
	 * Never returns null. With no financial details attached it returns a fresh empty list, so
	 * items added to that list are not kept anywhere.
	 */
	public ArrayList<UBAccountTransaction> getUbAccountTransactions() {
		return accountFinancial == null ? new ArrayList<UBAccountTransaction>() : accountFinancial.getTransactions();
	}

	public AccountFinancial getAccountFinancial() { return accountFinancial; }
	public void setAccountFinancial(AccountFinancial accountFinancial) { this.accountFinancial = accountFinancial; }
}
