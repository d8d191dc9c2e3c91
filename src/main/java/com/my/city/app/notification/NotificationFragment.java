/*
 * Shows a paged list of notifications with pull-to-refresh, endless scrolling, an offline cache
 * fallback and a slide-in filter panel. onResume triggers the first fetch only when the list is
 * empty. Each fetch sends the INDEX offset to FetchNotificationAPIController. A successful page
 * goes through notifiyNotificationAdapter, which replaces the list when INDEX is 0 and appends
 * otherwise. Network or token failures fall back to cached records for the first page. The filter
 * panel keeps a type selection and a read-state selection; applying it only closes the panel.
 */
package com.my.city.app.notification;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.FetchNotificationAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Notification;
import com.my.city.app.notification.adapter.NotificationAdapter;
import com.my.city.app.notification.adapter.NotificationTypeAdapter;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;

public class NotificationFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private static final String PAGE_TITLE = "Notifications";
    /**
     * Created with the fragment and never reassigned, so rows survive view recreation and the
     * adapter and the fetch logic work on the same instance.
     */
    private ArrayList<Notification> mNotificationList = new ArrayList<>();
    private RecyclerView mListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private NotificationAdapter mNotificationAdapter;
    private View mTabToolbarHeader;
    private View mNoResultView;
    private EndLessScroll endlessScroll;
    /**
     * Offset of the next page request. Endless scroll sets it to the current row count and refresh
     * sets it back to 0. A value of 0 also means "first page" for clearing the list and for the
     * cache fallback.
     */
    private int INDEX = 0;
    private FetchNotificationAPIController notificationAPIController;
    private RecyclerView mFilterTypeList;
    private View mfilterLayoutTouchLayout;
    private View mFilterLayout;
    private View mFilterLayoutHeader;
    private TextView filterLayoutHeaderTitle;
    private View mFilterApply;
    private View filterAllBtn;
    private View filterReadBtn;
    private View filterUnReadBtn;
    private View mSelectionSortView;
    /**
     * Selected row of the type filter list; -1 means nothing is selected. It is a field so the
     * highlight can be restored when the view, and with it the adapter, is rebuilt.
     */
    private int mSelectedTypePosition = -1;
    private ArrayList<String> typeFilterList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createDummyDataForTypeFilter();
    }

    /**
     * Fills the type filter with two fixed labels. It runs in onCreate, so the list exists before
     * onViewCreated hands it to the adapter.
     */
    private void createDummyDataForTypeFilter() {
        typeFilterList = new ArrayList<>();
        typeFilterList.add("General");
        typeFilterList.add("Utility Billing");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyt_notification_page, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because every later step reads views it finds, and
        // setLoadMoreListener casts the layout manager that initUI installs.
        initUI(view);
        setLoadMoreListener();
        updateToolbarUI();
        createNotificationAdapterIfRequired();
        setNotificationAdapter();
        setTypeFilterAdapter();
    }

    /**
     * A new adapter is built on every view creation, seeded with the saved selection. A row tap
     * reports its index under the "pos" key, which is stored and redrawn as the highlighted item.
     */
    private void setTypeFilterAdapter() {
        try {
           final NotificationTypeAdapter adapter = new NotificationTypeAdapter(this);
            adapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                @Override
                public void onInteraction(ViewAdapter callingObj, Bundle bundle) {
                    try {
                        mSelectedTypePosition = bundle.getInt("pos");
                        adapter.setSelectedPosition(mSelectedTypePosition);
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            });

            adapter.setSelectedPosition(mSelectedTypePosition);
            adapter.setData(typeFilterList);
            mFilterTypeList.setAdapter(adapter);
        } catch (Exception e) {
            Print.log(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        fetchNotificationIfRequired(true);
    }

    /**
     * Fetches only when no rows are held yet, so coming back to the screen with data already
     * loaded does not reload or reset pagination.
     */
    private void fetchNotificationIfRequired(boolean isShowProgress) {
        try {
            if (mNotificationList == null ||
                    mNotificationList != null && mNotificationList.size() == 0) {
                fetchNotificationList(isShowProgress);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setLoadMoreListener() {
        try {
            // The cast requires the LinearLayoutManager set in initUI. A new page is requested
            // only if a controller exists, it reports more data and no request is in flight, which
            // stops duplicate page requests while scrolling. For example, with 20 rows shown,
            // INDEX becomes 20 and the next request asks for rows from offset 20.
            endlessScroll = new EndLessScroll((LinearLayoutManager) mListView.getLayoutManager()) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        if (notificationAPIController != null &&
                                notificationAPIController.isHasMore() &&
                                !notificationAPIController.isWebServiceRunning()) {
                            INDEX = mNotificationList.size();
                            fetchNotificationList(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            mListView.addOnScrollListener(endlessScroll);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Offline devices go straight to the cache path. Online, the controller is created once and
     * reused, so its has-more and running flags stay valid for the endless-scroll guard.
     */
    private void fetchNotificationList(final boolean isShowProgress) {
        try {
            if (Constants.isOnline(getActivity())) {
                if (notificationAPIController == null) {
                    notificationAPIController = FetchNotificationAPIController.getController(getActivity());
                }
                // The offset must be posted before startWebService so the request carries the
                // current page.
                notificationAPIController.postData(INDEX);
                notificationAPIController.startWebService(new WebControllerCallback<ArrayList<Notification>>() {

                    @Override
                    public void pre() {
                        if (isShowProgress) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void postSuccess(ArrayList<Notification> notificationArrayList) {
                        try {
                            // notifiyNotificationAdapter already dismisses the dialog in its
                            // finally block; the extra dismissal here is harmless.
                            notifiyNotificationAdapter(notificationArrayList);
                            dismissProgressDialog();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void postFail(APIController apiController, String errMsg) {
                        try {
                            dismissProgressDialog();
                            Functions.showToast(getActivity(), errMsg);
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    // Network and token-expiry failures are handled alike: they show cached data
                    // instead of an error toast.
                    @Override
                    public void onNetworkError() {
                        try {
                            showOfflineCachedNotificationData();
                        } catch (Exception e) {
                            Print.log(e);
                        }
                    }

                    @Override
                    public void onTokenExp() {
                        showOfflineCachedNotificationData();
                    }

                });
            } else {
                showOfflineCachedNotificationData();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Clears only for the first page, so a refresh replaces the rows while later pages append. On
     * success it also resets the controller's call-attempt count and updates the empty view. The
     * progress dialog is dismissed even if the update throws.
     */
    private void notifiyNotificationAdapter(ArrayList<Notification> notificationArrayList) {
        try {
            if (INDEX == 0) {
                mNotificationList.clear();
            }
            mNotificationList.addAll(notificationArrayList);
            mNotificationAdapter.notifyDataSetChanged();

            if (notificationAPIController != null) {
                notificationAPIController.resetCallAttempt();
            }

            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
        } finally {
            dismissProgressDialog();
        }

    }

    /**
     * Shows the no-result view exactly when the list is empty, so it reflects the appended total
     * rather than the size of the last page.
     */
    private void isShowNoNotificationFoundMessage() {
        try {
            if (mNotificationList.size() == 0) {
                mNoResultView.setVisibility(View.VISIBLE);
            } else {
                mNoResultView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Cached records are shown only for the first page. A failed later page just dismisses the
     * progress dialog and keeps the rows already loaded. With offline storing disabled, the user
     * gets the no-internet toast instead.
     */
    private void showOfflineCachedNotificationData() {
        try {
            boolean isOfflineEnable = AppPreference.getInstance(getContext()).isOfflineStoringEnable();
            if (INDEX == 0) {
                if (isOfflineEnable) {
                    FetchNotificationAPIController.getCachedRecord(getActivity(), new Callback<ArrayList<Notification>>() {
                        @Override
                        public void reply(ArrayList<Notification> notificationArrayList) {
                            // A null cache result leaves the current rows untouched.
                            // notifiyNotificationAdapter re-checks the empty view when rows
                            // arrive.
                            if (notificationArrayList != null) {
                                notifiyNotificationAdapter(notificationArrayList);
                            }
                            dismissProgressDialog();
                        }
                    });

                } else {
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                    dismissProgressDialog();
                }
            } else {
                dismissProgressDialog();
            }
            isShowNoNotificationFoundMessage();
        } catch (Exception e) {
            Print.log(e);
            dismissProgressDialog();
        }
    }

    /**
     * The adapter is attached only if the list has none, which avoids replacing an adapter that is
     * already bound.
     */
    private void setNotificationAdapter() {
        try {
            if (mListView.getAdapter() == null) {
                mListView.setAdapter(mNotificationAdapter);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * The adapter is kept in a field and created once, so a rebuilt view reuses it with its rows.
     * Later changes reach it through notifyDataSetChanged rather than another setData call.
     */
    private void createNotificationAdapterIfRequired() {
        try {
            if (mNotificationAdapter == null) {
                mNotificationAdapter = new NotificationAdapter(this);
                mNotificationAdapter.setData(mNotificationList);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void initUI(View view) {

        mTabToolbarHeader = view.findViewById(R.id.tabToolbarHeader);
        mNoResultView = view.findViewById(R.id.ll_noResult);
        mListView = (RecyclerView) view.findViewById(R.id.listview);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Vertical manager for the notification rows. setLoadMoreListener relies on it being a
        // LinearLayoutManager.
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(manager);


        //Filter
        mfilterLayoutTouchLayout = view.findViewById(R.id.filterLayoutTouchLayout);
        mFilterLayout = view.findViewById(R.id.filterLayout);
        mFilterLayoutHeader = view.findViewById(R.id.filterLayoutHeader);
        filterLayoutHeaderTitle = (TextView) view.findViewById(R.id.filterLayoutHeaderTitle);
        mFilterApply = view.findViewById(R.id.filterApply);
        // The fragment is the single click listener for opening, dismissing and applying the panel
        // and for the three read-state buttons; onClick dispatches on view id.
        mFilterApply.setOnClickListener(this);
        mfilterLayoutTouchLayout.setOnClickListener(this);
        mFilterLayout.setOnClickListener(this);

        mFilterTypeList = (RecyclerView) view.findViewById(R.id.filterTypeList);
        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        mFilterTypeList.setLayoutManager(manager1);


        filterAllBtn = view.findViewById(R.id.filterAll);
        filterReadBtn = view.findViewById(R.id.filterRead);
        filterUnReadBtn = view.findViewById(R.id.filterUnread);

        filterAllBtn.setOnClickListener(this);
        filterReadBtn.setOnClickListener(this);
        filterUnReadBtn.setOnClickListener(this);

    }

    /**
     * The top bar views are static fields of MainActivity and are shared across screens, so this
     * screen must set its own colours, title and button visibility each time its view is created.
     */
    private void updateToolbarUI() {
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
        Utils.setCityNumber(MainActivity.btn_city_no, false);
        MainActivity.actionbar_tv_title.setText(PAGE_TITLE);
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

        filterLayoutHeaderTitle.setTextColor(Constants.font_color);
        mTabToolbarHeader.setBackgroundColor(Constants.topBar_Color);
        mFilterLayoutHeader.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Tapping the filter layout itself closes the panel, so a tap outside the panel content
     * dismisses it.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.filterLayoutTouchLayout) {
                openNotificationFilterLayout();
            } else if (v.getId() == R.id.filterLayout) {
                closeNotificationFilterLayout();
            } else if (v.getId() == R.id.filterApply) {
                applyFilter();
            } else if (v.getId() == R.id.filterAll || v.getId() == R.id.filterRead || v.getId() == R.id.filterUnread) {
                selectSelections(v);
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Every button is first reset to the unselected background and then only the clicked one is
     * highlighted, so exactly one of All, Read and Unread appears selected.
     */
    private void selectSelections(View v) {
        try {
            mSelectionSortView = v;
            filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));
            filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg));

            if (mSelectionSortView == filterReadBtn) {
                filterReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            } else if (mSelectionSortView == filterUnReadBtn) {
                filterUnReadBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            } else if (mSelectionSortView == filterAllBtn) {
                filterAllBtn.setBackground(getResources().getDrawable(R.drawable.filter_btn_bg_select));
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Only closes the panel. The chosen type and read-state selection stay in
     * mSelectedTypePosition and mSelectionSortView.
     */
    private void applyFilter() {
        closeNotificationFilterLayout();
    }

    private void closeNotificationFilterLayout() {
        try {
            slideUpFilterLayout();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Hides the panel with the slide_down animation. The backdrop colour is cleared at the start
     * so it does not move with the panel, and the view becomes GONE only when the animation ends.
     */
    private void slideUpFilterLayout() {
        try {
            Animation slideDownAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            slideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterLayout.setVisibility(View.GONE);
                    mFilterLayout.setBackgroundColor(Color.parseColor("#00000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFilterLayout.startAnimation(slideDownAnimation);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The visibility check stops repeated taps from restarting the opening animation while the
     * panel is already shown.
     */
    private void openNotificationFilterLayout() {
        try {
            if (mFilterLayout.getVisibility() != View.VISIBLE) {
                slideDownFilterLayout();
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The view is made visible before the animation starts, because a GONE view would not draw it.
     * The backdrop colour is applied only after the slide finishes.
     */
    private void slideDownFilterLayout() {
        try {
            mFilterLayout.setVisibility(View.VISIBLE);
            Animation slideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            slideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterLayout.setBackgroundColor(Color.parseColor("#c8000000"));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFilterLayout.startAnimation(slideUpAnimation);

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The swipe spinner is stopped at once and the progress dialog is shown instead. INDEX and the
     * endless-scroll state are reset together, so the next scroll starts counting from the first
     * page again. The old rows are cleared only when the new first page arrives.
     */
    @Override
    public void onRefresh() {
        try {
            mSwipeRefreshLayout.setRefreshing(false);
            INDEX = 0;
            endlessScroll.resetState();
            fetchNotificationList(true);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
