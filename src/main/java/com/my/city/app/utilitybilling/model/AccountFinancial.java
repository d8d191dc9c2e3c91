package com.my.city.app.utilitybilling.model;

import java.io.Serializable;

/**
 * The money side of a utility-billing account.
 */
public class AccountFinancial implements Serializable {

	private double balance;

	public double getBalance() { return balance; }
	public void setBalance(double balance) { this.balance = balance; }
}
