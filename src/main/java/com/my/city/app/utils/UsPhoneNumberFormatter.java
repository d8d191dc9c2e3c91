/*
 * Rewrites the watched field after every edit as (XXX) XXX-XXXX, keeping only its first ten
 * digits. The formatting flag stops the setText inside afterTextChanged from formatting again.
 */
package com.my.city.app.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.ref.WeakReference;

/**
 * Writes a US phone number as it is typed: (555) 123-4567.
 */
public class UsPhoneNumberFormatter implements TextWatcher {

	private final WeakReference<EditText> field;
	private boolean formatting;

	public UsPhoneNumberFormatter(WeakReference<EditText> field) {
		this.field = field;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable text) {
		EditText editText = field.get();
		if (formatting || editText == null)
			return;
		String digits = text.toString().replaceAll("[^0-9]", "");
		if (digits.length() > 10)
			digits = digits.substring(0, 10);
		StringBuilder out = new StringBuilder();
		// Example: the digits 5551234 become "(555) 123-4": "(" is added before index 0, ") "
		// before index 3, and "-" before index 6.
		for (int i = 0; i < digits.length(); i++) {
			if (i == 0)
				out.append('(');
			if (i == 3)
				out.append(") ");
			if (i == 6)
				out.append('-');
			out.append(digits.charAt(i));
		}
		formatting = true;
		editText.setText(out);
		// Puts the caret at the end, because setText would otherwise move it.
		editText.setSelection(out.length());
		formatting = false;
	}
}
