/*
 * A form for a new opinion: a title, a description and an end date chosen through the nested
 * DatePickerFragment, which here offers no day before today. submit requires a non-blank title and
 * a chosen date, then sends all three values. On the answer it shows the server's message, sets
 * Constants.canGetOpinions, and clears the form if its view still exists. The end date lives only
 * as yyyy-MM-dd text in its TextView, and submit reads it back from there.
 */
package com.my.city.app.opinion;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.apicontroller.OpinionAPIController;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import java.util.Calendar;
import java.util.Date;

/**
 * The "Submit Opinion" tab: a title, what it is about and until when it runs, sent to the city.
 */
public class OpinionSubmission_view extends BaseFragment {

	private EditText title, description;
	private TextView endDate;

	/**
	 * A date picker that opens on the given year, month (1-12) and day, or on today when they are
	 * not numbers; minDate, when set, is the first date it offers.
	 */
	public static class DatePickerFragment extends DialogFragment {

		/**
		 * Receives the month as the platform's date picker reports it, counted from 0.
		 */
		public interface OnDateSet {
			void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
		}

		/**
		 * A null minDate leaves the picker without a lower bound.
		 */
		private final Date minDate;
		private final String year, month, day;
		private final OnDateSet onDateSet;

		public DatePickerFragment(Date minDate, String year, String month, String day, OnDateSet onDateSet) {
			this.minDate = minDate;
			this.year = year;
			this.month = month;
			this.day = day;
			this.onDateSet = onDateSet;
		}

		@NonNull
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The calendar starts at the current date, which is what remains if parsing fails.
			Calendar c = Calendar.getInstance();
			try {
				// All three values are parsed before set runs, so one bad value leaves the whole
				// date at today. The month is shifted to the Calendar's 0-based index, so "3"
				// becomes index 2.
				c.set(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));
			} catch (NumberFormatException today) {
				// not a date: the picker opens on today
			}
			DatePickerDialog dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int y, int m, int d) {
					onDateSet.onDateSet(view, y, m, d);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			// setMinDate takes milliseconds; with new Date() passed below, past days cannot be
			// picked.
			if (minDate != null)
				dialog.getDatePicker().setMinDate(minDate.getTime());
			return dialog;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lyt_opinion_submission, container, false);
		title = view.findViewById(R.id.et_opinionTitle);
		description = view.findViewById(R.id.et_opinionDescription);
		endDate = view.findViewById(R.id.tv_opinionEndDate);
		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The empty strings fail to parse, so the picker opens on today.
				new DatePickerFragment(new Date(), "", "", "", new DatePickerFragment.OnDateSet() {
					@Override
					public void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
						// The month is shifted back to 1-12 and zero-padded, so the fifth day of
						// the picker's month 0 is written as "-01-05" after the year.
						endDate.setText(String.format("%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
					}
				}).show(getChildFragmentManager(), "Choose Date");
			}
		});
		view.findViewById(R.id.btn_submitOpinion).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		return view;
	}

	private void submit() {
		// The title is trimmed, so a title of only spaces is rejected. The description may be
		// empty. The date is not trimmed because only the picker writes it.
		if (title.getText().toString().trim().isEmpty() || endDate.getText().toString().isEmpty()) {
			Functions.showToast(getActivity(), getString(R.string.opinion_incomplete));
			return;
		}
		OpinionAPIController.submit(getActivity(), title.getText().toString().trim(), description.getText().toString().trim(),
				endDate.getText().toString()).startWebService(new Answer<String>() {
			@Override
			protected void onAnswer(String message) {
				// The application context lets the toast show even if this page has been left.
				Functions.showToast(UILApplication.application, message);
				Constants.canGetOpinions = true;
				// The fields are cleared only while the view exists.
				if (getView() != null) {
					title.setText("");
					description.setText("");
					endDate.setText("");
				}
			}
		});
	}
}
