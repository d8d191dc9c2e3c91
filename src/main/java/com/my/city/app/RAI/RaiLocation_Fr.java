/*
 * Lets the user fix a location on a Google map plus a four-part address, either to submit a report
 * or to add or edit a waste-service address, with the mode held in mFromPage. Once the map is
 * ready, reInitGoogleMap restores saved or account data, and loadMap wires up clustering, the zone
 * KML download and a camera listener. Camera moves, street typing and suggestion picks all write
 * the shared userLocationLat/Long and the address fields. ignoredCameraMove and one shared 500 ms
 * timer stop these from overwriting each other. The next button validates the fields and the zone,
 * then either saves and opens the notes step or posts the waste address and adds calendar events.
 */
package com.my.city.app.RAI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.textfield.TextInputLayout;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.adapter.AutocompleteAddressAdapter;
import com.my.city.app.apicontroller.APIController;
import com.my.city.app.apicontroller.DeleteUserAccountAPIController;
import com.my.city.app.apicontroller.GetSearchNearestIssueAPIController;
import com.my.city.app.apicontroller.SaveWasteAddressAPIController;
import com.my.city.app.apicontroller.WebControllerCallback;
import com.my.city.app.beans.Account;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.NearestIssue;
import com.my.city.app.beans.RaiCategory;
import com.my.city.app.beans.RaiSubcategory;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.circularlist.Global;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.parser.ResponseParser;
import com.my.city.app.utilitybilling.model.UserInfo;
import com.my.city.app.utils.AppPreference;
import com.my.city.app.utils.Callback;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MapWrapperLayout;
import com.my.city.app.utils.UILApplication;
import com.my.city.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as the TextWatcher for the street field and as the editor-action listener for all four
 * address fields. A single onClick handles the next, current-location, zone, notification and
 * delete views.
 */
public class RaiLocation_Fr extends BaseFragment implements View.OnClickListener, TextWatcher, TextView.OnEditorActionListener {

	/**
	 * Copy of the last settled camera centre. The camera listener writes it, and
	 * setUserLocationitNeeded(false) sets it back to zero when no location can be found.
	 */
	public double lastSelectedLat = 0.0;
	public double lastSelectedLong = 0.0;
	boolean performing = false;
	boolean isFromPause = false;
	/**
	 * The fragment in its role as the street field's TextWatcher. Code detaches and re-attaches it
	 * around programmatic setText calls so that filling the field does not start a suggestion
	 * lookup.
	 */
	RaiLocation_Fr selfRef = this;
	private GetKml getKml;
	/**
	 * Static, so every instance shares one KML cache folder. getKmlDirectory fills it lazily, and
	 * GetKml reads it directly.
	 */
	private static File dirFile;
	private ClusterManager<ClusterItemBean> clusterManager;
	private ClusterItemBean clickedClusterItem;
	private ImageView iv_center_location, iv_current_location, iv_zone_location;
	private RelativeLayout rl_current_location, rl_zone_location;
	private EditText Pole_numEdt;
	private TextInputLayout poleNumberLayout;
	public static String TAG = "RaiLocation_Fr";
	private View accountDetailForm;
	private View v;
	private RaiCategory raiCategory;
	private ArrayList<RaiSubcategory> raiSubcategories;
	private EditText emailAddress;
	private EditText accountName;
	private EditText phoneNumberAccount;
	//----------------------Google map clustering------------------------
	private MapWrapperLayout mapWrapperLayout;
	/**
	 * Compared against Functions.getDistanceMile, so a location counts as within the city when it
	 * lies no more than 1000 miles from the city centre.
	 */
	final double cityRadious = 1000.0;
	private Marker marker = null;
	private AutoCompleteTextView Street_Edt;
	private EditText mCityEdt;
	private EditText mStateEdt;
	private EditText mZipEdt;
	private KmlLayer kmlLayer;
	public static boolean isKMLAvail;
	/**
	 * Static. setData resets it to 2, and saveValidate passes only the test radioChecked == 1 to
	 * saveLocation.
	 */
	public static int radioChecked = 2;


	private GoogleMap googleMap;
	//----------------House address auto complete text view-----------------------
	private AutocompleteAddressAdapter autocompleteAddressAdapter;
	/**
	 * Backing list handed to the autocomplete adapter. It is cleared and refilled in place, so the
	 * adapter keeps the same reference and only needs notifyDataSetChanged.
	 */
	private ArrayList<GeoResult> addressModelArrayList = new ArrayList<GeoResult>();
	/**
	 * Bounds of the zone KML. They stay null until moveCameraToKml finds at least one point, and
	 * MapZoomToCenter falls back to the city centre while they are null.
	 */
	private LatLngBounds bounds = null;
	/**
	 * One timer serves both the camera-settle debounce and the street-typing debounce. Because
	 * each cancel replaces it, a camera move cancels a pending suggestion lookup, and typing
	 * cancels a pending camera geocode.
	 */
	private Timer timer = new Timer();
	/**
	 * Set to true before every programmatic camera move. The next debounced camera settle then
	 * skips reverse geocoding once and clears the flag, so an address that was just filled in
	 * stays put.
	 */
	private boolean ignoredCameraMove = false;
	/**
	 * Debounce delay in milliseconds for camera settles and for typing.
	 */
	private final long DELAY = 500;
	private View nextBT;

	/**
	 * Flag for auto address
	 */
	private boolean locationChangedManaualAddressChanged = false;
	private View noMapLayout;
	/**
	 * Decides whether the next geocoded camera position should fetch nearby issues.
	 * checkNearIssueReportRequired recomputes it from the distance moved.
	 */
	private boolean isCallNearestIssuesTypeSearch = true;
	private GetSearchNearestIssueAPIController mGetSearchNearstIssueAPIController;
	/**
	 * Nearby issues shown as map clusters. Each ClusterItemBean stores its index into this list,
	 * and the info window reads the issue back through that index.
	 */
	private ArrayList<NearestIssue> nearestDataList = new ArrayList<>();
	/**
	 * True when the city setting requires the location to be inside the city. It controls the zone
	 * button and whether an out-of-zone location is rejected.
	 */
	private boolean isLocationINCity;

	/**
	 * The working coordinates that the map, geocoding and saving all share. A value of 0,0 means
	 * no location is known.
	 */
	public double userLocationLat = 0;
	public double userLocationLong = 0;

	/**
	 * Builds the folder under MainActivity's external cache directory on the first call only.
	 * Later calls return the same File even if the folder has since been deleted; GetKml recreates
	 * it with mkdirs.
	 */
	public static File getKmlDirectory() {
		if (dirFile == null) {
			File path = new File(MainActivity.instance.getExternalCacheDir(), "mycitykmlFiles");
			dirFile = path;
		}
		return dirFile;
	}

	/**
	 * Category and subcategories are read only when RAI_CAT is present; otherwise both stay null
	 * and performNext forwards nulls. Any cast failure is logged and swallowed.
	 */
	private void readArguments() {
		try {
			if (getArguments().containsKey("RAI_CAT")) {
				raiCategory = (RaiCategory) getArguments().getSerializable("RAI_CAT");
				raiSubcategories = (ArrayList<RaiSubcategory>) getArguments().getSerializable("RAI_SUB_CAT");
			}

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			// Without arguments, mFromPage keeps its field default, which is submit mode. With
			// arguments but no "from" key it becomes "", and that matches none of the mode
			// branches.
			if (getArguments() != null) {
				mFromPage = getArguments().getString("from", "");
				if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
					mAccount = (Account) getArguments().getSerializable("account");
					accountPosition = getArguments().getInt("pos", -1);
				}
				doesShowDeleteButton = getArguments().getBoolean("doesShowDeleteButton", false);
				readArguments();
			}
			// Once permission is granted, the map is rebuilt only if it is already ready.
			// Otherwise the onMapReady callback does the same work later.
			checkLocationPermission(new PermissionListener() {
				@Override
				public void onPermissionGranted() {
					if (googleMap != null)
						reInitGoogleMap();
				}

				@Override
				public void onPermissionDenied(ArrayList<String> deniedPermissions) {

				}
			});

			// Image options for the info-window thumbnail, sized 84 dp through Global.density.
			this.options = Functions.getDisplayOptions(MainActivity.instance, (int) (84 * Global.density), true);


		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pan mode keeps the address fields visible above the keyboard without resizing the map.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// isFromPause is set in onPause, so this reruns location setup on every return, for
		// example after granting location in system settings.
		if (isFromPause) {
			isFromPause = false;
			backFromSetting();
		}
		checkNetwork();
	}

