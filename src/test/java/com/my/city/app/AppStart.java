package com.my.city.app;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the city's server stand-in and the app as a user would and prints what the screen shows. Not a test: its name keeps it
 * out of a plain `mvn test`; run it with `mvn -B test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Rule
	public CityServerRule server = new CityServerRule();

	@Test
	public void start() {
		MainActivity activity = HomeTest.startApp();
		System.out.println("=== MainActivity shows:");
		print(activity.getWindow().getDecorView(), "");
		System.out.println("=== Side menu:");
		ListView menu = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			System.out.println("  " + menu.getAdapter().getItem(i));
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == View.NO_ID ? "" : "  "));
	}
}
