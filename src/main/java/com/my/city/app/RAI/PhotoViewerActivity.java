/*
 * Shows a swipeable gallery of photo strings from one of two serialized records passed in the
 * launching intent, opening at a requested page. onCreate reads the intent, hands the chosen list
 * to a PhotoViewerPagerAdapter, moves the pager to the start position and then styles the header
 * from Constants colors. The header's back button is the only click this activity handles, and it
 * closes the activity.
 */
package com.my.city.app.RAI;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.BaseActivity;
import com.my.city.app.R;
import com.my.city.app.RAI.adapter.PhotoViewerPagerAdapter;
import com.my.city.app.beans.HistoryObject;
import com.my.city.app.beans.IssueBean;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;

import java.util.ArrayList;

public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener{
	ViewPager vpPhotoViewer;
	/**
	 * Starts as an empty list, so the adapter still gets a list when the intent carries neither
	 * record.
	 */
	private ArrayList<String> photoGalleryList = new ArrayList<String>();
	/**
	 * Kept as a long because it is read with getLongExtra; it is narrowed to int when the pager is
	 * positioned.
	 */
	private long currentPosition = 0;
	private String mTitle = "";
	private AppBarLayout appBarLayout;

	public static final String GALLERY_LIST = "galleryList";
	public static final String DEFAULT_POSITION = "defaultPosition";
	/**
	 * Intent key whose value becomes the header text, shown with a leading "#".
	 */
	public static final String TOOLBAR_TITLE = "toolbarTitle";

	private ImageView backBt;
	private RelativeLayout topbar_rl_bg;
	private  CustomTextView actionbar_tv_title;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_photoviewpager);
		vpPhotoViewer = (ViewPager) findViewById(R.id.vpPhotoViewer);

		Intent intent = getIntent();
		if (intent != null) {
			// The history record is checked first, so when both extras are present the issue
			// record's images are not used.
			if (intent.hasExtra("HistoryObject") && intent.getSerializableExtra("HistoryObject") != null) {
				HistoryObject historyObject = (HistoryObject) intent.getSerializableExtra("HistoryObject");
				photoGalleryList = historyObject.getArrStaffUpload();
			} else if (intent.hasExtra("IssueBean") && intent.getSerializableExtra("IssueBean") != null) {
				IssueBean issueBean = (IssueBean) intent.getSerializableExtra("IssueBean");
				photoGalleryList = issueBean.getIssue_image();
			}
		    // Read outside the record branches, so the title is picked up whichever record
		    // supplied the photos.
		    title  = intent.getStringExtra(TOOLBAR_TITLE);
		}

		// Without a "position" extra the pager opens at page 0, the first photo.
		if(intent !=null && intent.hasExtra("position"))
			currentPosition = intent.getLongExtra("position", 0);

		vpPhotoViewer.setAdapter(new PhotoViewerPagerAdapter(photoGalleryList));
		// Positioned after the adapter is set, so the pager has pages to move to.
		vpPhotoViewer.setCurrentItem((int)currentPosition);
		
		// Header setup runs last and swallows any exception, so a failure there leaves the gallery
		// itself working.
		initAppHeader();
	}
	
	private void initAppHeader(){
		try{
			actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
			actionbar_tv_title.setText("#"+title);
			actionbar_tv_title.setTextColor(Constants.font_color);
			topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
			appBarLayout = findViewById(R.id.appBar);

			topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
			appBarLayout.setBackgroundColor(Constants.topBar_Color);

			// In full-screen navigation mode both bars are hidden, which also hides the back
			// button inside them.
			if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
				topbar_rl_bg.setVisibility(View.GONE);
				appBarLayout.setVisibility(View.GONE);
			}
			backBt = (ImageView) findViewById(R.id.actionbar_left_phone);
			backBt.setImageResource(R.drawable.back);
			backBt.setVisibility(View.VISIBLE);
			// MULTIPLY tints the back icon with the same font color used for the title.
			backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
			backBt.setOnClickListener(this);

		LinearLayout linear = (LinearLayout) findViewById(R.id.linear);
		// INVISIBLE hides this layout but keeps its space, unlike GONE.
		linear.setVisibility(View.INVISIBLE);
		}catch(Exception e){}
	}

	@Override
	public void onClick(View view) {
		// backBt is the only view given this listener in the code shown, so a reference comparison
		// is enough.
		if(view==backBt){
			finish();
		}
		
	}
}
