/*
 * Shows notifications as rows of the news row layout, each with a title and a detail text. setData
 * swaps in the list that the row count and binding read. Inflating uses the owning fragment's
 * context.
 */
package com.my.city.app.notification.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.beans.Notification;

import java.util.ArrayList;

/**
 * The rows of the notification list: title, message, type and date.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.Row> {

	private final Fragment fragment;
	private ArrayList<Notification> notifications = new ArrayList<>();

	public NotificationAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setData(ArrayList<Notification> notifications) {
		// Stores the caller's list by reference and does not notify the RecyclerView, so the
		// caller must call a notify method to redraw.
		this.notifications = notifications;
	}

	static class Row extends RecyclerView.ViewHolder {
		final TextView title, detail;

		Row(View view) {
			super(view);
			title = view.findViewById(R.id.row_title);
			detail = view.findViewById(R.id.row_detail);
			// The layout's image is hidden in every notification row.
			view.findViewById(R.id.row_image).setVisibility(View.GONE);
		}
	}

	@NonNull
	@Override
	public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// Uses the fragment's context, so the fragment must be attached when rows are created.
		return new Row(LayoutInflater.from(fragment.getContext()).inflate(R.layout.row_news, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull Row row, int position) {
		Notification notification = notifications.get(position);
		row.title.setText(notification.getTitle());
		// For example, message "M", type "T" and date "D" show as "M" on one line and "T · D" on
		// the next.
		row.detail.setText(notification.getMessage() + "\n" + notification.getType() + " · " + notification.getDate());
	}

	@Override
	public int getItemCount() {
		return notifications.size();
	}
}
