/*
 * Holds one bill or payment as plain fields with getters and setters. It is Serializable so it can
 * be put in a Bundle or Intent, and every field starts non-null, so no getter returns null unless
 * null is set.
 */
package com.my.city.app.utilitybilling.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A bill or a payment of a utility account; pdfInfo is the bill's PDF address once fetched.
 */
public class UBAccountTransaction implements Serializable {

	private String transactionId = "";
	private String accountNumber = "";
	/**
	 * Starts at the epoch, not null, so getTransactionDate has a Date to format before any date is
	 * set.
	 */
	private Date transactionDate = new Date(0);
	private String description = "";
	/**
	 * Stays 0 until set; the sign is not checked here.
	 */
	private double amount;
	private String pdfInfo = "";

	public String getTransactionId() { return transactionId; }
	public void setTransactionId(String transactionId) { this.transactionId = transactionId; }
	public String getAccountNumber() { return accountNumber; }
	public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
	public Date getTransactionDate() { return transactionDate; }
	public void setTransactionDate(Date transactionDate) { this.transactionDate = transactionDate; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public double getAmount() { return amount; }
	public void setAmount(double amount) { this.amount = amount; }
	public String getPdfInfo() { return pdfInfo; }
	public void setPdfInfo(String pdfInfo) { this.pdfInfo = pdfInfo; }
}
