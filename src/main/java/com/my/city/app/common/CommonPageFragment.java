/*
 * Builds one page of a menu screen whose content kind is chosen at view creation from the global
 * Constants.menuType: city hall entries, news, places, report-issue or business category grids, an
 * HTML tab, or notice bulletins. A factory stores the page index, the page's object and a shared
 * filter LiveData. onCreateView loads rows from the local database through DBParser and inflates
 * the matching layout, or a "no data" list when that kind has nothing to show. News and places
 * lists load 50 rows at a time through load-more tasks that advance rowIndex, and a places page is
 * queried again whenever the shared filter bundle changes. Taps and pending requests held in
 * Constants open detail fragments by replacing content_frame and pushing the current fragment onto
 * the back stack.
 */
package com.my.city.app.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.model.LatLng;
import com.my.city.app.MainActivity;
import com.my.city.app.NewsDetailFragment;
import com.my.city.app.PlaceDetailFragment;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.adapter.CityHallAdapter;
import com.my.city.app.adapter.NewsGridAdapter;
import com.my.city.app.adapter.NewsListAdapter;
import com.my.city.app.adapter.PlaceAdapter;
import com.my.city.app.adapter.PlaceAdapter_4;
import com.my.city.app.adapter.ReportMenuGridAdapter;
import com.my.city.app.beans.Category;
import com.my.city.app.beans.CityHall;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.beans.News;
import com.my.city.app.beans.NoticeBulletin;
import com.my.city.app.beans.NoticeCategory;
import com.my.city.app.beans.Places;
import com.my.city.app.beans.SubCategory;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.fragment.BulletinDetailScreen;
import com.my.city.app.common.fragment.BulletinListView;
import com.my.city.app.common.fragment.BusinessFragment;
import com.my.city.app.common.fragment.HtmlTabView;
import com.my.city.app.common.fragment.NoticeBulletineSegmentView;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.LoadMoreListView;
import com.my.city.app.utils.UILApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the back-load listener so that onFragmentVisible can run the pending-request check
 * again each time this page is shown after being registered in onViewCreated.
 */
public class CommonPageFragment extends Fragment implements CommonFragment.FragmentBackLoadListener {

    /**
     * Root view of the current layout; setPlaceAdapter and the news layout look up the no-result
     * views through it, and onDestroy checks whether it is an HtmlTabView.
     */
    private View v;
    private LoadMoreListView listView;
    private LinearLayout noResult;
    /**
     * Filter shared with the hosting screen; only places pages observe it, and only the page whose
     * mContent equals the bundle's "pos" applies the search text.
     */
    private MutableLiveData<Bundle> filterOption;
    /**
     * Last filter bundle received; null until the LiveData holds a value.
     */
    private Bundle filterOptionValue = null;
    /**
     * SQL tail formatted into DBParser.getPlacesQuery for every places read, including load-more
     * pages, so later pages keep the same order and search as the first page.
     */
    private String appendPlaceQuery = "";

    /**
     * Index of this page among its siblings; it is passed to adapters, saved into Cat_Pos or
     * SubCat_Pos before navigating, and matched against the filter's "pos".
     */
    private int mContent;
    private String parentMenu;
    private String subMenu;
    private Category category = null;
    private SubCategory subCategory = null;
    private List<Category> categories = null;
    private List<CityHall> mCityHall_Content;
    private List<News> mNews_Content;
    private List<Places> mPlaces_Content;
    private GridView gridView;
    private HtmlTab mHtmlTab;
    private NoticeCategory mNoticeCategory;
    private List<NoticeBulletin> mBulletins;
    private List<NoticeCategory> noticeCategories;


    /**
     * Page kind flags; a single onCreateView call sets at most one of them because menuType is
     * tested in an else-if chain.
     */
    public boolean isCityHall = false, isNews = false,
            isPlaces = false, isBusiness = false, isReport_Issue = false, isHtmlTabbed = false, isNoticeBulletin = false;
    /**
     * Offset of the next 50-row page to read. After a layout is built it equals the number of rows
     * already loaded, so 50 loaded rows make the next read start at row 50.
     */
    private int rowIndex = 0;
    private boolean isSocial = false;
    /**
     * Adapter of the news or places list, kept so that load-more results can notify it after
     * appending.
     */
    private BaseAdapter adapter = null;

    /**
     * Defaults to page 0 with empty menu names; the factories overwrite these values.
     */
    public CommonPageFragment() {
        mContent = 0;
        parentMenu = subMenu = "";
    }

