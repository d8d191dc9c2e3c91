/*
 * Shows the caller's accounts in a list dialog, each row reading display name · account number,
 * with the layout's search field hidden. Call setData, setTextViewRefAndLastPosition and
 * setOnItemSelectedListener before the view is created, because onCreateView reads accounts,
 * title, viewRef and listener directly. Tapping a row closes the dialog, writes that account's
 * display name into viewRef, and passes the position and the Account to the listener. Cancel calls
 * onNothingSelected and closes the dialog.
 */
package com.my.city.app.utilitybilling.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.my.city.app.R;
import com.my.city.app.beans.Account;

import java.util.ArrayList;

/**
 * Picks one of the user's utility accounts; the pick's name goes into the field it was opened
 * from.
 */
public class UBAccountDialogFragment extends DialogFragment {

	public interface OnItemSelectedListener {
		void onItemSelected(int pos, Object item);

		void onNothingSelected();
	}

	private ArrayList<Account> accounts = new ArrayList<>();
	private String title = "";
	private TextView viewRef;
	private OnItemSelectedListener listener;

	/**
	 * The list is stored as given, not copied, so the caller's later changes show up in it.
	 */
	public void setData(ArrayList<Account> accounts, String title) {
		this.accounts = accounts;
		this.title = title;
	}

	public void setTextViewRefAndLastPosition(TextView viewRef, int lastPosition) {
		this.viewRef = viewRef;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_lyt_state_plate, container, false);
		((TextView) view.findViewById(R.id.titleTxt)).setText(title);
		view.findViewById(R.id.edt_search).setVisibility(View.GONE);
		view.findViewById(R.id.cancelbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onNothingSelected();
				dismiss();
			}
		});
		ArrayList<String> names = new ArrayList<>();
		// Rows keep the order of accounts, so the click position indexes accounts directly. For
		// example, name "Home" and number "123" show as "Home · 123".
		for (Account account : accounts)
			names.add(account.getDisplayName() + " · " + account.getAccountNumber());
		ListView list = view.findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<>(inflater.getContext(), R.layout.row_side_menu, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				dismiss();
				// Only the display name goes into the field, not the number shown in the row.
				viewRef.setText(accounts.get(position).getDisplayName());
				listener.onItemSelected(position, accounts.get(position));
			}
		});
		return view;
	}
}
