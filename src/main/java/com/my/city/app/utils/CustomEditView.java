/*
 * AppCompatEditText subclass that adds no behaviour. Its two constructors let it be built in code
 * or inflated from XML.
 */
package com.my.city.app.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomEditView extends AppCompatEditText {

	public CustomEditView(Context context) {
		super(context);
	}

	public CustomEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