    /**
     * Sorts the page object by its runtime type into category, sub-category, HTML tab or notice
     * category. A List is kept only when its first element is a NoticeCategory, so an empty list
     * or a list of other items leaves noticeCategories null. Any other object is ignored.
     */
    public static CommonPageFragment newInstance(int content, Object mObject, String parentMenu, MutableLiveData<Bundle> filterOption) {
        CommonPageFragment fragment = new CommonPageFragment();
        fragment.mContent = content;
        fragment.filterOption = filterOption;
        if (mObject instanceof Category) {
            fragment.category = (Category) mObject;
        } else if (mObject instanceof SubCategory) {
            fragment.subCategory = (SubCategory) mObject;
        } else if (mObject instanceof HtmlTab) {
            fragment.mHtmlTab = (HtmlTab) mObject;
        } else if (mObject instanceof NoticeCategory) {
            fragment.mNoticeCategory = (NoticeCategory) mObject;
        } else if (mObject instanceof List) {
            List mList = (List) mObject;
            if (mList.size() > 0 && mList.get(0) instanceof NoticeCategory) {
                fragment.noticeCategories = mList;
            }
        }
        fragment.parentMenu = parentMenu;
        return fragment;
    }


    /**
     * Factory for category grids, used for report-issue and business pages; the page index is
     * fixed at 0 and a null list leaves categories null, which later shows the no-data view.
     */
    public static CommonPageFragment newInstance(List<Category> categories, String parentMenu, MutableLiveData<Bundle> filterOption) {
        CommonPageFragment fragment = new CommonPageFragment();
        fragment.mContent = 0;
        fragment.filterOption = filterOption;
        if (categories != null) {
            fragment.categories = categories;
        }
        fragment.parentMenu = parentMenu;
        return fragment;
    }

    String[] Issue_Menus = {"OTHER ISSUE", "GRAFFITI", "REQUEST BUILDING PERMIT", "STREET LIGHT OUT AGE", "ANIMAL CONTROL", "GUTTER/SIDEWALK REPAIR", "REQUEST AN INSPECTION", "STREET MAINTENANCE", "GRAFFITI", "REQUEST BUILDING PERMIT", "OTHER ISSUE",};
    String[] Business_Menu = {"local deals", "shop", "dine", "play", "stay", "services"};


