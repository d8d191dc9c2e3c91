/*
 * Shows the waste wiki's materials either as list rows or as grid cells, chosen by the grid flag.
 * A tap packs the material's id and name into a Bundle and passes it through interact to the
 * listener set on ViewAdapter. setData replaces the list without notifying the adapter, so the
 * screen changes only when the caller notifies it.
 */
package com.my.city.app.recycle.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.beans.Recycle;
import com.my.city.app.radapter.ViewAdapter;

import java.util.ArrayList;

/**
 * The waste wiki's materials, as rows or grid cells; a tap tells the page which material
 * (material_id, material_name).
 */
public class RecycleAdapter extends ViewAdapter<RecycleAdapter.Holder> {

	private final Activity activity;
	/**
	 * Starts empty, so the adapter shows no rows until setData is called.
	 */
	private ArrayList<Recycle> materials = new ArrayList<>();
	/**
	 * The flag is read both when holders are made and when they are bound. Holders made under one
	 * value carry the other layout's views, so changing it needs the rows made again.
	 */
	private boolean grid;

	public RecycleAdapter(Activity activity, Fragment fragment) {
		this.activity = activity;
	}

	public void setData(ArrayList<Recycle> materials) {
		// The given list is kept by reference, so later changes to it by the caller are what the
		// adapter reads.
		this.materials = materials;
	}

	public void setViewTypeGrid(boolean grid) {
		this.grid = grid;
	}

	static class Holder extends RecyclerView.ViewHolder {
		Holder(View view) {
			super(view);
		}
	}

	@NonNull
	@Override
	public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(activity).inflate(grid ? R.layout.round_menu_item : R.layout.row_news, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull Holder holder, int position) {
		final Recycle material = materials.get(position);
		if (grid) {
			((TextView) holder.itemView.findViewById(R.id.rnd_tv)).setText(material.getMaterial_name());
		} else {
			// The list layout's image is hidden because these rows show only text.
			holder.itemView.findViewById(R.id.row_image).setVisibility(View.GONE);
			((TextView) holder.itemView.findViewById(R.id.row_title)).setText(material.getMaterial_name());
			((TextView) holder.itemView.findViewById(R.id.row_detail)).setText(material.getCategory());
		}
		// Each bind replaces the click listener, so a reused holder reports its current material
		// and not the one it showed before.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// These keys are the ones the detail page reads from its arguments.
				bundle.putString("material_id", material.getMaterial_id());
				bundle.putString("material_name", material.getMaterial_name());
				interact(bundle);
			}
		});
	}

	@Override
	public int getItemCount() {
		return materials.size();
	}
}
