/*
 * Shows the payment methods it is given as two-line rows: the first display name on top, and the
 * second below. For the default method, the second line is formatted through the
 * default_payment_method string. The list is held by reference, and a tap reports the row's view
 * and current position to the listener, if one is set.
 */
package com.my.city.app.utilitybilling.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;

import java.util.List;

/**
 * The user's saved payment methods as rows of their two display names, the default one marked;
 * a tap goes to the click listener.
 */
public class ProfilePaymentMethodRecyclerViewAdapter extends RecyclerView.Adapter<ProfilePaymentMethodRecyclerViewAdapter.Row> {

	public interface ItemClickListener {
		void onItemClick(View view, int position);
	}

	private final Context context;
	private final List<UBPaymentMethod> methods;
	/**
	 * This listener is optional; taps made before it is set are ignored.
	 */
	private ItemClickListener clickListener;

	public ProfilePaymentMethodRecyclerViewAdapter(Context context, List<UBPaymentMethod> methods) {
		this.context = context;
		this.methods = methods;
	}

	public void setClickListener(ItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public Row onCreateViewHolder(ViewGroup parent, int viewType) {
		// The platform's two-line layout supplies text1 and text2, which Row looks up once per
		// holder.
		return new Row(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false));
	}

	@Override
	public void onBindViewHolder(final Row row, int position) {
		UBPaymentMethod method = methods.get(position);
		row.name.setText(method.getDisplayNameOne());
		// The default method's second name becomes the format argument of the
		// default_payment_method string, and any other method shows it unchanged.
		row.detail.setText(method.isDefault() ? context.getString(R.string.default_payment_method, method.getDisplayNameTwo()) : method.getDisplayNameTwo());
		row.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null)
					clickListener.onItemClick(v, row.getAdapterPosition());
			}
		});
	}

	@Override
	public int getItemCount() {
		return methods.size();
	}

	static class Row extends RecyclerView.ViewHolder {
		final TextView name;
		final TextView detail;

		Row(View itemView) {
			super(itemView);
			name = itemView.findViewById(android.R.id.text1);
			detail = itemView.findViewById(android.R.id.text2);
		}
	}
}
