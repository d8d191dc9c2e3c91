/*
 * Shows a searchable, paged list of recyclable materials loaded from a server, with a header about
 * waste collection and a way to suggest an item that is not found. Loading runs from onStart
 * through fetchDataIfNessary and fetchData, which checks connectivity and then calls
 * callGetMaterialAPIController; a success goes to parseRecycleListAndUpdateUI and then to
 * setAdapter. A submitted search or a one-second pause in typing goes through onFilter, which
 * restarts at offset 0 and sets applyTextFilter so the next result replaces the list rather than
 * extending it. Scrolling near the end advances INDEX by COUNT for the next page, and a failed
 * page load moves it back. Offline, only the first page can be shown, from a cached response and
 * only when offline storing is enabled.
 */
package com.my.city.app.recycle;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.my.city.app.BaseFragment;
import com.my.city.app.CalendarFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetMaterialAPIController;
import com.my.city.app.apicontroller.SubmitMaterialSuggestedNameAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.Recycle;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.radapter.ViewAdapter;
import com.my.city.app.recycle.adapter.RecycleAdapter;
import com.my.city.app.requestpatrol.EndLessScroll;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomEditView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener so the suggestion button and the two header links all route through
 * onClick.
 */
public class RecycleFragment extends BaseFragment implements View.OnClickListener {


    /**
     * initUI creates only one of these two, chosen by enableGRIDSettings; the other stays null,
     * and the endless-scroll listener is built on whichever one is non-null.
     */
    private GridLayoutManager gridLayoutManager;
    private LinearLayoutManager linearLayoutManager;


    private SwipeRefreshLayout swipeRefreshLayout;
    private Menus menu;
    private DashboardMenu dashboardMenu;
    /**
     * The adapter is handed this same list through setData, so it is only cleared and appended in
     * place, never replaced; each change is followed by a notify call on the adapter.
     */
    private ArrayList<Recycle> recycles = new ArrayList<>();
    private GetMaterialAPIController mController;
    private SubmitMaterialSuggestedNameAPIController mSuggestedController;


    /**
     * INDEX is the offset passed first to postData and COUNT is the step per page. Example: after
     * two page loads INDEX is 100; a failed third load moves it to 150 and back to 100, so the
     * same page is asked for next time.
     */
    private int INDEX = 0, COUNT = 50;
    private EndLessScroll endLessScroll;
    /**
     * True when the menu's display type is "1"; it selects a two-column grid and is passed on to
     * the adapter as its view type.
     */
    private boolean enableGRIDSettings = false;
    private RecycleAdapter recycleAdapter;
    /**
     * Pending delayed search; each keystroke cancels it and, after the first change, schedules a
     * new one.
     */
    private Timer apiCallingWaitTimer = null;
    /**
     * While true, a text change schedules no search; initUI sets it to true and every text change
     * sets it back to false, so only the first change after initUI is skipped.
     */
    private boolean ignoreOnFilter = true;
    private CustomEditView searchBar;
    private RecyclerView listView;
    private View ll_noResult, suggestItemBox;

    /**
     * Whether a first-page load shows the progress dialog: true for pull-to-refresh and a
     * submitted search, false for the typing-pause search and for page loads.
     */
    private boolean showDialog = true;
    /**
     * Set before a search so the next successful result clears the list before being added;
     * parseRecycleListAndUpdateUI sets it back to false. It also lets onFilter start a request
     * while another is still running.
     */
    private boolean applyTextFilter = false;


