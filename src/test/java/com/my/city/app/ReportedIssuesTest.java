/*
 * Robolectric tests of the Reported Issues listing against the CityServerRule server, which is
 * seeded with 22 reports before each test. openReports opens the page from the menu and waits
 * until its arrReportedIssue holds rows. tab and list then reach into the page's child fragments
 * for the list tab or the map tab. The tests check newest-first order, a first page of 20 with the
 * rest loaded at the end, refresh after a server change, map markers opening a report, surviving
 * activity recreation, and a report's photo opening PhotoViewerActivity.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.my.city.app.RAI.PhotoViewerActivity;
import com.my.city.app.RAI.RAIListingTabFragment;
import com.my.city.app.RAI.RAIMapTabFragment;
import com.my.city.app.RAI.RaiListing;
import com.my.city.app.RAI.RaiListingDetail;
import com.my.city.app.apicontroller.ReportAnIssueAPIController;
import com.my.city.app.utils.LoadMoreListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportedIssuesTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/** 22 reports sent over the last days, the newest last. */
	@Before
	public void reportsSentBefore() {
		// Ids old1 to old22. Latitudes step by 0.001 from 44.801, and sent_at rises by 3600 each,
		// so "Report 22" is the newest.
		for (int i = 1; i <= 22; i++) {
			JsonObject report = new JsonObject();
			report.addProperty("id", "old" + i);
			report.addProperty("description", "Report " + i);
			report.addProperty("address", i + " Main St");
			report.addProperty("latitude", "" + (44.80 + i / 1000.0));
			report.addProperty("longitude", "-91.50");
			report.addProperty("category_id", "r1");
			report.addProperty("sent_at", "" + (1765000000 + i * 3600));
			report.addProperty("file_file", 2048);
			rule.server.kept("reports").add(report);
		}
	}

	/**
	 * Returns the first child fragment of the current page of the given type, or null. list then
	 * fails if the tab is absent.
	 */
	private static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
		for (Fragment f : page(activity).getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	private static MainActivity openReports() {
		MainActivity activity = openMenu("Reported Issues");
		// Waits until the listing page shows and has loaded at least one report.
		CityServerRule.await(() -> page(activity) instanceof RaiListing && ((RaiListing) page(activity)).arrReportedIssue.size() > 0);
		settle();
		return activity;
	}

	private static ListView list(MainActivity activity) {
		return tab(activity, RAIListingTabFragment.class).getView().findViewById(R.id.listView);
	}

	@Test
	public void theListShowsTheReportsNewestFirstIncludingOneJustSent() {
		// Sends a report straight through the API controller rather than the UI, then waits until
		// the server keeps 23.
		ReportAnIssueAPIController sent = ReportAnIssueAPIController.getController(RuntimeEnvironment.getApplication());
		sent.addPart("description", "Fallen tree on Lake St");
		sent.addPart("address", "15 Lake St");
		sent.postData().startWebService(new CityServerRule.Answer<String>());
		CityServerRule.await(() -> rule.server.kept("reports").size() == 23);
		MainActivity activity = openReports();
		// The just-sent report sits at index 1 and Report 22 at index 2, newest first; index 0 is
		// not checked.
		assertEquals("Fallen tree on Lake St", ((com.my.city.app.beans.ReportedIssue) list(activity).getAdapter().getItem(1)).getIssue_name());
		assertEquals("Report 22", ((com.my.city.app.beans.ReportedIssue) list(activity).getAdapter().getItem(2)).getIssue_name());
	}

	@Test
	public void pullingDownRefreshesAndTheEndLoadsMore() {
		MainActivity activity = openReports();
		RaiListing listing = (RaiListing) page(activity);
		// Only the first 20 of the 22 reports load at first.
		assertEquals(20, listing.arrReportedIssue.size());
		((LoadMoreListView) list(activity)).onScroll(list(activity), 15, 6, 21);
		CityServerRule.await(() -> listing.arrReportedIssue.size() == 22);
		// Dropping the oldest report leaves 21 on the server. A refresh reloads the first 20 and
		// reports hasMore "yes".
		rule.server.kept("reports").remove(0);
		tab(activity, RAIListingTabFragment.class).onRefresh();
		CityServerRule.await(() -> listing.arrReportedIssue.size() == 20 && listing.hasMore.equals("yes"));
	}

	@Test
	public void theMapTabHasAMarkerForEachReportAndOneOpensTheReport() throws Exception {
		MainActivity activity = openReports();
		RAIMapTabFragment map = tab(activity, RAIMapTabFragment.class);
		// clusterManager is private, so it is read by reflection and polled with settle until it
		// is set.
		java.lang.reflect.Field field = RAIMapTabFragment.class.getDeclaredField("clusterManager");
		field.setAccessible(true);
		CityServerRule.await(() -> {
			try {
				settle();
				return field.get(map) != null;
			} catch (IllegalAccessException e) {
				// Cannot occur after setAccessible, but the checked exception must still be
				// handled inside the lambda.
				throw new AssertionError(e);
			}
		});
		com.google.maps.android.clustering.ClusterManager<?> markers = (com.google.maps.android.clustering.ClusterManager<?>) field.get(map);
		// One marker for each of the 20 loaded reports.
		assertEquals(20, markers.getItems().size());
		// a tap on the first report's marker opens its info window, and a tap on that its page
		com.my.city.app.beans.ClusterItemBean first = (com.my.city.app.beans.ClusterItemBean) markers.getItems().get(0);
		com.google.android.gms.maps.GoogleMap googleMap = org.robolectric.util.ReflectionHelpers.getField(map, "googleMap");
		com.google.android.gms.maps.model.Marker marker = new com.google.android.gms.maps.model.Marker(first.getPosition(), first.getTitle());
		// The item's index points into arrReportedIssue, which gives the name the info window and
		// detail page should show.
		String name = ((RaiListing) page(activity)).arrReportedIssue.get(first.getIndex()).getIssue_name();
		assertEquals(name, ((android.widget.TextView) googleMap.tapMarker(marker).findViewById(R.id.txt_title)).getText().toString());
		googleMap.tapInfoWindow(marker);
		settle();
		assertTrue(page(activity) instanceof RaiListingDetail);
		assertTrue(shown(activity).contains(name));
	}

	@Test
	public void theListingSurvivesTheActivityBeingMadeAgain() {
		openReports().recreate();
		settle();
		// After recreate the old activity reference is stale, so the check uses
		// MainActivity.instance.
		assertTrue(page(MainActivity.instance) != null);
	}

	@Test
	public void aReportsPageShowsItsDetailsAndItsPhotoOpensThePager() {
		MainActivity activity = openReports();
		// With no extra report sent, index 1 holds the newest report, Report 22.
		list(activity).performItemClick(null, 1, 1);
		settle();
		assertTrue(page(activity) instanceof RaiListingDetail);
		assertTrue(shown(activity).toString(), shown(activity).contains("Report 22"));
		// The detail image starts PhotoViewerActivity with the IssueBean, holding one image, and a
		// long position of 0.
		page(activity).getView().findViewById(R.id.detail_image).performClick();
		Intent photos = shadowOf(activity).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), photos.getComponent().getClassName());
		assertEquals(1, ((com.my.city.app.beans.IssueBean) photos.getSerializableExtra("IssueBean")).getIssue_image().size());
		assertEquals(0L, photos.getLongExtra("position", -1));
	}
}
