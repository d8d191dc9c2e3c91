package com.my.city.app.RAI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.my.city.app.BaseFragment;
import com.my.city.app.R;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import org.json.JSONArray;

/**
 * The report's last step: notes about the issue, then the report (category, place, notes, and
 * the vehicles or the commender the earlier steps kept) goes to the city (userlat, userlong, RAI_CAT, RAI_SUB_CAT, geoResult).
 */
public class RaiAddNotes_Fr extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Constants.goto_Addnotes = false;
		final View view = inflater.inflate(R.layout.fragment_rai_notes, container, false);
		final GeoResult place = (GeoResult) getArguments().getSerializable("geoResult");
		((TextView) view.findViewById(R.id.tv_raiPlace)).setText(place == null ? ""
				: place.getStreetLine() + ", " + place.getCityLine() + ", " + place.getStateLine() + " " + place.getPostalCode());
		view.findViewById(R.id.btn_raiSend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send(((EditText) view.findViewById(R.id.edt_raiNotes)).getText().toString().trim(), place);
			}
		});
		return view;
	}

	private void send(String notes, GeoResult place) {
		RaiCategory category = (RaiCategory) getArguments().getSerializable("RAI_CAT");
		ReportAnIssueAPIController controller = ReportAnIssueAPIController.getController(getActivity());
		controller.addPart("city_id", Utils.city_UDID);
		controller.addPart("api_version", "5.2");
		controller.addPart("device_id", Constants.android_DeviceId);
		controller.addPart("menu_id", Constants.ITEM_MENU_ID);
		controller.addPart("category_id", category == null ? Constants.ISSUE_CAT_ID : category.getCategory_id());
		controller.addPart("latitude", "" + getArguments().getDouble("userlat"));
		controller.addPart("longitude", "" + getArguments().getDouble("userlong"));
		controller.addPart("address", place == null ? "" : place.getStreetLine());
		controller.addPart("description", notes);
		if (Constants.RAI_CONTACT_INFO != null)
			controller.addPart("contact_info", Constants.RAI_CONTACT_INFO.toString());
		if (Constants.CATEGORY_TYPE.equalsIgnoreCase(Constants.RAI_TYPE[0])) {
			JSONArray vehicles = new JSONArray();
			for (int i = 0; i <= Constants.vehicalIndex; i++) {
				String[] vehicle = AppPreference.getInstance(getActivity()).getRAIVehicleData(i);
				vehicles.put(vehicle[0] + ", " + vehicle[2] + " " + vehicle[4] + ", " + vehicle[6]);
			}
			controller.addPart("vehicles", vehicles.toString());
		} else if (Constants.CATEGORY_TYPE.equalsIgnoreCase(Constants.RAI_TYPE[1])) {
			controller.addPart("commender", new Gson().toJson(AppPreference.getInstance(getActivity()).getCommander()));
		}
		controller.postData().startWebService(new Answer<String>() {
			@Override
			protected void onAnswer(String response) {
				Functions.showToast(UILApplication.application, UILApplication.application.getString(R.string.report_sent));
				if (getActivity() != null)
					getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}
}
