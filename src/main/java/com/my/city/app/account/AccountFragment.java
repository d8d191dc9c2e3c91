/*
 * Lists the accounts passed in "data", one row per account: the display name, if any, then the
 * full address. A tap opens the utility account page or, for waste accounts, the location page in
 * edit mode. Each page gets the account, its position and a callback that drops the account from
 * this list when it is deleted. Both pages also get this fragment's own target and request code.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;

/**
 * The user's accounts of one kind ("account_type" "UB" or "WA", the list in "data"); a tap opens
 * the account's page, which may delete it. The pages report to this page's target.
 */
public class AccountFragment extends BaseFragment {

	private ArrayList<Account> accounts;
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		accounts = (ArrayList<Account>) getArguments().getSerializable("data");
		// Any account_type other than "UB" is treated as waste.
		final boolean utility = "UB".equals(getArguments().getString("account_type"));
		MainActivity.actionbar_tv_title.setText(utility ? "Utility Accounts" : "Waste Accounts");
		ListView list = new ListView(inflater.getContext());
		adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
		showAccounts();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				open(utility ? new EditUtilityAccountInfoFragment() : new RaiLocation_Fr(), position, utility);
			}
		});
		return list;
	}

	private void showAccounts() {
		adapter.clear();
		// The display name line is added only when the name is non-empty.
		for (Account account : accounts)
			adapter.add((account.getDisplayName().isEmpty() ? "" : account.getDisplayName() + "\n") + account.getFullAddress());
	}

	private void open(Fragment page, int position, boolean utility) {
		Bundle args = new Bundle();
		args.putSerializable("account", accounts.get(position));
		args.putInt("pos", position);
		args.putBoolean("doesShowDeleteButton", true);
		if (utility) {
			((EditUtilityAccountInfoFragment) page).setCallback(new Callback<Integer>() {
				@Override
				public void reply(Integer pos) {
					// The int cast selects List.remove(int index) rather than remove(Object), so
					// the entry at that position is dropped.
					accounts.remove((int) pos);
				}
			});
		} else {
			// Resets the shared location-step flags before the location page is reused to edit a
			// waste account.
			Constants.goto_Addnotes = false;
			Constants.isLocation_required = true;
			args.putString("from", "EDIT_WASTE_ACCOUNT_FRAGMENT");
			((RaiLocation_Fr) page).setCallback(new Callback<Bundle>() {
				@Override
				public void reply(Bundle bundle) {
					accounts.remove(bundle.getInt("pos"));
				}
			});
		}
		page.setArguments(args);
		// Hands on this page's own target, so the opened page reports to whoever opened this list.
		page.setTargetFragment(getTargetFragment(), getTargetRequestCode());
		getFragmentManager().beginTransaction().replace(com.my.city.app.R.id.content_frame, page).addToBackStack(null).commit();
	}
}
