/*
 * Hosts the utility-billing pages in a child frame, starting with UBHistoryFragment, and owns the
 * accounts list that those pages reach through getAccounts. loadAccount fetches the accounts,
 * refills the list, broadcasts ACTION_REFRESH, then starts one detail request per account. Each
 * account goes to LOADING and then to LOADED or LOADED_FAIL. Each status change is broadcast as
 * ACTION_LOAD_STATUS_CHANGE with the account as an extra.
 */
package com.my.city.app.utilitybilling;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetAccountUserAPIController;
import com.my.city.app.apicontroller.GetUBAccountDetailAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.fragment.UBHistoryFragment;
import com.my.city.app.utilitybilling.model.AccountFinancial;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The utility-billing menu's page: the signed-in user's utility accounts, each one's details
 * loaded on its own; its pages (the history) hear of each load through local broadcasts.
 */
public class UtilityBillingMainFragment extends BaseFragment {

	/**
	 * The same list object lives as long as the fragment, since it is cleared and refilled and
	 * never replaced, so callers of getAccounts keep seeing current data.
	 */
	private final ArrayList<Account> accounts = new ArrayList<>();

	public ArrayList<Account> getAccounts() {
		return accounts;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout page = new FrameLayout(inflater.getContext());
		// The id lets the child fragment manager place the history page into this frame.
		page.setId(R.id.ub_page);
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		return page;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// After the fragment is recreated, the child manager restores its page itself, so adding
		// one here again would duplicate it.
		if (getChildFragmentManager().findFragmentById(R.id.ub_page) == null)
			getChildFragmentManager().beginTransaction().replace(R.id.ub_page, new UBHistoryFragment(this)).commitNow();
		loadAccount();
	}

	/** Loads the user's accounts anew, then each one's details. */
	public void loadAccount() {
		GetAccountUserAPIController.newInstance(getActivity()).postData().startWebService(new Answer<HashMap<String, ArrayList<Account>>>() {
			@Override
			protected void onAnswer(HashMap<String, ArrayList<Account>> answer) {
				if (getActivity() == null)
					return; // the page was left meanwhile
				accounts.clear();
				// Only the "UB" group of the answer is kept.
				accounts.addAll(answer.get("UB"));
				// The refresh is sent before any detail loads, so listeners redraw the new list
				// before status changes arrive.
				broadcast(new Intent("ACTION_REFRESH"));
				// Each account's request runs on its own, so their answers may arrive in any
				// order.
				for (Account account : accounts)
					loadSingleAccountDetail(account);
			}
		});
	}

	public void loadSingleAccountDetail(final Account account) {
		// The status is set to LOADING and broadcast before the request, so the pages can show the
		// load in progress.
		account.setLoadStatus(Account.LoadStatus.LOADING);
		broadcast(new Intent("ACTION_LOAD_STATUS_CHANGE").putExtra("account", account));
		GetUBAccountDetailAPIController.newInstance(getActivity()).postData(account.getAccountNumber())
				.startWebService(new WebControllerCallback<AccountFinancial>() {
					@Override
					public void pre() {
					}

					@Override
					public void postSuccess(AccountFinancial financial) {
						account.setAccountFinancial(financial);
						loaded(account, Account.LoadStatus.LOADED);
					}

					// A server error, a network error and an expired token all end in LOADED_FAIL.
					// Only success stores financial data, so a failed account keeps whatever data
					// it held before.
					@Override
					public void postFail(APIController controller, String message) {
						loaded(account, Account.LoadStatus.LOADED_FAIL);
					}

					@Override
					public void onNetworkError() {
						loaded(account, Account.LoadStatus.LOADED_FAIL);
					}

					@Override
					public void onTokenExp() {
						loaded(account, Account.LoadStatus.LOADED_FAIL);
					}
				});
	}

	private void loaded(Account account, Account.LoadStatus status) {
		account.setLoadStatus(status);
		broadcast(new Intent("ACTION_LOAD_STATUS_CHANGE").putExtra("account", account));
	}

	private void broadcast(Intent intent) {
		// Without a context, after the fragment is detached, the broadcast is dropped, though the
		// account's status has still changed.
		if (getContext() != null)
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
	}
}
