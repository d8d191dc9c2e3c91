/*
 * Lists the user's overnight-parking requests in pages of COUNT, each fetched by a start index.
 * Scrolling to the end loads the next page while the server reports more. Creating the page clears
 * both ONP navigation flags. The new-request button replaces this page with OnpDetailForm_Fr on
 * the back stack; coming back creates the view again, which reloads from index 0.
 */
package com.my.city.app.ONP;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetONPMyRequestAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.utils.Constants;

import java.util.ArrayList;

/**
 * The overnight-parking menu's page: the user's requests, 10 at a time, and a way to start a new
 * one. Sending a request brings the user back here.
 */
public class OnpMyRequest_Fr extends BaseFragment {

	private static final int COUNT = 10;

	private ArrayAdapter<String> adapter;
	private View view;
	/**
	 * hasMore is false until the first answer says otherwise. loading stops the scroll listener
	 * from starting a second request while one runs.
	 */
	private boolean hasMore, loading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Constants.goto_OnpMyReport = false;
		Constants.goto_OnpHome = false;
		view = inflater.inflate(R.layout.fragment_onp_requests, container, false);
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		adapter = new ArrayAdapter<>(getActivity(), R.layout.row_side_menu, new ArrayList<String>());
		ListView list = view.findViewById(R.id.onp_list);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView list, int state) {
			}

			@Override
			public void onScroll(AbsListView list, int first, int visible, int total) {
				// Loads when the last row is visible: with 10 rows, first 4 and 6 visible, 4 + 6
				// >= 10 loads from index 10. total > 0 keeps an empty list from loading.
				if (hasMore && !loading && total > 0 && first + visible >= total)
					load(adapter.getCount());
			}
		});
		view.findViewById(R.id.btn_newRequest).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getParentFragmentManager().beginTransaction().replace(R.id.content_frame, new OnpDetailForm_Fr())
						.addToBackStack(OnpMyRequest_Fr.class.getName()).commit();
			}
		});
		load(0);
		return view;
	}

	private void load(final int index) {
		// Every outcome clears loading. A failure leaves hasMore as it was, so scrolling to the
		// end again retries.
		loading = true;
		GetONPMyRequestAPIController controller = GetONPMyRequestAPIController.getController(getActivity());
		// The start index and the page size are sent as strings.
		controller.postData("" + index, "" + COUNT);
		controller.startWebService(new WebControllerCallback<String>() {
			@Override
			public void pre() {
				showProgressDialog();
			}

			@Override
			public void postSuccess(String response) {
				dismissProgressDialog();
				loading = false;
				JsonObject json = JsonParser.parseString(response).getAsJsonObject();
				// A missing "Has_more", or any value other than "yes", ends the paging.
				hasMore = json.has("Has_more") && json.get("Has_more").getAsString().equalsIgnoreCase("yes");
				// Index 0 clears the list first, so a reload replaces the rows instead of
				// appending to them.
				if (index == 0)
					adapter.clear();
				if (json.has("response_data"))
					for (JsonElement e : json.getAsJsonArray("response_data")) {
						JsonObject request = e.getAsJsonObject();
						// Each row reads, for example, "AB1 (NY) · a, b" with the address on the
						// next line.
						adapter.add(request.get("plate").getAsString() + " (" + request.get("state").getAsString() + ") · "
								+ request.get("dates").getAsString().replace("|", ", ") + "\n" + request.get("address").getAsString());
					}
				// The empty label is updated only while the fragment still has its view. It shows
				// when no rows were loaded.
				if (getView() != null)
					view.findViewById(R.id.onp_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void postFail(APIController controller, String message) {
				dismissProgressDialog();
				loading = false;
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
				loading = false;
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
				loading = false;
			}
		});
	}
}