    /**
     * Loads the data for the kind named by menuType, runs any pending deep-link request, and then
     * returns the layout for that kind or the empty list view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs first so that, for places, filterOptionValue and appendPlaceQuery already hold the
        // current filter before getPlaceContent reads the first page.
        setupFilterOptionObserver();

        if (Functions.trim(Constants.menuType).equalsIgnoreCase("cityhall")) {
            isCityHall = true;
            // A sub-category, when present, takes precedence over the category as the key of the
            // query.
            if (subCategory != null)
                mCityHall_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityHall(String.format(DBParser.getCityHall_Some, subCategory.getSubCategory_id()), 0, 0);
            else
                mCityHall_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityHall(String.format(DBParser.getCityHall_Some, category.getCategory_id()), 0, 0);
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("news")) {
            isNews = true;
            if (subCategory != null) {
                // First page of up to 50 news rows from offset rowIndex, which is 0 on a new page.
                mNews_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNews(String.format(DBParser.getNews_Some, subCategory.getSubCategory_id()), rowIndex, 50);
                subMenu = subCategory.getSubCategory_name();

                // Looks up the sub-category's parent category; when that parent is named "Social",
                // the list adapter and the detail screen are told the page is social.
                List<Category> mCategory = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCategory(String.format(DBParser.getCategory_Specific, subCategory.getSubCategory_cat_id()));
                if (mCategory != null && mCategory.size() > 0 && mCategory.get(0).getCategory_name().equalsIgnoreCase("Social"))
                    isSocial = true;
            } else {
                mNews_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNews(String.format(DBParser.getNews_Some, category.getCategory_id()), rowIndex, 50);
                subMenu = category.getCategory_name();
            }

            // A page whose own name is "Social" is treated as social as well.
            if (subMenu.equalsIgnoreCase("Social"))
                isSocial = true;
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("places")) {
            isPlaces = true;
            getPlaceContent(filterOptionValue);
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase(Functions.trim("REPORTISSUE"))) {
            isReport_Issue = true;
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("businesses")) {
            isBusiness = true;
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("HTMLTABBED")) {
            isHtmlTabbed = true;
        } else if (Functions.trim(Constants.menuType).equalsIgnoreCase("noticebulletin")) {
            isNoticeBulletin = true;
            // In segment mode the bulletins are not read here; the segment view receives the
            // notice category list instead.
            if (!Constants.show_in_segment) {
                String query;
                // Chooses between the two bulletin queries by whether the notice category is a
                // local object, both keyed by the category id.
                if (Functions.isLocalNoticeCategoryObject(mNoticeCategory)) {
                    query = String.format(DBParser.getBulletin_All, mNoticeCategory.getNotice_cat_id());
                } else {
                    query = String.format(DBParser.getBulletin_Some, mNoticeCategory.getNotice_cat_id());
                }
                mBulletins = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getBulletins(query, rowIndex, 50);
            }
        }

        Constants.manageContent_ApiCall();
        // Runs before any view exists, so a pending request for one of the rows just loaded opens
        // its detail screen straight away.
        performInit_ClickEvent();

        // Each kind gets its own layout only when it has something to show; otherwise control
        // falls through to the no-data list. For bulletins, the loaded bulletin list decides when
        // it exists, and the notice category list decides in segment mode.
        if (isCityHall && mCityHall_Content != null && mCityHall_Content.size() > 0)
            return initCityHallLayout(inflater);
        else if (isNews && mNews_Content != null && mNews_Content.size() > 0)
            return initNewsLayout(inflater);
        else if (isPlaces && mPlaces_Content != null && mPlaces_Content.size() > 0)
            return initPlacesLayout(inflater);
        else if (isReport_Issue && categories != null && categories.size() > 0)
            return initReportIssueLayout(inflater);
        else if (isBusiness && categories != null && categories.size() > 0)
            return initBusinessLayout(inflater);
        else if (isHtmlTabbed && mHtmlTab != null)
            return initHtmlTabLayout(inflater);
        else if (isNoticeBulletin && (mBulletins != null ? mBulletins.size() > 0 : noticeCategories != null && noticeCategories.size() > 0))
            return initBulletinLayout(inflater);
        else {
            // Fallback view: an empty list hidden behind the "no data available" message.
            v = inflater.inflate(R.layout.list_view, null);
            listView = v.findViewById(R.id.listview);
            noResult = v.findViewById(R.id.ll_noResult);
            ((CustomTextView) v.findViewById(R.id.noResult_Tv)).setText(getString(R.string.noDataAvailable));
            listView.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Replaces mPlaces_Content, rather than appending to it, with the page at rowIndex under the
     * current appendPlaceQuery; on an exception the message is printed and the previous list stays
     * in place.
     */
    private void getPlaceContent(Bundle filterOptionValue) {
        try {
            if (subCategory != null) {
                mPlaces_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlaces(String.format(DBParser.getPlacesQuery, subCategory.getSubCategory_id(), appendPlaceQuery), rowIndex, 50);
                subMenu = subCategory.getSubCategory_name();
            } else {
                mPlaces_Content = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlaces(String.format(DBParser.getPlacesQuery, category.getCategory_id(), appendPlaceQuery), rowIndex, 50);
                subMenu = category.getCategory_name();
            }
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }


    /**
     * Only places pages observe the filter, using this fragment as the lifecycle owner. Each new
     * bundle resets rowIndex to 0 before the query is rebuilt and reloaded, so a filtered list
     * always starts at its first row; it then reruns the pending-request check and rebinds the
     * adapter. A null filterOption throws inside the try and is only logged.
     */
    private void setupFilterOptionObserver() {
        try {
            if (Constants.menuType.equalsIgnoreCase("places")) {
                filterOption.observe(CommonPageFragment.this, new Observer<Bundle>() {
                    @Override
                    public void onChanged(Bundle bundle) {
                        try {
                            if (isPlaces) {
                                filterOptionValue = bundle;
                                String title = "Empty";
                                if (mPlaces_Content != null && mPlaces_Content.size() > 0) {
                                    title = mPlaces_Content.get(0).getPlace_title();
                                }
                                Print.printMessage("Filter", bundle.getString("search") + "  " + bundle.getString("sort") + " Title " + title);

                                rowIndex = 0;
                                createPlaceAppendQuery(filterOptionValue);
                                getPlaceContent(filterOptionValue);
                                performInit_ClickEvent();
                                setPlaceAdapter();
                            }
                        } catch (Exception e) {
                            Print.printMessage(e);
                        }
                    }
                });
                // Applies a filter set before this page was created to the first load as well.
                if (filterOption.getValue() != null) {
                    filterOptionValue = filterOption.getValue();
                }
                createPlaceAppendQuery(filterOptionValue);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Rebuilds appendPlaceQuery from the bundle and the user's last location. Without a bundle it
     * sorts A to Z with no search text and pos -1, which matches no page. A stored location of
     * exactly 0,0 counts as no location, so "loc" sorting then falls back to ordering by title.
     */
    private void createPlaceAppendQuery(Bundle bundle) {
        appendPlaceQuery = "";
        try {
            String search = "", sort = "AZ";
            int pos = -1;
            LatLng latLng = AppPreference.getInstance(getContext()).getUserLastLocation();
            Location location = new Location("");
            location.setLatitude(latLng.latitude);
            location.setLongitude(latLng.longitude);

            boolean isLocation = true;
            if (latLng.latitude == 0.0 && latLng.longitude == 0.0) {
                isLocation = false;
            }

            if (bundle != null) {
                sort = bundle.getString("sort");
                search = bundle.getString("search");
                pos = bundle.getInt("pos");
            }

            // Default ordering, which stays in place unless the location sort applies.
            appendPlaceQuery = "ORDER BY place_title ";

            if (isLocation && sort.equalsIgnoreCase("loc")) {
                double userLatitude, userLongitude, cosLatitude;
                cosLatitude = Math.cos(location.getLatitude() * Math.PI / 180);
                userLatitude = location.getLatitude();
                userLongitude = location.getLongitude();
                // Orders places by squared distance from the user. The longitude difference is
                // scaled by cos²(latitude), so a degree of longitude counts for less away from the
                // equator; no square root is needed because only the order matters. Example: at
                // latitude 60°, cos is 0.5 and its square is 0.25, so one degree east counts like half a
                // degree north.
                appendPlaceQuery = "ORDER BY (" + "(" + userLatitude + "- latitude) * (" + userLatitude + " - latitude) + (" + userLongitude + " - longitude) * (" + userLongitude + " - longitude) * " + cosLatitude * cosLatitude + ") " +
                        "asc";
            }

            // The search condition is placed in front of the ORDER BY clause, since SQL requires
            // conditions to come before ordering. Example: search " Cafe " with pos equal to
            // mContent gives "and lower(place_title) like '%cafe%' ORDER BY place_title ".
            if (search != null && search.trim().length() > 0 && mContent == pos) {
                // quotes are doubled so the search text stays inside the SQL string literal
                appendPlaceQuery = "and lower(place_title) like '%" + search.trim().toLowerCase().replace("'", "''") + "%' " + appendPlaceQuery;
            }

        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers this page with CommonFragment as its child load listener, which is how
        // onFragmentVisible gets called.
        CommonFragment.registerChildLoadListener(this);
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Acts on a request held in Constants. With objType 2 and a content id, it opens the matching
     * news, place or bulletin if that item is loaded on this page. With objType 1, or objType 2 on
     * a business page, it reopens the business screen saved by performReportIssueClick while
     * RIP_Title is set. Report-issue pages open nothing.
     */
    private void performInit_ClickEvent() {
        if (Constants.objType == 2 && !Constants.content_id.equalsIgnoreCase("")) {
            // The news item to open is the page's row with the content's id.
            News newsToOpen = findNews(Constants.content_id);
            // News opens only when its parent id equals the requested subCategory_id and the page
            // is neither a photo nor a video grid, because those grids have no detail click.
            if (isNews && newsToOpen != null) {
                if (newsToOpen.getNews_parent_id().equalsIgnoreCase(Constants.subCategory_id) &&
                        !mediaType().equalsIgnoreCase("video") &&
                        !mediaType().equalsIgnoreCase("photo")) {
                    performNewsClick(Constants.content_id, Constants.subCategory_id);
                }
            } else if (isPlaces && mPlaces_Content != null && mPlaces_Content.size() > 0) {
                // Stops at the first place whose id and category both match.
                for (Places places : mPlaces_Content) {
                    String id, parentId;
                    id = places.getPlace_id();
                    parentId = places.getPlace_category_id();
                    if (id.equalsIgnoreCase(Constants.content_id) && parentId.equalsIgnoreCase(Constants.subCategory_id)) {
                        performPlacesClick(Constants.content_id, Constants.subCategory_id,
                                Constants.content_name, places.getPlace_description());
                        break;
                    }
                }
            } else if (isReport_Issue && !Constants.RIP_Title.equals("")) {
                // nothing is opened for report issue content here
            } else if (isBusiness && !Constants.RIP_Title.equals("")) {
                performReportIssueClick(Constants.subCategory_id, Constants.subCategory_name, true, Constants.businessPager_Pos);
            } else if (isNoticeBulletin && mBulletins != null && mBulletins.size() > 0) {
                // The loop has no break, so every bulletin whose id matches the requested id opens
                // a detail screen.
                for (NoticeBulletin bulletin : mBulletins) {
                    if (bulletin.getId().equalsIgnoreCase(Constants.content_id)) {
                        performBulletinClick(Constants.content_id, Constants.parent_id, Constants.content_name);
                    }
                }

            }
        } else if (Constants.objType == 1) {
            if (isBusiness && !Constants.RIP_Title.equals(""))
                performReportIssueClick(Constants.subCategory_id, Constants.subCategory_name, true, Constants.businessPager_Pos);

        }
    }

    /**
     * A page made from a category has no sub-category, and so no media type.
     */
    private String mediaType() {
        return subCategory != null ? subCategory.getMedia_type() : "";
    }

    /**
     * Case-insensitive linear search that returns the first match; it returns null when nothing
     * matches or no news is loaded.
     */
    private News findNews(String newsId) {
        if (mNews_Content != null)
            for (News news : mNews_Content)
                if (news.getNews_id().equalsIgnoreCase(newsId))
                    return news;
        return null;
    }

    /**
     * A city hall page: its entries, each with its title and text.
     */
    private View initCityHallLayout(LayoutInflater inflater) {
        // City hall entries are read in a single query, so this list has no load-more listener.
        v = inflater.inflate(R.layout.list_view, null);
        listView = v.findViewById(R.id.listview);
        listView.setAdapter(new CityHallAdapter(getActivity(), mCityHall_Content));
        return v;
    }

    /**
     * Picks one of three layouts by media type: a 3-column photo grid with one cell per image, a
     * 1-column video grid, or a plain list with item clicks and load more.
     */
    private View initNewsLayout(LayoutInflater inflater) {
        if (mNews_Content != null && mNews_Content.size() > 0) {
            if (mediaType().equalsIgnoreCase("photo")) {
                v = inflater.inflate(R.layout.grid_view, null);
                gridView = v.findViewById(R.id.gridView);
                gridView.setNumColumns(3);
                // Sizes are dp values scaled to pixels; at a density of 2, 4.0f gives 8 px of
                // padding.
                gridView.setPadding((int) (Global.density * 4.0f), (int) (Global.density * 4.0f), (int) (Global.density * 4.0f), 0);
                if (Global.dw > 0) {
                    // Cell spacing is based on 3 dp: at a density of 2, w is 6, so the horizontal
                    // spacing is 3 px and the vertical spacing is 12 px.
                    int w = (int) (Global.density * 3.0f);
                    gridView.setHorizontalSpacing(w / 2);
                    gridView.setVerticalSpacing(w * 2);
                }

                // one grid item per image of each news entry
                List<News> News_ImagesList = new ArrayList<>();
                for (News news : mNews_Content) {
                    if (!news.getNews_image().equalsIgnoreCase("")) {
                        // The image and thumbnail fields each hold a comma-separated list, paired
                        // by position; the loop counts thumbnails and reads the image at the same
                        // index. Example: "a,b" with "ta,tb" gives two cells.
                        String[] imgSrc = news.getNews_image().toString().split(",");
                        String[] imgTSrc = news.getNews_thumb_image().toString().split(",");
                        for (int i = 0; i < imgTSrc.length; i++) {
                            String imgUrl = imgSrc[i];
                            String imgTUrl = imgTSrc[i];
                            try {
                                // Clones the entry so that each cell carries a single image and
                                // thumbnail; if cloning fails, that cell is dropped.
                                News _news = (News) news.clone();
                                _news.setNews_image(imgUrl);
                                _news.setNews_thumb_image(imgTUrl);
                                News_ImagesList.add(_news);
                            } catch (CloneNotSupportedException ignored) {
                            }
                        }
                    }
                }

                // The last argument is true for the photo grid and false for the video grid below.
                adapter = new NewsGridAdapter(getActivity(), mContent, News_ImagesList, this, true);
                gridView.setAdapter(adapter);
            } else if (mediaType().equalsIgnoreCase("video")) {

                /************ Grid View Video **************/
                v = inflater.inflate(R.layout.grid_view, null);
                gridView = v.findViewById(R.id.gridView);
                gridView.setNumColumns(1);
                gridView.setPadding((int) (Global.density * 4.0f), (int) (Global.density * 4.0f), (int) (Global.density * 4.0f), 0);
                adapter = new NewsGridAdapter(getActivity(), mContent, mNews_Content, this, false);
                gridView.setAdapter(adapter);
            } else {
                /************ List View Normal **************/
                v = inflater.inflate(R.layout.list_view, null);
                listView = v.findViewById(R.id.listview);
                listView.setBackgroundColor(Color.WHITE);
                listView.setPadding((int) (Global.density * 15.0f), (int) (Global.density * 4.0f), 0, (int) (Global.density * 4.0f));
                adapter = new NewsListAdapter(getActivity(), mNews_Content, this, subMenu, isSocial);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int pos, long arg3) {
                        // Position 0 of this list is not a news row, so position 3 opens
                        // mNews_Content index 2 and position 0 is ignored.
                        pos = pos - 1;
                        if (pos != -1)
                            performNewsClick(mNews_Content.get(pos).getNews_id(), mNews_Content.get(pos).getNews_parent_id());
                    }
                });
            }
            // Hides the no-result panel that the list layout includes.
            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            ((CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv)).setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = (CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        // Paging is wired only when the list layout set listView; the grid branches assign
        // gridView instead.
        if (adapter != null && listView != null) {
            // The next page starts after the rows already shown: with 50 loaded, the next read
            // starts at offset 50.
            rowIndex = mNews_Content.size();
            listView.blockOnRefresh(true);
            listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

                @Override
                public void onLoadMore() {

                    // Waits 500 ms before loading, and the serial executor makes load-more tasks
                    // run one at a time in order.
                    listView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            new NewsLoadMoreAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }
                    }, 500);
                }
            });
        }
        return v;
    }

