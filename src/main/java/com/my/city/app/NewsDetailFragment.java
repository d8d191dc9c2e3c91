/*
 * Shows one news item from a list read from the local database for a parent id, and lets the user
 * step to the previous or next item in that list. onCreateView loads the list and finds the
 * requested item's index in currID. initCompnent then binds the widgets, and setData fills the
 * header image, title, date and a newly built WebView for the description. The arrow clicks move
 * currID and call setData again, so currID is the cursor every method reads. For items with a
 * thumbnail, stretching the parallax header past a threshold shows a release hint, and lifting the
 * finger then opens the image gallery for the current item.
 */
package com.my.city.app;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.fragment.app.Fragment;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.beans.News;
import com.my.city.app.circularlist.Global;
import com.my.city.app.database.DBParser;
import com.my.city.app.parallaxscroll.ParallaxScrollView;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.MyWebViewClient;
import com.my.city.app.utils.UILApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class NewsDetailFragment extends Fragment implements View.OnClickListener {

    View v;
    /**
     * Header image height set by setData, and only on the thumbnail path. That is also the only
     * path that attaches the gesture listener, so onScroll always divides by a value already set.
     */
    int initialheight;

    RelativeLayout.LayoutParams webLayoutParams;
    ImageView news_bgImg, news_img_shadow, news_iv_next, news_iv_prev, img_share;
    CustomTextView news_Title, news_date, news_Share;
    CustomTextView releaseToView;
    WebView news_web;
    ParallaxScrollView scrollView;
    RelativeLayout newsMainContainer, Relative_imageContainer, Rl_webParent;
    LinearLayout Ll_withoutImage, ll_News_dt, ll_afterScroll;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    private List<News> newsArray;
    private String news_id;
    private String news_name;
    private String news_parent_id;
    private News news;
    /**
     * Set once the release hint has been shown in a drag, and cleared by setData and onResume.
     * Together with the hint's visibility it decides whether lifting the finger opens the gallery.
     * It also stops onScroll from raising the hint twice.
     */
    boolean iscalled = false;
    GestureDetector gestureDetector = new GestureDetector(new MyGestureDetector());
    private LinearLayout ll_noResult;
    /**
     * Index of the shown item in newsArray. It is -1 until onCreateView finds news_id, and the
     * arrow handlers keep it between 0 and size-1.
     */
    private int currID = -1;



    /**
     * Attached to the scroll view only for items with a thumbnail. On ACTION_UP it opens the
     * gallery if the hint is up and was raised in this drag. Every event is also fed to
     * gestureDetector, whose result is returned, so that onScroll sees the moves.
     */
    View.OnTouchListener gestureListener = new View.OnTouchListener() {


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {

                if (releaseToView.getVisibility() == View.VISIBLE && iscalled) {
                    showImageViewer(currID);
                }
            }
            return gestureDetector.onTouchEvent(event);
        }
    };
    private boolean isSocial=false;

   

    @Override
    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        v = inflate.inflate(R.layout.news_detail, container, false);
        // The shared ImageLoader is configured here, before setData asks it to display the header
        // image.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // The flag passed to getDisplayOptions depends only on whether a placeholder bitmap is
        // held in Constants.urlPlaceholder.
        if (Constants.urlPlaceholder != null) {
            options = Functions.getDisplayOptions(getActivity(), 0, true);
        } else {
            options = Functions.getDisplayOptions(getActivity(), 0, false);
        }
        // The shared Constants.content_id is cleared unless Constants.isUpdateCalled is set.
        if(!Constants.isUpdateCalled){
        	Constants.content_id = "";
        }

        // Arguments are required and must carry news_id and news_parent_id. isSocial defaults to
        // false.
        Bundle bundle = getArguments();
        news_id = bundle.getString("news_id");
        news_parent_id = bundle.getString("news_parent_id");
        isSocial=bundle.getBoolean("isSocial", false);

        // getting news
        DBParser dbParser = new DBParser(UILApplication.application.getDbHelper().getReadableDatabase());
        // Loads the news items under news_parent_id by formatting it into the
        // DBParser.getNews_Some query.
        newsArray = dbParser.getNews(String.format(DBParser.getNews_Some, news_parent_id), 0, 0);

        // Takes the first item whose id matches news_id, ignoring case. For example, ids [a, b, c]
        // with news_id "B" give currID 1.
        for (int i = 0; i < newsArray.size(); i++) {
            if(newsArray.get(i).getNews_id().equalsIgnoreCase(news_id)){
                currID = i;
                break;
            }
        }

        // When the id is not in the list, a back key press is sent to the activity. The bare view
        // is then returned with no widgets bound, so setData never runs.
        if(currID ==-1){
            getActivity().onKeyDown(KeyEvent.KEYCODE_BACK, null);
            return v;
        }

        // onCreateView runs on the UI thread, so runOnUiThread executes this at once, before the
        // view is returned.
        getActivity().runOnUiThread(new Runnable() {

            public void run() {
                initCompnent();

                if (newsArray != null && newsArray.size() > 0) {
                    setData();
                }
            }
        });
        return v;
    }
    /**
     * Looks up the widgets and sets arrow visibility for the starting index. Previous is hidden at
     * the first item and next at the last, so a one-item list hides both. INVISIBLE keeps their
     * layout space.
     */
    private void initCompnent() {

         releaseToView = (CustomTextView) v.findViewById(R.id.tv_release2View);
         releaseToView.setTextColor(Constants.topBar_Color);
      
         webLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

         scrollView = (ParallaxScrollView) v.findViewById(R.id.newsScrollView);

         Rl_webParent = (RelativeLayout) v.findViewById(R.id.rl_webParent);
        
         Relative_imageContainer = (RelativeLayout) v.findViewById(R.id.img_rl_news_detail);
         news_bgImg = (ImageView) v.findViewById(R.id.news_detail_bg_img);
         news_img_shadow = (ImageView) v.findViewById(R.id.news_img_shadow);
         ll_News_dt = (LinearLayout) v.findViewById(R.id.ll_news_dt);

         news_Title = (CustomTextView) v.findViewById(R.id.news_title);
         news_date = (CustomTextView) v.findViewById(R.id.news_dateNtime);
         news_Share = (CustomTextView) v.findViewById(R.id.news_share);
         ll_noResult = (LinearLayout) v.findViewById(R.id.ll_noResult);

         news_iv_next= (ImageView) v.findViewById(R.id.news_img_next);
         news_iv_prev= (ImageView) v.findViewById(R.id.news_img_prev);
         news_iv_next.setOnClickListener(this);
         news_iv_prev.setOnClickListener(this);
         if(currID ==0)
             news_iv_prev.setVisibility(View.INVISIBLE);
        if(currID == newsArray.size()-1)
            news_iv_next.setVisibility(View.INVISIBLE);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


    
    }
    /**
     * Rebuilds the screen for newsArray[currID] and runs again on every arrow step. For that
     * reason each branch resets what the other branch may have set: visibility, text colours and
     * listeners. The previous WebView is replaced on every call.
     */
    private void setData() {

        iscalled = false;
        news = newsArray.get(currID);

        releaseToView.setVisibility(View.GONE);

        // A non-empty thumbnail string selects the parallax header with white text. An empty one
        // selects the plain layout with black text on a grey background.
        if (!news.getNews_thumb_image().equalsIgnoreCase("")) {
            news_bgImg.setVisibility(View.VISIBLE);
            if(!isSocial) {
                news_img_shadow.setVisibility(View.VISIBLE);
                Relative_imageContainer.setOnClickListener(this);
            }
            else {
            	 news_img_shadow.setVisibility(View.GONE);
                 Relative_imageContainer.setOnClickListener(this);
            }
            ll_News_dt.setBackgroundColor(Color.TRANSPARENT);

            // The thumbnail field may list several URLs separated by commas, and only the first is
            // shown. For example, "a.jpg,b.jpg" shows a.jpg. A string of only commas splits to an
            // empty array and falls to the placeholder or the no_image drawable.
            String[] imgThumb = news.getNews_thumb_image().toString().split(",");
            if (imgThumb != null && imgThumb.length > 0) {
                imageLoader.displayImage(imgThumb[0], news_bgImg, options);
            } else {
                if (Constants.urlPlaceholder != null) {

                    news_bgImg.setImageBitmap(Constants.urlPlaceholder);
                } else {
                    news_bgImg.setImageResource(R.drawable.no_image);
                }
            }

            scrollView.init(MainActivity.instance, null);
            scrollView.setImageViewToParallax(news_bgImg);
            scrollView.setOnTouchListener(gestureListener);
            news_Title.setTextColor(Color.WHITE);
            news_date.setTextColor(Color.WHITE);

            // Header height is 40% of Global.dh, so a dh of 2000 gives 800 px. The image and its
            // shadow share the same params object.
            int newHeight = (int) (Global.dh * 0.4);

            initialheight = newHeight;

            LayoutParams param = (LayoutParams) news_bgImg.getLayoutParams();
            param.height = (int) (Global.dh * 0.4);
            news_bgImg.setLayoutParams(param);
            news_img_shadow.setLayoutParams(param);


        } else {

            // Clearing the listener matters when stepping from an item with an image, so the
            // gallery gesture stops for items without one.
            scrollView.setOnTouchListener(null);

            news_Title.setTextColor(Color.BLACK);
            news_date.setTextColor(Color.BLACK);

            news_bgImg.setVisibility(View.GONE);
            news_img_shadow.setVisibility(View.GONE);
            Relative_imageContainer.setOnClickListener(null);

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);


            Relative_imageContainer.setLayoutParams(param);

            ll_News_dt.setBackgroundColor(getResources().getColor(R.color.calendar_grey_bg));

        }
        // In social mode the title is hidden and cleared. The date is set in both modes.
        if (isSocial) {
            news_Title.setVisibility(View.GONE);
            news_Title.setText("");

        }
        else{
            news_Title.setVisibility(View.VISIBLE);
            news_Title.setText(news.getNews_title());

        }
        news_date.setText(news.getNews_date());

        // The previous item's WebView is detached and destroyed first, so repeated arrow steps do
        // not stack WebViews in Rl_webParent.
        if(news_web != null){
            Rl_webParent.removeView(news_web);
            news_web.destroy();
        }
        news_web = new WebView(getActivity());

        news_web.setBackgroundColor(Color.WHITE);
        news_web.getSettings().setJavaScriptEnabled(true);
        news_web.getSettings().setSupportMultipleWindows(true);
        news_web.getSettings().setPluginState(WebSettings.PluginState.ON);
        news_web.setWebChromeClient(new CivicWebViewChromeClient());
        news_web.setWebViewClient(new MyWebViewClient(news.getNews_parent_id(), false));
        news_web.setPadding((int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10), (int) (Global.density * 10));

        news_web.setLayoutParams(webLayoutParams);
        if (!news.getNews_description().equalsIgnoreCase("")) {
            String html = "";

            // A description containing "iframe" in any case, on Lollipop or later, gets
            // getHtmlData with its second flag true. All other descriptions get false.
            if (news.getNews_description().toString().toLowerCase().contains("iframe") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                 html = Functions.getHtmlData(news.getNews_description().toString(), true, false, "-1");
            } else {
                 html = Functions.getHtmlData(news.getNews_description().toString(), false, false, "-1");
            }

            news_web.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            ll_noResult.setVisibility(View.GONE);
        } else {
            // An empty description loads a blank page and shows the no-result panel instead.
            news_web.loadData("", "text/html", "UTF-8");
            ll_noResult.setVisibility(View.VISIBLE);
        }
        Rl_webParent.addView(news_web);
        // After addView the params are replaced with wrap-content height, so the WebView's height
        // follows its page inside the scroll view.
        news_web.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The share label stays hidden, though its handler is wired. That handler reads news at
        // click time, so it follows the current item.
        news_Share.setVisibility(View.GONE);
        news_Share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Functions.shareIntent(getActivity(), news.getNews_title());
            }
        });

    }

    /**
     * Taps on the image, its shadow or the header container open the gallery. Next and previous
     * show both arrows before setData, then hide the one at the end of the list. For example, with
     * 3 items, next from index 1 moves to 2 and hides next. Both arrows also scroll back to the
     * top, even when the index did not change.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.news_detail_bg_img:
            case R.id.news_img_shadow:
                showImageViewer(currID);
                break;

            case R.id.news_img_next:
                if(currID < newsArray.size()-1){
                    currID ++;
                    news_iv_prev.setVisibility(View.VISIBLE);
                    news_iv_next.setVisibility(View.VISIBLE);
                setData();
                    if(currID >= newsArray.size()-1)
                        news_iv_next.setVisibility(View.INVISIBLE);
                }
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);
                break;
            case R.id.news_img_prev:
                if(currID >0){
                    currID --;
                    news_iv_prev.setVisibility(View.VISIBLE);
                    news_iv_next.setVisibility(View.VISIBLE);
                    setData();
                    if(currID <=0)
                        news_iv_prev.setVisibility(View.INVISIBLE);
                }
                scrollView.fullScroll(View.FOCUS_UP);
                scrollView.smoothScrollTo(0, 0);
                break;
        
            case R.id.img_rl_news_detail:
                showImageViewer(currID);
                break;

            default:
                break;
        }
    }

    
    /**
     * Opens ImageGallery with the item's full image list, split on commas from news_image rather
     * than the thumbnail. Its title, date and description and Constants.parent_name go with it.
     */
    public void showImageViewer(int pos){

        Intent intent = new Intent(getActivity(), ImageGallery.class);
        Bundle b=new Bundle();
        b.putStringArray("IMG_URLS",newsArray.get(pos).getNews_image().toString().split(","));
        b.putString("CONTENT_NAME", newsArray.get(pos).getNews_title());
        b.putString("PARENT_NAME", Constants.parent_name);
        b.putString("DATE_DETAIL",newsArray.get(pos).getNews_date());
        b.putString("OTHER_DETAIL",newsArray.get(pos).getNews_description());
        intent.putExtras(b);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // Nulling the field after destroy makes onResume and onPause skip the WebView.
        if (news_web != null)
            news_web.destroy();
        news_web = null;
        super.onDestroyView();
        onDestroy();
    }

    /**
     * Resumes the WebView and clears any release hint, so drag state from before the pause does
     * not open the gallery.
     */
    @Override
    public void onResume() {
        if (news_web != null) {

            news_web.onResume();
        }

        super.onResume();
        iscalled = false;
        if (releaseToView != null) {
            releaseToView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onPause() {

        if (news_web != null) {
            news_web.onPause();
        }
        super.onPause();
    }

    

    /**
     * onSingleTapUp returns false, so taps are not consumed here.
     */
    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


            float per = 0f;
            LayoutParams lp = (LayoutParams) news_bgImg.getLayoutParams();
            // percentage the header image has been stretched beyond its initial height
            per = ((float) (lp.height - initialheight)) / initialheight * 100;

            // The threshold compares a percentage with 30 × density, so it grows on denser
            // screens. At density 2 the header needs at least a 60% stretch, for example 800 px
            // grown to 1280 px. The hint appears once per drag and never in social mode.
            if (per >= (int) (30 * Global.density) && !iscalled && !isSocial) {
                iscalled = true;
                releaseToView.setVisibility(View.VISIBLE);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

}
