/*
 * Signs the user in with e-mail and password through LoginAPIController. On success it replaces
 * itself with the page of the menu that asked for sign-in, passed in the "menu" argument.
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
import com.my.city.app.apicontroller.LoginAPIController;
import com.my.city.app.beans.Menus;

/**
 * The sign-in page a menu opens when it needs a signed-in user; once signed in, the menu's own
 * page opens (argument "menu").
 */
public class LoginFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_login, container, false);
		MainActivity.actionbar_tv_title.setText(R.string.sign_in);
		view.findViewById(R.id.btn_signIn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the e-mail is trimmed; the password is sent as typed.
				String email = ((EditText) view.findViewById(R.id.edt_loginEmail)).getText().toString().trim();
				String password = ((EditText) view.findViewById(R.id.edt_loginPassword)).getText().toString();
				signIn(email, password);
			}
		});
		return view;
	}

	private void signIn(String email, String password) {
		final Menus menu = (Menus) getArguments().getSerializable("menu");
		LoginAPIController.postData(getActivity(), email, password).startWebService(new Answer<String>() {
			@Override
			protected void onAnswer(String message) {
				MainActivity activity = MainActivity.instance;
				// Pops this sign-in page first, so it is not left under the menu's page that opens
				// next.
				activity.getSupportFragmentManager().popBackStack();
				MainActivity.identifyData(menu);
				activity.openAppPage(MainActivity.menuSIndex, menu);
			}
		});
	}
}
