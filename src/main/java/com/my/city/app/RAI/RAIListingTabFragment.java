/*
 * Shows one tab of reported issues in a pull-to-refresh, load-more list whose data, paging flag
 * and API calls belong to the parent RaiListing. The tab listens for local broadcasts: the
 * list-ready action re-sorts the parent's list, refreshes the adapter and ends the loading
 * indicators, while the show and hide actions toggle the tab's own loading layout. onStart binds a
 * fresh adapter to the parent's list and asks the parent to fetch. Refresh, load-more and item
 * taps are all forwarded to the parent.
 */
package com.my.city.app.RAI;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.RAI_ListingNewAdapter;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.utils.LoadMoreListView;

import java.util.Collections;
import java.util.Comparator;

public class RAIListingTabFragment extends BaseFragment implements LoadMoreListView.OnLoadMoreListener,
        LoadMoreListView.OnRefreshListener {
    private LoadMoreListView listView;
    private RAI_ListingNewAdapter newAdapter;
    private View mLoadingLayout;
    /**
     * Owner of arrReportedIssue and hasMore; the adapter wraps that same list, so sorting it in
     * place and notifying the adapter redraws the rows.
     */
    private RaiListing parentFragment;
    private TextView rai_filer_result_status;
    /**
     * Kept so onDestroy can unregister this same instance.
     */
    private BroadcastReceiver receiver;

    public RAIListingTabFragment(RaiListing parentFragment) {
        this.parentFragment = parentFragment;
    }

    /** For the fragment manager when it restores the tab; the parent is then the listing that holds it. */
    public RAIListingTabFragment() {
        this(null);
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (parentFragment == null)
            parentFragment = (RaiListing) getParentFragment();
        // Registered here because no context is available in the constructor
        setUpBroadcastReceiver();
    }

    private void setUpBroadcastReceiver() {
        try {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getContext());
            receiver = new BroadcastReceiver() {
                @Override public void onReceive(Context context, Intent intent) {
                    // Actions are matched ignoring case; any other action does nothing.
                    if (intent.getAction().equalsIgnoreCase("ACTION_RAI_LIST_GET")) {
                        updateUI();
                        callLoadMoreComplete();
                    } else if (intent.getAction().equalsIgnoreCase("ACTION_HIDE_PROGRESS_BAR")) {
                        RAIListingTabFragment.this.dismissProgressDialog();
                    } else if (intent.getAction().equalsIgnoreCase("ACTION_SHOW_PROGRESS_BAR")) {
                        RAIListingTabFragment.this.showProgressDialog();
                    }
                }
            };

            IntentFilter filterRefresh = new IntentFilter();
            filterRefresh.addAction("ACTION_RAI_LIST_GET");
            filterRefresh.addAction("ACTION_SHOW_PROGRESS_BAR");
            filterRefresh.addAction("ACTION_HIDE_PROGRESS_BAR");
            broadcastManager.registerReceiver(receiver, filterRefresh);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void callLoadMoreComplete() {
        // The list may arrive after onCreate registered the receiver but before the view exists.
        if (listView != null) {
            listView.onLoadMoreComplete();
            listView.onRefreshComplete();
        }
        // Dismissed even when the view is gone, so the activity-wide dialog is not left showing.
        MainActivity.dismissProgressDialog();
    }

    private void updateUI() {
        try {
            // Only "yes", in any case, keeps load-more on; any other value detaches the listener
            // so no further pages are requested.
            if (parentFragment.hasMore.equalsIgnoreCase("yes")) {
                listView.setOnLoadMoreListener(this);
            } else {
                listView.setOnLoadMoreListener(null);
            }
            // Newest reports first
            Collections.sort(parentFragment.arrReportedIssue, new Comparator<ReportedIssue>() {
                @Override public int compare(ReportedIssue issue, ReportedIssue t1) {
                    // Arguments are swapped to sort descending: dates 100 and 200 put 200 first.
                    return Long.compare(t1.getIssue_submitted_date(), issue.getIssue_submitted_date());
                }
            });
            newAdapter.notifyDataSetChanged();
            if (parentFragment.arrReportedIssue != null && parentFragment.arrReportedIssue.size() == 0) {
                rai_filer_result_status.setVisibility(View.VISIBLE);
                rai_filer_result_status.setText(getString(R.string.no_report_found));
            } else {
                rai_filer_result_status.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The receiver lives from onCreate to onDestroy, a span that can outlast the view.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    @Nullable @Override public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rai_listing_tab, container, false);
        return view;
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    private void initUI(View view) {
        try {
            listView = view.findViewById(R.id.listView);
            mLoadingLayout = view.findViewById(R.id.loadinLayout);
            rai_filer_result_status = view.findViewById(R.id.rai_filer_result_status);
            listView.blockOnRefresh(false);
            listView.setOnRefreshListener(this);
            // Load-more starts enabled; updateUI removes it once the parent reports no more pages.
            listView.setOnLoadMoreListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position is offset by one for the list header
                    parentFragment.moveToRaiDetail(i - 1, null);
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override public void onStart() {
        super.onStart();
        // Runs on every start, so a new adapter is built over the parent's current list before the
        // fetch is requested; results come back through the list-ready broadcast.
        setReportListingAdapter();
        callGetReportIssueAPI();
    }

    private void callGetReportIssueAPI() {
        parentFragment.callGetReportIssueAPI();
    }

    private void setReportListingAdapter() {
        try {
            newAdapter = new RAI_ListingNewAdapter(getActivity(), parentFragment.arrReportedIssue);
            listView.setAdapter(newAdapter);

            // Only an empty list shows the no-report message; a null or non-empty list hides it.
            if (parentFragment.arrReportedIssue != null && parentFragment.arrReportedIssue.size() == 0) {
                rai_filer_result_status.setVisibility(View.VISIBLE);
                rai_filer_result_status.setText(getString(R.string.no_report_found));
            } else {
                rai_filer_result_status.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override public void onLoadMore() {
        // The parent receives this tab's list view along with the paging request.
        parentFragment.onLoadMore(listView);
    }

    @Override public void onRefresh() {
        parentFragment.onRefresh(listView);
    }

    @Override public void showProgressDialog() {
        // The null check covers broadcasts that arrive before initUI has found the loading layout.
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override public void dismissProgressDialog() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }
}
