/*
 * Shows a paged list of opinions read from a local database table, and fills that table from a web
 * API when it is empty, when the user pulls to refresh, or when the user scrolls to the end.
 * onCreateView finds the views, styles them, then calls getData, which reads every stored opinion
 * and either shows them or, if none exist and the static Constants.canGetOpinions flag is set,
 * clears the table and asks for the first page. The API callback hands the response to
 * parseOpinionAPIController. That method clears the table for index 0, stores the parse_GetOpinion
 * result in hasMoreObj, and rereads the table through getData. Tapping a row opens a detail
 * fragment.
 */
package com.my.city.app.opinion;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetOpinionAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Opinion;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.List;

public class OpinionList_view extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

    private View v;
    private LoadMoreListView listView;
    /**
     * setAdapter compares this with "yes", ignoring case, to decide whether the load-more listener
     * stays attached; it starts as "yes" so the first list can page.
     */
    private String hasMoreObj = "yes";
    /**
     * getData replaces this whole list on every read, and the adapter reads it directly, so each
     * reread appears on the next notify.
     */
    public List<Opinion> opinions = null;
    /**
     * offset is the index sent to the API for the next request; count is the page size sent with
     * every request.
     */
    private int offset = 0, count = 20;
    private Adapter adapter;
    private LinearLayout ll_noResultFound;
    private CustomTextView tv_noResult;
    /**
     * Set true just before a request is posted and cleared in every callback path and in the
     * offline branch; only onRefresh checks it.
     */
    private boolean isApiCalling=false;
    /**
     * One tinted drawable instance is shared as the date background of every row.
     */
    private GradientDrawable listDateDrawable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setData and getData, because both use the views it looks up.
        v = inflater.inflate(R.layout.lyt_opinion_list_view, null);
        init();
        setData();
        getData();
        return v;
    }

    private void init() {
        listView = (LoadMoreListView) v.findViewById(R.id.listview);
        ll_noResultFound = (LinearLayout) v.findViewById(R.id.ll_noResult);
        tv_noResult = (CustomTextView) v.findViewById(R.id.noResult_Tv);
        // The cast requires that resource to be a shape drawable; SRC_ATOP tints it with the top
        // bar colour.
        listDateDrawable = (GradientDrawable)this.getContext().getResources().getDrawable(R.drawable.rounded_darkgrey_shape);
        listDateDrawable.setColorFilter(Constants.topBar_Color, PorterDuff.Mode.SRC_ATOP);
    }

    private void setData() {
        listView.setBackgroundColor(Color.WHITE);
        listView.setDividerHeight(0);
        listView.setPadding(0, 0, 0, 0);
        ll_noResultFound.setVisibility(View.GONE);
        tv_noResult.setText(getContext().getString(R.string.no_opinion_data_available));
        listView.setOnItemClickListener(this);
        // No load-more listener is set here; setAdapter attaches or removes it depending on
        // hasMoreObj.
        listView.setOnRefreshListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onLoadMore() {
        // The next page starts at the number of rows already stored, so with 20 rows the request
        // asks for index 20; with no rows the previous offset is kept.
        if (opinions != null && opinions.size() > 0) {
            offset = opinions.size();
        }
        getOpinions(offset);
        // The footer is closed as soon as the request starts, not when it returns.
        listView.onLoadMoreComplete();
    }

    @Override
    public void onRefresh() {
        // A refresh only starts when no request is in flight, but the refresh spinner is closed in
        // both cases.
        if(!isApiCalling) {
            isApiCalling=true;
            offset = 0;
            getOpinions(offset);
        }
        listView.onRefreshComplete();
    }

    private void getData() {
        opinions = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getOpinions(
                DBParser.getOpinion_All, 0, 0);

        if (opinions != null && opinions.size() > 0) {
            setAdapter();
        } else {
            // The flag is cleared before requesting, so later empty reads do not fetch again while
            // it stays false. This includes the getData call made after an empty response.
            if (Constants.canGetOpinions) {
                Constants.canGetOpinions = false;
                offset = 0;
                new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).removeAll_Opinion();
                getOpinions(offset);
            }
        }
    }

    private void setAdapter() {
        // A new adapter is built when none exists or the list has lost it; otherwise the existing
        // one is told to redraw from the current opinions list.
        if (adapter == null || listView.getAdapter() == null) {
            adapter = new Adapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetInvalidated();
            adapter.notifyDataSetChanged();
        }
        // Paging stays possible only while the last parsed response reported more data; removing
        // the listener stops onLoadMore from firing.
        if (hasMoreObj.equalsIgnoreCase("yes")) {
            listView.setOnLoadMoreListener(this);
        } else {
            listView.setOnLoadMoreListener(null);
        }
        checkForData();
    }

    /**
     * The failure and offline paths call this too, so an empty list shows the no-result message
     * instead of a blank list.
     */
    private void checkForData() {
        try {
            if (opinions != null && opinions.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                ll_noResultFound.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                ll_noResultFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are one ahead of opinions indices, so row position 1 opens opinions index
        // 0.
        performNext(position - 1);
    }

    private class Adapter extends BaseAdapter {
        /**
         * Reassigned on every getView call, so it always refers to the holder of the row being
         * bound.
         */
        private ViewHolder holder;

        private class ViewHolder {
            CustomTextView tv_viewSubmitBy, tv_SubmitBy;
            CustomTextView tv_date, tv_issueTitle;
            CustomTextView tv_viewEndDate, tv_endDate;
            CustomTextView tv_upRated, tv_downRated;
            public View rateContainer;
        }

        @Override
        public int getCount() {
            return opinions.size();
        }

        @Override
        public Opinion getItem(int position) {
            return opinions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.lyt_opinion_list_item, null);
                holder = new ViewHolder();
                holder.tv_date = (CustomTextView) convertView.findViewById(R.id.tvDate);
                holder.tv_issueTitle = (CustomTextView) convertView.findViewById(R.id.issueTitle);
                holder.tv_viewSubmitBy = (CustomTextView) convertView.findViewById(R.id.tv_viewSubmitBy);
                holder.tv_SubmitBy = (CustomTextView) convertView.findViewById(R.id.tv_submitBy);
                holder.tv_viewEndDate = (CustomTextView) convertView.findViewById(R.id.tv_viewEndDate);
                holder.tv_endDate = (CustomTextView) convertView.findViewById(R.id.tv_endDate);
                holder.tv_upRated = (CustomTextView) convertView.findViewById(R.id.tv_upRated);
                holder.tv_downRated = (CustomTextView) convertView.findViewById(R.id.tv_downRated);

                holder.tv_date.setBackground(listDateDrawable);
                holder.rateContainer = convertView.findViewById(R.id.rateContainer);

                // The holder is stored under the R.string.holderTag key and read back with that
                // same key when a row view is recycled.
                convertView.setTag(R.string.holderTag, holder);
            } else {
                holder = (ViewHolder) convertView.getTag(R.string.holderTag);
            }
            String time = Utils.getOpinion_Hformate(getItem(position).getStartDate().toString()).toUpperCase();
            time.startsWith("0");
            Spannable span = new SpannableString(time);
            // The first word of the formatted start time is drawn three times larger. The text
            // must contain a space, because the span ends at the index of the first one.
            span.setSpan(new RelativeSizeSpan(3.0f), 0, time.indexOf(" "), 0);
            holder.tv_date.setText(span);
            holder.tv_issueTitle.setText(getItem(position).getTitle().toString());
            holder.tv_SubmitBy.setText(getItem(position).getUserName().toString());
            String date = "";
            // The end date is reformatted, split by getFDate, and rebuilt as "first second,
            // third". Any exception leaves the field empty.
            try {
                date = Utils.getOpinion_Dateformate(getItem(position).getEndDate().toString());
                String s[] = Utils.getFDate(date);
                date = s[0] + " " + s[1] + ", " + s[2];
            } catch (Exception e) {
            }
            holder.tv_endDate.setText(date);
            holder.tv_upRated.setText("" + getItem(position).getTotalLikes());
            holder.tv_downRated.setText("" + getItem(position).getTotalDislikes());
            // The screen-reader description joins both counts on two lines.
            holder.rateContainer.setContentDescription("Total Likes "+getItem(position).getTotalLikes() + "\nTotal dislike " + getItem(position).getTotalDislikes());
            return convertView;
        }
    }

    /**
     * The chosen index and opinion id are passed both as fragment arguments and in static
     * Constants fields. The detail view replaces content_frame, and the back stack entry is named
     * after the class of the fragment it replaces.
     */
    private void performNext(int opinionPos) {
        OpinionSingleView_Fr newFragment = new OpinionSingleView_Fr();

        Bundle b = new Bundle();
        b.putInt("selected_position", opinionPos);
        b.putString("selected_opinion_id", opinions.get(opinionPos).getOpinionId());
        newFragment.setArguments(b);
        Constants.opinionPos = opinionPos;
        Constants.opinionId = opinions.get(opinionPos).getOpinionId();


        FragmentManager cal_fm = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction cal_ft = cal_fm.beginTransaction();
        cal_ft.replace(R.id.content_frame, newFragment);
        cal_ft.addToBackStack(cal_fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
        cal_ft.commit();
    }

    /**
     * An exception while adding fields is only logged, and the request is still sent with whatever
     * fields were added.
     */
    private void getOpinions(final int index) {
        GetOpinionAPIController controller = GetOpinionAPIController.getController(getContext());
        try {
            controller.addPart("index", "" + index);
            controller.addPart("count", "" + count);
            controller.addPart("app", "mycity");
            controller.addPart("device_id", Constants.android_DeviceId);
            controller.addPart("city_id", AppPreference.getInstance(getContext()).getCityId());
            controller.addPart("menu_id", Constants.ITEM_MENU_ID);
            controller.addPart("api_version", "5.2");

            // A web login session key takes precedence over the app session id. Both need the user
            // to be logged in; otherwise no session key is sent.
            if (AppPreference.getInstance(getContext()).isHasWebLoginSession() && AppPreference.getInstance(getContext()).isUserLogin()) {
                controller.addPart("sessionkey", AppPreference.getInstance(getContext()).getWebLoginSession());
            } else if (AppPreference.getInstance(getContext()).hasSessionData() && AppPreference.getInstance(getContext()).isUserLogin()) {
                controller.addPart("sessionkey", AppPreference.getInstance(getContext()).getSessionId());
            }

        } catch (Exception e) {
            Print.log(e);
        }

        controller.setWebControllerCallback(getOpinionAPIControllerCallback(index));
        // When online, any pending hideDialog callback is cancelled before posting. When offline,
        // the in-flight flag is cleared, the list or empty message is updated, and a toast is
        // shown.
        if (Constants.isOnline(getContext())) {
            MainActivity.handler.removeCallbacks(MainActivity.hideDialog);
            isApiCalling=true;
            controller.postData();
            controller.startWebService();
        } else {
            isApiCalling=false;
            checkForData();
            Functions.showToast(getContext(), getContext().getString(R.string.no_internet));
        }
    }

    /**
     * The callback captures the request index, so the parser knows whether this response is the
     * first page.
     */
    private WebControllerCallback getOpinionAPIControllerCallback(final int index) {
        WebControllerCallback<String> callback = new WebControllerCallback<String>() {

            @Override
            public void pre() {
                MainActivity.showProgressDialog();
            }

            @Override
            public void postSuccess(String responseObj) {
                parseOpinionAPIController(responseObj, index);
                MainActivity.dismissProgressDialog();
                isApiCalling=false;
            }

            @Override
            public void postFail(APIController controller, String message) {
                MainActivity.dismissProgressDialog();
                checkForData();
                isApiCalling=false;
            }

            @Override
            public void onNetworkError() {
                MainActivity.dismissProgressDialog();
                checkForData();
                isApiCalling=false;
            }

            @Override
            public void onTokenExp() {
                MainActivity.dismissProgressDialog();
                checkForData();
                isApiCalling=false;
            }

        };

        return callback;
    }

    private void parseOpinionAPIController(String responseObj, int index) {

        // A null or empty response leaves the table and hasMoreObj unchanged, but the table is
        // still reread below.
        if (responseObj != null && responseObj.length() > 0) {
            if(index == 0)
            {	// first page: clear the old opinions from the table
                // For the first page the old rows are removed first, so a refresh replaces the
                // list instead of appending to it.
                new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).removeAll_Opinion();
            }
            hasMoreObj = UILApplication.application.responseParser.parse_GetOpinion(responseObj);
        }
        // getData rereads the table, and setAdapter reapplies the paging listener from the new
        // hasMoreObj.
        getData();
        MainActivity.dismissProgressDialog();
        isApiCalling=false;
        checkForData();
    }
}