    /**
     * Reads the next 50 news rows from rowIndex in the background; onPostExecute then appends them
     * on the main thread, refreshes the adapter and moves rowIndex to the new count. An empty
     * result leaves rowIndex unchanged, so the next pull asks for the same offset again.
     */
    private class NewsLoadMoreAsync extends AsyncTask<Void, Void, List<News>> {

        @Override
        protected List<News> doInBackground(Void... arg0) {
            // A rowIndex of 0 means no first page was loaded, so no further page is read.
            if (rowIndex > 0) {
                List<News> mNews = null;
                if (subCategory != null)
                    mNews = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNews(String.format(DBParser.getNews_Some, subCategory.getSubCategory_id()), rowIndex, 50);
                else
                    mNews = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNews(String.format(DBParser.getNews_Some, category.getCategory_id()), rowIndex, 50);

                return mNews;
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<News> result) {
            super.onPostExecute(result);

            // Whatever the result, onLoadMoreComplete below is called so the list can ask for more
            // again.
            if (result != null && result.size() > 0) {
                mNews_Content.addAll(result);
                adapter.notifyDataSetChanged();
                rowIndex = mNews_Content.size();
            }
            listView.onLoadMoreComplete();
        }

    }

    /**
     * Saves the page index into SubCat_Pos when the parent has sub-pages and into Cat_Pos
     * otherwise, then replaces content_frame with the news detail screen.
     */
    private void performNewsClick(String id, String parentId) {
        if (CommonFragment.HAS_SUB)
            Constants.SubCat_Pos = mContent;
        else
            Constants.Cat_Pos = mContent;
        Bundle bundle = new Bundle();
        bundle.putString("news_id", id);
        bundle.putString("news_parent_id", parentId);

        bundle.putBoolean("isSocial", isSocial);

        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(bundle);
        FragmentManager frgManager = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        // Names the back-stack entry after the class of the fragment shown in content_frame, read
        // before the commit replaces it.
        ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

    /**
     * Builds the places list and hands its adapter choice to setPlaceAdapter, which the filter
     * observer calls again later on the same list.
     */
    private View initPlacesLayout(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.list_view, null);
        listView = v.findViewById(R.id.listview);
        listView.setPadding((int) (Global.density * 15.0f), (int) (Global.density * 4.0f), 0, (int) (Global.density * 4.0f));
        setPlaceAdapter();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {
                // Row 0 is not a place, so each click maps to the row one lower in
                // mPlaces_Content.
                pos = pos - 1;
                if (pos != -1)
                    performPlacesClick(mPlaces_Content.get(pos).getPlace_id(), mPlaces_Content.get(pos).getPlace_category_id(),
                            mPlaces_Content.get(pos).getPlace_title(), mPlaces_Content.get(pos).getPlace_description());
            }
        });


