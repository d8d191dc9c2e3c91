/*
 * Shows the reports sent to the city in a list tab and a map tab. Both tabs are given this
 * fragment and call its refresh and load-more methods. Those methods share one list,
 * arrReportedIssue, and a hasMore flag. Each load asks for a page of COUNT reports from an offset
 * and fills the shared list. It tells the tabs through local broadcasts: progress shown, progress
 * hidden, then "ACTION_RAI_LIST_GET", after which they redraw.
 */
package com.my.city.app.RAI;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetReportedIssuesAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;

import java.util.ArrayList;

/**
 * The reported-issues menu's page: the reports sent to the city, in a list tab and a map tab,
 * which hear of each load through local broadcasts.
 */
public class RaiListing extends BaseFragment {

	/**
	 * Page size of each request.
	 */
	private static final int COUNT = 20;

	public final ArrayList<ReportedIssue> arrReportedIssue = new ArrayList<>();
	/**
	 * "yes" or "no", set from the controller after each successful load.
	 */
	public String hasMore = "no";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rai_listing, container, false);
		MainActivity.actionbar_tv_title.setText(Constants.parent_name);
		// The tab instances are made once per view and returned by getItem; their order must match
		// titles.
		final Fragment[] tabs = {new RAIListingTabFragment(this), new RAIMapTabFragment(this)};
		final String[] titles = {getString(R.string.tab_list), getString(R.string.tab_map)};
		ViewPager pager = view.findViewById(R.id.rai_pager);
		// With this behavior only the visible tab is resumed.
		pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
			@NonNull
			@Override
			public Fragment getItem(int position) {
				return tabs[position];
			}

			@Override
			public int getCount() {
				return tabs.length;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}
		});
		((TabLayout) view.findViewById(R.id.rai_tabs)).setupWithViewPager(pager);
		return view;
	}

	public void callGetReportIssueAPI() {
		// Both this and onRefresh start over at offset 0; the shared list is replaced only when
		// the request succeeds.
		load(0);
	}

	public void onRefresh(LoadMoreListView listView) {
		load(0);
	}

	public void onLoadMore(LoadMoreListView listView) {
		// The next page starts where the list ends: with 40 reports held, it asks for 20 from
		// offset 40.
		load(arrReportedIssue.size());
	}

	private void load(final int index) {
		final GetReportedIssuesAPIController controller = GetReportedIssuesAPIController.newInstance(getActivity()).postData(index, COUNT);
		controller.startWebService(new WebControllerCallback<ArrayList<ReportedIssue>>() {
			@Override
			public void pre() {
				broadcast("ACTION_SHOW_PROGRESS_BAR");
			}

			@Override
			public void postSuccess(ArrayList<ReportedIssue> issues) {
				// Only a first-page load clears the list, and only on success, so a failed refresh
				// leaves the old reports in place.
				if (index == 0)
					arrReportedIssue.clear();
				arrReportedIssue.addAll(issues);
				hasMore = controller.isHasMore() ? "yes" : "no";
				broadcast("ACTION_HIDE_PROGRESS_BAR");
				broadcast("ACTION_RAI_LIST_GET");
			}

			@Override
			public void postFail(APIController controller, String message) {
				// Failure sends the same two broadcasts as success, so the progress bar stops and
				// the tabs redraw with the list unchanged.
				broadcast("ACTION_HIDE_PROGRESS_BAR");
				broadcast("ACTION_RAI_LIST_GET");
			}

			@Override
			public void onNetworkError() {
				// A network error and an expired token are both handled as a plain failure.
				postFail(null, "");
			}

			@Override
			public void onTokenExp() {
				postFail(null, "");
			}
		});
	}

	private void broadcast(String action) {
		// Skipped when the fragment is detached, since there is no context to reach the broadcast
		// manager.
		if (getContext() != null)
			LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(action));
	}

	/** Opens a report's page; from the map, its camera is kept for coming back. */
	public void moveToRaiDetail(int index, GoogleMap map) {
		// An index outside the list is ignored.
		if (index < 0 || index >= arrReportedIssue.size())
			return;
		// The list tab passes a null map; only the map tab's camera is kept on MainActivity.
		if (map != null)
			MainActivity.instance.cameraPosition = map.getCameraPosition();
		Bundle arguments = new Bundle();
		arguments.putSerializable("reportedIssue", arrReportedIssue.get(index));
		RaiListingDetail detail = new RaiListingDetail();
		detail.setArguments(arguments);
		getParentFragmentManager().beginTransaction().replace(R.id.content_frame, detail).addToBackStack(RaiListing.class.getName()).commit();
	}

	public int getRaiStatusColor(ReportedIssue issue) {
		return Functions.getParseColor(issue.getIssue_status_colorcode(), 0xFF757575);
	}
}
