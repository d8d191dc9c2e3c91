/*
 * Lists every event in the device's calendar provider that starts now or later, as its title and
 * localized start date, sorted by start time. If calendar-read permission is not granted, the list
 * is empty. The permission is not requested here.
 */
package com.my.city.app;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * The waste pickup days the app has put in the device's calendar (Functions.addEvent), from
 * today on.
 */
public class CalendarFragment extends Fragment {
	public static final String TAG = "CalendarFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ArrayList<String> days = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(inflater.getContext(), Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			// DTSTART is in epoch milliseconds, so the current time is passed as a string argument
			// to the ">= ?" selection.
			Cursor events = inflater.getContext().getContentResolver().query(CalendarContract.Events.CONTENT_URI,
					new String[]{CalendarContract.Events.TITLE, CalendarContract.Events.DTSTART},
					CalendarContract.Events.DTSTART + " >= ?", new String[]{"" + System.currentTimeMillis()}, CalendarContract.Events.DTSTART);
			// Column 0 is TITLE and column 1 is DTSTART, in the order of the projection. A null
			// cursor adds no rows.
			while (events != null && events.moveToNext())
				days.add(events.getString(0) + " · " + DateFormat.getDateInstance().format(new Date(events.getLong(1))));
			if (events != null)
				events.close();
		}
		// Writes the shared top-bar title before the list is returned.
		MainActivity.actionbar_tv_title.setText(R.string.pickup_days);
		ListView list = new ListView(inflater.getContext());
		list.setBackgroundResource(R.color.white);
		list.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.row_side_menu, days));
		return list;
	}
}