    private TextView tv_headerText,
            tv_subHeaderTextLine1, tv_subHeaderTextLine2, tv_addAddress, tv_seeCalendar;
    private View ll_wasteHeaderInfo, searchLayout;
    private Account wasteAccount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads either "menu" or "menu_dash" (the first wins if both are present) to choose grid
        // or list layout; any exception here, for example from a null display type, is logged and
        // the list layout stays. This must run before onViewCreated, because initUI reads
        // enableGRIDSettings.
        try {
            Bundle mBundle = getArguments();
            if (mBundle != null) {
                if (mBundle.containsKey("menu")) {
                    menu = (Menus) mBundle.getSerializable("menu");
                    enableGRIDSettings = menu.getMenu_cat_display_type().equalsIgnoreCase("1");
                } else if (mBundle.containsKey("menu_dash")) {
                    dashboardMenu = (DashboardMenu) mBundle.getSerializable("menu_dash");
                    enableGRIDSettings = dashboardMenu.getMenu_cat_display_type().equalsIgnoreCase("1");

                }

            }
        } catch (Exception e) {
            Print.log(e);
        }
        // City info is requested here with no callback; initUI asks again with a callback that
        // adjusts the header.
        MainActivity.fetchCityInfoDetail(getActivity(), null);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycle, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
        updateHeader();
        getWasteAccount();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; a click on any other view does nothing, and exceptions are only
        // printed.
        try {
            int id = v.getId();
            if (id == R.id.addSuggestedItemButton) {
                submitSuggestedName();
            } else if (id == R.id.tv_addAddress) {
                openWasteAddressScreen();
            } else if (id == R.id.tv_seeCalendar) {
                openCalendarScreen();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Uses the "account" argument first and falls back to the account cached in AppPreference; the
     * result, null or not, is handed to updateWasteHeaderUI.
     */
    private void getWasteAccount() {
        wasteAccount = null;
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey("account")) {
                wasteAccount = (Account) mBundle.getSerializable("account");
            }
        }

        if (wasteAccount == null) {
            wasteAccount = AppPreference.getInstance(getContext()).getCacheWasteAccount();
        }

        if (wasteAccount == null) {
            updateWasteHeaderUI(wasteAccount);
        } else {
            updateWasteHeaderUI(wasteAccount);
        }
    }

    private void updateWasteHeaderUI(Account account) {
        // With no account, the header prompts for an address and hides the second line and the
        // calendar link. The add-address link keeps whatever visibility it already has, and it is
        // hidden only when an account exists.
        if (account == null) {
            tv_subHeaderTextLine2.setVisibility(View.GONE);
            tv_seeCalendar.setVisibility(View.GONE);
            tv_headerText.setText(getActivity().getString(R.string.when_is_collection_day));
            tv_subHeaderTextLine1.setText(getActivity().getString(R.string.add_waste_address_subheader));
        } else {
            tv_subHeaderTextLine2.setVisibility(View.VISIBLE);
            tv_seeCalendar.setVisibility(View.VISIBLE);
            tv_addAddress.setVisibility(View.GONE);

            tv_headerText.setText(getActivity().getString(R.string.collection_day_coming_up));
            tv_subHeaderTextLine1.setText("Garbage - Friday, August 30, 2019");
            tv_subHeaderTextLine2.setText(account.getTwoLinesAddress());
        }
    }

    /**
     * Configures the activity's shared top bar through MainActivity's static views: title,
     * colours, city number and a back button that calls the activity's onBackPressed. Any
     * exception is logged and the rest of the setup is skipped.
     */
    private void updateHeader() {
        try {
            MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
            MainActivity.actionbar_tv_title.setText(getActivity().getString(R.string.waste_wiki));
            MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

            MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
            MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
            Utils.setCityNumber(MainActivity.btn_city_no, false);
            MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }

    }

