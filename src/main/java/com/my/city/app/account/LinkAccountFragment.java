/*
 * Offers to link more accounts to the user. The buttons shown depend on the kinds saved in
 * preferences: "UB" for utility accounts, "WA" for waste addresses. A utility account is linked by
 * sending its number and last name. A waste address is added by opening the location page in add
 * mode, with ProfileFragment named as the page the flow ends on.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.apicontroller.RegisterExistingUBAccountAPIController;
import com.my.city.app.beans.Account;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Links another account to the user, of the kinds they may still link: a utility account by
 * answering its questionnaire, or a waste account by adding its address.
 */
public class LinkAccountFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_link_account, container, false);
		MainActivity.actionbar_tv_title.setText(R.string.link_account);
		// The options come from preferences; a kind missing from the set hides its controls.
		Set<String> options = AppPreference.getInstance(getContext()).getMultipleAccountLinkingOptions();
		view.findViewById(R.id.ll_linkUtility).setVisibility(options.contains("UB") ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.btn_addWasteAddress).setVisibility(options.contains("WA") ? View.VISIBLE : View.GONE);
		view.findViewById(R.id.btn_linkUtility).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The LinkedHashMap keeps the questions in the order they are entered.
				Map<String, String> questionnaire = new LinkedHashMap<>();
				questionnaire.put("account_number", ((EditText) view.findViewById(R.id.edt_accountNumber)).getText().toString());
				questionnaire.put("last_name", ((EditText) view.findViewById(R.id.edt_accountLastName)).getText().toString());
				RegisterExistingUBAccountAPIController.newInstance(getContext()).postData(questionnaire).startWebService(new Answer<Account>() {
					@Override
					protected void onAnswer(Account account) {
						// On success the linked account's display name is shown, then the page
						// closes.
						showToast(getString(R.string.account_linked, account.getDisplayName()));
						getActivity().onBackPressed();
					}
				});
			}
		});
		view.findViewById(R.id.btn_addWasteAddress).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the shared location-step flags before the location page is reused.
				Constants.goto_Addnotes = false;
				Constants.isLocation_required = true;
				RaiLocation_Fr page = new RaiLocation_Fr();
				Bundle args = new Bundle();
				args.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
				// A simple class name; NotificationPreferencesFragment compares it with
				// getSimpleName of the fragments on the back stack.
				args.putString("flowEndFragment", ProfileFragment.class.getSimpleName());
				page.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.content_frame, page).addToBackStack(null).commit();
			}
		});
		return view;
	}
}
