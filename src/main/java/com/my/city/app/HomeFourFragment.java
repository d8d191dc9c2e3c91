/*
 * Builds a home screen that shows a city and weather strip, an optional news feed pager with left
 * and right arrows, and a paged grid of dashboard menu entries read from the local database. On
 * view creation it binds the views, loads the city, dashboard, weather and news lists through
 * DBParser, and fills the weather strip. The menu grid and news feed are built later, in a
 * one-shot global layout listener, after the root layout has been laid out. When
 * Utils.showBottomTwo is set, the last two dashboard menus are also drawn as separate buttons and
 * the pager uses two rows, otherwise three. Every menu tap goes through menuClick, which resets
 * shared category and pager positions before MainActivity opens the chosen page.
 */
package com.my.city.app;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.adapter.FourDashboardAdapter;
import com.my.city.app.adapter.HomeNewsAdapter;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.beans.WeatherInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Tools;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFourFragment extends HomePageBaseFragment {

	/**
	 * Picasso target for the remote weather icon. On success it shows the bitmap and saves it with
	 * Functions.save_weatherIcon, which lets setData show a stored icon when there is no network.
	 * Picasso keeps only a weak reference to a Target, so this field keeps it alive while a load
	 * is running. A failed load leaves whatever icon is already shown.
	 */
	Target weather_Target = new Target() {

		@Override
		public void onBitmapFailed(Exception arg0, Drawable arg1) {}
		
		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			if(bitmap!=null){
				iv_cityTempIcon.setImageBitmap(bitmap);
				try {
					// A NullPointerException here, for example when MainActivity.instance is null,
					// is ignored so the icon stays displayed.
					Functions.save_weatherIcon(MainActivity.instance.getBaseContext(), bitmap);
				} catch (NullPointerException e) {}
			}
		}
		
		@Override
		public void onPrepareLoad(Drawable arg0) {}
	};

	
	

	/**
	 * Display options for menu icons. They are set in onCreateView and may be rebuilt once in
	 * getBottom_view after a placeholder bitmap exists, with hasHolder limiting that build to once
	 * per fragment.
	 */
	private DisplayImageOptions options;
	private List<DashboardMenu> dashboardMenus = new ArrayList<>();
	private List<WeatherInfo> weatherInfos =new ArrayList<WeatherInfo>();
	private List<CityInfo> cityInfos = new ArrayList<CityInfo>();
	private List<NewsFeedMenu> newsFeeds = new ArrayList<>();
	private HomeNewsAdapter homeNewsAdapter;

	private LayoutInflater inflator;

	private ImageView pagerLeft_img, pagerRight_img, iv_cityTempIcon, home_h_mainiv;
	private ViewPager newsFeedPager;
	private View v;

	private CustomTextView tv_cityName, tv_cityTemp;

	private LinearLayout llTop_container, ll_newsFeedContainer, linearLayout_parent, ll_cityDetail, ll_bottomTwoMenu_container;
	private boolean isNewsVisible = false;
	/**
	 * parent_h and detail_h store heights measured during the layout pass and setData.
	 */
	private int item_H, column = 3, row = 2, pos = 0, parent_h = 0, bottom_h = 0, horiHeigh = 0, newsFeed_h = 0, detail_h = 0;
	private boolean hasHolder = false;
	/**
	 * Arrow opacity: 0.5 marks an arrow that cannot move further, 1.0 one that can.
	 */
	private float alpha = (float) 0.5, alphaVisible = (float) 1.0;

	CirclePageIndicator mCirclePageIndicator;
	ViewPager mPager  ;

	private LinearLayout.LayoutParams textLayoutparams;

	private int totalMenusInView;

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	

	/**
	 * With a placeholder bitmap, options come from Functions.getDisplayOptions only the first
	 * time. Without one, plain memory and disk caching options are built on every call. The home
	 * header is set before the layout is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(Constants.urlPlaceholder != null){
			if(!hasHolder){
				hasHolder = true;
				options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
			}
		}else{
			options = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisk(true).build();
		}
		MainActivity.instance.setHomeHeader();

		return inflater.inflate(R.layout.fragment_home_four, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// v is stored before anything else because initComponent and the layout listener look up
		// every view through it.
		v = view;
		super.onViewCreated(view, savedInstanceState);
		// The order matters: initList fills cityInfos and weatherInfos, and setData then reads
		// element 0 of each when weather is shown, so those lists must not be empty in that case.
		initComponent();
		initList();
		setData();
	}

	private void initComponent() {
		inflator = LayoutInflater.from(MainActivity.instance);
		home_h_mainiv = (ImageView) v.findViewById(R.id.home_h_mainiv);
		linearLayout_parent = (LinearLayout) v.findViewById(R.id.linearLayout1);
		llTop_container = (LinearLayout) v.findViewById(R.id.llTop_container);
		ll_cityDetail = (LinearLayout) v.findViewById(R.id.ll_cityDetail);
		
		tv_cityName = (CustomTextView) v.findViewById(R.id.tv_cityName);
		tv_cityTemp = (CustomTextView) v.findViewById(R.id.tv_cityTemp);
		iv_cityTempIcon = (ImageView) v.findViewById(R.id.iv_cityTempIcon);

		ll_newsFeedContainer = (LinearLayout) v.findViewById(R.id.ll_newsFeed);
		newsFeedPager = (ViewPager) v.findViewById(R.id.pager);
		pagerLeft_img = (ImageView) v.findViewById(R.id.pagerLeft_iv);
		pagerRight_img = (ImageView) v.findViewById(R.id.pagerRight_iv);

		mPager = (ViewPager)v.findViewById(R.id.viewPagger);
		mCirclePageIndicator = (CirclePageIndicator)v.findViewById(R.id.feedIndicator);
		mCirclePageIndicator.setStrokeWidth(0);
		mCirclePageIndicator.setFillColor(Color.WHITE);
		mCirclePageIndicator.setPageColor(Constants.topBar_Color);

		ll_bottomTwoMenu_container = (LinearLayout) v.findViewById(R.id.ll_bottomTwoButton);


		View viw = v.findViewById(R.id.rl_main);

		// Sizes the menu pager once the layout is known, then stops listening.
		viw.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// parent_h takes the laid-out height from getHeight, not the measured height.
				linearLayout_parent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
				parent_h = linearLayout_parent.getHeight();

				synchronized (dashboardMenus) {

					try {
						if(dashboardMenus.size() < 0){
							initList();
						}
						if(Utils.showNewsFeed_info){
							setNewsFeed();
						}
						
						// One menu item is inflated on its own and measured to get its natural
						// height. The pager height is that height times the row count plus the
						// rating_bar dimension. For example, a 100 px item, two rows and a 20 px
						// dimension give 220 px.
						View view = LayoutInflater.from(MainActivity.instance).inflate(R.layout.lyt_home_typefour_item, null);
						view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
						
						if(Utils.showBottomTwo){
							
							ll_bottomTwoMenu_container.setVisibility(View.VISIBLE);
							show_bottomTwo_menu();
							mPager.setAdapter(new FourDashboardAdapter(HomeFourFragment.this, dashboardMenus, 2));
							// In two-row mode the page indicator appears only when there are more
							// than 6 menus. In three-row mode the threshold below is 9.
							if(dashboardMenus.size() > 6){
								mCirclePageIndicator.setVisibility(View.VISIBLE);
								mCirclePageIndicator.setViewPager(mPager);
							}else{
								mCirclePageIndicator.setVisibility(View.GONE);
							}
							mPager.getLayoutParams().height = (view.getMeasuredHeight() * 2) + (int)getActivity().getResources().getDimension(R.dimen.rating_bar);
							mPager.requestLayout();
						}else{

							ll_bottomTwoMenu_container.setVisibility(View.GONE);
							mPager.setAdapter(new FourDashboardAdapter(HomeFourFragment.this, dashboardMenus, 3));
							if(dashboardMenus.size() > 9){
								mCirclePageIndicator.setVisibility(View.VISIBLE);
								mCirclePageIndicator.setViewPager(mPager);
							}else{
								mCirclePageIndicator.setVisibility(View.GONE);
							}
							mPager.getLayoutParams().height = (view.getMeasuredHeight() * 3) + (int)getActivity().getResources().getDimension(R.dimen.rating_bar);
							
							mPager.requestLayout();
						}
					} catch (Exception e) {
						Print.logMint("NullPointer", "NullPointer", e);
					}

				}
				// Removing the listener after the try block makes this setup run at most once,
				// even when it fails. The deprecated removal call is the reason for the warning
				// suppression above.
				v.findViewById(R.id.rl_main).getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		textLayoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayoutparams.setMargins(0, 10, 0, 10);

	}

	/**
	 * Each query opens a new DBParser over a readable database, and each list field is replaced,
	 * not merged. The dashboard query is filtered by getCityInfo(), which depends on the cityInfos
	 * loaded on the line before it.
	 */
	private synchronized void initList() {
		cityInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
		dashboardMenus = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getDashboardMenu(DBParser.getDashBoard_All, getCityInfo());
		weatherInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getWeatherInfo(MainActivity.instance);
		newsFeeds = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getNewsFeedMenu(DBParser.getNewsFeed_All);
	}

	/**
	 * Returns the first city, reloading the list if it is null or empty. It returns null when
	 * there is no city or the query throws, and that null is then passed to the dashboard query.
	 */
	private CityInfo getCityInfo(){
		try {
			if(cityInfos == null || cityInfos.size() ==0 ){
				cityInfos = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(MainActivity.instance);
			}
			if(cityInfos != null && cityInfos.size() > 0){
				return  cityInfos.get(0);
			}
		} catch (Exception e) {
			Print.printMessage(e);
			return null;
		}
		return null;
	}

	private synchronized void setData() {
		if(Utils.showWeather_info){
			ll_cityDetail.setVisibility(View.VISIBLE);
			tv_cityName.setText(cityInfos.get(0).getName());
			tv_cityTemp.setText(weatherInfos.get(0).getTemp());

			tv_cityName.setTextColor(Constants.font_color);
			tv_cityTemp.setTextColor(Constants.font_color);

			String icn = Functions.has_weatherIcon(MainActivity.instance);
			// A stored icon file is shown only when offline and the stored path is non-empty. The
			// remote icon below is still requested whenever its URL is non-empty, whatever the
			// connectivity.
			if(!Tools.isNetworkConnectionAvailable(MainActivity.instance) && !icn.equalsIgnoreCase("")){
				File mFile = new File(icn);
				Picasso.get().load(mFile).into(iv_cityTempIcon);
			}

			if(!weatherInfos.get(0).getTemp_icon().equalsIgnoreCase("")){
				Picasso.get().load(weatherInfos.get(0).getTemp_icon())
				.into(weather_Target);
			}
			
			ll_cityDetail.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			detail_h = ll_cityDetail.getMeasuredHeight();
		}else{
			// INVISIBLE keeps the strip's space in the layout, unlike GONE.
			ll_cityDetail.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Shows the news feed only when there is at least one item; otherwise the container is GONE
	 * and isNewsVisible is false. The pager height is fixed at 90 dp, for example 180 px at a
	 * density of 2.0.
	 */
	private synchronized void setNewsFeed() {
		if(newsFeeds != null && newsFeeds.size() > 0){
			isNewsVisible = true;
			ll_newsFeedContainer.setVisibility(View.VISIBLE);

			int height = (int)(Global.density * 90);
			newsFeedPager.getLayoutParams().height  = height;
			homeNewsAdapter = new HomeNewsAdapter(HomeFourFragment.this, newsFeeds);
			newsFeedPager.setAdapter(homeNewsAdapter);
			setFeedController();
			// The listener feeds every event to the pager itself and returns true, so the pager
			// handles all its own swipes. The parent may not intercept between ACTION_DOWN and
			// ACTION_UP.
			newsFeedPager.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Disallow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}

					// Handle the pager's own touch events.
					v.onTouchEvent(event);
					return true;

				}
			});
		}else{
			isNewsVisible = false;
			ll_newsFeedContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * removeAllViews makes repeated calls rebuild the row instead of adding more buttons. The size
	 * checks decide what is added: with 5 menus, indexes 3 and 4 are added in that order; with a
	 * single menu only index 0 is added.
	 */
	private synchronized void show_bottomTwo_menu(){

		ll_bottomTwoMenu_container.removeAllViews();
		if(dashboardMenus.size() >= 2){
			ll_bottomTwoMenu_container.addView(getBottom_view(C_gravity.Left, dashboardMenus.size()-2, -1 , true, true));
		}
		if(dashboardMenus.size() >= 1){
			ll_bottomTwoMenu_container.addView(getBottom_view(C_gravity.Left, dashboardMenus.size()-1, -1, true, true));
		}
	}

	/**
	 * objWidth -1 is the value of MATCH_PARENT, and weight 1 makes the buttons share the row
	 * equally. The icon is 60 dp high, and its width is MATCH_PARENT when hasMoreheight is set,
	 * otherwise 60 dp. Blank returns a bare container with no icon, text or click handler.
	 */
	private View getBottom_view(C_gravity objGravity, int index, int objWidth, boolean isFilltParent, final boolean hasMoreheight) {
		final View popChild = inflator.inflate(R.layout.lyt_home_typefour_item, null);

		final LinearLayout ll_Main = (LinearLayout) popChild.findViewById(R.id.typeFourMain);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(objWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		if(isFilltParent)
			params.weight = 1;

		switch (objGravity) {
		case Left:
			params.gravity =  Gravity.BOTTOM | Gravity.LEFT;
			break;
			
		case Right:
			params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
			
		case Normal:
			params.gravity =  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
			
		default:
			params.gravity =  Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
			break;
		}

		ll_Main.setPadding(10, 5, 10, 8);
		ll_Main.setLayoutParams(params);

		final ImageView ivIcon = (ImageView) popChild.findViewById(R.id.iconImg);

		LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
				hasMoreheight ?  LinearLayout.LayoutParams.MATCH_PARENT : (int)(Global.density * 60), (int)(Global.density * 60));
		ivIcon.setLayoutParams(llParams);
		if(objGravity == C_gravity.Blank){
			
			return ll_Main;
		}
		
		if (Constants.urlPlaceholder != null){
			if(!hasHolder){
				hasHolder = true;
				options = Functions.getDisplayOptions(MainActivity.instance, 60, true);
			}
		}

		// The placeholder is used directly only when one exists and the icon URL is empty.
		// Otherwise the image loader is called, and its listener puts the placeholder back on
		// failure or cancel.
		if(Constants.urlPlaceholder != null && dashboardMenus.get(index).getSidemenu_icon().equalsIgnoreCase("")){
			ivIcon.setImageBitmap(Constants.urlPlaceholder);
		}else{
			imageLoader.displayImage(dashboardMenus.get(index).getSidemenu_icon(), ivIcon, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {}
				@Override
				public void onLoadingFailed(String imageUri, View view,  FailReason failReason) {
					if(view != null && Constants.urlPlaceholder != null)	{
						( (ImageView) view ).setImageBitmap(Constants.urlPlaceholder);
					}
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					if(view != null && loadedImage != null)	{
						( (ImageView) view ).setImageBitmap(loadedImage);
					}
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					if(view != null && Constants.urlPlaceholder != null)	{
						( (ImageView) view ).setImageBitmap(Constants.urlPlaceholder);
					}
				}
			});
		}

		

		CustomTextView tv = (CustomTextView) popChild.findViewById(R.id.titleTxt);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		tv.setText(dashboardMenus.get(index).getmenu_item_name());
		tv.setTextColor(Constants.font_color);

		// The menu index is stored as a tag keyed by a resource id and parsed back on click. Any
		// parse or lookup error in the click handler is ignored.
		ll_Main.setTag(R.string.positionTag, index);
		ll_Main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					int pos = Integer.parseInt(v.getTag(R.string.positionTag).toString());
					menuClick(dashboardMenus.get(pos).getmenu_item_name(), pos, false);
				} catch (Exception e) {}
			}
		});
		
		return ll_Main;
	}

	public enum C_gravity{
		Left,
		Right,
		Normal,
		Blank,
	}

	/**
	 * Runs on the UI thread and sets the static category, sub-category and pager positions to 0,
	 * so the page it opens starts from its first item. MainActivity.menuSIndex records pos. pos
	 * indexes newsFeeds when isnewsFeed is true and dashboardMenus otherwise. Only dashboard items
	 * go through openLoginPage, and when it returns true, openAppPage is skipped.
	 */
	public void menuClick(String obj, final int pos, final boolean isnewsFeed){

		MainActivity.instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				boolean isOpenLogin = false;
				CommonFragment.selectedCategory = 0;
				CommonFragment.selectedSubCategory = 0;
				Constants.SubCat_Pos = 0;
				Constants.Cat_Pos = 0;
				Constants.businessPager_Pos = 0;
				MainActivity.menuSIndex = pos;

				if(!isnewsFeed){
					MainActivity.identifyData(dashboardMenus.get(pos));

					isOpenLogin = MainActivity.openLoginPage(getActivity(), dashboardMenus.get(pos), dashboardMenus.get(pos).getmenu_item_id(), true);
				}else{
					MainActivity.identifyData(newsFeeds.get(pos));
				}

				if(isOpenLogin == false){

					((MainActivity)getActivity()).openAppPage(pos, isnewsFeed ? newsFeeds.get(pos) : dashboardMenus.get(pos));

				}
			}
		});

	}

	/**
	 * With one feed item both arrows are hidden and made unclickable. With more, the pager starts
	 * at item 0, so the left arrow starts dimmed and the right one at full opacity. Every change
	 * of scroll state then recomputes the arrows.
	 */
	private void setFeedController(){
		if(newsFeeds != null && newsFeeds.size() > 0){
			if(newsFeeds.size() == 1){

				pagerLeft_img.setClickable(false);
				pagerRight_img.setClickable(false);

				pagerLeft_img.setVisibility(View.GONE);
				pagerRight_img.setVisibility(View.GONE);
			}else{
				pagerLeft_img.setClickable(true);
				pagerRight_img.setClickable(true);
				pagerLeft_img.setAlpha(alpha);
				pagerRight_img.setAlpha(alphaVisible);
				newsFeedPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int arg0) {
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
						setFeedControllVisibility();
					}
				});
				pagerLeft_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setPagerScreen(newsFeedPager.getCurrentItem()-1);
					}
				});
				pagerRight_img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setPagerScreen(newsFeedPager.getCurrentItem()+1);
					}
				});
			}
		}
	}

	/**
	 * Example with 4 feeds: at position 0 the left arrow is dimmed and unclickable. At position 3
	 * the right arrow is. At positions 1 and 2 both arrows are fully visible and clickable.
	 */
	private void setFeedControllVisibility() {
		if(newsFeeds.size() > 1){
			int pos = newsFeedPager.getCurrentItem();
			int cnt = newsFeeds.size();
			if(pos == 0){
				pagerLeft_img.setAlpha(alpha);
				pagerRight_img.setAlpha(alphaVisible);
				pagerLeft_img.setClickable(false);
				pagerRight_img.setClickable(true);
			}else{
				if(pos == cnt-1){
					pagerLeft_img.setAlpha(alphaVisible);
					pagerRight_img.setAlpha(alpha);
					pagerLeft_img.setClickable(true);
					pagerRight_img.setClickable(false);
				}else{
					pagerLeft_img.setAlpha(alphaVisible);
					pagerRight_img.setAlpha(alphaVisible);
					pagerLeft_img.setClickable(true);
					pagerRight_img.setClickable(true);
				}
			}
		}
	}

	/**
	 * ViewPager clamps an out-of-range item, so an arrow click that asks for -1 or for count stays
	 * on the first or last page.
	 */
	private void setPagerScreen(int position){
		newsFeedPager.setCurrentItem(position, true);
	}
}