	/**
	 * Offline, this shows the no-map overlay and hides the current-location button. Online, it
	 * does the reverse, then recomputes the zone button.
	 */
	private void checkNetwork() {
		try {
			if (Constants.isOnline(getContext())) {
				noMapLayout.setVisibility(View.GONE);
				rl_current_location.setVisibility(View.VISIBLE);
			} else {
				noMapLayout.setVisibility(View.VISIBLE);
				rl_current_location.setVisibility(View.GONE);
			}
			updateZoneButtonVisiblity();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// Submit mode uses its own layout. Both add and edit waste modes share the waste layout.
		if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
			return inflater.inflate(R.layout.rai_new_submit_location, null);
		} else {
			return inflater.inflate(R.layout.lyt_waste_location, null);
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		try {
			super.onViewCreated(view, savedInstanceState);
			updateToolbarUI(view);
			this.v = view;
			// Skips straight to the notes step when the user is returning there or when location
			// is not required. performNext(false) adds no back stack entry for this screen.
			if (Constants.goto_Addnotes |
					(!Constants.isLocation_required)) {

				performing = true;
				performNext(false);
			} else {
				// Shown, this step is where Back from the notes returns, and Back from here walks
				// to the step before instead of forwarding to this one again.
				Constants.goto_Location = false;
				initView(savedInstanceState);

				setData();
			}
			// Runs in both branches, so single-menu setups lock the drawer even when this screen
			// is skipped.
			handleIsOnlySingleRAICondition();

		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Add mode hides the menu icon and locks the drawer, and resetHeader undoes this in onDestroy.
	 * Edit mode instead shows a back button that goes through onBackPressed.
	 */
	private void updateToolbarUI(View view) {
		if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
			MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			MainActivity.instance.lockSlidingDrawer();
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_back.setVisibility(View.GONE);
			MainActivity.automaticallyChangeNavBarIcons = false;
			MainActivity.actionbar_tv_title.setText(getString(R.string.add_waste_address));
			MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
			MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
		} else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
			MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
			MainActivity.instance.unlockSlidingDrawer();
			MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
			MainActivity.actionbar_left_back.setVisibility(View.VISIBLE);
			MainActivity.automaticallyChangeNavBarIcons = false;
			MainActivity.actionbar_tv_title.setText(getString(R.string.title_edit_waste_info));
			MainActivity.actionbar_tv_title.setTextColor(Color.parseColor("#ffffff"));
			MainActivity.topbar_rl_bg.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.primary));
			MainActivity.actionbar_left_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().onBackPressed();
				}
			});
		}
	}

	/**
	 * Any failure, for example a host that is not MainActivity, is silently ignored.
	 */
	private void handleIsOnlySingleRAICondition() {
		try {
			if (Constants.isOnlySingleRAIMenu) {
				((MainActivity) getActivity()).lockSlidingDrawer();
				MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

		}
	}


	private void initView(Bundle savedInstanceState) {

		try {
			// A case-insensitive "yes" makes in-city mandatory; any other value leaves it off.
			isLocationINCity = Constants.location_in_city_mandatory.equalsIgnoreCase("yes");

			mapWrapperLayout = (MapWrapperLayout) v.findViewById(R.id.map_relative_layout);

			Pole_numEdt = (EditText) v.findViewById(R.id.Pole_numEdt);
			poleNumberLayout = (TextInputLayout) v.findViewById(R.id.poleNumberLayout);
			accountDetailForm = v.findViewById(R.id.accountDetailForm);
			emailAddress = (EditText) v.findViewById(R.id.emailAddress);
			accountName = (EditText) v.findViewById(R.id.accountName);
			phoneNumberAccount = (EditText) v.findViewById(R.id.phoneNumber);

			Street_Edt = (AutoCompleteTextView) v.findViewById(R.id.Street_Edt);
			mCityEdt = (EditText) v.findViewById(R.id.city);
			mStateEdt = (EditText) v.findViewById(R.id.state);
			mZipEdt = (EditText) v.findViewById(R.id.zip);
			nextBT = v.findViewById(R.id.rai_nextBt);
			iv_current_location = (ImageView) v.findViewById(R.id.iv_current_location);
			iv_center_location = (ImageView) v.findViewById(R.id.iv_center_location);
			iv_zone_location = (ImageView) v.findViewById(R.id.iv_zone_location);

			rl_current_location = (RelativeLayout) v.findViewById(R.id.rl_current_location);
			rl_zone_location = (RelativeLayout) v.findViewById(R.id.rl_zone_location);
			noMapLayout = v.findViewById(R.id.noMapLayout);
			updateZoneButtonVisiblity();

			// Makes sure dirFile is set before any GetKml task runs, since doInBackground
			// dereferences it without a null check.
			getKmlDirectory();

			//---------Set up fragment---------
			MapsInitializer.initialize(getActivity());
			SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));
			// The map arrives asynchronously. All map setup waits for reInitGoogleMap here, and
			// code that runs before it must tolerate googleMap being null.
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap map) {
					googleMap = map;
					reInitGoogleMap();
				}
			});
			// Attaches the suggestion adapter and the TextWatcher before any data fills the street
			// field.
			setAutoCompleteText();
			Street_Edt.setOnEditorActionListener(this);
			mCityEdt.setOnEditorActionListener(this);
			mStateEdt.setOnEditorActionListener(this);
			mZipEdt.setOnEditorActionListener(this);
			if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
				nextBT.setContentDescription(getString(R.string.submit).toLowerCase());
			}

			phoneNumberAccount.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

			if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {

				// nextBT differs by layout, so the label is changed only when the view really is a
				// Button.
				if (nextBT instanceof Button) {
					((Button) nextBT).setText(getString(R.string.save));
				}
				View NotifyUI = v.findViewById(R.id.notifyUI);
				TextView tv_editNotificationPreference = (TextView) v.findViewById(R.id.tv_editNotificationPreference);
				tv_editNotificationPreference.setVisibility(View.VISIBLE);
				NotifyUI.setVisibility(View.VISIBLE);
				tv_editNotificationPreference.setOnClickListener(this);

				v.findViewById(R.id.deleteBtn).setOnClickListener(this);
				if (doesShowDeleteButton)
					v.findViewById(R.id.deleteBtn).setVisibility(View.VISIBLE);
				else
					v.findViewById(R.id.deleteBtn).setVisibility(View.GONE);

			}

			// Recolours the button's shape background with the primary colour. A background that
			// is not a GradientDrawable throws, and the catch below swallows the rest of the
			// setup.
			GradientDrawable bgShape = (GradientDrawable) nextBT.getBackground();
			bgShape.setColor(ContextCompat.getColor(getContext(), R.color.primary));
			nextBT.setBackground(bgShape);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Picks the startup path by mode: restore a saved submit location, fill from the account being
	 * edited, or just load the map for a new waste address.
	 */
	private void reInitGoogleMap() {
		try {
			if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
				String[] data = AppPreference.getInstance(getActivity()).getRAILocationDATA();
				// The saved record must have exactly nine fields. In this mode loadMap is called
				// from inside reloadLocalData, so map setup happens only when such a record
				// exists.
				if (data != null && data.length == 9) {

					reloadLocalData(data);
					// Centres at zoom 16 only when reloadLocalData found non-zero saved
					// coordinates.
					if (userLocationLat != 0.0 && userLocationLong != 0.0) {
						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
						googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
					}
				}
			} else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
				initMapWithAccountInfo();
			} else if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
				loadMap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * With an account, its coordinates and address fill the screen. Without one, the coordinates
	 * are zeroed and the street field gets a Done action so the keyboard can submit an address.
	 */
	private void initMapWithAccountInfo() {
		try {
			if (mAccount != null) {
				userLocationLat = mAccount.getWasteLocationLat();
				userLocationLong = mAccount.getWasteLocationLng();
				Street_Edt.setText(mAccount.getServiceAddress());
				mCityEdt.setText(mAccount.getServiceAddressCity());
				mStateEdt.setText(mAccount.getServiceAddressState());
				mZipEdt.setText(mAccount.getServiceAddressZip());
				// Keeps the first camera settle from reverse geocoding over the account's stored
				// address.
				ignoredCameraMove = true;
			} else {
				userLocationLat = 0;
				userLocationLong = 0;
				Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
			}
			// Offline, only a toast is shown. Clustering, the KML and the camera listener are not
			// set up.
			if (Constants.isOnline(getActivity())) {
				loadMap();
			} else {
				Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
			}
			if (userLocationLat != 0.0 && userLocationLong != 0.0) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(userLocationLat, userLocationLong)).zoom(16).build();
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Each suggestion pick is handled in one of three ways, depending on how complete the
	 * GeoResult is.
	 */
	private void setAutoCompleteText() {
		autocompleteAddressAdapter = new AutocompleteAddressAdapter(getActivity(), addressModelArrayList);
		Street_Edt.setAdapter(autocompleteAddressAdapter);
		Street_Edt.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				try {
					if (addressModelArrayList.get(position) != null && Street_Edt != null) {

						final GeoResult addressModel = addressModelArrayList.get(position);
						// The suggestion has only an id. addressById fetches the full result, and
						// updateMapLocation runs from the callback.
						if (addressModel.isAdditionalCallRequired()) {
							showProgressDialog();
							getMapRequest().addressById(addressModel, new MapRequestCallback<GeoResult>() {
								@Override
								public void onResult(GeoResult addressModelFinal) {
									geoResult = addressModelFinal;
									updateMapLocation(addressModelFinal);
									dismissProgressDialog();

								}

								@Override
								public void onError(String message) {
									dismissProgressDialog();
									if (message == null) {
										Functions.showToast(getContext(), getString(R.string.not_determin_location));
									} else {
										Functions.showToast(getContext(), message);
									}

								}
							});

							// Clears the typed text with the watcher detached, so the empty text
							// fires no lookup. The flags stop the next camera settle from
							// geocoding before the full result arrives.
							Street_Edt.removeTextChangedListener(selfRef);
							Street_Edt.setText("");
							ignoredCameraMove = true;
							locationChangedManaualAddressChanged = false;
							Street_Edt.addTextChangedListener(selfRef);


						} else if (!addressModel.hasLocation()) {
							updateMapLocation(addressModel);
							// Fills the fields from the suggestion, then after 500 ms geocodes the
							// composed "street city,state zip" string to get coordinates.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									String address = addressModel.getStreetLine() + " " + addressModel.getCityLine() + ","
											+ addressModel.getStateLine() + " " + addressModel.getPostalCode();
									callReverseGeoCoder(address);
								}
							}, 500);


						} else {
							// A suggestion that already has coordinates needs no further call.
							updateMapLocation(addressModel);
						}

					}
					Functions.hideKeyboard(getActivity());
				} catch (Exception e) {
					Print.log(e);
				}
			}

		});
		// Attached last, so the adapter and click handler exist before the first text change.
		Street_Edt.addTextChangedListener(selfRef);
	}

	/**
	 * Writes all four fields with the watcher detached. It then marks the camera move as
	 * programmatic and clears the manual-address flag, because the address now comes from a
	 * geocoder result.
	 */
	private void updateMapLocation(GeoResult addressModelFinal) {
		try {
			Street_Edt.removeTextChangedListener(selfRef);
			Street_Edt.setText(addressModelFinal.getStreetLine());
			mCityEdt.setText(addressModelFinal.getCityLine());
			mStateEdt.setText(addressModelFinal.getStateLine());
			mZipEdt.setText(addressModelFinal.getPostalCode());
			ignoredCameraMove = true;
			locationChangedManaualAddressChanged = false;
			moveCameraToSelectedLocation(addressModelFinal);
			Street_Edt.addTextChangedListener(selfRef);
			Functions.hideKeyboard(getActivity());
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Checks the distance for nearby issues against the previous centre before the camera moves.
	 * Any failure, such as a map that is not ready, is swallowed.
	 */
	private void moveCameraToSelectedLocation(GeoResult addressModelFinal) {
		try {
			double lat = (addressModelFinal.getLatitude());
			double longitude = (addressModelFinal.getLongitude());
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, longitude)).zoom(16).build();
			checkNearIssueReportRequired(lat, longitude);
			googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} catch (Exception e) {

		}
	}

	/**
	 * Submit mode only. It compares the new point with the current userLocationLat/Long, which
	 * still hold the previous centre because callers run this before updating them.
	 */
	private void checkNearIssueReportRequired(double lat, double longitude) {
		if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
			final Location geocoderLocation = new Location("");
			geocoderLocation.setLatitude(userLocationLat);
			geocoderLocation.setLongitude(userLocationLong);

			Location cameraLocation = new Location("");
			cameraLocation.setLatitude(lat);
			cameraLocation.setLongitude(longitude);

			if (userLocationLat != 0.0 && userLocationLong != 0.0) {
				double radious = Functions.getDistanceInMeter(cameraLocation, geocoderLocation);
				Print.printMessage("NearISSUE", "Radius " + radious);
				float mapZoom = googleMap.getCameraPosition().zoom;
				Print.printMessage("MapZoom", mapZoom + " Map zoom");
				// Caps zoom at 16 so the threshold never drops below 1000 m. For example, zoom 16
				// gives (17-16)*1000 = 1000 m and zoom 14 gives 3000 m.
				mapZoom = mapZoom > 16 ? 16 : mapZoom;
				float radius = ((17 - mapZoom) * 1000);
				Print.printMessage("NearISSUE", " Radius Con " + radius);
				// A new fetch is needed only when the move exceeds the zoom-based threshold. Wider
				// zooms tolerate bigger moves.
				isCallNearestIssuesTypeSearch = radious > radius;
				// With an empty or null list, the fetch always happens, whatever the distance.
				if (nearestDataList == null || (nearestDataList != null && nearestDataList.size() == 0))
					isCallNearestIssuesTypeSearch = true;

			} else {
				// No previous centre is known, so a fetch is always required.
				isCallNearestIssuesTypeSearch = true;
			}
		}

	}

	private void setData() {
		// Resets the static choice each time the view is set up.
		radioChecked = 2;
		if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
			// The pole number field appears only when the category type matches the fourth
			// RAI_TYPE entry. The comparison ignores case.
			if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
				changePoleNumberVisiblity(View.VISIBLE);
			} else {
				changePoleNumberVisiblity(View.GONE);
			}
			accountDetailForm.setVisibility(View.GONE);
			iv_current_location.setColorFilter(Constants.topBar_Color);
			iv_center_location.setColorFilter(Constants.topBar_Color);
			iv_zone_location.setColorFilter(Constants.topBar_Color);
		} else if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT") ||
				mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
			changePoleNumberVisiblity(View.GONE);
			accountDetailForm.setVisibility(View.GONE);
			iv_current_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
			iv_center_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
			iv_zone_location.setColorFilter(ContextCompat.getColor(getContext(), R.color.primary));
		}
		nextBT.setOnClickListener(this);
		rl_current_location.setOnClickListener(this);
		rl_zone_location.setOnClickListener(this);
		// Pre-fills the street from Inspect_street when that shared value is not empty.
		if (!Constants.Inspect_street.equalsIgnoreCase("")) {
			Street_Edt.setText(Constants.Inspect_street);
		}

	}

	/**
	 * Layouts differ: the TextInputLayout wrapper is toggled when present, otherwise the bare
	 * field.
	 */
	private void changePoleNumberVisiblity(int visibility) {
		try {
			if (poleNumberLayout != null)
				poleNumberLayout.setVisibility(visibility);
			else if (Pole_numEdt != null)
				Pole_numEdt.setVisibility(visibility);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Field indices follow the argument order of saveLocation in saveValidate: 1 street, 3 pole
	 * number, 4 and 5 coordinates, 6 city, 7 state, 8 zip. Non-numeric coordinates throw
	 * NumberFormatException to the caller.
	 */
	private void reloadLocalData(String[] data) {
		// receving the values from the preference storage
		if (Double.parseDouble(data[4]) != 0 && Double.parseDouble(data[5]) != 0) {
			userLocationLat = Double.parseDouble(data[4]);
			userLocationLong = Double.parseDouble(data[5]);

			// The street is set only from a non-empty index 1. Index 2 alone changes nothing.
			if (!(data[1].equalsIgnoreCase("") && data[2].equalsIgnoreCase(""))) {
				if (!data[1].equalsIgnoreCase(""))
					Street_Edt.setText(data[1].toString());

			}
			mCityEdt.setText(data[6].toString());
			mStateEdt.setText(data[7].toString());
			mZipEdt.setText(data[8].toString());
			// Saved fields must survive the first camera settle, which would otherwise reverse
			// geocode over them.
			ignoredCameraMove = true;
		} else {
			userLocationLat = 0;
			userLocationLong = 0;
			Street_Edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
		}


		if (Constants.isOnline(getActivity())) {
			loadMap();
		} else {
			Functions.showToast(getActivity(), "You are offline, Internet is required for this section");
		}
		// The saved pole number is restored only for the same category type that shows the field.
		if (Constants.CATEGORY_TYPE.toLowerCase().equalsIgnoreCase(Constants.RAI_TYPE[3])) {
			Pole_numEdt.setText(data[3]);
		}
	}

	/**
	 * Does nothing until the map is ready. Each call re-registers the cluster, the KML download
	 * and the camera listener.
	 */
	private void loadMap() {
		if (googleMap != null) {
			if (isLocationPermissionEnable()) {
				// The blue-dot layer is enabled only with location permission, because enabling it
				// without permission throws.
				googleMap.setMyLocationEnabled(true);
			}
			// The built-in my-location button is turned off; rl_current_location provides that
			// action instead.
			googleMap.getUiSettings().setMyLocationButtonEnabled(false);
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setCompassEnabled(false);
			setupCluster();
			// A new KML layer zooms the camera to the zone. A failure leaves the camera as it is.
			checkForKMLDownload(new KmlCallback() {
				@Override
				public void onLayerCreated() {
					kmlAddToMapAndZoom(true);
				}

				@Override
				public void onFail() {

				}
			});
			// Registered last, so settles caused by the KML zoom and the initial centring are
			// already debounced through this listener.
			setMapCameraListener();
		}
	}

	/**
	 * Creates the ClusterManager only once. Marker clicks and the map-loaded callback are rebound
	 * every time, and the items are filled once the map has loaded.
	 */
	private void setupCluster() {
		if (googleMap != null) {
			if (clusterManager == null)
				clusterManager = new ClusterManager<>(getActivity(), googleMap);

			googleMap.setOnMarkerClickListener(clusterManager);
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					populateClusterManager();
				}
			});
		}
	}

	private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<>();

	/**
	 * Rebuilds the markers from nearestDataList. Issues with a zero latitude or longitude are
	 * skipped, but the loop index i is kept, so marker indices still match list positions.
	 */
	private void populateClusterManager() {

		mClusterItemBeans = new CopyOnWriteArrayList<>();
		clusterManager.clearItems();
		clusterManager.getClusterMarkerCollection().clear();
		for (int i = 0; i < nearestDataList.size(); i++) {
			NearestIssue model = nearestDataList.get(i);

			double lat = 0.0;
			double lng = 0.0;
			if (model.getLatitude() != 0.0)
				lat = model.getLatitude();
			if (model.getLongitude() != 0.0)
				lng = model.getLongitude();
			if (lat != 0.0 && lng != 0.0)
				mClusterItemBeans.add(new ClusterItemBean(lat, lng, i, Functions.getParseColor(model.getIssue_status_colorcode(), 0), model.getIssue_name(), false));
		}
		clusterManager.addItems(mClusterItemBeans);
		mapWrapperLayout.init(googleMap, 39);
		// add item in a cluster manager
		clusterManager.cluster();
		setting_MapInfo_Window();
	}

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Routes info windows and their clicks through the cluster manager, then replaces the
	 * item-level adapter and click handler with custom ones.
	 */
	synchronized private void setting_MapInfo_Window() {
		googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
		googleMap.setOnInfoWindowClickListener(clusterManager);
		clusterManager.setOnClusterInfoWindowClickListener(new ClusterManager.OnClusterInfoWindowClickListener<ClusterItemBean>() {
			@Override
			public void onClusterInfoWindowClick(Cluster<ClusterItemBean> cluster) {
				System.out.println("" + cluster.getPosition());
			}
		});

		clusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<ClusterItemBean>() {
			@Override
			public boolean onClusterItemClick(ClusterItemBean item) {
				// Remembers the tapped item for getInfoWindow. Returning false lets the map's
				// default handling go on to show the info window.
				clickedClusterItem = item;
				return false;
			}
		});
		clusterManager.getMarkerCollection()
				.setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
					@Override
					public View getInfoWindow(Marker marker) {
						LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						View v = null;
						// With accessibility on, the compact layout is inflated and later shown in
						// a dialog instead of the map's info window.
						if (Functions.isAccessibleOn(getContext())) {
							v = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
						} else {
							v = inflater.inflate(R.layout.rai_listing_info_window, null);
						}
						// Without a remembered item, the empty layout is returned unfilled.
						if (clickedClusterItem == null)
							return v;
						v.setTag(clickedClusterItem.getIndex());
						TextView title_txt = (TextView) v.findViewById(R.id.txt_title);
						ImageView imageView = (ImageView) v.findViewById(R.id.imageView);
						TextView address_txt = (TextView) v.findViewById(R.id.txt_address);
						TextView txt_submited = (TextView) v.findViewById(R.id.txt_submited);
						TextView txt_comment = (TextView) v.findViewById(R.id.txt_comment);
						TextView txt_status = (TextView) v.findViewById(R.id.txt_status);

						RelativeLayout rootLayout = (RelativeLayout) v.findViewById(R.id.rl_root);

						RelativeLayout childLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_root_child);
						if (!Functions.isAccessibleOn(getContext())) {
							Point size = new Point();
							getActivity().getWindowManager().getDefaultDisplay().getSize(size);
							int width = size.x;
							int height = size.y;
							rootLayout.measure(width, height);
							RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) childLayout.getLayoutParams();
							// Child margins scale with the measured root width. A width of 1000 px
							// gives 80 px on each side and a 60 px top margin.
							params.leftMargin = (int) (rootLayout.getMeasuredWidth() * 0.08);
							params.rightMargin = (int) (rootLayout.getMeasuredWidth() * 0.08);
							params.topMargin = (int) (rootLayout.getMeasuredWidth() * 0.06);
							childLayout.setLayoutParams(params);
							childLayout.requestLayout();
						}
						int Index = clickedClusterItem.getIndex();

						title_txt.setText(nearestDataList.get(Index).getIssue_name());
						address_txt.setText(nearestDataList.get(Index).getIssue_address().trim());
						txt_status.setText(nearestDataList.get(Index).getIssue_status().toUpperCase());
						txt_status.setTextColor(Functions.getParseColor(nearestDataList.get(Index).getIssue_status_colorcode(), 0));

						if (nearestDataList.get(Index).getIssue_description().length() > 0) {
							txt_comment.setText(nearestDataList.get(Index).getIssue_description());
						} else {
							txt_comment.setText("- No Comments -");
						}
						// The submitted date is in seconds, so it is multiplied by 1000 for Date.
						// For example, 1,000,000 seconds becomes 1,000,000,000 ms.
						txt_submited.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(((long) nearestDataList.get(Index).getIssue_submitted_date()) * 1000)));

						// A thumbnail appears only when there is at least one image and the issue
						// allows info-window images; otherwise the image view is removed.
						if (nearestDataList.get(Index).getIssue_image() != null && nearestDataList.get(Index).getIssue_image().size() > 0 && nearestDataList.get(Index).showInfoWindowImage()) {
							imageLoader.displayImage(nearestDataList.get(Index).getIssue_image().get(0), imageView, options);

							imageView.setVisibility(View.VISIBLE);
						} else
							imageView.setVisibility(View.GONE);

						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Returning null stops the map from drawing an info window, so screen
						// reader users get a dialog whose root is described by the joined text.
						if (Functions.isAccessibleOn(getContext())) {
							String message = title_txt.getText() + "\n submitted on" + txt_submited.getText();
							message += "\n address " + address_txt.getText();
							message += "\n status " + txt_status.getText();
							message += "\n comment " + txt_comment.getText();
							v.findViewById(R.id.open).setTag(clickedClusterItem.getIndex());
							showMarkerInfoDialog(v, message);
							return null;
						} else {
							mapWrapperLayout.setMarkerWithInfoWindow(marker, v);
						}
						return v;
					}

					@Override
					public View getInfoContents(Marker marker) {
						return null;
					}
				});

		// The map keeps a single info-window click listener, so this replaces the clusterManager
		// one set above. A tap opens the detail page for the last tapped item.
		googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

			@Override
			public void onInfoWindowClick(Marker marker) {
				moveToRaiDetail(clickedClusterItem.getIndex());
			}
		});
	}

	/**
	 * The dialog reuses the inflated info-window view. The open button's tag carries the list
	 * index for moveToRaiDetail.
	 */
	private void showMarkerInfoDialog(View view, String message) {
		final Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		view.findViewById(R.id.rl_root).setContentDescription(message);
		dialog.setCancelable(true);
		dialog.setContentView(view);
		view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					dialog.dismiss();
					// The tag was set to an Integer index in getInfoWindow. A missing or wrong tag
					// is caught and logged.
					moveToRaiDetail((Integer) view.getTag());
				} catch (Exception e) {
					Print.printMessage(e);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Saves the current camera position on MainActivity before leaving. Only submit mode, and only
	 * issues that allow detail, open RaiListingDetail.
	 */
	private void moveToRaiDetail(int Index) {
		MainActivity.instance.cameraPosition = googleMap.getCameraPosition();
		try {
			if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
				NearestIssue issueModel = nearestDataList.get(Index);
				// The detail page gets a parsed issue built from the raw JSON kept on the issue
				// object.
				if (issueModel.isAllowOpenDetail()) {
					RaiListingDetail mFragment = new RaiListingDetail();
					Bundle arguments = new Bundle();
					arguments.putSerializable("reportedIssue", ResponseParser.parse_ReportedIssue(issueModel.jsonObject));
					mFragment.setArguments(arguments);
					FragmentManager fm = getActivity().getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.replace(R.id.content_frame, mFragment);
					// The back stack entry is named after the fragment currently in content_frame.
					ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
					ft.commit();
				}
			}
		} catch (Exception e) {
			// An index outside nearestDataList ends up here and is logged.
			Print.logMint("IndexOut", "IndexOut", e);
		}
	}


	/**
	 * Each camera change is forwarded to clustering at once, but the location work waits until the
	 * camera has been still for DELAY ms.
	 */
	private void setMapCameraListener() {
		googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(final CameraPosition cameraPosition) {
				// Clustering stays on below four levels under the map's maximum. With a maximum of
				// 21, clustering applies below zoom 17.
				Constants.shouldCluster_zoom = cameraPosition.zoom < (googleMap.getMaxZoomLevel() - 4f);
				if (clusterManager != null)
					clusterManager.onCameraChange(googleMap.getCameraPosition());
				// Cancelling and replacing the timer restarts the 500 ms wait on every change, so
				// only the final resting position is processed.
				timer.cancel();
				timer = new Timer();
				timer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								// The task runs on a timer thread. UI work is posted to the main
								// thread, and skipped if the fragment is no longer attached.
								if (getActivity() != null)
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											LatLng target = cameraPosition.target;

											// Runs before userLocationLat/Long are overwritten, so
											// the distance is measured from the previous centre.
											checkNearIssueReportRequired(target.latitude, target.longitude);
											userLocationLat = target.latitude;
											userLocationLong = target.longitude;
											lastSelectedLat = userLocationLat;
											lastSelectedLong = userLocationLong;
											// A user-driven settle reverse geocodes the centre
											// into the fields and clears the manual-address flag.
											// A programmatic one only consumes ignoredCameraMove.
											if (!ignoredCameraMove) {
												getAddressLines(userLocationLat, userLocationLong);
												locationChangedManaualAddressChanged = false;
											} else
												ignoredCameraMove = false;
											checkNetwork();
										}
									});
							}
						},
						DELAY
				);
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			if (v == nextBT) {
				// After an address was typed and geocoded, the user must confirm the pin. "Use
				// pin" simply closes the dialog, so the user can adjust the map first.
				if (locationChangedManaualAddressChanged) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Confirm Location");
					builder.setMessage("You have entered your address manually, please make sure that your location is showing on the map correctly.");
					builder.setNegativeButton(getString(R.string.lbl_use_pin), null);
					builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							onNextButton();
						}
					});
					builder.show();
				} else {
					onNextButton();
				}
			} else if (v == rl_current_location) {
				// Locates the user, then centres on them, or on the zone or city with a toast when
				// no fix is available.
				boolean located = checkUserLocation();
				setUserLocationitNeeded(located);

			} else if (v == rl_zone_location) {
				// The zone button does anything only when in-city is mandatory.
				if (isLocationINCity) {
					MapZoomToCenter();
				}
			} else if (v.getId() == R.id.tv_editNotificationPreference) {
				if (mAccount != null) {
					openNotificationPreferencesPage(mAccount, true);
				}
			} else if (v.getId() == R.id.deleteBtn) {
				// code for delete account button
				deleteWasteAccount();
			}

		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Non-cancellable confirmation. Only "Confirm" starts the delete call.
	 */
	private void deleteWasteAccount() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
			alertDialogBuilder.setTitle("Delete!");
			alertDialogBuilder.setMessage(getString(R.string.delete_confirm_msg, mAccount.getFullAddress()));
			alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					deleteUserAccount();
				}
			});
			alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alertDialogBuilder.setCancelable(false);
			alertDialogBuilder.show();
		} catch (Exception e) {

		}
	}

	/**
	 * Sends the account type and identifier to the delete service. On success it shows the server
	 * message, replies with the list position, notifies any target fragment and goes back.
	 */
	private void deleteUserAccount() {
		try {
			Account account = mAccount;
			String type = account.getAccountType();
			String account_identifier = account.getAccountIdentifier();
			final DeleteUserAccountAPIController APIController = DeleteUserAccountAPIController.getController(getContext());
			APIController.postData(type, account_identifier);
			APIController.setWebControllerCallback(new WebControllerCallback<String>() {
				@Override
				public void pre() {
					showProgressDialog();
				}

				@Override
				public void postSuccess(String responseObject) {
					try {
						Functions.showToast(getContext(), responseObject);
						dismissProgressDialog();
						Bundle bundle = new Bundle();
						bundle.putInt("pos", accountPosition);
						// The caller must have set callback through setCallback. Otherwise this
						// throws, and the catch stops the rest of the success steps.
						callback.reply(bundle);
						Fragment targetFragment = getTargetFragment();
						if (targetFragment != null)
							targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
						getActivity().onBackPressed();
					} catch (Exception e) {
						Print.printMessage(e);
					}
				}

				@Override
				public void postFail(APIController controller, String message) {
					dismissProgressDialog();
					Functions.showToast(getContext(), message);
				}

				@Override
				public void onNetworkError() {
					dismissProgressDialog();
					Functions.showToast(getContext(), getString(R.string.no_internet));
				}

				@Override
				public void onTokenExp() {
					dismissProgressDialog();
					Functions.showToast(getContext(), getString(R.string.something_wrong));
				}
			});
			Bundle bundle = new Bundle();
			bundle.putInt("pos", accountPosition);

			APIController.startWebService();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Validates the location in stages. The first failing stage shows the
	 * could-not-determine-location toast, except for an out-of-zone location, which shows the
	 * outside-border message.
	 */
	private void onNextButton() {
		try {
			// -1,-1 with typed text while online is rejected first. Nothing else in this class
			// sets -1, so the value can only come from outside.
			if (userLocationLat == -1 && userLocationLong == -1 && Street_Edt.getText().toString().trim().length() > 0 && Constants.isOnline(getContext())) {
				Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
			} else {
				// Coordinates are required only online. Offline, the address fields alone can
				// pass.
				if ((userLocationLat != 0.00 && userLocationLong != 0.00) || !Constants.isOnline(getContext())) {

					if (Street_Edt.getText().toString().trim().length() != 0) {
						// All four fields must be non-blank after trimming. For example, a blank
						// zip fails here with the could-not-determine-location toast.
						if (Street_Edt.getText().toString().trim().length() != 0 &&
								mCityEdt.getText().toString().trim().length() != 0 &&
								mStateEdt.getText().toString().trim().length() != 0 &&
								mZipEdt.getText().toString().trim().length() != 0) {
							// With a zone KML, a point inside its polygons while online is saved.
							// Otherwise the point is rejected only when in-city is mandatory and
							// the device is online, so offline always saves.
							if (isKMLAvail) {
								if (checkLocationIsUnderRect(userLocationLat, userLocationLong) && Constants.isOnline(getContext())) {

									saveValidate();

								} else {
									if (isLocationINCity && Constants.isOnline(getContext())) {
										Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
									} else {
										saveValidate();
									}
								}
							} else {
								// Without a KML, the point is checked against the first city
								// centre. getDistanceMile must return at most cityRadious, and 0,0
								// always falls to the else branch.
								Location cityLocation = new Location("");
								cityLocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
								cityLocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

								Location cameraLocation = new Location("");
								cameraLocation.setLatitude(userLocationLat);
								cameraLocation.setLongitude(userLocationLong);

								double radiousMile = Functions.getDistanceMile(cityLocation, cameraLocation);

								if (userLocationLat != 0.0 && userLocationLong != 0.0 && radiousMile <= cityRadious) {

									saveValidate();

								} else {
									if (isLocationINCity && Constants.isOnline(getContext())) {
										Functions.showToast(getActivity(), getString(R.string.txt_outside_border));
									} else {
										saveValidate();
									}
								}
							}
						} else {
							Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));

						}
					} else {
						Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
					}

				} else {
					Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
				}
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Marks the pause so that onResume, or the attach listener, reruns backFromSetting. It also
	 * turns off the blue-dot layer.
	 */
	@Override
	public void onPause() {
		isFromPause = true;
		super.onPause();
		removeMyLocation();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(final Editable editable) {
		// Only two or more characters start a lookup, and each keystroke restarts the 500 ms wait,
		// so typing "Mai" fires once for "Mai".
		if (editable.length() >= 2) {
			timer.cancel();
			timer = new Timer();
			timer.schedule(

					new TimerTask() {
						@Override
						public void run() {
							try {
								// getActivity() can be null once the fragment has detached; the
								// resulting exception is caught and logged.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										//call suggestion address
										call_getSuggestionAddress(editable.toString());
									}
								});

							} catch (Exception e) {
								Print.printMessage(e);
							}
						}
					},
					DELAY
			);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int event, KeyEvent e) {
		try {
			// && binds tighter than ||, so the key-event test applies only as the third
			// alternative after the Search and Done actions.
			if (event == EditorInfo.IME_ACTION_SEARCH || event == EditorInfo.IME_ACTION_DONE ||
					e.getAction() == KeyEvent.ACTION_DOWN && e.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				Functions.hideKeyboard(getActivity());
				// Builds the same "street city,state zip" string used after a suggestion pick,
				// then geocodes it.
				String address = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();
				callReverseGeoCoder(address);
				return true;
			}
		} catch (Exception ex) {
			Print.log(ex);
		}
		return false;
	}

	/**
	 * Turns typed address text into coordinates through the map request's reverseGeocode. It does
	 * nothing when offline.
	 */
	private void callReverseGeoCoder(String addressNew) {
		try {
			if (Constants.isOnline(getActivity())) {
				MainActivity.showProgressDialog();
				getMapRequest().reverseGeocode(addressNew, new MapRequestCallback<GeoResult>() {

					@Override
					public void onResult(GeoResult result) {
						try {
							geoResult = result;
							MainActivity.dismissProgressDialog();
							// Set on both success and error, so pressing next afterwards always
							// asks the user to confirm the pin.
							locationChangedManaualAddressChanged = true;
							if (result != null && result.hasLocation()) {
								// Keeps the user's own street text on the result, and marks the
								// coming camera move as programmatic so the typed fields stay.
								result.setFormattedAddress(Street_Edt.getText().toString());
								ignoredCameraMove = true;
								moveCameraToSelectedLocation(result);
							}
						} catch (Exception e) {
							Print.log(e);
						}
					}

					@Override
					public void onError(String message) {
						try {
							MainActivity.dismissProgressDialog();
							// On failure, the zone KML is reloaded and zoomed before the error
							// toast.
							checkForKMLDownload(new KmlCallback() {
								@Override
								public void onLayerCreated() {
									kmlAddToMapAndZoom(true);
								}

								@Override
								public void onFail() {

								}
							});
							if (message != null) {
								showToast(message);
							} else {
								showToast(getString(R.string.error_due_to_error));
							}
							locationChangedManaualAddressChanged = true;
						} catch (Exception e) {
							Print.log(e);
						}
					}
				});
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}


	/**
	 * Clears the activity's attach listener so the activity stops pointing back to this fragment
	 * after it detaches.
	 */
	@Override
	public void onDetach() {

		if (MainActivity.instance != null) {
			MainActivity.instance.attachStateChangeListener = null;
		}
		super.onDetach();
	}


	//-----------------------Back from Google permit page

	private void backFromSetting() {
		// Reruns setup only when location is required and obtainable, no coordinates are held yet
		// and the street is empty. The coordinate test appears twice but is the same check.
		if (Constants.isLocation_required && BaseActivity.canGetLocation(getActivity()) &&
				(userLocationLat == 0 && userLocationLong == 0) &&
				Street_Edt.getText().toString().trim().length() == 0 &&
				(userLocationLat == 0 && userLocationLong == 0)) {
			if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT") && mAccount != null) {
				initMapWithAccountInfo();
			}
			MainActivity.instance.attachStateChangeListener = null;
			loadMap();
		}
	}

	public interface onAttachedToWindowListener {
		void onAttachedToWindow();
	}

	onAttachedToWindowListener attachedToWindowListener = new onAttachedToWindowListener() {
		@Override
		public void onAttachedToWindow() {

			if (isFromPause) {
				backFromSetting();
			}
		}
	};
	/**
	 * The last geocoder result, passed to the notes step by performNext. It may be null if no
	 * geocode has succeeded.
	 */
	private GeoResult geoResult = null;

	/**
	 * Restores the menu icon, then either saves the submit location locally and moves on, or sends
	 * the waste address to the server.
	 */
	private void saveValidate() {
		MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
		// While the no-map overlay shows, the coordinates are zeroed, so an offline save stores
		// 0,0.
		if (noMapLayout.getVisibility() == View.VISIBLE) {
			userLocationLat = 0;
			userLocationLong = 0;
		}
		if (mFromPage.equalsIgnoreCase("PAGE_FOR_SUBMIT_RAI")) {
			MainActivity.actionbar_tv_title.setText(Constants.parent_name);

			((MainActivity) getActivity()).unlockSlidingDrawer();

			// The first argument is the radio choice as a boolean, and the third is always empty.
			// reloadLocalData reads them back at the matching indices.
			AppPreference.getInstance(getActivity()).saveLocation(radioChecked == 1, Street_Edt.getText().toString(),
					"", Pole_numEdt.getText().toString(), userLocationLat + "", userLocationLong + "",
					mCityEdt.getText().toString(), mStateEdt.getText().toString(), mZipEdt.getText().toString());
			performNext(true);
		} else if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT") ||
				mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
			Print.printMessage("On Save Waste" + userLocationLat + " " + userLocationLong);
			// Both waste modes go through the trash-day service. Its result then decides the
			// calendar events and the next page.
			getTrashDayInfo(Street_Edt.getText().toString().trim(),
					mCityEdt.getText().toString().trim(),
					mStateEdt.getText().toString().trim(),
					mZipEdt.getText().toString().trim(),
					userLocationLat,
					userLocationLong);

		}
	}

	private void getTrashDayInfo(String address, String city, String state, String zip, double lat, double lng) {
		/*
		* call this function when register or update Waste address only
		* */
		String wasteAddressId = mAccount != null ? mAccount.getAccountNumber() : null;
		// Packs the address and coordinates into a GeoResult, the shape that
		// SaveWasteAddressAPIController.postData takes. Editing passes the account number as the
		// id; adding passes null.
		GeoResult geoResult = new GeoResult();
		geoResult.setLongitude(lng);
		geoResult.setLatitude(lat);
		geoResult.setCityLine(city);
		geoResult.setStreetLine(address);
		geoResult.setPostalCode(zip);
		geoResult.setStateLine(state);
		final SaveWasteAddressAPIController controller = SaveWasteAddressAPIController.getController(getContext());
		controller.postData(geoResult, wasteAddressId);
		controller.setWebControllerCallback(new WebControllerCallback<ArrayList<TrashInfo>>() {
			@Override
			public void pre() {
				showProgressDialog();
			}

			@Override
			public void postSuccess(ArrayList<TrashInfo> responseObject) {
				dismissProgressDialog();
				createEventForTrashDay(responseObject);
			}

			@Override
			public void postFail(APIController controller, String message) {
				dismissProgressDialog();
				showToast(message);
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
				showToast(getString(R.string.no_internet));
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
				showToast(getString(R.string.something_wrong));
			}
		});
		controller.startWebService();
	}

	/**
	 * Collects the address, coordinates and user contact into a bundle, asks for calendar
	 * permission, and only once it is granted adds the events and continues the add or edit flow.
	 */
	private void createEventForTrashDay(final ArrayList<TrashInfo> trashInfos) {
		try {
			final Bundle dataValue = new Bundle();
			dataValue.putString("street_address", Street_Edt.getText().toString().trim());
			dataValue.putString("lat", userLocationLat + "");
			dataValue.putString("lng", userLocationLong + "");
			dataValue.putString("city", mCityEdt.getText().toString().trim());
			dataValue.putString("state", mStateEdt.getText().toString().trim());
			dataValue.putString("zip", mZipEdt.getText().toString().trim());
			dataValue.putString("account_type", "WA");
			// The waste address id comes from the first trash entry only. With an empty or null
			// result, the bundle has no id.
			if (trashInfos != null && trashInfos.size() > 0) {
				dataValue.putString("waste_address_id", trashInfos.get(0).getWasteAddressId());
			}
			UserInfo userInfo = AppPreference.getInstance(getContext()).getUserData();
			if (userInfo != null) {
				dataValue.putString("email", userInfo.getEmail());
				dataValue.putString("phone", userInfo.getPhoneNumber());
			}

			TedPermission.with(getContext())
					.setPermissionListener(new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							for (TrashInfo trashInfo : trashInfos) {
								String title = trashInfo.getCategory();
								String address = Street_Edt.getText() + " " + mCityEdt.getText() + "," + mStateEdt.getText() + " " + mZipEdt.getText();
								// Each trash entry becomes an event on its start date from 07:00
								// to 18:00, keeping its recurrence settings.
								Functions.addEvent(getActivity(), Utils.getMilli(trashInfo.getStartDate(), "07:00", "yyyy-MM-dd"),
										Utils.getMilli(trashInfo.getStartDate(), "18:00", "yyyy-MM-dd"),
										title, "", address, trashInfo.isRecurring(), trashInfo.getFrequencyOption());
							}
							if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT"))
								registerWasteAddress(dataValue);
							else if (mFromPage.equalsIgnoreCase("EDIT_WASTE_ACCOUNT_FRAGMENT")) {
								updateWasteAddress(dataValue);
							}
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							// With permission denied, no events are added and the address is not
							// registered.
							Functions.showToast(getContext(), "OnPermission Denied");
						}
					})
					.setPermissions(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR)
					.check();
		} catch (Exception e) {
			Print.printMessage(e);
		}

	}

	/**
	 * Edit mode ends here: it confirms the update and returns to the previous screen.
	 */
	private void updateWasteAddress(Bundle dataValue) {
		/*
		* call this function to update existing waste address
		* */

		Functions.showToast(getContext(), getString(R.string.account_updated));
		getActivity().onBackPressed();
	}

	/**
	 * Opens the notes step with the coordinates, category, subcategories and last geocode result.
	 * callBackFragment decides whether Back can return to this screen.
	 */
	private void performNext(boolean callBackFragment) {

		Fragment declarationFr = new RaiAddNotes_Fr();
		Bundle bundle = new Bundle();
		bundle.putDouble("userlat", userLocationLat);
		bundle.putDouble("userlong", userLocationLong);
		bundle.putSerializable("RAI_CAT", raiCategory);
		bundle.putSerializable("RAI_SUB_CAT", raiSubcategories);
		bundle.putSerializable("geoResult", geoResult);
		declarationFr.setArguments(bundle);

		// Marks the notes step as reached; onViewCreated checks this flag to skip this screen next
		// time.
		Constants.goto_Addnotes = true;

		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.content_frame, declarationFr);
		if (callBackFragment) {
			ft.addToBackStack(fm.findFragmentById(R.id.content_frame).getClass().getName().toString());
		}

		ft.commit();

	}

	/**
	 * Reverse geocodes a point into the four fields. A result also triggers a nearby-issue fetch
	 * when the distance check asked for one. An error blanks all fields.
	 */
	public void getAddressLines(Double latitude, Double longitude) {
		try {
			MainActivity.showProgressDialog();
			nextBT.setEnabled(false);
			if (latitude != null && longitude != null && Constants.isOnline(getActivity())) {
				getMapRequest().geocode(latitude, longitude, new MapRequestCallback<GeoResult>() {
					@Override
					public void onResult(GeoResult geoResult) {
						try {
							RaiLocation_Fr.this.geoResult = geoResult;
							// The watcher is detached while the fields are filled, so geocoded
							// text starts no suggestion lookup.
							Street_Edt.removeTextChangedListener(selfRef);
							Street_Edt.setText(geoResult.getStreetLine());
							mCityEdt.setText(geoResult.getCityLine());
							mStateEdt.setText(geoResult.getStateLine());
							mZipEdt.setText(geoResult.getPostalCode());
							fetchNearestRAIReportsIfRequired();
							Street_Edt.addTextChangedListener(selfRef);

						} catch (Exception e) {
							Print.log(e);
						}
					}

					@Override
					public void onError(String errorMessage) {
						if (errorMessage == null) {
							Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
						} else {
							Functions.showToast(getActivity(), errorMessage);
						}
						blankAddressField();
					}
				});

				Functions.hideKeyboard(getActivity(), v);
			}
			MainActivity.dismissProgressDialog();
			nextBT.setEnabled(true);

		} catch (Exception e) {
			Print.printMessage(TAG, "getAddressLines", e);

		}
	}

	private void blankAddressField() {
		try {
			Street_Edt.removeTextChangedListener(selfRef);
			Street_Edt.setText("");
			mCityEdt.setText("");
			mStateEdt.setText("");
			mZipEdt.setText("");
			Street_Edt.addTextChangedListener(selfRef);
		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Loads the zone KML from the cache or the network on a background thread, then builds the
	 * layer and reports it on the main thread.
	 */
	private class GetKml extends AsyncTask<Void, Void, InputStream> {
		private String fileName, link;
		private final KmlCallback callback;

		public GetKml(String kmlFileName, String kmlLink, KmlCallback callback) {
			this.fileName = kmlFileName;
			this.link = kmlLink;
			link = link.startsWith("http://") ? "https://" + link.substring(7) : link;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			MainActivity.showProgressDialog();
			super.onPreExecute();
		}

		@Override
		protected InputStream doInBackground(Void... params) {
			System.out.println("Exception for KML link11=" + link + "file=" + fileName);
			// The cache folder may have been removed, so it is recreated before any file is read
			// or written.
			if (!dirFile.exists()) {
				System.out.println("Exception for KML link12=" + link);
				dirFile.mkdirs();
			}

			InputStream uri = null;
			File checkFile = new File(dirFile, fileName);
			// When getNewKmlFile returns 0, every cached file is deleted first, so the KML is
			// downloaded again.
			if (AppPreference.getInstance(getActivity()).getNewKmlFile() == 0) {
				try {
					if (dirFile.isDirectory()) {
						String[] children = dirFile.list();
						for (int i = 0; i < children.length; i++) {
							new File(dirFile, children[i]).delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A cached file is read straight from disk without any network call.
			if (checkFile.exists()) {
				try {
					uri = new FileInputStream(checkFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Downloads the file in 16 KB chunks into memory, then saves it to the cache.
					URL url = new URL(link);
					uri = url.openStream();

					ByteArrayOutputStream output = new ByteArrayOutputStream();
					byte[] data = new byte[16384];

					int count;
					while ((count = uri.read(data, 0, data.length)) != -1) {
						output.write(data, 0, count);
					}

					output.flush();
					uri.close();
					// Read from the bytes downloaded unless the cache holds them.
					uri = new ByteArrayInputStream(output.toByteArray());
					Functions.saveKml(dirFile, output.toByteArray(), fileName);
					// When the save produced the file, the stream is reopened from disk. Otherwise
					// the in-memory copy is used.
					if (checkFile.exists()) {
						try {
							uri = new FileInputStream(checkFile);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							uri = null;
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					uri = null;
				} catch (IOException e) {
					e.printStackTrace();
					uri = null;
				} catch (Exception e) {
					e.printStackTrace();
					uri = null;
				}
			}

			return uri;

		}

		@Override
		protected void onPostExecute(InputStream uri) {
			// A cancelled task, a null stream or a page already left loads no layer and calls
			// neither callback, but the progress dialog is still dismissed.
			if (uri != null && !isCancelled() && getActivity() != null) {
				loadLayer(uri);
				if (kmlLayer != null) {
					callback.onLayerCreated();
				} else {
					callback.onFail();
				}
				AppPreference.getInstance(getActivity()).setNewKmlFile();
			}
			super.onPostExecute(uri);
			MainActivity.dismissProgressDialog();
		}
	}

	public interface KmlCallback {
		void onLayerCreated();

		void onFail();
	}

	/**
	 * Builds a layer from the stream. A parse failure leaves kmlLayer null, and GetKml then
	 * reports onFail.
	 */
	private void loadLayer(InputStream kmlStream) {

		if (kmlLayer != null) {
			kmlLayer = null;
		}
		try {
			kmlLayer = new KmlLayer(googleMap, kmlStream,
					MainActivity.instance);
		} catch (Exception e) {
			System.out.println(e.getLocalizedMessage());
		}

	}

	/**
	 * Draws the layer and refreshes the zone button. Zooming to the zone is optional, because
	 * fetching issues reloads the KML without moving the camera.
	 */
	private void kmlAddToMapAndZoom(boolean shouldZoomToKML) {
		try {
			kmlLayer.addLayerToMap();
			updateZoneButtonVisiblity();
			if (shouldZoomToKML)
				moveCameraToKml(kmlLayer);

		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * The zone button is visible only when in-city is mandatory and the device is online.
	 */
	private void updateZoneButtonVisiblity() {
		if (isLocationINCity) {
			if (Constants.isOnline(getContext()))
				rl_zone_location.setVisibility(View.VISIBLE);
			else
				rl_zone_location.setVisibility(View.GONE);
		} else {
			rl_zone_location.setVisibility(View.GONE);
		}
	}

	/**
	 * Fits the camera to the zone, then centres on the user: after a fresh lookup when no point is
	 * known, or directly on the known point.
	 */
	private void moveCameraToKml(KmlLayer zoneLayer) {
		try {
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			int i = Functions.accessContainers(zoneLayer.getContainers(), builder);
			// Bounds are built only when accessContainers counted at least one point, since
			// LatLngBounds.Builder.build throws when no points were included.
			if (i > 0) {
				bounds = builder.build();
			}

			MapZoomToCenter();
			if (userLocationLat == 0.0 && userLocationLong == 0.0)
				setUserLocationitNeeded(checkUserLocation());
			else
				setUserLocationitNeeded(true);
		} catch (Exception e) {
			Print.logMint("RaiLocation_Fr.java -> moveCameraToKml()", e);
		}
	}

	/**
	 * True only when a layer exists and the point lies inside one of its polygons. With no layer
	 * it returns false.
	 */
	private boolean checkLocationIsUnderRect(double lat, double longi) {
		if (kmlLayer != null) {
			LatLng lng = new LatLng(lat, longi);
			return Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), lng);
		}
		return false;
	}

	/**
	 * The menu's KML URL takes priority over the city map KML. Starting a download cancels any
	 * task still running, and isKMLAvail records which case applied.
	 */
	private void checkForKMLDownload(KmlCallback callback) {
		if (!Constants.rai_kml_url.equalsIgnoreCase("")) {
			isKMLAvail = true;
			if (getKml != null) {
				getKml.cancel(true);
				getKml = null;
			}
			String url = Constants.rai_kml_url;
			// The cache name is the URL's last path segment, prefixed with the city UDID and menu
			// id. For example, ".../zone.kml" becomes "UDID_ID_zone.kml".
			int lastIndexOf = url.lastIndexOf("/");
			String fileName = url.substring(lastIndexOf + 1);

			String fileName_new = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileName;
			getKml = new GetKml(fileName_new, Constants.rai_kml_url, callback);
			getKml.execute();
		} else if (!MainActivity.cityInfo.get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
			isKMLAvail = true;
			if (getKml != null) {
				getKml.cancel(true);
				getKml = null;
			}
			String url = Constants.rai_kml_url;
			int lastIndexOf = url.lastIndexOf("/");
			String fileName = url.substring(lastIndexOf + 1);

			String fileName_new = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileName;
			getKml = new GetKml(fileName_new, MainActivity.cityInfo.get(0).getCity_Map_Kml(), callback);
			getKml.execute();

		} else {
			// With no zone at all, the user's location is looked up only when no point is known
			// yet.
			isKMLAvail = false;
			rl_zone_location.setVerticalGravity(4);

			if (userLocationLat == 0.0 && userLocationLong == 0.0)
				setUserLocationitNeeded(checkUserLocation());
		}
	}

	/**
	 * Tries the map's blue dot, then the app-level location, then the city centre. It returns true
	 * only for a real non-zero fix, but the city coordinates are still left in place on the false
	 * paths.
	 */
	private boolean checkUserLocation() {
		if (isLocationPermissionEnable() && googleMap != null && googleMap.getMyLocation() != null) {
			userLocationLat = googleMap.getMyLocation().getLatitude();
			userLocationLong = googleMap.getMyLocation().getLongitude();
			// A 0,0 fix is treated as no fix, and the city centre is used instead.
			if (userLocationLat == 0.00 && userLocationLong == 0.00) {
				userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
				userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
				return false;
			}
			return true;
		} else if (BaseActivity.canGetLocation(getActivity())) {
			userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
			userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
			if (userLocationLat == 0.00 && userLocationLong == 0.00) {
				userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
				userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
				return false;
			}
			return true;
		} else {

			userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
			userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());

			return false;
		}
	}

	/**
	 * When located, centres on the point. Otherwise it clears both coordinate pairs, shows a toast
	 * and centres on the zone or city.
	 */
	private void setUserLocationitNeeded(boolean located) {
		try {
			if (located) {
				setLocationDependOnZone(true);
			} else {
				userLocationLat = 0;
				userLocationLong = 0;
				lastSelectedLat = 0;
				lastSelectedLong = 0;
				Functions.showToast(getActivity(), getActivity().getString(R.string.not_determin_location));
				MapZoomToCenter();
			}
		} catch (Exception e) {
			Print.log(e);
		}
	}

	private void setLocationDependOnZone(boolean addMarker) {
		// In both the KML and non-KML branches, any non-zero point is centred at zoom 16, and 0,0
		// clears the street. The zone and radius tests do not change the outcome here.
		if (isKMLAvail) {
			if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {

				setMarkerForZoom();

			} else {
				if (userLocationLat != 0.0 && userLocationLong != 0.0) {
					setMarkerForZoom();
				} else {
					Street_Edt.setText("");
				}
			}
		} else {
			Location cityLocation = new Location("");
			cityLocation.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
			cityLocation.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));

			Location cameraLocation = new Location("");
			cameraLocation.setLatitude(userLocationLat);
			cameraLocation.setLongitude(userLocationLong);

			double radiousMile = Functions.getDistanceMile(cityLocation, cameraLocation);

			if (userLocationLat != 0.0 && userLocationLong != 0.0 && radiousMile <= cityRadious) {
				setMarkerForZoom();
			} else {
				if (userLocationLat != 0.0 && userLocationLong != 0.0) {
					setMarkerForZoom();
				} else {
					Street_Edt.setText("");
				}
			}
		}
	}

	/**
	 * Centres on the working coordinates at zoom 16. The resulting settle passes through the
	 * camera listener.
	 */
	private void setMarkerForZoom() {
		CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(userLocationLat, userLocationLong))
				.zoom(16).build();

		googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

	}

	/**
	 * Fits the zone bounds with 50 px padding when they exist; otherwise the camera goes to the
	 * first city's centre at zoom 16.
	 */
	private void MapZoomToCenter() {
		try {
			if (isKMLAvail && bounds != null) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
			} else {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude())))
						.zoom(16).build();
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			}
		} catch (Exception e) {
			Print.log(e);
			// If fitting the bounds throws, for example before the map has been laid out, the
			// camera retries the city centre, and a second failure is only logged.
			try {
				CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()), Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude())))
						.zoom(16).build();
				googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

			} catch (Exception e1) {
				Print.log(e1);
			}
		}
	}

	/**
	 * Asks the map request for suggestions and swaps them into the adapter's shared list. Errors
	 * show a toast and leave the old list in place.
	 */
	private void call_getSuggestionAddress(String s) {
		try {
			getMapRequest().getAddressSuggestion(s, new MapRequestCallback<ArrayList<GeoResult>>() {

				@Override
				public void onResult(ArrayList<GeoResult> result) {
					try {
						addressModelArrayList.clear();
						addressModelArrayList.addAll(result);
						autocompleteAddressAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						Print.log(e);
					}
				}

				@Override
				public void onError(String errorMessage) {
					try {
						if (errorMessage != null) {
							Functions.showToast(getActivity(), errorMessage);
						} else {
							Functions.showToast(getActivity(), getString(R.string.not_determin_location));
						}
					} catch (Exception e) {
						Print.log(e);
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * The fetch needs both the distance check's decision and the duplicate-issue feature switch.
	 */
	private void fetchNearestRAIReportsIfRequired() {
		if (isCallNearestIssuesTypeSearch && Constants.ENABLE_DUPLICATE_ISSUE) {
			fetchNearesRAIReports();
		} else {
			Print.printMessage("NearISSUE", "Near issue OFF");
		}
	}

	/**
	 * Any earlier request is cancelled, so only the latest response replaces the list. Offline,
	 * nothing is sent and the old list stays.
	 */
	private void fetchNearesRAIReports() {
		try {
			if (mGetSearchNearstIssueAPIController != null) {

				mGetSearchNearstIssueAPIController.cancelWebService();

			}
			if (Constants.isOnline(getActivity())) {

				mGetSearchNearstIssueAPIController = GetSearchNearestIssueAPIController.getSearchNearestIssueAPIController(getActivity());
				mGetSearchNearstIssueAPIController.postData(Constants.ISSUE_CAT_ID, Constants.ITEM_MENU_ID);
				mGetSearchNearstIssueAPIController.startWebService(new WebControllerCallback<ArrayList<NearestIssue>>() {
					@Override
					public void pre() {
						Print.printMessage("NearISSUE", "Pre api call");
					}

					@Override
					public void postSuccess(ArrayList<NearestIssue> responseObject) {
						Print.printMessage("NearISSUE", "post success" + responseObject.size());
						// Replaces the list and rebinds clustering, so the next map-loaded
						// callback redraws the markers. It also loads the zone without zooming if
						// no layer exists yet.
						nearestDataList = responseObject;
						setupCluster();
						if (kmlLayer == null) {
							checkForKMLDownload(new KmlCallback() {
								@Override
								public void onLayerCreated() {
									kmlAddToMapAndZoom(false);
								}

								@Override
								public void onFail() {

								}
							});
						}
					}

					@Override
					public void postFail(APIController controller, String message) {
						Print.printMessage("NearISSUE", "post fail");
					}

					@Override
					public void onNetworkError() {
						Print.printMessage("NearISSUE", "network error");
					}

					@Override
					public void onTokenExp() {

					}
				});
			}

		} catch (Exception e) {
			Print.log(e);
		}
	}

	/**
	 * Turns off the blue-dot layer while the screen is not visible.
	 */
	@Override
	public void onStop() {
		super.onStop();
		removeMyLocation();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		removeMyLocation();
		// Clears the cluster-zoom flag shared through Constants so other screens start with
		// clustering on, then restores the header that add mode changed.
		Constants.shouldCluster_zoom = true;
		resetHeader();
	}

	/**
	 * Undoes only the add-mode header changes from updateToolbarUI.
	 */
	private void resetHeader() {

		try {
			if (mFromPage.equalsIgnoreCase("ADD_WASTE_ACCOUNT_FRAGMENT")) {
				MainActivity.imgViewLeftSlider.setVisibility(View.VISIBLE);
				MainActivity.instance.unlockSlidingDrawer();
			}
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Any failure, including a map that was never ready, is ignored.
	 */
	private void removeMyLocation() {
		try {
			googleMap.setMyLocationEnabled(false);
		} catch (Exception e) {

		}
	}


	/**
	 * Mode key that selects layouts, toolbar setup, map startup and what saving does.
	 */
	private String mFromPage = "PAGE_FOR_SUBMIT_RAI";
	private Account mAccount;
	private boolean doesShowDeleteButton;

	public Callback<Bundle> getCallback() {
		return callback;
	}

	public void setCallback(Callback<Bundle> callback) {
		this.callback = callback;
	}

	private Callback<Bundle> callback;
	/**
	 * List position of the edited account, sent back as "pos" after a delete. It stays -1 unless
	 * onCreate read it in edit mode.
	 */
	private int accountPosition = -1;

	/**
	 * Opens notification preferences for the account. A flowEndFragment argument passed to this
	 * screen takes priority; otherwise the edit action is added only when editing.
	 */
	private void openNotificationPreferencesPage(Account account, boolean editingAccountNotification) {
		try {
			NotificationPreferencesFragment fragment = new NotificationPreferencesFragment();
			Bundle bundle = new Bundle();
			bundle.putSerializable("account", account);
			Bundle arg = getArguments();
			if (arg != null && arg.containsKey("flowEndFragment")) {
				bundle.putString("flowEndFragment", arg.getString("flowEndFragment"));
			} else if (editingAccountNotification) {
				bundle.putString("action", "EDIT_NOTIFICATION_PREFERENCES");
			}
			fragment.setArguments(bundle);
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.content_frame, fragment);
			ft.addToBackStack(null);
			ft.commit();
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	private void registerWasteAddress(Bundle dataValue) {
		try {
			Account account = new Account();
			// Reuses the account being edited when there is one, so its other fields are kept.
			// Otherwise it starts from a new Account.
			if (mAccount != null) {
				account = mAccount;
			}
			account.setAccountType(dataValue.getString("account_type"));
			account.setServiceAddress(dataValue.getString("street_address"));
			account.setServiceAddressCity(dataValue.getString("city"));
			account.setServiceAddressState(dataValue.getString("state"));
			account.setServiceAddressZip(dataValue.getString("zip"));
			account.setAccountNumber(dataValue.getString("waste_address_id"));
			// Removes "WA" from the linking options before the account is cached and the
			// preferences page opens.
			updateAccountLinkingOptions();
			AppPreference.getInstance(getContext()).setCacheWasteAccount(account);
			openNotificationPreferencesPage(account, false);
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}

	/**
	 * Takes "WA" out of the set that getMultipleAccountLinkingOptions returns. It does nothing
	 * when the set is empty or has no "WA".
	 */
	private void updateAccountLinkingOptions() {
		Set<String> options = AppPreference.getInstance(getContext()).getMultipleAccountLinkingOptions();
		if (!options.isEmpty() && options.contains("WA")) {
			options.remove("WA");
		}
	}

	private WebControllerCallback getSubmitAccountAPIControllerCallback(final Bundle dataValue) {
		/*
		 * Webservice callback for handling submit this account information
		 * */
		return new WebControllerCallback<String>() {
			@Override
			public void pre() {
				showProgressDialog();
			}

			@Override
			public void postSuccess(String responseObject) {
				accountAddedSuccessfully(dataValue);
				dismissProgressDialog();
			}

			@Override
			public void postFail(APIController controller, String message) {
				dismissProgressDialog();
				Functions.showToast(getActivity(), message);
			}

			@Override
			public void onNetworkError() {
				dismissProgressDialog();
				Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
			}

			@Override
			public void onTokenExp() {
				dismissProgressDialog();
				Functions.showToast(getActivity(), getResources().getString(R.string.no_internet));
			}
		};

	}

	private void accountAddedSuccessfully(Bundle dataValue) {
		/*
		* when new account added successfully
		* */
		try {
			if (callback != null) {
				callback.reply(dataValue);
			}
			getActivity().onBackPressed();
			Functions.showToast(getContext(), getString(R.string.succesfully_add_account));
		} catch (Exception e) {
			Print.printMessage(e);
		}
	}
}
