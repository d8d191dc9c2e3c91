/*
 * One screen serves two tasks, chosen by the "type" argument: password mode hides the profile
 * fields, and any other value hides the password fields. Name and phone are prefilled from the
 * stored user data in both modes. Save sends either the current and new passwords or the name and
 * phone, and the answer shows its message and goes back. text(id, value) both writes and reads a
 * field.
 */
package com.my.city.app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.UpdateProfileAPIController;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;

/**
 * Edits the signed-in user's name and phone ("type" = "type_update_profile") or changes their
 * password ("type_update_password"); once saved, the profile shows again.
 */
public class EditProfileFragment extends BaseFragment {

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
		// Any type other than "type_update_password", or none at all, gives profile mode.
		final boolean password = "type_update_password".equals(getArguments().getString("type"));
		MainActivity.actionbar_tv_title.setText(password ? R.string.change_password : R.string.edit_profile);
		// Only the group the mode does not use is hidden, so each mode shows exactly one group.
		view.findViewById(password ? R.id.ll_profileFields : R.id.ll_passwordFields).setVisibility(View.GONE);
		UserInfo user = AppPreference.getInstance(getContext()).getUserData();
		text(R.id.edt_firstName, user.getFirstName());
		text(R.id.edt_lastName, user.getLastName());
		text(R.id.edt_phone, user.getPhoneNumber());
		view.findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both requests share this one callback.
				Answer<String> saved = new Answer<String>() {
					@Override
					protected void onAnswer(String message) {
						showToast(message);
						getActivity().onBackPressed();
					}
				};
				// The fields are read at tap time with a null value, so they are not overwritten,
				// and edits since prefill are sent.
				if (password)
					UpdateProfileAPIController.updatePassword(getContext(), text(R.id.edt_currentPassword, null), text(R.id.edt_newPassword, null)).startWebService(saved);
				else
					UpdateProfileAPIController.updateProfile(getContext(), text(R.id.edt_firstName, null), text(R.id.edt_lastName, null), text(R.id.edt_phone, null)).startWebService(saved);
			}
		});
		return view;
	}

	/** The text of a field, after setting it when a value is given. */
	private String text(int id, String value) {
		EditText field = view.findViewById(id);
		if (value != null)
			field.setText(value);
		// The value is trimmed, so " Ann " is sent as "Ann".
		return field.getText().toString().trim();
	}
}