    private void initUI(@NonNull View view) {
        try {
            tv_headerText = (TextView) view.findViewById(R.id.tv_headerText);
            ll_wasteHeaderInfo = view.findViewById(R.id.ll_wasteHeaderInfo);
            tv_subHeaderTextLine1 = (TextView) view.findViewById(R.id.tv_subHeaderTextLine1);
            tv_subHeaderTextLine2 = (TextView) view.findViewById(R.id.tv_subHeaderTextLine2);
            tv_addAddress = (TextView) view.findViewById(R.id.tv_addAddress);
            tv_seeCalendar = (TextView) view.findViewById(R.id.tv_seeCalendar);
            tv_addAddress.setOnClickListener(this);
            tv_seeCalendar.setOnClickListener(this);

            searchLayout = view.findViewById(R.id.searchLayout);
            searchBar = (CustomEditView) view.findViewById(R.id.tv_searchBar);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

            listView = (RecyclerView) view.findViewById(R.id.listView);
            ll_noResult = view.findViewById(R.id.ll_noResult);
            suggestItemBox = view.findViewById(R.id.suggestItemBox);
            view.findViewById(R.id.addSuggestedItemButton).setOnClickListener(this);

            // The grid uses two columns, and only the linear layout gets vertical divider lines.
            if (enableGRIDSettings) {
                gridLayoutManager = new GridLayoutManager(getActivity(), 2);
                listView.setLayoutManager(gridLayoutManager);
            } else {
                linearLayoutManager = new LinearLayoutManager(getActivity());
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                listView.setLayoutManager(linearLayoutManager);
                listView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
            }

            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The swipe spinner is stopped at once; progress is shown by the dialog
                    // instead, since showDialog is set to true before the load. A refresh made
                    // while a request is running is ignored.
                    swipeRefreshLayout.setRefreshing(false);
                    if (!isWebServiceRunning()) {
                        // resetData also empties the search text, so a refresh always reloads the
                        // first unfiltered page.
                        resetData();
                        showDialog = true;
                        Functions.hideKeyboard(getActivity());
                        fetchData(false);
                    }
                }
            });
            ignoreOnFilter = true;
            searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the search and done keyboard actions submit at once. They return true
                    // to consume the action, and any other action returns false so the default
                    // handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                            actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            showDialog = true;
                            Functions.hideKeyboard(getActivity());
                            applyTextFilter = true;

                            onFilter(searchBar.getText().toString());
                            return true;
                        } catch (Exception e) {

                            e.printStackTrace();
                            return false;
                        }
                    }
                    return false;
                }
            });


            // onLoadMore moves to the next page only when the controller reports more data and is
            // idle. showDialog is false so no dialog covers the list, and fetchData(true) appends
            // the result instead of replacing it.
            endLessScroll = new EndLessScroll(gridLayoutManager != null ? gridLayoutManager : linearLayoutManager) {
                @Override
                public void onLoadMore(@IntRange(from = 0) int current_page, @IntRange(from = 0) int totalItemCount, @NonNull RecyclerView view) {
                    try {
                        if (mController != null && mController.isHasMore() && !mController.isWebServiceRunning()) {
                            INDEX = INDEX + COUNT;
                            showDialog = false;
                            fetchData(true);
                        }
                    } catch (Exception e) {
                        Print.log(e);
                    }
                }
            };
            listView.addOnScrollListener(endLessScroll);

            searchBar.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Debounce: every change cancels the pending search, so onFilter runs only
                    // once 1000 ms pass with no further change. Example: typing "can" quickly
                    // starts a single search for "can" one second after the last key.
                    if (apiCallingWaitTimer != null) {
                        apiCallingWaitTimer.cancel();
                    }
                    if (!ignoreOnFilter) {
                        // search once typing has paused for a second
                        apiCallingWaitTimer = new Timer();
                        apiCallingWaitTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {

                                // TimerTask runs on the Timer's background thread. onFilter reads
                                // and changes views, so it is posted to the UI thread, unless the
                                // page has been left meanwhile.
                                Activity activity = getActivity();
                                if (activity == null)
                                    return;
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showDialog = false;
                                        applyTextFilter = true;
                                        onFilter(searchBar.getText().toString());
                                    }
                                });
                            }
                        }, 1000);
                    }
                    // Cleared after every change, so only the first change after initUI skips the
                    // search.
                    ignoreOnFilter = false;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Once city info arrives, the waste header block is hidden; an exception inside the
            // callback, such as one from a null cityInfo, is only printed.
            MainActivity.fetchCityInfoDetail(getActivity(), new Callback<CityInfo>() {
                @Override
                public void reply(CityInfo cityInfo) {
                    try {
                        if (cityInfo.isInsiteLoginEnable() && !MainActivity.blockFeature) {
                            ll_wasteHeaderInfo.setVisibility(View.GONE);
                        } else {
                            ll_wasteHeaderInfo.setVisibility(View.GONE);
                        }

                    } catch (Exception e) {
                        Print.printMessage(e);
                    }

                }
            });

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Returns the screen to its empty start state: status views hidden, offset 0, scroll state
     * reset, search text cleared and list emptied. It is called before a pull-to-refresh and after
     * a suggestion is accepted.
     */
    private void resetData() {
        ll_noResult.setVisibility(View.GONE);
        suggestItemBox.setVisibility(View.GONE);

        listView.setVisibility(View.VISIBLE);
        INDEX = 0;
        endLessScroll.resetState();
        searchBar.setText("");
        recycles.clear();
        if (recycleAdapter != null) {
            recycleAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Online, it reloads from the first page; a search's request cancels one still running, such
     * as a next page. Offline, it shows the no-result view only if nothing is listed yet.
     */
    private void onFilter(final String text) {
        try {
            Constants.isOnline(getContext(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean status) {
                    try {
                        if (status != null && status) {
                            if (!isWebServiceRunning() || applyTextFilter) {
                                // Offset and scroll state go back to the start, so the result is
                                // treated as a first page. Example: at INDEX 100 a search sends
                                // offset 0.
                                INDEX = 0;
                                endLessScroll.resetState();
                                fetchData(false);
                            }
                        } else {
                            if (recycles != null && recycles.size() == 0) {
                                ll_noResult.setVisibility(View.VISIBLE);
                            }
                            Functions.showToast(getContext(), getString(R.string.no_internet_available));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.log(e);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including a return from the detail screen through the back stack.
        // The list kept in recycles is then re-bound to the new view instead of being fetched
        // again.
        fetchDataIfNessary();
    }

    private void fetchDataIfNessary() {
        try {
            // An empty list starts a load unless one is already running; a filled list is re-bound
            // with iniSize equal to its size and addedCount 0.
            if (recycles.size() == 0) {
                if (!isWebServiceRunning()) {
                    fetchData(false);
                }
            } else {
                setAdapter(recycles.size(), 0, false);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    private boolean isWebServiceRunning() {
        // False until the first load creates the controller.
        return mController != null && mController.isWebServiceRunning();
    }

    /**
     * Checks connectivity before each load. Online it calls the API; offline it may show the
     * cached first page. loadDataFromCacheIfRequired runs before INDEX is moved back, so a page
     * load still sees INDEX at COUNT or more and skips the cache.
     */
    private void fetchData(final boolean isHasMoreCall) {
        try {
            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                @Override
                public void reply(Boolean status) {
                    try {
                        if (status != null && status) {
                            callGetMaterialAPIController(isHasMoreCall);
                        } else {
                            loadDataFromCacheIfRequired();
                            // A page that could not be asked for is asked for again next time.
                            if (isHasMoreCall)
                                INDEX = INDEX - COUNT;
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });

        } catch (Exception e) {
            Print.log(e);
        }

    }

    private void callGetMaterialAPIController(boolean isHasMoreCall) {
        try {
            // The controller is created once and reused, which lets isWebServiceRunning and the
            // endless scroll ask it whether it is busy and whether it has more data.
            if (mController == null) {
                mController = GetMaterialAPIController.getMaterialList(getActivity());
            }
            // Hides the empty-state views left by an earlier result so the list can show the new
            // one.
            suggestItemBox.setVisibility(View.GONE);
            ll_noResult.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The request carries the current offset, the trimmed search text and the item menu
            // id; it must be set by postData before startWebService.
            mController.postData(INDEX, searchBar.getText().toString().trim(),  Constants.ITEM_MENU_ID);
            mController.startWebService(new WebControllerCallback<ArrayList<Recycle>>() {
                @Override
                public void pre() {
                    // Page loads never show the dialog, so the dismiss calls below are also
                    // limited to first-page loads.
                    if (!isHasMoreCall && showDialog) {
                        showProgressDialog();
                    }
                }

                @Override
                public void postSuccess(ArrayList<Recycle> recycles) {
                    parseRecycleListAndUpdateUI(recycles, isHasMoreCall);
                }

                @Override
                public void postFail(APIController controller, String error) {
                    if (!isHasMoreCall) {
                        dismissProgressDialog();
                    } else {
                        // The offset was advanced before the request; moving it back makes the
                        // next scroll ask for the same page. Example: 50 fails and goes back to 0,
                        // and the next onLoadMore asks for 50 again.
                        INDEX = INDEX - COUNT;
                    }
                    Functions.showToast(getActivity(), error);
                }

                @Override
                public void onTokenExp() {

                }

                @Override
                public void onNetworkError() {
                    if (!isHasMoreCall) {
                        dismissProgressDialog();
                    }
                    // A network error falls back like an offline check: cache for the first page,
                    // offset rollback for a page load.
                    loadDataFromCacheIfRequired();
                    if (isHasMoreCall)
                        INDEX = INDEX - COUNT;
                }
            });

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void parseRecycleListAndUpdateUI(ArrayList<Recycle> recycleList, boolean isHasMoreCall) {
        try {
            // A pending search result replaces the list: it is cleared once, the adapter is told,
            // and the flag is reset so later pages append.
            if (applyTextFilter) {
                recycles.clear();
                if (recycleAdapter != null) {
                    recycleAdapter.notifyDataSetChanged();
                }
                applyTextFilter = false;
            }
            // The size is taken before adding so setAdapter can announce exactly the new rows.
            // Example: 50 shown plus 20 received gives notifyItemRangeInserted(50, 20).
            int iniSize = recycles.size();
            recycles.addAll(recycleList);
            // The suggestion box is offered only when a non-blank search gives an empty list.
            setAdapter(iniSize, recycleList.size(), searchBar.getText().toString().trim().length() > 0 ? true : false);
            if (!isHasMoreCall) {
                dismissProgressDialog();
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void loadDataFromCacheIfRequired() {
        // The cache is used only when offline storing is enabled and only for the first page
        // (INDEX 0); with storing disabled, a no-internet toast is shown instead.
        if (AppPreference.getInstance(getContext()).isOfflineStoringEnable()) {
            if (INDEX == 0) {
                loadDataFromCache();
            }
        } else {
            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    private void loadDataFromCache() {
        try {
            SyncDBHelper.getInstance(getContext()).fetchMaterialListResponse(new Callback<String>() {
                @Override
                public void reply(String cacheValue) {
                    try {
                        // The cached text is parsed with Gson into a JsonObject and read by the
                        // same parser used for live responses, then shown as a first-page result
                        // so any dialog is dismissed. With no cache, the no-result view appears
                        // only if nothing is listed yet.
                        if (cacheValue != null) {
                            JsonElement jsonElement = new JsonParser().parse(cacheValue);
                            JsonObject jsonObject = jsonElement.getAsJsonObject();
                            parseRecycleListAndUpdateUI(GetMaterialAPIController.pareGetMaterialAPIResponse(jsonObject), false);
                        } else {
                            if (recycles != null && recycles.size() == 0) {
                                ll_noResult.setVisibility(View.VISIBLE);
                            }
                            Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                        }
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            });
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setAdapter(int iniSize, int addedCount, boolean showSuggest) {
        try {
            // The adapter is created once for the fragment's lifetime and shares the recycles
            // list. A tap on an item opens RecycleDetailFragment with the adapter's bundle only
            // when online, and it is added to the back stack so back returns here.
            if (recycleAdapter == null) {
                recycleAdapter = new RecycleAdapter(getActivity(), this);
                recycleAdapter.setInteractionListener(new ViewAdapter.InteractionListener() {
                    @Override
                    public void onInteraction(ViewAdapter viewAdapter, final Bundle bundle) {
                        try {
                            Constants.isOnline(getActivity(), new Callback<Boolean>() {
                                @Override
                                public void reply(Boolean status) {
                                    if (status != null && status) {
                                        RecycleDetailFragment mFragment = new RecycleDetailFragment();
                                        mFragment.setArguments(bundle);
                                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                        fragmentTransaction.replace(R.id.content_frame, mFragment);
                                        fragmentTransaction.addToBackStack(null);
                                        fragmentTransaction.commit();
                                    } else {
                                        Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                                    }

                                }
                            });

                        } catch (Exception ex) {
                            Print.log(ex);
                        }

                    }
                });
                recycleAdapter.setData(recycles);

                listView.setAdapter(recycleAdapter);
            }
            recycleAdapter.setViewTypeGrid(enableGRIDSettings);
            // After the view is recreated, for example on a return through the back stack, the new
            // RecyclerView has no adapter yet, so the kept adapter is attached again.
            if (listView.getAdapter() == null) {
                listView.setAdapter(recycleAdapter);

            } else if (addedCount > 0) {
                if (iniSize > 0) {
                    recycleAdapter.notifyItemRangeInserted(iniSize, addedCount);
                } else {
                    recycleAdapter.notifyDataSetChanged();
                }

            } else {
                recycleAdapter.notifyDataSetChanged();
            }
            // Empty states: with search text, the suggestion box replaces the list; without it,
            // the no-result view shows and the list stays visible.
            if (recycles.size() == 0) {
                if (showSuggest) {
                    suggestItemBox.setVisibility(View.VISIBLE);
                    ll_noResult.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                } else {
                    ll_noResult.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                }
            } else {
                ll_noResult.setVisibility(View.GONE);
                suggestItemBox.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Sends the trimmed search text and the menu id as a suggested material name. On success the
     * screen is reset, which clears the search text, the first page is reloaded and the server's
     * response is shown as a toast. Success does not dismiss the dialog itself; that is left to
     * the dismiss calls on the reload's first-page path.
     */
    public void submitSuggestedName() {
        try {
            if (mSuggestedController == null) {
                mSuggestedController = SubmitMaterialSuggestedNameAPIController.getController(getActivity());
            }

            mSuggestedController.postData(searchBar.getText().toString().trim(), Constants.ITEM_MENU_ID);
            mSuggestedController.startWebService(new WebControllerCallback<String>() {
                @Override
                public void pre() {
                    showProgressDialog();
                }

                @Override
                public void postSuccess(String response) {
                    resetData();
                    fetchData(false);
                    Functions.showToast(getActivity(), response);
                }

                @Override
                public void postFail(APIController controller, String error) {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), error);
                }

                @Override
                public void onTokenExp() {

                }

                @Override
                public void onNetworkError() {
                    dismissProgressDialog();
                    Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
                }
            });

        } catch (Exception e) {
            Print.log(e);
        }
    }


    private void openWasteAddressScreen() {
        try {
            RaiLocation_Fr fragment = new RaiLocation_Fr();
            // These two static flags in Constants are set before the location screen opens. The
            // arguments name the flow and pass this class's simple name as "flowEndFragment".
            Constants.goto_Addnotes = false;
            Constants.isLocation_required = true;
            Bundle bundle = new Bundle();
            bundle.putString("from", "ADD_WASTE_ACCOUNT_FRAGMENT");
            bundle.putString("flowEndFragment", getClass().getSimpleName());
            fragment.setArguments(bundle);

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Replaces the content frame and adds the change to the back stack, so back returns to
            // this list.
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void openCalendarScreen() {
        try {
            CalendarFragment fragment = new CalendarFragment();

            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Like the address screen, the calendar replaces the content frame and is added to the
            // back stack so back returns here.
            transaction.replace(R.id.content_frame, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }
}
