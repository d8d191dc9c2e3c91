/*
 * Shows a chooser screen for the current menu, picking its content by the global
 * Constants.menuType: HTML tabs, people objects, notice categories or plain categories.
 * onViewCreated styles the shared action bar and the views, then setData reads the matching rows
 * on a background thread into one of four lists. updateUI then runs on the main thread and either
 * binds a list or grid adapter or skips straight on through gotoNext or showPeopleDetail. State is
 * passed through static fields in Constants and MainActivity: click handlers write values such as
 * Cat_Pos, content_id and isCategoryClicked before replacing the content frame. People objects
 * load in pages of 50 as the grid scrolls, and rowIndex holds the next offset.
 */
package com.my.city.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.my.city.app.adapter.CategoryViewGrideAdapter;
import com.my.city.app.adapter.PeopleObjAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.PeopleObject;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.FrPeopleObjDetail;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * This category is used in place where following table data is available
 * htmltabs
 * categories
 * noticecategories - In this table if menu has more than 5 categories than Category will shown else directly opens bulletin
 *
 * Other categories are shown if there are at least 5 of them, except in businesses menus which always open directly
 */
public class CategoryViewerFragment extends Fragment {
    private static final String TAG = "CategoryViewerFragment";
    /**
     * loadDataFromDB fills only the list that matches Constants.menuType and leaves the others
     * null. CategoryAdapter relies on that, because it shows the first non-null list in the order
     * categories, htmlTabs, noticeCategories.
     */
    private List<Category> categories;
    private List<HtmlTab> htmlTabs;
    /**
     * Grows page by page: LoadPeopleData appends each new page to this same list, and the adapter
     * in peopleObjAdapter is bound to it.
     */
    private List<PeopleObject> peopleObjects;
    private List<NoticeCategory> noticeCategories;
    private CustomTextView standAloneTitle;
    private View view;
    private ListView listView;
    private GridView gridView;
    /**
     * Notice categories need more than this many rows to show a list (6 or more), while plain
     * categories need at least this many (5 or more).
     */
    private final int MIN_CATEGORY_SIZE = 5;

