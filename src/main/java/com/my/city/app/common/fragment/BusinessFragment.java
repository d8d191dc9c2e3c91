/*
 * Lists the businesses of one category from the database and, on a tap, swaps the list for that
 * business's detail in the same view. The feedback button posts the typed message for the business
 * last opened through SubmitBuzzFeedbackAPIController and shows the server's response_message as a
 * toast.
 */
package com.my.city.app.common.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.SubmitBuzzFeedbackAPIController;
import com.my.city.app.beans.Business;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A business category's page (content_id, content_parent_name): its businesses; a business shows
 * its details and a form that sends the user's feedback to the city.
 */
public class BusinessFragment extends BaseFragment {

	/** The page's view while it shows. */
	public static View v;

	private List<Business> businesses;
	/**
	 * Null until a business is opened; sendFeedback reads its id.
	 */
	private Business selected;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// the tap that opened this page is done: going back lands on the grid
		Constants.objType = 0;
		Constants.content_id = "";
		Constants.RIP_Title = "";
		v = inflater.inflate(R.layout.fragment_business, container, false);
		MainActivity.actionbar_tv_title.setText(getArguments().getString("content_parent_name"));
		MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
		// The content_id argument selects the category whose businesses are listed.
		businesses = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBusinesses(getArguments().getString("content_id"));
		List<String> names = new ArrayList<>();
		for (Business business : businesses)
			names.add(business.getName());
		ListView list = v.findViewById(R.id.business_list);
		list.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.row_side_menu, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List rows follow the order of businesses, so position indexes it directly.
				showBusiness(businesses.get(position));
			}
		});
		v.findViewById(R.id.ll_noResult).setVisibility(businesses.isEmpty() ? View.VISIBLE : View.GONE);
		v.findViewById(R.id.btn_sendFeedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				sendFeedback();
			}
		});
		return v;
	}

	private void showBusiness(Business business) {
		selected = business;
		// List and detail share this view: the list is hidden, not removed, and nothing here shows
		// it again.
		v.findViewById(R.id.business_list).setVisibility(View.GONE);
		v.findViewById(R.id.business_detail).setVisibility(View.VISIBLE);
		((TextView) v.findViewById(R.id.detail_title)).setText(business.getName());
		((TextView) v.findViewById(R.id.detail_subtitle)).setText(business.getAddress() + "\n" + business.getPhone());
		((TextView) v.findViewById(R.id.detail_body)).setText(Html.fromHtml(business.getDescription()).toString().trim());
	}

	private void sendFeedback() {
		final EditText message = v.findViewById(R.id.et_feedback);
		String text = message.getText().toString().trim();
		// Blank or whitespace-only text stops here with a toast and sends nothing.
		if (text.isEmpty()) {
			Functions.showToast(getActivity(), getString(R.string.feedback_empty));
			return;
		}
		SubmitBuzzFeedbackAPIController controller = SubmitBuzzFeedbackAPIController.getController(getActivity());
		controller.addPart("city_id", Utils.city_UDID);
		controller.addPart("api_version", "5.2");
		controller.addPart("device_id", Constants.android_DeviceId);
		// Uses the business last opened through showBusiness.
		controller.addPart("business_id", selected.getBusiness_id());
		controller.addPart("message", text);
		controller.postData().startWebService(new Answer<String>() {
			@Override
			protected void onAnswer(String response) {
				// The reply must be a JSON object with a response_message string; anything else
				// throws here.
				JsonObject json = JsonParser.parseString(response).getAsJsonObject();
				// The toast uses the application context rather than this fragment's activity.
				Functions.showToast(UILApplication.application, json.get("response_message").getAsString());
				// The box is cleared only in the answer callback, so the text stays until a reply
				// is handled.
				message.setText("");
			}
		});
	}
}