        // Offset for the first load-more page; a filter change resets it to 0 and the reload
        // replaces the list.
        rowIndex = mPlaces_Content.size();
        listView.blockOnRefresh(true);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                listView.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        new PlaceLoadMoreAsync().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }, 500);
            }
        });
        return v;
    }

    /**
     * Rebinds the list to a new adapter over mPlaces_Content, which later load-more results
     * notify. The display type of the first place picks the adapter for all rows: "2" uses
     * PlaceAdapter and any other value uses PlaceAdapter_4. An empty result hides the list and
     * shows the no-description message.
     */
    private void setPlaceAdapter() {
        if (mPlaces_Content != null && mPlaces_Content.size() > 0) {
            listView.setVisibility(View.VISIBLE);

            if (mPlaces_Content.get(0).getPlace_display_type().equals("2")) {
                adapter = new PlaceAdapter(getActivity(), mContent, mPlaces_Content, this);
                listView.setAdapter(adapter);
            } else {
                adapter = new PlaceAdapter_4(getActivity(), mContent, mPlaces_Content, this);
                listView.setAdapter(adapter);
            }
            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            ((CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv)).setText("");
        } else {
            listView.setVisibility(View.GONE);
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = (CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }
    }

    /**
     * Same paging as the news task, but the read uses appendPlaceQuery so later pages keep the
     * current search and order.
     */
    private class PlaceLoadMoreAsync extends AsyncTask<Void, Void, List<Places>> {

        @Override
        protected List<Places> doInBackground(Void... arg0) {
            List<Places> mPlaces = null;
            if (rowIndex > 0) {
                if (subCategory != null)
                    mPlaces = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlaces(String.format(DBParser.getPlacesQuery, subCategory.getSubCategory_id(), appendPlaceQuery), rowIndex, 50);
                else
                    mPlaces = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getPlaces(String.format(DBParser.getPlacesQuery, category.getCategory_id(), appendPlaceQuery), rowIndex, 50);

                return mPlaces;
            }
            return mPlaces;
        }

        @Override
        protected void onPostExecute(List<Places> result) {
            super.onPostExecute(result);

            if (result != null && result.size() > 0) {
                mPlaces_Content.addAll(result);
                adapter.notifyDataSetChanged();
                rowIndex = mPlaces_Content.size();
            }
            listView.onLoadMoreComplete();
        }
    }

    /**
     * Saves the page index, then chooses the screen: a place with a map that can open directly
     * gets the hotspot screen, added on top of content_frame; any other place replaces the frame
     * with the detail screen, but only when it has a description. With no description, nothing is
     * committed.
     */
    private void performPlacesClick(String id, String parentId, String title, String desc) {
        if (CommonFragment.HAS_SUB)
            Constants.SubCat_Pos = mContent;
        else
            Constants.Cat_Pos = mContent;
        Bundle bundle = new Bundle();
        bundle.putString("place_id", id);
        bundle.putString("place_parent_id", parentId);
        bundle.putString("place_name", title);

        // places with a map that can be opened directly go to the hotspot screen
        FragmentManager frgManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        if (new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).hasPlaceMap(id)) {
            if (new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).canOpenDirectly(id)) {
                Fragment fragment = new PlaceHotSpotFragment();
                fragment.setArguments(bundle);
                ft.add(R.id.content_frame, fragment, fragment.getClass().getSimpleName());
                ft.addToBackStack(fragment.getClass().getSimpleName());
                ft.commit();
            } else {
                if (desc != null && desc.length() > 0) {
                    Fragment fragment = new PlaceDetailFragment();
                    fragment.setArguments(bundle);
                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
                    ft.commit();
                }
            }
        } else {
            if (desc != null && desc.length() > 0) {
                Fragment fragment = new PlaceDetailFragment();
                fragment.setArguments(bundle);
                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
                ft.commit();
            }
        }

    }

    /**
     * Last navigation runnable posted by loadHandler.
     */
    Runnable reportIssueRunnabe;

    /**
     * Two-column grid of report-issue categories on the top-bar colour; the spacing and padding
     * are raw pixels. A tap posts navigation through loadHandler with the business flag set to
     * false.
     */
    private View initReportIssueLayout(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.grid_view, null);
        gridView = v.findViewById(R.id.gridView);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(30);
        gridView.setPadding(0, 25, 0, 0);
        gridView.setBackgroundColor(Constants.topBar_Color);

        if (categories != null && categories.size() > 0) {
            ReportMenuGridAdapter adapter = new ReportMenuGridAdapter(getActivity(), categories, mContent, this);
            gridView.setAdapter(adapter);
            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            ((CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv)).setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = (CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                loadHandler(categories.get(position).getCategory_id(), categories.get(position).getCategory_name().toString(), false, position);
            }
        });
        return v;
    }

    /**
     * Picasso target that sets a loaded bitmap as the business grid background, using the older
     * setter on API 16 and below; a failed load or a placeholder leaves the background unchanged.
     */
    Target bussinBG = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            if (bitmap != null) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    gridView.setBackgroundDrawable(new BitmapDrawable(getActivity().getResources(), bitmap));
                } else {
                    gridView.setBackground(new BitmapDrawable(getActivity().getResources(), bitmap));
                }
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
     * Business category grid. With no background URL saved, the grid and its parent get the
     * top-bar colour; otherwise both are made transparent and the image is loaded into the grid
     * through bussinBG.
     */
    private View initBusinessLayout(LayoutInflater inflater) {
        v = inflater.inflate(R.layout.grid_view, null);
        gridView = v.findViewById(R.id.gridView);
        gridView.setNumColumns(2);
        gridView.setVerticalSpacing(30);
        gridView.setPadding(0, 25, 0, 0);
        if (AppPreference.getInstance(getActivity()).getBusinessCategoryBg().equalsIgnoreCase("")) {
            gridView.setBackgroundColor(Constants.topBar_Color);
            ((LinearLayout) gridView.getParent()).setBackgroundColor(Constants.topBar_Color);
        } else {
            gridView.setBackgroundColor(Color.TRANSPARENT);
            ((LinearLayout) gridView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        }

        String businessCategoryBg = AppPreference.getInstance(getActivity()).getBusinessCategoryBg();
        if (!businessCategoryBg.equalsIgnoreCase("")) {
            System.out.println("Going to load url for business bg!");
            Picasso.get().load(businessCategoryBg).into(bussinBG);
        }


        if (categories != null && categories.size() > 0) {
            ReportMenuGridAdapter adapter = new ReportMenuGridAdapter(getActivity(), categories, mContent, this);
            gridView.setAdapter(adapter);
            v.findViewById(R.id.ll_noResult).setVisibility(View.GONE);
            ((CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv)).setText("");
        } else {
            v.findViewById(R.id.ll_noResult).setVisibility(View.VISIBLE);
            CustomTextView noResult_Tv = (CustomTextView) v.findViewById(R.id.ll_noResult).findViewById(R.id.noResult_Tv);
            noResult_Tv.setText(getString(R.string.no_description_found));
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {
                // Same navigation as report issue, with the business flag set to true.
                loadHandler(categories.get(position).getCategory_id(), categories.get(position).getCategory_name().toString(), true, position);
            }
        });
        return v;
    }

    /**
     * Captures the tapped category in a runnable posted on the current thread's Handler.
     */
    private void loadHandler(String category_id, String category_name, boolean bussines, int _position) {
        reportIssueRunnabe = new Runnable() {
            @Override
            public void run() {
                if (isAdded())
                    performReportIssueClick(category_id, category_name, bussines, _position);
            }
        };
        // Navigation is posted 200 ms after the tap instead of running inside the click callback,
        // and is dropped once the page has been left.
        new Handler().postDelayed(reportIssueRunnabe, 200);
    }

    /**
     * Besides opening BusinessFragment, it stores the tapped id, name and position in Constants
     * and sets objType to 1 unless it is 2. While these values remain set, a business page that
     * becomes visible again reopens the same category: for example, a tap on position 2 sets
     * businessPager_Pos to 2 and RIP_Title to that name, and performInit_ClickEvent then calls
     * this method again with them.
     */
    private void performReportIssueClick(String id, String name, boolean businesslayout, int _position) {
        if (CommonFragment.HAS_SUB)
            Constants.SubCat_Pos = mContent;
        else
            Constants.Cat_Pos = mContent;
        Bundle bundle = new Bundle();
        bundle.putString("content_id", id);
        bundle.putString("content_parent_name", name);
        Constants.businessPager_Pos = _position;
        Constants.subCategory_id = id;
        Constants.subCategory_name = name;
        if (Constants.objType != 2) {
            Constants.objType = 1;
        }
        Fragment fragment = new BusinessFragment();
        fragment.setArguments(bundle);

        FragmentManager frgManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        ft.replace(R.id.content_frame, fragment);
        ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
        // Set after the commit; the business branches of performInit_ClickEvent require it to be
        // non-empty.
        Constants.RIP_Title = name;
    }


    @Override
    public void onFragmentVisible() {
        // Called when the page is shown again, so a request stored in Constants while away is
        // acted on.
        performInit_ClickEvent();
    }


    /**
     * The inflater is not used; the view is kept in v so that onDestroy can release it.
     */
    private View initHtmlTabLayout(LayoutInflater inflater) {
        HtmlTabView mHtmlTabView = new HtmlTabView(MainActivity.instance);
        mHtmlTabView.setData(mHtmlTab, mContent);
        v = mHtmlTabView;
        return mHtmlTabView;
    }

    private View initBulletinLayout(LayoutInflater inflater) {
        // Segment mode shows every notice category in one view; otherwise the list view shows the
        // bulletins of this page's single category.
        if (Constants.show_in_segment) {
            NoticeBulletineSegmentView view = new NoticeBulletineSegmentView(MainActivity.instance);
            view.setData(noticeCategories);
            v = view;
        } else {
            BulletinListView bulletinListView = new BulletinListView(MainActivity.instance, mContent);
            bulletinListView.setData(mNoticeCategory);
            v = bulletinListView;
        }
        return v;
    }

    /**
     * Unlike the other detail clicks, this always writes Cat_Pos, whatever CommonFragment.HAS_SUB
     * says.
     */
    private void performBulletinClick(String id, String parentId, String title) {
        Constants.Cat_Pos = mContent;
        Bundle bundle = new Bundle();
        bundle.putString("content_Id", id);
        bundle.putString("parent_Id", parentId);
        bundle.putString("_title", title);
        FragmentManager frgManager = MainActivity.instance.getSupportFragmentManager();
        FragmentTransaction ft = frgManager.beginTransaction();
        Fragment fragBulletinDetail = new BulletinDetailScreen();
        fragBulletinDetail.setArguments(bundle);
        ft.replace(R.id.content_frame, fragBulletinDetail);
        ft.addToBackStack(frgManager.findFragmentById(R.id.content_frame).getClass().getName().toString());
        ft.commit();
    }

    @Override
    public void onDestroy() {
        // Only an HTML tab page needs this explicit teardown of its view.
        if (v != null && v instanceof HtmlTabView) {
            ((HtmlTabView) v).onDestroyView();
        }
        super.onDestroy();
    }
}
