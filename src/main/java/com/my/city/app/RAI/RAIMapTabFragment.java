/*
 * Shows the parent listing's reported issues as clustered markers on a Google map inside a tab,
 * can lay a KML overlay on top, and chooses where the camera starts. onCreate registers a local
 * broadcast receiver and asks for location permission, and onViewCreated drives the MapView and
 * waits for the map asynchronously. loadMap builds the ClusterManager and waits for the map to
 * finish loading before populateClusterManager rebuilds the markers from
 * parentFragment.arrReportedIssue. populateClusterManager then either starts GetKml (cached file
 * or download, then loadLayer, moveCameraToKml and ChangeMapFocus) or calls ChangeMapFocus
 * directly. A marker tap stores clickedClusterItem, which the info window adapter and the click
 * listener read to show details or open the detail screen.
 */
package com.my.city.app.RAI;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.kml.KmlLayer;
import com.gun0912.tedpermission.PermissionListener;
import com.my.city.app.BaseActivity;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.ClusterItemBean;
import com.my.city.app.beans.ReportedIssue;
import com.my.city.app.circularlist.Global;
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
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Needs parentFragment to be a RaiListing, either passed in or found as the parent fragment,
 * because every marker and info window reads its arrReportedIssue list.
 */
public class RAIMapTabFragment extends BaseFragment {
    /**
     * Zoom used by MapZoomToCenter when it centres on the user or on the city; the KML path
     * instead zooms to 18 on the user or fits the layer's bounds.
     */
    private static int ZOOM_LEVEL = 14;
    /**
     * Static, so the flag is shared by every instance. checkForKMLDownload sets it before any
     * download finishes, and setLocationDependOnZone and MapZoomToCenter read it to pick the
     * polygon test and the bounds framing.
     */
    public static boolean isKMLAvail;
    /**
     * Filled by checkUserLocation, where 0 means no fix; setUserLocationitNeeded resets both
     * coordinates to 0 when no fix was found.
     */
    public double userLocationLong;
    /**
     * Built from the loaded KML containers in moveCameraToKml and used by MapZoomToCenter only
     * while isKMLAvail holds; it stays null until a layer has loaded.
     */
    private LatLngBounds bounds;
    private BroadcastReceiver receiver;
    private GoogleMap googleMap;
    /**
     * Set when a single marker is clicked and read afterwards by getInfoWindow and by the info
     * window click listener to find the issue by index.
     */
    private ClusterItemBean clickedClusterItem;
    private ClusterManager<ClusterItemBean> clusterManager;
    /**
     * Replaced with a fresh list on every populateClusterManager, so it only ever holds the
     * markers of the latest rebuild.
     */
    private CopyOnWriteArrayList<ClusterItemBean> mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private MapView mMapView;

    private File dirFile;
    private KmlLayer kmlLayer;
    private View mLoadingLayout;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Saved by the listener from setCameraChangeListener on every camera move; once set,
     * MapZoomToCenter restores this view instead of jumping to the user or the city centre.
     */
    private LatLng lastTarget = null;
    private float lastZoomLevel = 14;
    /**
     * Holds arrReportedIssue, getRaiStatusColor and moveToRaiDetail, which the markers, info
     * windows and clicks use.
     */
    private RaiListing parentFragment;
    public double userLocationLat = 0;

    /**
     * Upper limit for the value returned by Functions.getDistanceMile in setLocationDependOnZone;
     * a user whose distance from the city point is no more than 25 gets the close zoom.
     */
    int cityRadious = 25;
    /**
     * The running KML task, if any; checkForKMLDownload cancels it before starting a new one, so
     * only the latest layer loads.
     */
    private GetKml getKml;

    public RAIMapTabFragment(RaiListing fragment) {
        imageLoader = ImageLoader.getInstance();
        parentFragment = fragment;
    }

