/*
 * Shows the overnight-parking form, kept in preferences as a string array, as a one-line summary
 * with the dates below. On Send it requires a typed address. It then builds a JSON request from
 * the form entries and the address and posts it. On success it toasts the server's message, sets
 * the ONP return flag and pops back to the previous page.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.my.city.app.BaseFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.SubmitONPRequestAPIController;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The overnight-parking request's last step: where the car will park; then the request, with the
 * form that OnpDetailForm_Fr kept, goes to the city and the user is back at their requests.
 */
public class OnpLocation_Fr extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_onp_location, container, false);
		// Only entries 0, 1, 3, 5, 7, 9 and 10 are read. Dates are "|"-separated: plate "AB1",
		// state "NY", make "Ford", model "Focus", colour "Red" and dates "a|b" show "AB1 (NY) ·
		// Ford Focus, Red" with "a, b" on the next line.
		final String[] form = AppPreference.getInstance(getActivity()).getONPFormData();
		((TextView) view.findViewById(R.id.tv_onpSummary)).setText(form[1] + " (" + form[9] + ") · " + form[3] + " " + form[5] + ", " + form[7]
				+ "\n" + form[0].replace("|", ", "));
		view.findViewById(R.id.btn_onpSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address is trimmed, so an address of only spaces counts as missing and sends
				// nothing.
				String address = ((EditText) view.findViewById(R.id.edt_onpAddress)).getText().toString().trim();
				if (address.isEmpty())
					Functions.showToast(getActivity(), getString(R.string.onp_address_missing));
				else
					send(form, address);
			}
		});
		return view;
	}

	private void send(String[] form, String address) {
		try {
			JSONObject request = new JSONObject();
			request.put("dates", form[0]);
			request.put("plate", form[1]);
			request.put("make", form[3]);
			request.put("model", form[5]);
			request.put("color", form[7]);
			request.put("state", form[9]);
			request.put("vin", form[10]);
			request.put("address", address);
			// Answer shows and dismisses the progress dialog and toasts failures. Only a success
			// reaches onAnswer.
			SubmitONPRequestAPIController.postData(getActivity(), request).startWebService(new Answer<String>() {
				@Override
				protected void onAnswer(String message) {
					// The application context is used for the toast because the page may already
					// be gone when the answer arrives; getActivity is null-checked for the same
					// reason.
					Functions.showToast(UILApplication.application, message);
					Constants.goto_OnpMyReport = true;
					if (getActivity() != null)
						getActivity().getSupportFragmentManager().popBackStack();
				}
			});
		} catch (JSONException e) {
			// The exception is logged and nothing is sent.
			Print.log(e);
		}
	}
}
