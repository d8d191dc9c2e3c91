/*
 * Shows an account's transactions in the row_news layout, with the image hidden. The title is the
 * description, two spaces, and the amount as currency; the detail is the date in MM/dd/yyyy form,
 * plus " · PDF" when the transaction has PDF info. A tap on any row, whether or not it has PDF
 * info, sends action "open_pdf" with the transaction under "data" through interact to the listener
 * set on ViewAdapter.
 */
package com.my.city.app.utilitybilling.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.R;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.utilitybilling.model.UBAccountTransaction;
import com.my.city.app.utils.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The bills and payments of an account: date, what, amount; a bill whose PDF is known opens it
 * (action "open_pdf", data: the transaction).
 */
public class UBTransactionAdapter extends ViewAdapter<UBTransactionAdapter.Row> {

	private final Activity activity;
	/**
	 * setData swaps in the caller's list by reference without notifying, so the caller must notify
	 * the adapter to redraw.
	 */
	private ArrayList<UBAccountTransaction> transactions = new ArrayList<>();

	public UBTransactionAdapter(Activity activity, Fragment fragment) {
		this.activity = activity;
	}

	public void setData(ArrayList<UBAccountTransaction> transactions) {
		this.transactions = transactions;
	}

	static class Row extends RecyclerView.ViewHolder {
		Row(View view) {
			super(view);
			// The image is hidden once when the holder is made; binding never shows it again.
			view.findViewById(R.id.row_image).setVisibility(View.GONE);
		}
	}

	@NonNull
	@Override
	public Row onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new Row(LayoutInflater.from(activity).inflate(R.layout.row_news, parent, false));
	}

	@Override
	public void onBindViewHolder(@NonNull Row row, int position) {
		final UBAccountTransaction transaction = transactions.get(position);
		((TextView) row.itemView.findViewById(R.id.row_title)).setText(transaction.getDescription() + "  " + Functions.formatAsCurrency(transaction.getAmount()));
		((TextView) row.itemView.findViewById(R.id.row_detail)).setText(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(transaction.getTransactionDate())
				+ (TextUtils.isEmpty(transaction.getPdfInfo()) ? "" : " · PDF"));
		row.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("action", "open_pdf");
				// The transaction goes in the Bundle as a Serializable, and the listener reads it
				// back from "data".
				bundle.putSerializable("data", transaction);
				interact(bundle);
			}
		});
	}

	@Override
	public int getItemCount() {
		return transactions.size();
	}
}