    /** For the fragment manager when it restores the tab; the parent is then the listing that holds it. */
    public RAIMapTabFragment() {
        this(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-argument constructor leaves parentFragment null, so it is taken from the parent
        // fragment here, before any marker code needs it.
        if (parentFragment == null)
            parentFragment = (RaiListing) getParentFragment();
        // The receiver needs the fragment's context, so it is registered here; it is
        // unregistered in onDestroy. It may hear before the view exists, which is why the
        // progress methods check mLoadingLayout for null.
        setUpBroadcastReceiver();
        // If permission is granted before onMapReady has run, loadMap does nothing because
        // googleMap is still null; the map setup then happens in googleMapInit.
        checkLocationPermission(new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                loadMap();
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

            }
        });
    }

    private void setUpBroadcastReceiver() {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getContext());
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions are matched ignoring case. The list action rebuilds all markers, and
                    // the other two only toggle the loading layout.
                    if (intent.getAction().equalsIgnoreCase("ACTION_RAI_LIST_GET")) {
                        populateClusterManager();
                    } else if (intent.getAction().equalsIgnoreCase("ACTION_HIDE_PROGRESS_BAR")) {
                        dismissProgressDialog();
                    } else if (intent.getAction().equalsIgnoreCase("ACTION_SHOW_PROGRESS_BAR")) {
                        showProgressDialog();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_RAI_LIST_GET");
            intentFilter.addAction("ACTION_SHOW_PROGRESS_BAR");
            intentFilter.addAction("ACTION_HIDE_PROGRESS_BAR");
            localBroadcastManager.registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rai_listing_map_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Initialised before any CameraUpdateFactory or marker call, which need the maps library
        // to be ready.
        MapsInitializer.initialize(getActivity());
        mMapView = (MapView) view.findViewById(R.id.map);
        mLoadingLayout = view.findViewById(R.id.loadinLayout);
        // Image options for the info window thumbnail, sized at 84 density-independent units using
        // Global.density.
        options = Functions.getDisplayOptions(MainActivity.instance, (int) (Global.density * 84), true);
        mapWrapperLayout = (MapWrapperLayout) view.findViewById(R.id.map_relative_layout);
        mapWrapperLayout.setVisibility(View.VISIBLE);
        mMapView.setVisibility(View.VISIBLE);
        // A MapView needs its host to pass lifecycle events on to it; this call, together with
        // onResume, onPause and onDestroyView, does that for this fragment.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();
        // The map arrives asynchronously on the main thread. Only then does googleMap stop being
        // null and the rest of the setup run.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                RAIMapTabFragment.this.googleMap = googleMap;
                googleMapInit();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // On the first start the map is usually not ready yet, so the call fails inside
        // addMyLocation's catch; loadMap enables the location layer once the map exists.
        addMyLocation();
    }

    private void addMyLocation() {
        try {
            if (isLocationPermissionEnable()) {
                // Enabling the location layer without permission throws, so the permission is
                // checked first.
                googleMap.setMyLocationEnabled(true);
            }
        } catch (Exception e) {

        }
    }

    private void removeMyLocation() {
        try {
            googleMap.setMyLocationEnabled(false);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void googleMapInit() {
        try {
            loadMap();
        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * Order matters here: the ClusterManager must exist before the camera and marker listeners
     * that forward to it. Populating waits for the map-loaded callback, so the map view has a size
     * by the time MapZoomToCenter may use newLatLngBounds.
     */
    private void loadMap() {
        if (googleMap != null) {
            dirFile = getKmlDirectory();
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            clusterManager = new ClusterManager<ClusterItemBean>(MainActivity.instance, googleMap);
            // This first listener only updates the clustering flag. setCameraChangeListener
            // replaces it after the first populate with one that also saves the view and
            // reclusters.
            googleMap.setOnCameraChangeListener(getCameraChangeListener());
            // Marker clicks go to the ClusterManager, which passes them on to the cluster item
            // click listener set in setting_MapInfo_Window.
            googleMap.setOnMarkerClickListener(clusterManager);
            if (isLocationPermissionEnable()) {
                googleMap.setMyLocationEnabled(true);
            }
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setMyLocationButtonEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(true);
            googleMap.getUiSettings().setZoomGesturesEnabled(true);

            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    populateClusterManager();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null)
            mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mMapView != null)
            mMapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with setUpBroadcastReceiver in onCreate, so broadcasts stop reaching this fragment
        // after it is destroyed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        removeMyLocation();
    }

    /**
     * Clustering stays on while the zoom is more than 4 below the map's maximum. For example, with
     * a maximum of 21 it is on below 17 and off from 17 up. The flag is stored in
     * Constants.shouldCluster_zoom.
     */
    public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
        return new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Constants.shouldCluster_zoom = cameraPosition.zoom < googleMap.getMaxZoomLevel() - 4;
                Print.printMessage("ZOOM Level", cameraPosition.zoom + "  " + (googleMap.getMaxZoomLevel() - 5));
                clusterManager.onCameraChange(googleMap.getCameraPosition());
            }
        };
    }

    /**
     * Rebuilds every marker from parentFragment.arrReportedIssue. Each bean keeps its list
     * position i, so info windows can map back into that list. Afterwards it re-fetches the KML,
     * wires the info windows and installs the saving camera listener.
     */
    private void populateClusterManager() {
        try {
            mClusterItemBeans = new CopyOnWriteArrayList<ClusterItemBean>();
            clusterManager.clearItems();
            double lat, lng;
            for (int i = 0; i < parentFragment.arrReportedIssue.size(); i++) {
                ReportedIssue issue = parentFragment.arrReportedIssue.get(i);
                lat = 0;
                lng = 0;
                if (issue.getIssue_latitude() != 0) {
                    lat = issue.getIssue_latitude();
                }
                if (issue.getIssue_longitude() != 0) {
                    lng = issue.getIssue_longitude();
                }
                // An issue whose latitude or longitude is 0 gets no marker. For example, a point
                // at (40.1, 0) is skipped, while its index still counts, so the positions of later
                // items stay correct.
                if (lat != 0 && lng != 0) {
                    mClusterItemBeans.add(new ClusterItemBean(lat, lng, i,
                            parentFragment.getRaiStatusColor(issue), issue.getIssue_name(), false));
                }
            }
            // Clearing the map removes all old markers and any KML drawing, which is why the
            // overlay is loaded again below.
            googleMap.clear();
            clusterManager.addItems(mClusterItemBeans);
            // Passes the map and the fixed value 39 to mapWrapperLayout before the info windows
            // are wired to it in setting_MapInfo_Window.
            mapWrapperLayout.init(googleMap, 39);
            clusterManager.cluster();
            checkForKMLDownload();
            setting_MapInfo_Window();
            setCameraChangeListener();
        } catch (Exception e) {
            Print.printMessage("RaiMapTabFragment", "populateClusterManager", e);
        }
    }

    /**
     * The menu-level Constants.rai_kml_url is used first, then the city's KML link from
     * MainActivity.cityInfo; with neither, the camera is placed without a layer.
     */
    private void checkForKMLDownload() {
        if (!Constants.rai_kml_url.equalsIgnoreCase("")) {
            isKMLAvail = true;
            // Cancelling the previous task stops a slower, older download from putting its layer
            // on top of the new one.
            if (getKml != null) {
                getKml.cancel(true);
                getKml = null;
            }
            String url = Constants.rai_kml_url;
            // The cache name is the last path segment with Utils.city_UDID and
            // Constants.ITEM_MENU_ID in front. For example, a link ending in /zones.kml gives
            // city_UDID_ITEM_MENU_ID_zones.kml, and a link with no slash uses the whole link.
            int slashindex = url.lastIndexOf("/");
            String fileNametemp = url.substring(slashindex + 1);
            String fName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileNametemp;
            String link = Constants.rai_kml_url;
            getKml = new GetKml(fName, link);
            getKml.execute();
        } else {
            if (!MainActivity.cityInfo.get(0).getCity_Map_Kml().equalsIgnoreCase("")) {
                isKMLAvail = true;
                if (getKml != null) {
                    getKml.cancel(true);
                    getKml = null;
                }

                String url = MainActivity.cityInfo.get(0).getCity_Map_Kml();
                int slashindex = url.lastIndexOf("/");
                String fileNametemp = url.substring(slashindex + 1);
                String fName = Utils.city_UDID + "_" + Constants.ITEM_MENU_ID + "_" + fileNametemp;
                String link = MainActivity.cityInfo.get(0).getCity_Map_Kml();


                getKml = new GetKml(fName, link);
                getKml.execute();
            } else {
                // With no KML, bounds stay unused and the camera goes straight to the
                // location-based choice.
                isKMLAvail = false;
                //Go to location based on user location , if permission avail
                ChangeMapFocus();
            }
        }
    }

    /**
     * Any camera position stored on MainActivity.instance wins over everything else. Otherwise the
     * user's location decides, through checkUserLocation and setUserLocationitNeeded.
     */
    private void ChangeMapFocus() {
        if (MainActivity.instance.cameraPosition != null) {
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(MainActivity.instance.cameraPosition));
        } else {
            setUserLocationitNeeded(checkUserLocation());
        }
    }

    /**
     * With a fix, the zone check decides. Without one, both coordinates are reset to 0 so
     * MapZoomToCenter skips its user branch.
     */
    private void setUserLocationitNeeded(boolean gotLocation) {
        if (gotLocation) {
            setLocationDependOnZone(true);
        } else {
            //Go to center of the map as current location not found
            userLocationLat = 0;
            userLocationLong = 0;
            MapZoomToCenter();
        }
    }

    /**
     * With a KML layer, the camera zooms to 18 on the user only if the user's point lies inside
     * one of the layer's polygons. Without a layer, the distance between the city point and the
     * user is compared with cityRadious. Every other case goes to MapZoomToCenter.
     */
    private void setLocationDependOnZone(boolean userLocationfound) {
        if (isKMLAvail) {
            if (checkLocationIsUnderRect(userLocationLat, userLocationLong)) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(18).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                MapZoomToCenter();
            }
        } else {
            // The Location objects only carry coordinates for the distance call, so they are given
            // an empty provider.
            Location cityLoc = new Location("");
            cityLoc.setLatitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude()));
            cityLoc.setLongitude(Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()));
            Location userLoc = new Location("");
            userLoc.setLatitude(userLocationLat);
            userLoc.setLongitude(userLocationLong);
            double km = Functions.getDistanceMile(cityLoc, userLoc);
            // The zero check keeps a missing fix from being taken as a real point. For example,
            // with a fix at distance 10, which is no more than 25, the camera zooms to 18 on the
            // user.
            if (userLocationLat != 0 && userLocationLong != 0 && km <= cityRadious) {
                CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat, userLocationLong)).zoom(18).build();
                googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            } else {
                MapZoomToCenter();
            }
        }
    }

    /**
     * The cases are tried in order: the user at zoom 14 while no view has been saved, then the KML
     * bounds, then the saved target and zoom, then the city centre. Because a zone miss still
     * leaves the user's coordinates set, a user outside the polygons but with no saved view lands
     * in the first branch.
     */
    private void MapZoomToCenter() {
        if (userLocationLat != 0 && userLocationLong != 0 && lastTarget == null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(userLocationLat,
                    userLocationLong)).zoom(ZOOM_LEVEL).build();

            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (isKMLAvail) {
            if (googleMap != null) {
                // The 50 is padding in pixels around the layer's bounds.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
            }
        } else if (lastTarget != null) {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(lastTarget).zoom(lastZoomLevel).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else {
            CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude())
                    , Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude()))).zoom(ZOOM_LEVEL).build();
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Three sources are tried in order: the map's own location layer, then the coordinates stored
     * on UILApplication when BaseActivity.canGetLocation allows it, then the city centre. It
     * returns true only for a fix other than (0, 0); when it returns false, the fields hold the
     * city coordinates.
     */
    private boolean checkUserLocation() {
        if (isLocationPermissionEnable() && googleMap != null && googleMap.getMyLocation() != null) {
            userLocationLat = googleMap.getMyLocation().getLatitude();
            userLocationLong = googleMap.getMyLocation().getLongitude();
            // A fix of exactly (0, 0) counts as no fix and falls back to the city centre.
            if (userLocationLat == 0 && userLocationLong == 0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            } else {
                return true;
            }
        } else if (BaseActivity.canGetLocation(getActivity())) {
            userLocationLat = ((UILApplication) getActivity().getApplication()).getLatitude();
            userLocationLong = ((UILApplication) getActivity().getApplication()).getLongitude();
            if (userLocationLat == 0 && userLocationLong == 0) {
                userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
                userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
                return false;
            } else {
                return true;
            }
        } else {
            userLocationLat = Functions.getDouble(MainActivity.cityInfo.get(0).getLatitude());
            userLocationLong = Functions.getDouble(MainActivity.cityInfo.get(0).getLongitude());
            return false;
        }
    }


    /**
     * Runs on every populate, so all the listeners below are installed again each time.
     */
    private synchronized void setting_MapInfo_Window() {
        googleMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        // The map's info window click listener set here is replaced at the end of this method by
        // the one that opens the issue detail.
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
                clickedClusterItem = item;
                // Returning false leaves the click unconsumed, so the map still shows the marker's
                // info window, and getInfoWindow then reads the item stored here.
                return false;
            }
        });
        // Builds the window for a single marker from the issue at clickedClusterItem's index,
        // using the accessible layout when accessibility is on.
        clusterManager.getMarkerCollection().setOnInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                LayoutInflater inflater = (LayoutInflater) MainActivity.instance.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = null;
                if (Functions.isAccessibleOn(getContext())) {
                    view = inflater.inflate(R.layout.rai_listing_info_window_ada, null);
                } else {
                    view = inflater.inflate(R.layout.rai_listing_info_window, null);
                }

                // If no item has been clicked yet, the plain layout is returned without data.
                if (clickedClusterItem == null)
                    return view;

                view.setTag(clickedClusterItem.getIndex());

                TextView tvTitle = ((TextView) view.findViewById(R.id.txt_title));
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);

                TextView tvAddress = ((TextView) view.findViewById(R.id.txt_address));
                TextView tvSubmit = ((TextView) view.findViewById(R.id.txt_submited));
                TextView tvDescription = ((TextView) view.findViewById(R.id.txt_comment));
                TextView tvStatus = ((TextView) view.findViewById(R.id.txt_status));

                final RelativeLayout rl_root = (RelativeLayout) view.findViewById(R.id.rl_root);
                final RelativeLayout rl_root_child = (RelativeLayout) rl_root.findViewById(R.id.rl_root_child);

                // Margins are set from the window width measured against the screen: 8% on each
                // side and 6% on top. For example, a measured width of 1080 gives 86, 86 and 64
                // pixels.
                if (!Functions.isAccessibleOn(getContext())) {
                    Point size = new Point();
                    getActivity().getWindowManager().getDefaultDisplay().getSize(size);
                    int wc = size.x;
                    int hc = size.y;
                    // The width is measured exactly at the screen width, and the height at most
                    // the screen height.
                    rl_root.measure(View.MeasureSpec.makeMeasureSpec(wc, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(hc, View.MeasureSpec.AT_MOST));
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_root_child.getLayoutParams();
                    params.leftMargin = (int) (rl_root.getMeasuredWidth() * .08);
                    params.rightMargin = (int) (rl_root.getMeasuredWidth() * .08);
                    params.topMargin = (int) (rl_root.getMeasuredWidth() * .06);
                    rl_root_child.setLayoutParams(params);
                    rl_root_child.requestLayout();
                }
                // The index is the position the bean was given in populateClusterManager, so it
                // points at the right issue only while arrReportedIssue is unchanged since that
                // rebuild.
                int index = clickedClusterItem.getIndex();
                tvTitle.setText(parentFragment.arrReportedIssue.get(index).getIssue_name());
                tvTitle.setText(parentFragment.arrReportedIssue.get(index).getIssue_name());
                tvAddress.setText((parentFragment.arrReportedIssue.get(index).getIssue_address()).trim());
                tvStatus.setText((parentFragment.arrReportedIssue.get(index).getIssue_status()).toUpperCase());
                tvStatus.setTextColor(Functions.getParseColor(parentFragment.arrReportedIssue.get(index).getIssue_status_colorcode(), 0));
                if (parentFragment.arrReportedIssue.get(index).getIssue_description().length() > 0) {
                    tvDescription.setText(parentFragment.arrReportedIssue.get(index).getIssue_description());
                } else {
                    tvDescription.setText("- No Comments -");
                }
                SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
                // The submitted value is in seconds, and 1000L turns it into milliseconds using
                // long arithmetic. For example, 3,000,000 seconds gives 3,000,000,000 ms, which is
                // more than an int can hold.
                tvSubmit.setText(df.format(new Date(parentFragment.arrReportedIssue.get(index).getIssue_submitted_date() * 1000L)));

                // Only the first image is shown; with no images the image view is hidden.
                if (parentFragment.arrReportedIssue.get(index).getIssue_image() != null
                        && parentFragment.arrReportedIssue.get(index).getIssue_image().size() > 0) {
                    imageLoader.displayImage(parentFragment.arrReportedIssue.get(index).getIssue_image().get(0), imageView, options);
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                // Under accessibility the details are shown in a dialog instead. Returning null
                // lets the map fall back to getInfoContents, which also returns null, so the
                // default window is drawn.
                if (Functions.isAccessibleOn(getContext())) {
                    String accesibilityText = (tvTitle.getText() + "\n submitted on" + tvSubmit.getText());
                    accesibilityText += "\n address " + tvAddress.getText();
                    accesibilityText += "\n status " + tvStatus.getText();
                    accesibilityText += "\n comment " + tvDescription.getText();

                    view.findViewById(R.id.open).setTag(clickedClusterItem.getIndex());
                    showMarkerInfoDialog(view, accesibilityText);
                    return null;
                } else {
                    // The marker and its view are handed to mapWrapperLayout before the view is
                    // returned for the map to draw.
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, view);
                    return view;
                }


            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Replaces the ClusterManager listener set above, so a tap on any info window opens the
        // detail for the last clicked item.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                parentFragment.moveToRaiDetail(clickedClusterItem.getIndex(), googleMap);
            }
        });
    }

    /**
     * Hosts the already filled info view in an untitled dialog with a transparent background. The
     * combined text becomes the root's content description, so a screen reader reads all the
     * fields at once.
     */
    private void showMarkerInfoDialog(View view, String s) {
        final Dialog alertDialog = new Dialog(getActivity());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        view.findViewById(R.id.rl_root).setContentDescription(s);
        alertDialog.setCancelable(true);
        alertDialog.setContentView(view);

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The tag holds the issue index set in getInfoWindow before this dialog was
                    // shown.
                    parentFragment.moveToRaiDetail((Integer) v.getTag(), googleMap);
                    alertDialog.dismiss();
                } catch (Exception e) {
                    Print.printMessage(e);
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Replaces the first camera listener. It also keeps the target and zoom that MapZoomToCenter
     * restores, and reclusters after every move.
     */
    public void setCameraChangeListener() {
        try {

            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Save current target and zoom
                    lastTarget = cameraPosition.target;
                    lastZoomLevel = cameraPosition.zoom;
                    Constants.shouldCluster_zoom = cameraPosition.zoom < googleMap.getMaxZoomLevel() - 4;
                    clusterManager.onCameraChange(googleMap.getCameraPosition());
                    // Reclustering after each move lets the Constants.shouldCluster_zoom threshold
                    // take effect as soon as the zoom crosses it.
                    clusterManager.cluster();
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Builds the KML layer from the stream, adds it to the map, and frames the camera on it. Any
     * exception, such as unreadable KML, is dropped, and the camera then stays where it was.
     */
    private void loadLayer(InputStream inputStream) {
        if (kmlLayer != null) {
            kmlLayer = null;
        }
        try {
            // The layer reads the whole stream here, so this must run after the map exists and on
            // the main thread, as onPostExecute does.
            kmlLayer = new KmlLayer(googleMap, inputStream, MainActivity.instance);
            kmlLayer.addLayerToMap();
            moveCameraToKml(kmlLayer);
        } catch (Exception e) {

        }
    }

    /**
     * Functions.accessContainers adds the layer's points to the builder. If no point is added,
     * build throws, the catch skips ChangeMapFocus, and bounds keep their old value.
     */
    private void moveCameraToKml(KmlLayer kmlLayer) {
        try {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Functions.accessContainers(kmlLayer.getContainers(), builder);
            bounds = builder.build();
            ChangeMapFocus();
        } catch (Exception e) {

        }
    }

    /**
     * Only reached through ChangeMapFocus after loadLayer has set kmlLayer, because isKMLAvail
     * sends the no-layer case down the distance branch.
     */
    private boolean checkLocationIsUnderRect(double userLocationLat, double userLocationLong) {
        LatLng latLng = new LatLng(userLocationLat, userLocationLong);
        return Functions.liesOnPolygon(Functions.getPolygons(kmlLayer.getContainers()), latLng);
    }


    /**
     * Created lazily as a subfolder of the app's external cache directory; GetKml creates the
     * folder on disk when it is missing.
     */
    public File getKmlDirectory() {
        if (dirFile == null) {
            dirFile = new File(MainActivity.instance.getExternalCacheDir(), "mycitykmlFiles");
        }
        return dirFile;
    }

    @Override
    public void showProgressDialog() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dismissProgressDialog() {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns a stream for the KML: the cached file when it exists, otherwise a download that is
     * saved and then read back. The progress layout is shown before the work, and onPostExecute
     * loads the layer on the main thread and hides the layout.
     */
    private class GetKml extends AsyncTask<Void, Void, InputStream> {
        private String fileName, link;

        public GetKml(String filename, String link) {
            this.fileName = filename;
            this.link = link;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
            super.onPreExecute();
        }

        @Override
        protected InputStream doInBackground(Void... voids) {
            InputStream inputStream = null;

            // The folder is created on first use, because the cached file and saveKml both need
            // it.
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File kmlFile = new File(dirFile, fileName);
            // Use the cached file when it is already there
            if (kmlFile.exists()) {
                try {
                    return new FileInputStream(kmlFile);
                } catch (FileNotFoundException e) {
                    return null;
                }
            }
            try {
                inputStream = new URL(link).openStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                // The download is read into memory in 16 KB chunks, and the whole file is in the
                // buffer before anything is saved.
                byte[] data = new byte[16384];

                while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.flush();
                inputStream.close();
                // After saving, the copy on disk is read back when it exists, and otherwise the
                // bytes in memory are used.
                Functions.saveKml(dirFile, buffer.toByteArray(), fileName);
                if (kmlFile.exists()) {
                    try {
                        inputStream = new FileInputStream(kmlFile);
                    } catch (FileNotFoundException e) {
                        return null;
                    }
                } else {
                    // Not cached, so the layer reads the bytes just downloaded.
                    return new ByteArrayInputStream(buffer.toByteArray());
                }
            } catch (IOException e) {
                // A failed download or read returns null, so no layer is loaded and the progress
                // layout is still hidden.
                return null;
            }
            return inputStream;
        }

        @Override
        protected void onPostExecute(InputStream inputStream) {
            if (inputStream != null && !isCancelled()) {
                loadLayer(inputStream);
            }
            super.onPostExecute(inputStream);
            // Runs whether or not a layer loaded, so the loading layout never stays visible after
            // the task ends normally.
            dismissProgressDialog();
        }

        @Override
        protected void onCancelled(InputStream inputStream) {
            // onPostExecute does not run for a cancelled task, so a stream it opened is closed here.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                Print.printMessage(e);
            }
        }
    }
}
