/*
 * Drives the notifications page under Robolectric against the local city server that
 * CityServerRule sets up for each test. Helpers open the page from the menu and wait on the list
 * adapter. Tests then check paging, pull-to-refresh, falling back to a stored first page when
 * offline, the empty view and the filter panel. The offline cases start the app while the server
 * runs and stop it before the page opens. Server data is changed through the rule's server field
 * before the app reads it.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.notification.NotificationFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	private static RecyclerView list(MainActivity activity) {
		return page(activity).getView().findViewById(R.id.listview);
	}

	private static MainActivity openNotifications() {
		MainActivity activity = openMenu("Notifications");
		// Returns only after the first page has arrived, so callers can count rows at once.
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() > 0);
		return activity;
	}

	/** The app started with the server; then the server goes away and the page is opened. */
	private static MainActivity openWithoutServer() {
		MainActivity activity = HomeTest.startApp();
		// The server is stopped after startup, so only the page's own load runs without it.
		CityServer.stop();
		ListView menu = activity.findViewById(R.id.left_drawer);
		// Clicks each drawer row whose item equals the label.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals("Notifications"))
				menu.performItemClick(null, i, i);
		settle();
		// Either outcome ends the wait: a toast when nothing is stored, or rows read from storage.
		CityServerRule.await(() -> ShadowToast.shownToastCount() > 0 || list(activity).getAdapter().getItemCount() > 0);
		return activity;
	}

	@Test
	public void thePageListsTheNotificationsAndLoadsTheNextPageAtTheEnd() {
		MainActivity activity = openNotifications();
		assertTrue(page(activity) instanceof NotificationFragment);
		assertEquals(10, list(activity).getAdapter().getItemCount());
		assertTrue(shown(activity).contains("Council meeting moved"));
		// Position 9 is the last of the first 10 rows. Reaching it should fetch a second page,
		// which is expected to add 2 rows for 12.
		list(activity).scrollToPosition(9);
		settle();
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 12);
	}

	@Test
	public void pullingDownReloadsFromTheFirstPage() {
		MainActivity activity = openNotifications();
		// The first kept notification is removed on the server. A refresh that really restarts at
		// page one then drops it from the list, while the count stays at 10.
		rule.server.kept("notifications").remove(0);
		SwipeRefreshLayout swipe = page(activity).getView().findViewById(R.id.swipeRefreshLayout);
		((NotificationFragment) page(activity)).onRefresh();
		CityServerRule.await(() -> !shown(activity).contains("Snow emergency tonight") && list(activity).getAdapter().getItemCount() == 10);
		assertTrue(!swipe.isRefreshing());
	}

	@Test
	public void withoutTheServerTheKeptFirstPageShows() {
		// A first visit with the server up lets the app keep the first page for use later, when
		// offline.
		openNotifications();
		MainActivity activity = openWithoutServer();
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 10);
	}

	@Test
	public void withoutTheServerAndNothingKeptThePageSaysSo() {
		// Turns off offline storing in the city settings the server sends, so nothing is kept to
		// fall back on.
		rule.server.data.getAsJsonObject("city").getAsJsonArray("city_info").get(0).getAsJsonObject().addProperty("offline_storing_enable", "no");
		MainActivity activity = openWithoutServer();
		assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, page(activity).getView().findViewById(R.id.ll_noResult).getVisibility());
		settle();
		assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anEmptyListShowsTheNoResultView() {
		while (rule.server.kept("notifications").size() > 0)
			rule.server.kept("notifications").remove(0);
		MainActivity activity = openMenu("Notifications");
		CityServerRule.await(() -> page(activity).getView().findViewById(R.id.ll_noResult).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theFilterPanelOpensAndCloses() {
		MainActivity activity = openNotifications();
		View panel = page(activity).getView().findViewById(R.id.filterLayout);
		page(activity).getView().findViewById(R.id.filterLayoutTouchLayout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		page(activity).getView().findViewById(R.id.filterApply).performClick();
		// Advances the main looper clock by one second, so work posted with a delay runs before
		// the panel is checked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(View.GONE, panel.getVisibility());
	}
}