    /**
     * Set only when the people grid is built in updateUI; LoadPeopleData notifies it after
     * appending a page.
     */
    private PeopleObjAdapter peopleObjAdapter;
    /**
     * Count of people rows loaded so far, used as the offset of the next page; for example, after
     * one full page it is 50, so the next read starts at row 50.
     */
    private int rowIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not taken
        // from the container.
        View v = inflater.inflate(R.layout.fr_cat_selector, null);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The order matters: init must find listView and gridView before setData, because
        // updateUI, which runs after the load, uses both views.
        super.onViewCreated(view, savedInstanceState);
        this.view = view;
        updateHeader();
        init();
        setData();
        // The background is applied now for the bare views and again in setData's onPostExecute,
        // after updateUI has recoloured them.
        updateBackground();
    }

    /**
     * Notice and people menus keep their own backgrounds. Other menus get the top bar colour on
     * both parent layouts, with the business category image loaded over both views when a URL is
     * stored. Any exception is logged and ignored.
     */
    private void updateBackground() {
        try {
            if (Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin") ||
                    Functions.trim(Constants.menuType).equalsIgnoreCase("peopleobject")) {

            } else {
                String url = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                String header = "http://";
                if (url.startsWith(header)) {
                    String httpsPath = "https://";
                    String res = httpsPath + url.substring(header.length());
                    url = res;
                }

                // Making the grid transparent lets the parent's top bar colour show until the
                // bitmap arrives and is set as the grid's own background.
                gridView.setBackgroundColor(Color.TRANSPARENT);
                ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
                if (!url.equalsIgnoreCase(""))
                    Picasso.get().load(url).into(gridBackgroundTarget);

                listView.setBackgroundColor(Color.TRANSPARENT);
                ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
                // listBackgroundTarget needs the activity's resources to wrap the bitmap, so no
                // load is started once the fragment has no activity.
                if (!url.equalsIgnoreCase("") && getActivity() != null)
                    Picasso.get().load(url).into(listBackgroundTarget);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }


    /**
     * Picasso holds targets only weakly, so keeping this target in a field keeps it alive for as
     * long as the fragment, and a load in progress can still deliver its bitmap.
     */
    Target listBackgroundTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The load can finish after the fragment has been detached, and then getActivity()
            // returns null; in that case the bitmap is dropped.
            if (bitmap != null && getActivity() != null) {
                // View.setBackground exists only from API 16, so older devices use the deprecated
                // setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    listView.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                } else {
                    listView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                }
            }
        }

        // On failure nothing changes, so the view stays transparent over the parent's top bar
        // colour.
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Same as listBackgroundTarget, but for the grid.
     */
    Target gridBackgroundTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // There is no activity check here; if the fragment is detached, getActivity() returns
            // null and the catch below logs the exception.
            if (bitmap != null)
                try {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                        gridView.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                    } else {
                        gridView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                    }
                } catch (Exception e) {
                    Print.printMessage(e);
                }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };

    /**
     * Writes to the action bar views held statically by MainActivity: it hides both left buttons
     * and applies the parent menu's name and the shared font and top bar colours.
     */
    private void updateHeader() {
        MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
        MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);

        Utils.setCityNumber(
                MainActivity.btn_city_no, false);

        MainActivity.actionbar_tv_title.setText(Constants.parent_name);
        MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);
        MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Finds the views that updateUI and updateBackground use, and gives the list a white
     * background with a light grey divider 1dp thick; for example, a density of 2.0 gives a 2px
     * divider.
     */
    private void init() {
        listView = (ListView) view.findViewById(R.id.cat_listview);
        standAloneTitle = (CustomTextView) view.findViewById(R.id.standAloneTitle);

        gridView = (GridView) view.findViewById(R.id.gridView);

        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);
        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
        listView.setBackgroundColor(Color.WHITE);
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.light_grey)));
        listView.setDividerHeight((int) (1 * Global.density));
    }


    /**
     * Reads from the database off the main thread, then builds the UI on it. THREAD_POOL_EXECUTOR
     * lets this task run in parallel with other AsyncTasks instead of queuing behind them on the
     * default serial executor.
     */
    private void setData() {
        try {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    Print.printMessage("MYCivic", "Inside In Pre Async Task");
                }

                @Override
                protected Boolean doInBackground(Void... voids) {

                    Print.printMessage("MYCivic", "Inside In Async Task");
                    loadDataFromDB();
                    Print.printMessage("MYCivic", "Inside In Async Task End");
                    // The result is ignored; onPostExecute reads the fields that loadDataFromDB
                    // filled.
                    return null;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {

                    updateUI();
                    // Reapplies the background image after updateUI, which may have set the list
                    // to the top bar colour or the grid to a plain colour.
                    updateBackground();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Print.printMessage(TAG, "setData", e);
        }
    }

    /**
     * Decides per menu type whether to show a chooser or go straight on. The type is compared
     * after trimming and lower-casing, so "HtmlTabbed " matches "htmltabbed". Exceptions are
     * logged, and then the screen stays as init left it.
     */
    private void updateUI() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                if (htmlTabs != null && htmlTabs.size() > 0) {
                    // When this flag is off, no chooser is shown, and the tab to open is worked
                    // out from objType in the else branch below.
                    if (Constants.show_list_category) {
                        String uuid = Utils.city_UDID;
                        if (uuid.equalsIgnoreCase("448ab13d23e99f79b76296f30aeccdf6")) {
                            standAloneTitle.setVisibility(View.GONE);
                        } else {
                            standAloneTitle.setVisibility(View.GONE);
                        }
                        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nws_dvdr3).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.nws_dvdr2).setBackgroundColor(Constants.font_color);
                        view.findViewById(R.id.nws_dvdr3).setBackgroundColor(Constants.font_color);
                        standAloneTitle.setBackgroundColor(Constants.topBar_Color);
                        standAloneTitle.setTextColor(Constants.font_color);
                        standAloneTitle.setText("Please choose a category to begin");
                        // A display type of exactly "1" gives a two-column icon grid; null, empty
                        // or any other value gives the plain list.
                        if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                            gridView.setNumColumns(2);
                            gridView.setVerticalSpacing(30);
                            gridView.setPadding(0, 25, 0, 0);
                            gridView.setBackgroundColor(Color.TRANSPARENT);
                            CategoryImageAdapter categoryImageAdapterNew = new CategoryImageAdapter();
                            gridView.setAdapter(categoryImageAdapterNew);
                            gridView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    // The grid's position maps straight into htmlTabs, because
                                    // CategoryImageAdapter shows that list in the same order.
                                    HtmlTab tab = htmlTabs.get(i);
                                    openHtmlTabOption(tab);
                                }
                            });
                        } else {
                            listView.setBackgroundColor(Constants.topBar_Color);
                            ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
                            CategoryAdapter categoryAdapter = new CategoryAdapter();
                            listView.setAdapter(categoryAdapter);
                            gridView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // CategoryAdapter shows htmlTabs here because categories is
                                    // null for this menu type, so the position indexes htmlTabs.
                                    HtmlTab tab = htmlTabs.get(position);
                                    openHtmlTabOption(tab);
                                }
                            });
                        }
                    } else {
                        // objType 1 looks the tab up by subCategory_id and 2 by content_id; any
                        // other value leaves the id empty. The index found is stored in Cat_Pos
                        // for the next screen.
                        String id = "";
                        if (Constants.objType == 1) {
                            id = Constants.subCategory_id;
                        } else if (Constants.objType == 2) {
                            id = Constants.content_id;
                        }
                        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                        Constants.Cat_Pos = dbParser.getHTMlTabIndex_filter(id, Constants.parent_id);
                        gotoNext();
                    }
                } else {
                    //No category so just go to next
                    gotoNext();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {

                // objType 0 shows the people grid; any other value opens the detail screen
                // straight away with the content_id already held in Constants.
                if (Constants.objType == 0) {
                    gridView.setNumColumns(2);
                    gridView.setVerticalSpacing(30);
                    gridView.setPadding(0, 25, 0, 0);
                    gridView.setBackgroundColor(Color.WHITE);
                    peopleObjAdapter = new PeopleObjAdapter(getActivity(), peopleObjects);
                    gridView.setAdapter(peopleObjAdapter);
                    gridView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);

                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Stores the tapped person's id in the shared Constants.content_id
                            // before the detail screen is opened.
                            Constants.content_id = peopleObjects.get(i).getPeople_id();
                            showPeopleDetail();
                        }
                    });

                    // Starts a page load each time scrolling settles to idle while items are
                    // visible, not only at the end of the grid. LoadPeopleData's offset check
                    // drops pages read at an offset that has already moved on.
                    gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                        private int currentVisibleItemCount;
                        private int currentScrollState;
                        private int currentFirstVisibleItem;

                        @Override
                        public void onScrollStateChanged(AbsListView absListView, int i) {
                            this.currentScrollState = i;
                            this.isScrollCompleted();
                        }

                        @Override
                        public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                            this.currentFirstVisibleItem = i;
                            this.currentVisibleItemCount = i1;

                        }

                        private void isScrollCompleted() {

                            // SCROLL_STATE_IDLE comes from AbsListView.OnScrollListener; a visible
                            // count of zero means the grid has not been laid out yet.
                            if (this.currentVisibleItemCount > 0
                                    && this.currentScrollState == SCROLL_STATE_IDLE) {
                                LoadPeopleData loadPeopleData = new LoadPeopleData();
                                loadPeopleData.execute();
                            }
                        }
                    });
                } else {
                    showPeopleDetail();
                }
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("noticebulletin".toLowerCase()))) {
                // The count includes the local category that loadDataFromDB puts at the front. For
                // example, 5 rows in the database become 6 entries, which is more than 5, so the
                // list is shown; 4 rows become 5, and the screen goes straight on.
                if (noticeCategories != null && noticeCategories.size() > MIN_CATEGORY_SIZE) {
                    // The list is shown only for objType 0 when no category is marked to show in a
                    // segment; every other case goes straight on to the bulletin.
                    if (Constants.objType == 0 && !Constants.show_in_segment) {
                        CategoryAdapter categoryAdapter = new CategoryAdapter();
                        listView.setAdapter(categoryAdapter);
                        view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0 is the locally created category added in
                                // loadDataFromDB, so the rows from the database start at position
                                // 1.
                                Constants.Cat_Pos = position;
                                gotoNext();
                            }
                        });
                    } else {
                        gotoNext();
                    }
                } else {
                    gotoNext();
                }
            } else {
                // For example, 4 categories, a non-zero objType or a "businesses" menu all skip
                // the chooser and take the else branch, where isCategoryClicked is cleared.
                if (categories != null && categories.size() >= MIN_CATEGORY_SIZE && Constants.objType == 0 && !(Functions.trim(Constants.menuType).equalsIgnoreCase("businesses"))) {
                    if (Constants.menuCatDisplayType != null && Constants.menuCatDisplayType.length() > 0 && Constants.menuCatDisplayType.equalsIgnoreCase("1")) {
                        // Same http-to-https rewrite as in updateBackground, applied to the same
                        // stored business category image.
                        String url = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                        String header = "http://";
                        if (url.startsWith(header)) {
                            String httpsPath = "https://";
                            String res = httpsPath + url.substring(header.length());
                            url = res;
                        }
                        gridView.setBackgroundColor(Constants.topBar_Color);
                        ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
                        if (!url.equalsIgnoreCase(""))
                            Picasso.get().load(url).into(gridBackgroundTarget);


                        view.findViewById(R.id.nws_dvdr2).setVisibility(View.VISIBLE);
                        CategoryViewGrideAdapter categoryViewGrideAdapter = new CategoryViewGrideAdapter(getActivity(), categories);
                        gridView.setNumColumns(2);
                        gridView.setVerticalSpacing(30);
                        gridView.setPadding(0, 25, 0, 0);
                        gridView.setAdapter(categoryViewGrideAdapter);
                        gridView.setVisibility(View.VISIBLE);
                        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Marks that a category was chosen, records its position and
                                // clears any sub-category left over from an earlier selection
                                // before opening the next screen.
                                Constants.Cat_Pos = position;
                                Constants.isCategoryClicked = true;
                                Constants.subCategory_id = "";
                                gotoNext();
                            }
                        });
                        listView.setVisibility(View.GONE);
                    } else {
                        String url = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
                        String header = "http://";
                        if (url.startsWith(header)) {
                            String httpsPath = "https://";
                            String res = httpsPath + url.substring(header.length());
                            url = res;
                        }
                        listView.setBackgroundColor(Constants.topBar_Color);
                        ((LinearLayout) listView.getParent()).setBackgroundColor(Constants.topBar_Color);
                        if (!url.equalsIgnoreCase("") && getActivity() != null)
                            Picasso.get().load(url).into(listBackgroundTarget);
                        // categories is non-null here, so CategoryAdapter lists the categories.
                        CategoryAdapter categoryAdapter = new CategoryAdapter();
                        listView.setAdapter(categoryAdapter);
                        view.findViewById(R.id.ll_noResult).setVisibility(View.GONE);

                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Constants.Cat_Pos = position;
                                Constants.isCategoryClicked = true;
                                Constants.subCategory_id = "";
                                gotoNext();
                            }
                        });
                    }
                } else {
                    // Tells the next screen that the user picked no category.
                    Constants.isCategoryClicked = false;
                    gotoNext();
                }
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "setData PostExecute", e);
        }
    }

    /**
     * Tries the routes in order: if the tab names an app and that app is installed, the app is
     * opened; otherwise the tab's URL is opened in an external browser or in the app. The
     * Android-specific URL, when non-empty, replaces the main one.
     */
    private void openHtmlTabOption(HtmlTab tab) {
        try {

            if (!tab.getAndroid_app_url().equalsIgnoreCase("") && Functions.appInstalledOrNot(MainActivity.instance, tab.getAndroid_app_url())) {
                Functions.openApp(MainActivity.instance, tab.getAndroid_app_url());
                return;
            }
            // Passed on to openWebURL so it knows whether the main URL or the Android-specific one
            // is being opened.
            boolean isMainUrl = true;
            String url = tab.getUrl();
            if (!tab.getAndroid_url().equalsIgnoreCase("")) {
                url = tab.getAndroid_url();
                isMainUrl = false;
            }
            if (tab.getDevice_id_needed().equalsIgnoreCase("yes")) {
                url = url + (url.contains("?") ? "&" : "?") + "device_id=" + Constants.android_DeviceId;
            }
            if (tab.getOpen_external_browser().equalsIgnoreCase("yes")) {
                Functions.openWebURL(MainActivity.instance, url, isMainUrl);
            } else {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                // In-app tabs are found again by their tab id and menu id, and the index stored in
                // Cat_Pos selects the tab on the next screen.
                Constants.Cat_Pos = dbParser.getHTMlTabIndex_filter(tab.getId(), tab.getMenu_id());
                gotoNext();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Runs on setData's background thread and fills only the list for the current menu type.
     * Exceptions are logged and leave the list as it was, so a failed first load leaves it null;
     * for tabs, notices and categories, updateUI then goes straight on.
     */
    private void loadDataFromDB() {
        try {
            if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("HTMLTABBED".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                htmlTabs = dbParser.getHtmlTabs(String.format(DBParser.getHtmlTabs, Constants.parent_id));
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("peopleobject".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());

                // The first page of up to 50 people starts at rowIndex, which is 0 on a fresh
                // fragment.
                peopleObjects = dbParser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), rowIndex, 50);
                // The size of the first page becomes the next offset; for example, 50 rows read
                // gives 50, and 12 rows read gives 12.
                rowIndex = peopleObjects.size();
            } else if (Functions.trim(Constants.menuType.toLowerCase()).equals(Functions.trim("noticebulletin".toLowerCase()))) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                noticeCategories = dbParser.getNoticeCategories(String.format(DBParser.getNoticeCategory_Menu, Constants.parent_id));
                if (noticeCategories != null && noticeCategories.size() > 0) {
                    NoticeCategory categoryTemp = noticeCategories.get(0);
                    // The extra local category is built from the first row's menu id and put at
                    // index 0, ahead of the rows from the database.
                    NoticeCategory category = Functions.createLocalNoticeCategoryObject(categoryTemp.getMenu_id());
                    noticeCategories.add(0, category);
                }
                DBParser dbParser2 = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                List<NoticeCategory> showInSegment = dbParser2.getNoticeCategories(String.format(DBParser.hasToShowInSegment, Constants.parent_id));
                // The flag is only ever set to true here, never reset to false, and it makes
                // updateUI skip the notice chooser.
                if (showInSegment.size() > 0) {
                    Constants.show_in_segment = true;
                }
            } else {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                categories = dbParser.getCategory(String.format(DBParser.getCategory_Some, Constants.parent_id));
            }
        } catch (Exception e) {
            Print.printMessage(TAG, "setData --> loadDataFromDB", e);
        }
    }

    /**
     * Fills the two-column grid used for HTML tabs: each cell has a 60dp icon and the tab's title.
     * The density is read once when the adapter is built, so with a density of 3.0 the icon is
     * 180px square.
     */
    private class CategoryImageAdapter extends BaseAdapter {
        float density = 1.0f;

        public CategoryImageAdapter() {
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        public int getCount() {
            if (htmlTabs != null)
                return htmlTabs.size();
            return 0;
        }

        @Override
        public HtmlTab getItem(int i) {
            if (htmlTabs != null)
                return htmlTabs.get(i);
            else return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class ViewHolder {
            public CustomTextView customTextView;
            public ImageView iconView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Recycled cells carry their holder as a tag under the R.string.holderTag key, so
            // views are looked up only when a cell is first inflated.
            ViewHolder holder = null;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.round_menu_item, null);
                holder = new ViewHolder();
                holder.customTextView = (CustomTextView) view.findViewById(R.id.rnd_tv);
                holder.iconView = (ImageView) view.findViewById(R.id.business_icon_img);
                holder.customTextView.setTextColor(Constants.font_color);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (60 * density), (int) (60 * density));
                holder.customTextView.setPadding(0, 8, 0, 0);
                holder.customTextView.setBackgroundColor(Color.TRANSPARENT);
                holder.customTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                holder.customTextView.setTypeFace("gotham_medium.ttf");
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setLayoutParams(layoutParams);
                view.setTag(R.string.holderTag, holder);
            } else {
                holder = (ViewHolder) view.getTag(R.string.holderTag);
            }
            // getItem returns null only when htmlTabs is null, and then getCount is 0, so i always
            // indexes a tab here.
            String title = getItem(i).getTitle();
            holder.customTextView.setText(title);

            String item_url = this.getItem(i).getIcon();
            // With an icon URL, Picasso loads it and shows the shared placeholder bitmap, or the
            // launcher icon if there is none, while it loads. With no URL, the placeholder is
            // shown on its own.
            if (item_url != null && !item_url.equalsIgnoreCase("")) {
                if (Constants.urlPlaceholder != null) {
                    Picasso.get().load(item_url).placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder)).into(holder.iconView);

                } else {
                    Picasso.get().load(item_url).placeholder(R.drawable.ic_launcher).into(holder.iconView);
                }
            } else {
                if (Constants.urlPlaceholder != null) {
                    holder.iconView.setImageDrawable(new BitmapDrawable(getResources(), Constants.urlPlaceholder));
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_launcher);
                }
            }
            return view;
        }
    }


    /**
     * One list adapter is shared by plain categories, HTML tabs and notice categories. getCount
     * and getItem use the first non-null list in a fixed order, so the right one is shown only
     * while the other lists stay null.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            List<?> list = null;
            if (categories != null)
                list = categories;
            else if (htmlTabs != null)
                list = htmlTabs;
            else if (noticeCategories != null)
                list = noticeCategories;
            else
                return 0;

            return list.size();
        }

        @Override
        public Object getItem(int position) {
            List<?> list = null;
            if (categories != null)
                list = categories;
            else if (htmlTabs != null)
                list = htmlTabs;
            else if (noticeCategories != null)
                return noticeCategories.get(position);
            else
                return null;

            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView iconView = null;
            CustomTextView customTextView = null;

            // Rows are built in code as a 60dp horizontal layout, with a 36dp icon at child index
            // 0 and the text at index 1. The recycling branch reads the children back by these
            // indices, so the order of the addView calls matters.
            if (convertView == null) {
                LinearLayout layout = new LinearLayout(MainActivity.instance);
                convertView = layout;
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (60 * Global.density)));

                customTextView = new CustomTextView(MainActivity.instance);
                // The text colour is set only when a row is created: the font colour for
                // categories and the inverted font colour otherwise, with black for notice
                // categories. HTML tab rows are reset to the font colour on every bind.
                if (categories != null)
                    customTextView.setTextColor(Constants.font_color);
                else
                    customTextView.setTextColor(Constants.invertFont_color);

                if (noticeCategories != null) {
                    customTextView.setTextColor(Color.BLACK);
                }

                customTextView.setPadding((int) (8 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density), (int) (8 * Global.density));

                customTextView.setTypeFace("gotham_medium.ttf");
                customTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                customTextView.setGravity(Gravity.CENTER_VERTICAL);
                customTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * Global.density)));

                iconView = new ImageView(MainActivity.instance);
                // This drawable is only a default: every bind either replaces it through Picasso
                // or hides the icon, except for Category rows, which always show the icon.
                iconView.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.delete));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (36 * Global.density), (int) (36 * Global.density));
                params.leftMargin = (int) (15 * Global.density);
                iconView.setLayoutParams(params);
                layout.addView(iconView);
                layout.addView(customTextView);

            } else {
                LinearLayout view = (LinearLayout) convertView;
                iconView = (ImageView) view.getChildAt(0);
                customTextView = (CustomTextView) view.getChildAt(1);
            }

            Object obj = this.getItem(position);
            if (obj != null) {

                // Picks the binding by the item's runtime type. Any other object, or a null one,
                // clears the text, so a recycled row never shows stale content.
                if (obj instanceof Category) {
                    iconView.setVisibility(View.VISIBLE);
                    Category category = (Category) obj;
                    customTextView.setText(category.getCategory_name().toString());

                    String item_url = category.getCategory_image_url();
                    if (item_url != null && !item_url.equalsIgnoreCase("")) {
                        iconView.setVisibility(View.VISIBLE);
                        if (Constants.urlPlaceholder != null) {
                            Picasso.get().load(item_url).placeholder(new BitmapDrawable(getActivity().getResources(), Constants.urlPlaceholder)).into(iconView);
                        } else {
                            Picasso.get().load(item_url).placeholder(R.drawable.ic_launcher).into(iconView);
                        }
                    } else {
                        iconView.setVisibility(View.GONE);
                    }
                } else if (obj instanceof HtmlTab) {
                    customTextView.setTextColor(Constants.font_color);
                    iconView.setVisibility(View.GONE);
                    HtmlTab htmlTab = (HtmlTab) obj;
                    customTextView.setText(htmlTab.getTitle());
                    showHtmlTabOptionImage(htmlTab, iconView);
                } else if (obj instanceof NoticeCategory) {
                    iconView.setVisibility(View.GONE);
                    NoticeCategory noticeCategory = (NoticeCategory) obj;
                    customTextView.setText(noticeCategory.getName().toString());
                } else {
                    iconView.setVisibility(View.GONE);
                    customTextView.setText("");
                }
            } else {
                customTextView.setText("");
            }
            return convertView;
        }

        /**
         * Uses the same icon rule as the category rows: a non-empty icon URL is loaded with a
         * placeholder, and a missing one hides the icon. Exceptions are logged.
         */
        private void showHtmlTabOptionImage(HtmlTab htmlTab, ImageView iconView) {
            try {
                iconView.setVisibility(View.VISIBLE);

                String item_url = htmlTab.getIcon();

                if (item_url != null && !item_url.equalsIgnoreCase("")) {
                    iconView.setVisibility(View.VISIBLE);
                    if (Constants.urlPlaceholder != null) {
                        Picasso.get().load(item_url).placeholder(new BitmapDrawable(getActivity().getResources(), Constants.urlPlaceholder)).into(iconView);
                    } else {
                        Picasso.get().load(item_url).placeholder(R.drawable.ic_launcher).into(iconView);
                    }
                } else {
                    iconView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                Print.printMessage(e);
            }
        }
    }

    /**
     * Replaces the current content with a new CommonFragment built from the shared bundle. It
     * first clears the static views held by CommonFragment and BusinessFragment and gives
     * CommonFragment a new, empty back-load listener list. commitAllowingStateLoss lets this run
     * from the async onPostExecute even after the activity has saved its state.
     */
    private void gotoNext() {
        CommonFragment.isOpenPlaceDetailPageOnLaunch = false;
        FragmentManager mFragmentManager = MainActivity.instance.getSupportFragmentManager();
        CommonFragment nextPage = new CommonFragment();
        nextPage.setArguments(Functions.getCommonBundle());
        CommonFragment.v = null;
        BusinessFragment.v = null;
        CommonFragment.fragmentBackLoadListeners = new ArrayList<>();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fr = mFragmentManager.findFragmentById(R.id.content_frame);
        mFragmentTransaction.remove(fr);
        mFragmentTransaction.replace(R.id.content_frame, nextPage);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Opens the people detail screen in the content frame in the same way as gotoNext, but leaves
     * the static fields of CommonFragment and BusinessFragment as they are.
     */
    private void showPeopleDetail() {
        FragmentManager mFragmentManager = MainActivity.instance.getSupportFragmentManager();
        FrPeopleObjDetail peopleDetail = new FrPeopleObjDetail();
        peopleDetail.setArguments(Functions.getCommonBundle());
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        Fragment fr = mFragmentManager.findFragmentById(R.id.content_frame);
        mFragmentTransaction.remove(fr);
        mFragmentTransaction.replace(R.id.content_frame, peopleDetail);
        mFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Loads the next page of up to 50 people from the offset held in rowIndex and appends it on
     * the main thread. For example, with rowIndex at 50 it reads rows from 50 and, on a full page,
     * moves rowIndex to 100.
     */
    private class LoadPeopleData extends AsyncTask<Void, Void, List<PeopleObject>> {
        // The offset when the task was started; a page read there after another task appended it is dropped.
        private final int offset = rowIndex;

        @Override
        protected List<PeopleObject> doInBackground(Void... voids) {
            List<PeopleObject> p_objs = null;
            // An offset of 0 means nothing has been loaded yet, so no read is made and the null
            // result changes nothing; the first page comes from loadDataFromDB.
            if (offset > 0) {
                DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
                p_objs = dbParser.getPeopleObj(String.format(DBParser.getPeopleObj_menu, Constants.parent_id), offset, 50);
            }
            return p_objs;
        }

        @Override
        protected void onPostExecute(List<PeopleObject> aBoolean) {
            // An empty page means the end of the data, so rowIndex stays where it is and later
            // scrolls read the same offset again.
            if (aBoolean != null && aBoolean.size() > 0 && offset == rowIndex) {
                peopleObjects.addAll(aBoolean);
                peopleObjAdapter.notifyDataSetChanged();
                // rowIndex follows the list size, so a short page of 20 after 50 rows moves it to
                // 70.
                rowIndex = peopleObjects.size();
            }
            super.onPostExecute(aBoolean);
        }
    }

}
