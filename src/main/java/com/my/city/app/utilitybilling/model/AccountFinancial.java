package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The money side of a utility-billing account: its balance and its bills and payments.
 */
public class AccountFinancial implements Serializable {

	private double balance;
	private final ArrayList<UBAccountTransaction> transactions = new ArrayList<>();

	public double getBalance() { return balance; }
	public void setBalance(double balance) { this.balance = balance; }
	public ArrayList<UBAccountTransaction> getTransactions() { return transactions; }
}
