package com.my.city.app.beans;

/**
 * Which contact details the city requires on a report that needs a signed-in user.
 */
public class Tyler311Setting {

	private final boolean firstName, lastName, email, phone;

	/** Nothing required. */
	public Tyler311Setting() {
		this(false, false, false, false);
	}

	public Tyler311Setting(boolean firstName, boolean lastName, boolean email, boolean phone) {
		this.firstName = firstName;
		this.lastName = lastName;
		this.email = email;
		this.phone = phone;
	}

	public boolean isFirstNameRequired() { return firstName; }
	public boolean isLastNameRequired() { return lastName; }
	public boolean isEmailAddressRequired() { return email; }
	public boolean isPhoneNumberRequired() { return phone; }
}
