/*
 * Saves how and when the user is reminded of a waste account's pickups. The form starts with the
 * stored user's e-mail and phone. On save, the radio choices become the strings "email", "text" or
 * "push" and "same_day" or "day_before", and go to SaveWasteNotificationAPIController with the
 * time, phone and e-mail typed in. After success it leaves the flow.
 */
package com.my.city.app.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.apicontroller.SaveWasteNotificationAPIController;
import com.my.city.app.beans.Account;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

/**
 * When and how the user is reminded of a waste address's pickups (account): by push, text or
 * e-mail (to the e-mail and phone given), the day before or the same day, at a time.
 */
public class NotificationPreferencesFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_notification_preferences, container, false);
		final Account account = (Account) getArguments().getSerializable("account");
		UserInfo user = AppPreference.getInstance(getContext()).getUserData();
		((EditText) view.findViewById(R.id.edt_reminderEmail)).setText(user.getEmail());
		((EditText) view.findViewById(R.id.edt_reminderPhone)).setText(user.getPhoneNumber());
		view.findViewById(R.id.btn_savePreferences).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any check other than e-mail or text, including none at all, gives "push".
				String type = ((RadioGroup) view.findViewById(R.id.rg_reminderType)).getCheckedRadioButtonId() == R.id.rb_email ? "email"
						: ((RadioGroup) view.findViewById(R.id.rg_reminderType)).getCheckedRadioButtonId() == R.id.rb_text ? "text" : "push";
				// Anything other than the same-day button, including no choice, gives
				// "day_before".
				String day = ((RadioGroup) view.findViewById(R.id.rg_reminderDay)).getCheckedRadioButtonId() == R.id.rb_sameDay ? "same_day" : "day_before";
				save(account, type, day, ((EditText) view.findViewById(R.id.edt_reminderTime)).getText().toString().trim(),
						((EditText) view.findViewById(R.id.edt_reminderPhone)).getText().toString().trim(),
						((EditText) view.findViewById(R.id.edt_reminderEmail)).getText().toString().trim());
			}
		});
		return view;
	}

	private void save(Account account, String type, String day, String time, String phone, String email) {
		// The account number identifies the address; the time is sent as the text typed.
		SaveWasteNotificationAPIController.getController(getActivity())
				.postData(account.getAccountNumber(), type, day, time, phone, email, null)
				.startWebService(new Answer<String>() {
					@Override
					protected void onAnswer(String message) {
						// The toast uses the application context, since the page may be gone when
						// the answer comes.
						Functions.showToast(UILApplication.application, message);
						if (getActivity() == null)
							return;
						// Back to the page the flow began on ("flowEndFragment"), else one page back.
						FragmentManager pages = getActivity().getSupportFragmentManager();
						String end = getArguments().getString("flowEndFragment");
						// One pop is always done; with "flowEndFragment" set, pops go on until the
						// top page's simple class name matches or the stack is empty. With two
						// pages above ProfileFragment after the first pop, two more pops are made.
						pages.popBackStackImmediate();
						while (end != null && pages.getBackStackEntryCount() > 0
								&& !end.equals(pages.findFragmentById(R.id.content_frame).getClass().getSimpleName()))
							pages.popBackStackImmediate();
					}
				});
	}
}
