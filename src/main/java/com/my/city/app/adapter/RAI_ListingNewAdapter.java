/*
 * Lists reported issues in the shared news row with no picture. The issue name is the title, with
 * the address, submit date and status below it.
 */
package com.my.city.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.my.city.app.R;
import com.my.city.app.beans.ReportedIssue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The rows of the reported issues: what, where, when and its status.
 */
public class RAI_ListingNewAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<ReportedIssue> issues;

	public RAI_ListingNewAdapter(Activity activity, ArrayList<ReportedIssue> issues) {
		this.activity = activity;
		this.issues = issues;
	}

	@Override
	public int getCount() {
		return issues.size();
	}

	@Override
	public ReportedIssue getItem(int position) {
		return issues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		if (row == null)
			row = LayoutInflater.from(activity).inflate(R.layout.row_news, parent, false);
		ReportedIssue issue = getItem(position);
		// The picture slot is hidden on every bind. The submitted date is taken as seconds and
		// multiplied by 1000 for Date's milliseconds, so 86400 becomes 86400000 ms, one day after
		// the epoch. It is printed as MM/dd/yyyy in the device's default time zone, joined to the
		// status by " · ".
		row.findViewById(R.id.row_image).setVisibility(View.GONE);
		((TextView) row.findViewById(R.id.row_title)).setText(issue.getIssue_name());
		((TextView) row.findViewById(R.id.row_detail)).setText(issue.getIssue_address() + "\n"
				+ new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(issue.getIssue_submitted_date() * 1000)) + " · " + issue.getIssue_status());
		return row;
	}
}
