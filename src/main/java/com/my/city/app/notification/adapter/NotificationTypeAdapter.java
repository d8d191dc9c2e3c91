/*
 * Shows notification types as filter chips and highlights the chip at the selected position.
 * setData and setSelectedPosition only store values, so the owner must notify the adapter to
 * redraw. A tap sends a bundle with the chip's current position under "pos" through ViewAdapter's
 * interact.
 */
package com.my.city.app.notification.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;

import java.util.ArrayList;

/**
 * The type chips of the notification filter; a tap tells the page the chip's position ("pos").
 */
public class NotificationTypeAdapter extends ViewAdapter<NotificationTypeAdapter.Chip> {

	private final Fragment fragment;
	private ArrayList<String> types = new ArrayList<>();
	/**
	 * A value of -1 means no chip is highlighted, because no position equals it.
	 */
	private int selectedPosition = -1;

	public NotificationTypeAdapter(Fragment fragment) {
		this.fragment = fragment;
	}

	public void setData(ArrayList<String> types) {
		this.types = types;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	static class Chip extends RecyclerView.ViewHolder {
		Chip(View view) {
			super(view);
		}
	}

	@NonNull
	@Override
	public Chip onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new Chip(LayoutInflater.from(fragment.getContext()).inflate(R.layout.chip_filter, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull final Chip chip, int position) {
		((TextView) chip.itemView).setText(types.get(position));
		// Each bind sets the background explicitly, so a recycled chip never keeps a highlight
		// from another position.
		chip.itemView.setBackgroundResource(position == selectedPosition ? R.drawable.filter_btn_bg_select : R.drawable.filter_btn_bg);
		chip.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The position is read when the tap happens rather than when the chip was bound,
				// so it stays current after items move. It can be RecyclerView.NO_POSITION (-1) if
				// the chip was removed.
				bundle.putInt("pos", chip.getAdapterPosition());
				interact(bundle);
			}
		});
	}

	@Override
	public int getItemCount() {
		return types.size();
	}
}
