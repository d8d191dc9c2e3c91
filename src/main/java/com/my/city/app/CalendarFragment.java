package com.my.city.app;

import androidx.fragment.app.Fragment;

/**
 * The city's calendar page; the in-app browser logs under its tag.
 */
public class CalendarFragment extends Fragment {
	public static final String TAG = "CalendarFragment";
}
