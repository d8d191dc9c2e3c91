/*
 * Shows one map hotspot in detail, with its title, first image and HTML description, and lets the
 * user step through its sibling hotspots. onCreateView loads from the local database the hotspots
 * of one place map whose reference is 'hotspot', then finds the one whose id matches the argument.
 * If nothing is loaded or matched, it sends a back key to the activity and returns no view.
 * Otherwise onViewCreated binds the views in initComponent and fills them in setData; the next and
 * previous arrows move currIndex and call setData again. A touch listener with a GestureDetector
 * stretches the image header, and lifting a finger after the release hint appears opens the image
 * gallery.
 */
package com.my.city.app.common.placehotspot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.R;
import com.my.city.app.animation.BackAnimimation;
import com.my.city.app.beans.Map_Hotspot;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.UILApplication;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

@SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
public class HotSpotDetailFr extends Fragment implements OnClickListener {

    private WebView place_web;
    private ImageView place_iv_icon, ivNext, ivPrev, iv_shadow;
    private LinearLayout llWithoutImage, ll_noResult;
    private RelativeLayout rlMainContainer, rlWithImage, rl_topDetails, rl_webParent;
    private View screenView;
    private ParallaxScrollView parallaxScrollView;
    private CustomTextView tv_releaseView, tv_w_Title, tv_wo_Title;
    // Base header height in pixels, 200 dp times Global.density (density 2 gives 400); onScroll
    // measures the stretch against it.
    private int initialHeight;
    private String hotspot_id, placeMap_server_id;
    private ViewPager placePager;
    private List<Map_Hotspot> hotspots = new ArrayList<>();
    // Position of the shown hotspot in hotspots; -1 means the requested id was not found, and
    // onCreateView then returns no view.
    private int currIndex = -1;
    // Set once per shown hotspot when the header stretch passes the threshold in onScroll; setData
    // and onResume clear it. Only when it is set does lifting a finger open the gallery.
    private boolean isCalled = false;
    // One params instance, reused by every WebView that setData creates.
    private RelativeLayout.LayoutParams webLayoutParams;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both ids come from the fragment arguments; a missing argument Bundle throws here, and a
        // missing key yields an empty string.
        hotspot_id = getArguments().getString("Map_Hotspot_id", "");
        placeMap_server_id = getArguments().getString("PlaceMap_server_Id", "");

        // The base query is a format string that takes the place map server id; the appended
        // clause keeps only rows whose hotspot_reference is 'hotspot'.
        String query = DBParser.getMapHotSpot_Some + "AND hotspot_reference = 'hotspot'" ;

        DBParser parser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        hotspots = parser.getMap_HotSpot(String.format(query, placeMap_server_id));

        // Returning null means no layout is inflated, so the view setup in onViewCreated does not
        // run for this fragment.
        if (hotspots == null || hotspots.size() == 0) {
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return null;
        }

        // Ids are compared ignoring case, and the first match wins.
        for (int i = 0; i < hotspots.size(); i++) {
            if (hotspots.get(i).getId().equalsIgnoreCase(hotspot_id)) {
                currIndex = i;
                break;
            }
        }

        if (currIndex == -1) {
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return null;
        }

        return inflater.inflate(R.layout.fragment_hotspot_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        screenView = view;

        initComponent();
        setData();
    }

    private void initComponent() {
        rlMainContainer = screenView.findViewById(R.id.hotspot_mainContainer);
        parallaxScrollView = screenView.findViewById(R.id.placeScrollview);
        llWithoutImage = screenView.findViewById(R.id.ll_withoutImage);
        tv_wo_Title = screenView.findViewById(R.id.tv_wo_title);
        rlWithImage = screenView.findViewById(R.id.rl_withImage);
        place_iv_icon = screenView.findViewById(R.id.place_iv_icon);
        rl_topDetails = screenView.findViewById(R.id.rl_topDetail);
        iv_shadow = screenView.findViewById(R.id.place_img_shadow);
        tv_releaseView = screenView.findViewById(R.id.tv_release2View);
        tv_w_Title = screenView.findViewById(R.id.tv_w_title);
        rl_webParent = screenView.findViewById(R.id.rl_webParent);
        ll_noResult = screenView.findViewById(R.id.ll_noResult);

        ivNext = screenView.findViewById(R.id.place_iv_next);
        ivPrev = screenView.findViewById(R.id.place_iv_prev);

        webLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        tv_releaseView.setTextColor(Constants.topBar_Color);
        ivPrev.setOnClickListener(this);
        ivNext.setOnClickListener(this);

        // The arrows are hidden at the ends of the list; with a single hotspot, index 0 is also
        // the last, so both are hidden.
        if (currIndex == 0) {
            ivPrev.setVisibility(View.INVISIBLE);
        }
        if (currIndex == hotspots.size() - 1) {
            ivNext.setVisibility(View.INVISIBLE);
        }

    }

