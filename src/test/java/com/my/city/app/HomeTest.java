package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.my.city.app.utils.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	static MainActivity startApp() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The city data arrives asynchronously, so this waits until the city name view exists and
		// the dashboard pager shows at least one text. await fails the test if that takes too
		// long.
		CityServerRule.await(() -> activity.findViewById(R.id.tv_cityName) != null
				&& texts(activity.findViewById(R.id.viewPagger)).size() > 0);
		return activity;
	}

	/**
	 * Collects the text of every TextView in depth-first child order. Hidden views and empty
	 * strings are included.
	 */
	static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		if (view instanceof TextView)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	static View viewWithText(View root, String text) {
		// Matches the whole text exactly and returns the first hit in depth-first order, or null.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void homeShowsTheCityTheWeatherAndTheDashboard() {
		MainActivity activity = startApp();
		assertEquals("Eau Claire", MainActivity.actionbar_tv_title.getText().toString());
		assertEquals("Eau Claire", ((TextView) activity.findViewById(R.id.tv_cityName)).getText().toString());
		assertEquals("28°F", ((TextView) activity.findViewById(R.id.tv_cityTemp)).getText().toString());
		List<String> dashboard = texts(activity.findViewById(R.id.viewPagger));
		assertTrue(dashboard.toString(), dashboard.containsAll(List.of("News", "Places", "City Hall", "Report an Issue", "Waste Wiki", "Opinions")));
		// The bottom bar must hold exactly these two texts, in this order.
		assertEquals(List.of("City Website", "Utility Billing"), texts(activity.findViewById(R.id.ll_bottomTwoButton)));
	}

	@Test
	public void aDashboardTapOpensThatMenusPage() {
		MainActivity activity = startApp();
		((View) viewWithText(activity.findViewById(R.id.viewPagger), "Places").getParent()).performClick();
		CategoryPagesTest.settle();
		assertEquals("places", Constants.menuType);
		assertTrue(CategoryPagesTest.shown(activity).containsAll(List.of("Parks and Trails", "Carson Park")));
		activity.onBackPressed();
		CategoryPagesTest.settle();
		// After Back, the home fragment must be the only fragment left in the manager.
		List<androidx.fragment.app.Fragment> shown = activity.getSupportFragmentManager().getFragments();
		assertEquals(1, shown.size());
		assertTrue(shown.get(0) instanceof HomeFourFragment);
		assertEquals("Eau Claire", MainActivity.actionbar_tv_title.getText().toString());
	}

	@Test
	public void aBottomButtonOpensItsPage() {
		MainActivity activity = startApp();
		((View) viewWithText(activity.findViewById(R.id.ll_bottomTwoButton), "City Website").getParent()).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The click is checked through the recorded intent: it must target Fragment_WebView with
		// the button's label as its TITLE extra.
		android.content.Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Fragment_WebView.class.getName(), browser.getComponent().getClassName());
		assertEquals("City Website", browser.getStringExtra("TITLE"));
	}

	@Test
	public void aSwipedNewsFeedItemOpensItsOwnPage() {
		MainActivity activity = startApp();
		ViewPager feed = activity.findViewById(R.id.pager);
		// Moves to the second feed page and runs posted work before searching it for the item.
		feed.setCurrentItem(1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		((View) viewWithText(feed, "City Hall holiday hours").getParent()).performClick();
		CategoryPagesTest.settle();
		assertEquals("cityhall", Constants.menuType);
		// The feed item opens its own content, identified by content_id ch1 under the cityhall
		// menu.
		assertEquals("ch1", Constants.content_id);
		assertTrue(CategoryPagesTest.shown(activity).contains("City Hall holiday hours"));
	}

	@Test
	public void theSideMenuListsTheCitysMenusAndOpensHome() {
		MainActivity activity = startApp();
		ListView menu = activity.findViewById(R.id.left_drawer);
		assertEquals("Home", menu.getAdapter().getItem(0));
		long sideMenus = 0;
		for (com.google.gson.JsonElement m : rule.server.data.getAsJsonObject("city").getAsJsonArray("menus"))
			if (m.getAsJsonObject().get("show_in_sidemenu").getAsString().equals("yes"))
				sideMenus++;
		assertEquals(sideMenus, menu.getAdapter().getCount());
		// Position 1 opens News, and position 0 then brings back the home fragment with menuType
		// set to "home".
		menu.performItemClick(null, 1, 1);
		CategoryPagesTest.settle();
		assertEquals("news", Constants.menuType);
		menu.performItemClick(null, 0, 0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("home", Constants.menuType);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFourFragment);
	}
}
