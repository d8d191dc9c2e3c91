/*
 * Hosts the opinions screen. It first configures the shared MainActivity top bar for this screen,
 * then builds a ViewPager with two pages, the opinion list and the submission form, linked to a
 * TabLayout. The tab mode and indicator are then chosen from the page count.
 */
package com.my.city.app.opinion;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.city.app.BaseFragment;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Utils;

public class OpinionMain_Fr extends BaseFragment {
	private View view;
	private ViewPager viewPager;
	private TabLayout tabLayout;
    private OpinionViewPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.lyt_opinion_main, null);
		initToolbar();
		initUI();

		return view;
	}

	private void initToolbar() {
		// These are static views on MainActivity. Back, phone and slider controls are hidden and
		// the drawer is locked while this screen is set up.
		MainActivity.actionbar_tv_title.setText("Opinions");
		MainActivity.actionbar_tv_title.setTextColor(Constants.font_color);

		MainActivity.topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
		MainActivity.actionbar_left_back.setVisibility(View.INVISIBLE);
		MainActivity.actionbar_left_phone.setVisibility(View.INVISIBLE);
		Utils.setCityNumber(MainActivity.btn_city_no, false);
		MainActivity.imgViewLeftSlider.setVisibility(View.INVISIBLE);
		MainActivity.instance.lockSlidingDrawer();

		view.setBackgroundColor(Constants.topBar_Color);
	}
	
	private void initUI() {
		tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
		viewPager = (ViewPager) view.findViewById(R.id.opinion_pager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new OpinionViewPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new OpinionList_view(), "View All Opinions");
        pagerAdapter.addFragment(new OpinionSubmission_view(), "Submit Opinion");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setBackgroundColor(Constants.topBar_Color);
        tabLayout.setupWithViewPager(viewPager);
        // Unselected tabs use the tab_text_color resource, and the selected tab uses
        // Constants.font_color.
        tabLayout.setTabTextColors(ContextCompat.getColor(this.getContext(),R.color.tab_text_color),Constants.font_color);

        updateTabLayoutConfig();
	}

    /**
     * With more than two pages the tabs scroll and get a white indicator. With two or fewer they
     * are fixed and fill the width, and with exactly one the indicator colour is set to 0. initUI
     * adds two pages, so the fixed branch applies.
     */
    public void updateTabLayoutConfig() {
        try {
            if (pagerAdapter.getCount() > 2) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                if( pagerAdapter.getCount() == 1) {
                    tabLayout.setSelectedTabIndicatorColor(0);
                }
            }
        } catch (Exception e){
            Print.printMessage(e);
        }
    }
}