    private void setData() {
        isCalled = false;
        tv_releaseView.setVisibility(View.GONE);
        // Each call resets the header, image and shadow to 200 dp, because onScroll may have left
        // them stretched from the previous hotspot.
        initialHeight = (int) (200 * Global.density);
        rl_topDetails.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, initialHeight));
        place_iv_icon.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, initialHeight));
        RelativeLayout.LayoutParams shadowParam = (RelativeLayout.LayoutParams) iv_shadow.getLayoutParams();
        shadowParam.height = (int) (200 * Global.density);
        iv_shadow.setLayoutParams(shadowParam);

        // An empty image field selects the text-only header; the touch and click listeners are
        // removed, so there is no stretch and no gallery.
        if (hotspots.get(currIndex).getImage().equalsIgnoreCase("")) {
            llWithoutImage.setVisibility(View.VISIBLE);
            rlWithImage.setVisibility(View.GONE);

            parallaxScrollView.setOnTouchListener(null);
            iv_shadow.setOnTouchListener(null);
            iv_shadow.setOnClickListener(null);
            tv_wo_Title.setText(hotspots.get(currIndex).getTitle().toString());


        } else {
            rlWithImage.setVisibility(View.VISIBLE);
            llWithoutImage.setVisibility(View.GONE);

            tv_w_Title.setText(hotspots.get(currIndex).getTitle().toString());
            iv_shadow.setOnClickListener(this);

            // The image field holds comma-separated URLs; only the first is shown here, while
            // showImageViewer passes all of them to the gallery.
            String[] images = hotspots.get(currIndex).getImage().split(",");
            if (!images[0].equalsIgnoreCase("")) {
                // A shared placeholder bitmap is used if one is set, else the no_image drawable.
                // Both Picasso callbacks hand the image to the parallax view whether or not
                // loading succeeded.
                if (Constants.urlPlaceholder != null) {
                    Picasso.get().load(images[0])
                            .placeholder(new BitmapDrawable(getResources(), Constants.urlPlaceholder))
                            .into(place_iv_icon, new com.squareup.picasso.Callback() {

                                @Override
                                public void onSuccess() {
                                    parallaxScrollView.setImageViewToParallax(place_iv_icon);
                                }

                                @Override
                                public void onError(Exception e) {
                                    parallaxScrollView.setImageViewToParallax(place_iv_icon);
                                }
                            });
                } else {
                    Picasso.get().load(images[0])
                            .placeholder(R.drawable.no_image)
                            .into(place_iv_icon, new com.squareup.picasso.Callback() {

                                @Override
                                public void onSuccess() {
                                    parallaxScrollView.setImageViewToParallax(place_iv_icon);
                                }

                                @Override
                                public void onError(Exception e) {
                                    parallaxScrollView.setImageViewToParallax(place_iv_icon);
                                }
                            });
                }
            } else {
                // An empty first URL shows the shared placeholder, if any, without a network load.
                if (Constants.urlPlaceholder != null) {
                    place_iv_icon.setImageBitmap(Constants.urlPlaceholder);
                    parallaxScrollView.setImageViewToParallax(place_iv_icon);
                }

            }
            // The image is also attached right away, before the asynchronous Picasso load
            // completes.
            parallaxScrollView.setImageViewToParallax(place_iv_icon);
            parallaxScrollView.setOnTouchListener(gestureListener);
        }

        // The previous WebView is removed and destroyed first, so rl_webParent holds only the
        // current hotspot's page.
        if (place_web != null) {
            rl_webParent.removeView(place_web);
            place_web.destroy();
        }
        // Set Webview
        Activity activity = getActivity();
        place_web = new WebView(activity);

        place_web.setBackgroundColor(Color.WHITE);
        place_web.setPadding((int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density));
        place_web.setLayoutParams(webLayoutParams);

        place_web.getSettings().setJavaScriptEnabled(true);
        place_web.getSettings().setSupportMultipleWindows(true);
        // SUPPORT video
        place_web.getSettings().setPluginState(WebSettings.PluginState.ON);
        place_web.setWebChromeClient(new CivicWebViewChromeClient());

        String finalData = hotspots.get(currIndex).getDescription();

        if (!finalData.equalsIgnoreCase("")) {
            ll_noResult.setVisibility(View.GONE);
            String eventData = "";
            // A description containing an iframe on Lollipop or later is wrapped by getHtmlData
            // with its first flag set to true; everything else uses false.
            if (finalData.toLowerCase().toString().contains("iframe") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                eventData = Functions.getHtmlData(finalData.toString(), true, false, "-1");
            } else {
                eventData = Functions.getHtmlData(finalData.toString(), false, false, "-1");
            }

            // The HTML is loaded with a null base URL, so any relative links in it have no base.
            place_web.loadDataWithBaseURL(null, eventData, "text/html", "UTF-8", null);
        } else {
            // An empty description blanks the page and shows the no-result view instead.
            place_web.loadData("", "text/html", "UTF-8");
            ll_noResult.setVisibility(View.VISIBLE);
        }

        rl_webParent.addView(place_web);
    }

    // Handles the header tap and both arrows; each arrow reloads the screen through setData and
    // scrolls back to the top.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.place_img_shadow:
                showImageViewer(currIndex);
                break;

            case R.id.place_iv_next:
                // Example: with 3 hotspots at index 1, next moves to 2, setData shows it, and
                // since 2 >= 2 the next arrow is hidden again.
                currIndex += 1;
                if (currIndex < hotspots.size()) {
                    ivPrev.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    setData();

                    if (currIndex >= hotspots.size() - 1) {
                        ivNext.setVisibility(View.INVISIBLE);
                    }
                }
                // Scrolling to the top makes the new hotspot start at its header rather than where
                // the old one was left.
                parallaxScrollView.fullScroll(View.FOCUS_UP);
                parallaxScrollView.smoothScrollTo(0, 0);
                break;

            case R.id.place_iv_prev:
                // Mirrors the next case; reaching index 0 hides the previous arrow after setData.
                currIndex -= 1;
                if (currIndex >= 0) {
                    ivPrev.setVisibility(View.VISIBLE);
                    ivNext.setVisibility(View.VISIBLE);
                    setData();

                    if (currIndex <= 0) {
                        ivPrev.setVisibility(View.INVISIBLE);
                    }
                }
                parallaxScrollView.fullScroll(View.FOCUS_UP);
                parallaxScrollView.smoothScrollTo(0, 0);
                break;
        }
    }

    // Opens ImageGallery for the hotspot at position, passing its split image URLs, title, parent
    // name and description; the date detail is always empty here.
    public void showImageViewer(int position) {
        Intent intent = new Intent(getActivity(), ImageGallery.class);

        Bundle b = new Bundle();

        b.putStringArray("IMG_URLS", hotspots.get(position).getImage().toString().split(","));
        b.putString("CONTENT_NAME", hotspots.get(position).getTitle());

        b.putString("PARENT_NAME", Constants.parent_name);

        b.putString("DATE_DETAIL", "");

        b.putString("OTHER_DETAIL", hotspots.get(position).getDescription());

        intent.putExtras(b);
        startActivity(intent);
    }

    // Every touch on the scroll view goes to gestureDetector. On a finger lift the detector does
    // not consume, the header animates back to 200 dp over 300 ms. If the release hint is showing
    // and isCalled is set, the gallery opens.
    OnTouchListener gestureListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            boolean up = false;

            if (event.getAction() == MotionEvent.ACTION_UP)
                up = true;

            if (!gestureDetector.onTouchEvent(event) && up) {
                // show up animation here
                BackAnimimation animimation = new BackAnimimation(rl_topDetails, (int) (200 * Global.density), false);
                animimation.setDuration(300);

                rl_topDetails.startAnimation(animimation);
            }

            if (event.getAction() == MotionEvent.ACTION_UP && tv_releaseView.getVisibility() == View.VISIBLE) {
                if (isCalled) {
                    showImageViewer(currIndex);
                }
            }

            return gestureDetector.onTouchEvent(event);
        }
    };

    // Turns raw touches from gestureListener into the onScroll calls that track the header
    // stretch.
    GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returning false leaves single taps unconsumed, so a lift after a tap also triggers
            // the header reset in gestureListener.
            return false;

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // The header is resized to the image's current height so it follows the image as the
            // parallax view stretches it.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) place_iv_icon.getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) rl_topDetails.getLayoutParams();

            lp2.height = lp.height;
            rl_topDetails.setLayoutParams(lp2);

            // Stretch as a percentage of the base height. Example at density 2: base 400 and image
            // 640 give 240 / 400 * 100 = 60, which meets the threshold of (int) (30 * 2) = 60 and
            // shows the hint; at 520 the stretch is only 30 and nothing happens. The threshold
            // scales with density.
            int lpPercentage = (lp.height - initialHeight);
            float percentage = (((float) lpPercentage / ((float) initialHeight)) * (float) 100);

            if (!isCalled && percentage >= (int) (30 * Global.density)) {

                isCalled = true;
                tv_releaseView.setVisibility(View.VISIBLE);

            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    // Resetting isCalled and hiding the hint on resume keeps a finger lift after returning from
    // the gallery from reopening it straight away.
    @Override
    public void onResume() {
        if (place_web != null)
            place_web.onResume();
        super.onResume();

        isCalled = false;
        if (tv_releaseView != null)
            tv_releaseView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        if (place_web != null)
            place_web.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clearing the field after destroying the WebView keeps setData from removing and
        // destroying the old instance a second time if the view is recreated.
        if (place_web != null)
            place_web.destroy();
        place_web = null;
        super.onDestroyView();
    }
}
