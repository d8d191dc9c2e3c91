/*
 * Shows one utility account and, on request, deletes it through DeleteUserAccountAPIController.
 * After a successful delete it tells up to three parties in turn: the callback with the account's
 * position, the target fragment with RESULT_OK, and then goes back.
 */
package com.my.city.app.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.beans.Account;
import com.my.city.app.utils.Callback;

/**
 * A utility account's details ("account", at "pos" in the caller's list); with
 * "doesShowDeleteButton" it can be removed from the user, and the callback gets its position.
 */
public class EditUtilityAccountInfoFragment extends BaseFragment {

	private Callback<Integer> callback;

	public void setCallback(Callback<Integer> callback) {
		this.callback = callback;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_utility_account, container, false);
		final Account account = (Account) getArguments().getSerializable("account");
		MainActivity.actionbar_tv_title.setText(account.getDisplayName());
		((TextView) view.findViewById(R.id.tv_accountNumber)).setText(account.getAccountNumber());
		((TextView) view.findViewById(R.id.tv_accountAddress)).setText(account.getFullAddress());
		View delete = view.findViewById(R.id.btn_deleteAccount);
		// The button is hidden unless the caller passed "doesShowDeleteButton" true.
		delete.setVisibility(getArguments().getBoolean("doesShowDeleteButton") ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteUserAccountAPIController.getController(getContext()).postData(account.getAccountType(), account.getAccountIdentifier())
						.startWebService(new Answer<String>() {
							@Override
							protected void onAnswer(String message) {
								showToast(message);
								// The callback is optional; AccountFragment sets one to drop the
								// account from its list.
								if (callback != null)
									callback.reply(getArguments().getInt("pos"));
								// The target's onActivityResult is called directly, with the
								// stored request code and no data.
								if (getTargetFragment() != null)
									getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
								// Goes back only after both have been told, so the previous page
								// is already up to date when it shows.
								getActivity().onBackPressed();
							}
						});
			}
		});
		return view;
	}
}
