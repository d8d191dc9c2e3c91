/*
 * Hosts every page in content_frame. It exposes the top-bar views, the progress dialog and the
 * current instance as static members, so pages can reach them without a reference. On create it
 * records the screen metrics, wires the top bar and side menu, starts following the location and
 * requests the city data. Whatever that request returns, the stored city is read back: it sets the
 * colours and preferences, fills the side menu and shows the home page. A side-menu tap sets the
 * Constants the next page reads, then opens either sign-in or the page for the menu's type.
 */
package com.my.city.app;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.gson.JsonObject;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.RAI.SubCategory_Fr;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.GetCityDataAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.CityInfo;
import com.my.city.app.beans.DashboardMenu;
import com.my.city.app.beans.Menus;
import com.my.city.app.beans.NewsFeedMenu;
import com.my.city.app.circularlist.Global;
import com.my.city.app.ONP.OnpMyRequest_Fr;
import com.my.city.app.account.LoginFragment;
import com.my.city.app.database.DBParser;
import com.my.city.app.notification.NotificationFragment;
import com.my.city.app.opinion.OpinionMain_Fr;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.utilitybilling.UtilityBillingMainFragment;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start of the app: the top bar, the side menu and content_frame, where every page goes.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in onCreate. onDestroy clears it only while it still points to that activity, so a newer
	 * MainActivity is never unset by an older one. The static helpers showProgressDialog and
	 * openLoginPage need it.
	 */
	public static MainActivity instance;
	/**
	 * These static views are reassigned on each onCreate, so they point into the latest layout.
	 */
	public static RelativeLayout topbar_rl_bg;
	public static ImageView imgViewLeftSlider, actionbar_left_back, actionbar_left_phone;
	public static CustomTextView actionbar_tv_title;
	public static Button btn_city_no;
	/**
	 * Bound to the main looper, so hideDialog runs on the UI thread whichever thread calls
	 * dismissProgressDialog.
	 */
	public static Handler handler = new Handler(Looper.getMainLooper());
	public static Runnable hideDialog = new Runnable() {
		@Override
		public void run() {
			// The dialog may have been released in onDestroy before this posted task runs, hence
			// the null check.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	};

	/** The city, as the last city data stored it. */
	public static List<CityInfo> cityInfo = new ArrayList<>();
	/** The position of the menu opened last. */
	public static int menuSIndex;
	/** Pages keep the top bar's icons as they set them. */
	public static boolean automaticallyChangeNavBarIcons = true;
	/** Features that need a signed-in city account are held back. */
	public static boolean blockFeature;
	/** Where the report-location map was last. */
	public CameraPosition cameraPosition;
	public RaiLocation_Fr.onAttachedToWindowListener attachStateChangeListener;

	/**
	 * The request code that onRequestPermissionsResult matches to restart location tracking.
	 */
	private static final int REQUEST_LOCATION = 11;
	/**
	 * One dialog shared by all pages. showProgressDialog rebuilds it when its owner is not the
	 * current instance.
	 */
	private static ProgressDialog progressDialog;
	private DrawerLayout drawerLayout;
	private ListView sideMenuList;
	/**
	 * Empty until showCityData runs. The adapter's names are built from it in the same order, so a
	 * tapped position indexes it directly.
	 */
	private List<DashboardMenu> sideMenus = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the layout and requests start, so callbacks that arrive during setup already
		// find the instance.
		instance = this;
		setContentView(R.layout.activity_main);

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Stored in Global statics for other code to read.
		Global.density = metrics.density;
		Global.dw = metrics.widthPixels;
		Global.dh = metrics.heightPixels;

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
		imgViewLeftSlider = (ImageView) findViewById(R.id.imgViewLeftSlider);
		actionbar_left_back = (ImageView) findViewById(R.id.actionbar_left_back);
		actionbar_left_phone = (ImageView) findViewById(R.id.actionbar_left_phone);
		actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
		btn_city_no = (Button) findViewById(R.id.btn_city_no);

		topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		actionbar_tv_title.setTextColor(Constants.font_color);
		imgViewLeftSlider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				drawerLayout.openDrawer(GravityCompat.START);
			}
		});
		actionbar_left_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		sideMenuList = (ListView) findViewById(R.id.left_drawer);
		sideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				drawerLayout.closeDrawer(GravityCompat.START);
				DashboardMenu menu = sideMenus.get(pos);
				// The tapped position is recorded as the last opened menu.
				menuSIndex = pos;
				// Constants are set before either branch, so the page opened now, or the one
				// opened after sign-in, reads this menu's values.
				identifyData(menu);
				// openLoginPage returns true only when it has already replaced the content with
				// sign-in; the menu's page opens only otherwise.
				if (!openLoginPage(MainActivity.this, menu, menu.getmenu_item_id(), true))
					openAppPage(pos, menu);
			}
		});
		followUserLocation();
		// The fetch runs even while the permission prompt is still open.
		fetchCityData();
	}

	/**
	 * Keeps where the user is (for nearest-first lists), once the user lets the app know it.
	 */
	private void followUserLocation() {
		// Without the permission it only asks and returns; onRequestPermissionsResult calls this
		// again once the permission is granted.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
			return;
		}
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		LocationListener listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				AppPreference.getInstance(MainActivity.this).saveUserLastLocation(location.getLatitude(), location.getLongitude());
			}
		};
		// Only enabled providers are used. Each one's last known fix is saved at once, then
		// updates arrive at most every 60 s and after 50 m of movement.
		for (String provider : locationManager.getProviders(true)) {
			Location last = locationManager.getLastKnownLocation(provider);
			if (last != null)
				listener.onLocationChanged(last);
			locationManager.requestLocationUpdates(provider, 60000, 50, listener);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first result is checked, because only one permission was asked for.
		if (requestCode == REQUEST_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			followUserLocation();
	}

	/**
	 * Fetches the city's content, stores it and shows the home page; with no server, the home
	 * page shows what was stored before.
	 */
	private void fetchCityData() {
		// All four outcomes end in showCityData. postSuccess ignores the JSON it gets and builds
		// everything from the database, so a failed request still shows whatever was stored
		// before.
		GetCityDataAPIController.getController(this).postData().startWebService(new WebControllerCallback<JsonObject>() {
			@Override
			public void pre() {
				showProgressDialog();
			}

			@Override
			public void postSuccess(JsonObject json) {
				dismissProgressDialog();
				showCityData();
			}

			@Override
			public void postFail(APIController controller, String message) {
				dismissProgressDialog();
				showToast(message);
				showCityData();
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
				showToast(getString(R.string.no_internet));
				showCityData();
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
				showCityData();
			}
		});
	}

	private void showCityData() {
		DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
		cityInfo = parser.getCityInfo(this);
		// With nothing stored, the menu and content stay empty. A finishing activity gets no
		// fragment transaction.
		if (cityInfo.isEmpty() || isFinishing())
			return;
		CityInfo city = cityInfo.get(0);
		// A colour is applied only when the city gives one, as a string Color.parseColor accepts,
		// for example "#1A2B3C". Otherwise the current Constants colour stays.
		if (!city.getTopbar_color().isEmpty())
			Constants.topBar_Color = Color.parseColor(city.getTopbar_color());
		if (!city.getFont_color().isEmpty())
			Constants.font_color = Color.parseColor(city.getFont_color());
		AppPreference.getInstance(this).setBusinessCategoryBg(city.getBusiness_category_bg());
		AppPreference.getInstance(this).setCityId(city.getCity_id());
		AppPreference.getInstance(this).setOfflineStoringEnable(city.isOfflineStoringEnable());
		// The flag is kept as the string "yes" or "no", not as a boolean.
		Constants.location_in_city_mandatory = city.isLocationInCityMandatory() ? "yes" : "no";
		sideMenus = parser.getDashboardMenu(DBParser.getSideMenu_All, city);
		List<String> names = new ArrayList<>();
		for (DashboardMenu menu : sideMenus)
			names.add(menu.getmenu_item_name());
		sideMenuList.setAdapter(new ArrayAdapter<>(this, R.layout.row_side_menu, names));
		showHome();
	}

	private void showHome() {
		// Pops the whole back stack, so home becomes the root page. The replace adds no entry of
		// its own.
		getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new HomeFourFragment()).commit();
	}

	/**
	 * Loads the city as stored, and replies it to the callback, if any; null before the city's
	 * data has come.
	 */
	public static void fetchCityInfoDetail(Activity activity, Callback<CityInfo> callback) {
		// Loaded only while the list is empty; once filled it is not read again here. The callback
		// gets null when no city is stored.
		if (cityInfo.isEmpty())
			cityInfo = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase()).getCityInfo(activity);
		if (callback != null)
			callback.reply(cityInfo.isEmpty() ? null : cityInfo.get(0));
	}

	/**
	 * The top bar of the home page: the city's name and colours, the side-menu button.
	 */
	public void setHomeHeader() {
		topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		actionbar_tv_title.setTextColor(Constants.font_color);
		// The app name stands in for the title until a city is stored.
		actionbar_tv_title.setText(cityInfo.isEmpty() ? getString(R.string.app_name) : cityInfo.get(0).getName());
		imgViewLeftSlider.setVisibility(View.VISIBLE);
		actionbar_left_back.setVisibility(View.GONE);
		actionbar_left_phone.setVisibility(View.GONE);
		Utils.setCityNumber(btn_city_no);
		unlockSlidingDrawer();
	}

	/**
	 * Sets what the page of a menu reads: its type, id, name and display. A news-feed item opens
	 * its one content.
	 */
	public static void identifyData(Menus menu) {
		// Every call resets objType, content_id and show_in_segment, so values from an earlier
		// news-feed item never carry over. subCategory_id is set only for a news-feed item and
		// otherwise keeps its last value.
		Constants.menuType = menu.getMenu_type();
		Constants.parent_id = menu.getmenu_item_id();
		Constants.ITEM_MENU_ID = menu.getmenu_item_id();
		Constants.parent_name = menu.getmenu_item_name();
		Constants.menuCatDisplayType = menu.getMenu_cat_display_type();
		// Only "yes" counts, in any case; any other value gives false.
		Constants.show_list_category = menu.getShow_list_category().equalsIgnoreCase("yes");
		Constants.IS_LOGIN_NEEDED = menu.getIs_login_needed().equalsIgnoreCase("yes");
		Constants.objType = 0;
		Constants.content_id = "";
		Constants.show_in_segment = false;
		if (menu instanceof NewsFeedMenu) {
			Constants.objType = 2;
			Constants.content_id = ((NewsFeedMenu) menu).getContent_id();
			Constants.subCategory_id = ((NewsFeedMenu) menu).getSubcategory_id();
		}
	}

	/**
	 * Opens the sign-in page when the menu needs a signed-in user and there is none; true then.
	 */
	public static boolean openLoginPage(Activity activity, Menus menu, String menuItemId, boolean openAfterLogin) {
		// Returns false, and opens nothing, when the menu needs no sign-in or a user is already
		// signed in.
		if (!menu.getIs_login_needed().equalsIgnoreCase("yes") || AppPreference.getInstance(activity).isUserLogin())
			return false;
		LoginFragment login = new LoginFragment();
		Bundle args = new Bundle();
		args.putSerializable("menu", menu);
		login.setArguments(args);
		// The back-stack entry is named by the menu item's id. The menu goes in the arguments so
		// the sign-in page has it.
		instance.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, login).addToBackStack(menuItemId).commit();
		return true;
	}

	/**
	 * Opens the page of the menu's type in content_frame.
	 */
	public void openAppPage(int pos, Menus menu) {
		// page stays null for home, for a non-PDF weblink and for any unknown type, and then
		// nothing is pushed.
		Fragment page = null;
		// Locale.US keeps the lowercasing of the type independent of the device locale, so the
		// case labels match everywhere.
		switch (menu.getMenu_type().toLowerCase(Locale.US)) {
			case "home":
				showHome();
				return;
			case "news":
			case "cityhall":
			case "places":
			case "reportissue":
			case "businesses":
			case "htmltabbed":
			case "noticebulletin":
			case "peopleobject":
				// These types share one fragment, which gets no arguments. Its input is what
				// identifyData put in Constants.
				page = new CategoryViewerFragment();
				break;
			case "opinion":
				Constants.canGetOpinions = true;
				page = new OpinionMain_Fr();
				break;
			case "wastewiki":
				page = new RecycleFragment();
				Bundle arguments = new Bundle();
				// The argument key depends on the menu's class: "menu_dash" for a DashboardMenu,
				// "menu" for anything else.
				arguments.putSerializable(menu instanceof DashboardMenu ? "menu_dash" : "menu", menu);
				page.setArguments(arguments);
				break;
			case "utilitybilling":
				page = new UtilityBillingMainFragment();
				break;
			case "raireported":
				page = new RaiListing();
				break;
			case "rai":
				page = new SubCategory_Fr();
				break;
			case "onp":
				page = new OnpMyRequest_Fr();
				break;
			case "notification":
				page = new NotificationFragment();
				break;
			case "profile":
				page = new ProfileFragment();
				break;
			case "weblink":
				// The suffix test ignores case, so "Guide.PDF" opens inside content_frame. Other
				// links open a separate activity and push nothing here.
				if (menu.getUrl().toLowerCase(Locale.US).endsWith(".pdf")) {
					page = new PDFWebview();
					actionbar_tv_title.setText(menu.getmenu_item_name());
					Bundle args = new Bundle();
					args.putString("url", menu.getUrl());
					page.setArguments(args);
				} else {
					// The navigation type is matched by enum name, ignoring case. With no match,
					// Constants.navigationType keeps its earlier value.
					for (Constants.NavigationType type : Constants.NavigationType.values())
						if (type.name().equalsIgnoreCase(menu.getNavigation_type()))
							Constants.navigationType = type.ordinal();
					Constants.showAlert = menu.getShow_close_alert().equalsIgnoreCase("yes");
					startActivity(new Intent(this, Fragment_WebView.class)
							.putExtra("param_URL", menu.getUrl()).putExtra("TITLE", menu.getmenu_item_name()));
				}
				break;
		}
		if (page != null)
			getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).addToBackStack(menu.getMenu_type()).commit();
	}

	public void lockSlidingDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	public void unlockSlidingDrawer() {
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	public static void showProgressDialog() {
		// Cancels any pending hide first, so a dismiss followed at once by a show leaves the
		// dialog up for the new request.
		handler.removeCallbacks(hideDialog);
		if (instance == null || instance.isFinishing())
			return;
		// A dialog owned by an earlier MainActivity is replaced by one owned by the current
		// instance.
		if (progressDialog == null || progressDialog.getOwnerActivity() != instance) {
			progressDialog = new ProgressDialog(instance);
			progressDialog.setOwnerActivity(instance);
			progressDialog.setMessage(instance.getString(R.string.loading));
			// Not cancelable, so only dismissProgressDialog closes it.
			progressDialog.setCancelable(false);
		}
		if (!progressDialog.isShowing())
			progressDialog.show();
	}

	public static void dismissProgressDialog() {
		// Posted, not run at once: the hide waits for the current main-thread work, and a show in
		// the meantime cancels it.
		handler.post(hideDialog);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Pages send BACK with a null event, so BACK never reaches the framework's handler. They may
	 * send it while their own page is being made, so it runs once that is done.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handler.post(this::onBackPressed);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// An open drawer is closed before any page is popped.
		if (drawerLayout.isDrawerOpen(GravityCompat.START))
			drawerLayout.closeDrawer(GravityCompat.START);
		else if (getSupportFragmentManager().getBackStackEntryCount() == 1)
			// a menu's page may have swapped itself for another outside the back stack
			showHome();
		else
			super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed before its window goes away, and then nulled so the next show
		// builds a new one.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
}
