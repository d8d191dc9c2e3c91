/*
 * Tests the places page: listing by title, search that ignores case, sorting by distance from a
 * simulated location, and the two kinds of place page. A place opens either a plain detail page or
 * a map of hotspots, and each hotspot has its own detail page. The places helper reads titles
 * straight from the list adapter. The search helper types into the search box and lets the main
 * looper settle, so the filter runs before rows are read.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static com.my.city.app.CategoryPagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.common.placehotspot.HotSpotDetailFr;
import com.my.city.app.common.placehotspot.PlaceHotSpotFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	private static List<String> places(MainActivity activity) {
		ListView list = CategoryPagesTest.page(activity).getView().findViewById(R.id.listview);
		List<String> titles = new ArrayList<>();
		// Keeps only rows backed by a place bean, so rows of any other type are left out of the
		// titles.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof com.my.city.app.beans.Places)
				titles.add(((com.my.city.app.beans.Places) list.getAdapter().getItem(i)).getPlace_title());
		return titles;
	}

	private static void search(MainActivity activity, String text) {
		((EditText) page(activity).getView().findViewById(R.id.et_placeSearch)).setText(text);
		settle();
	}

	@Test
	public void placesAreListedByTitleAndSearched() {
		MainActivity activity = CategoryPagesTest.openMenu("Places");
		// Without a sort, the three places come back in title order.
		assertEquals(List.of("Carson Park", "Owen Park", "Putnam Trail"), places(activity));
		// Upper-case text still matches both titles that contain the word, so search ignores case.
		search(activity, "PARK");
		assertEquals(List.of("Carson Park", "Owen Park"), places(activity));
		search(activity, "zoo");
		// A search with no match shows the no-description text.
		assertTrue(shown(activity).contains(activity.getString(R.string.no_description_found)));
	}

	@Test
	public void sortingByDistancePutsTheNearestFirst() {
		// Grants fine location and feeds the GPS provider a simulated fix before the page opens,
		// so a current position is there for the distance sort.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(44.7985);
		here.setLongitude(-91.4880);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);
		MainActivity activity = CategoryPagesTest.openMenu("Places");
		// One tap switches to distance order, nearest first.
		page(activity).getView().findViewById(R.id.btn_placeSort).performClick();
		settle();
		assertEquals(List.of("Putnam Trail", "Owen Park", "Carson Park"), places(activity));
		tap(activity, "Carson Park");
		activity.onBackPressed();
		settle();
		// Coming back from a place keeps the distance order, and the sort button now offers to
		// sort by name.
		assertEquals(List.of("Putnam Trail", "Owen Park", "Carson Park"), places(activity));
		assertEquals(activity.getString(R.string.sort_by_name), ((TextView) page(activity).getView().findViewById(R.id.btn_placeSort)).getText().toString());
	}

	@Test
	public void aPlaceOpensItsPageOrItsMapOfHotspots() {
		MainActivity activity = CategoryPagesTest.openMenu("Places");
		tap(activity, "Carson Park");
		assertTrue(page(activity) instanceof PlaceDetailFragment);
		assertTrue(shown(activity).contains("A park on a peninsula in Half Moon Lake."));
		activity.onBackPressed();
		settle();
		tap(activity, "Putnam Trail");
		// A place with hotspots opens a map fragment instead of the detail page.
		assertTrue(page(activity) instanceof PlaceHotSpotFragment);
		tap(activity, "Trailhead");
		assertTrue(page(activity) instanceof HotSpotDetailFr);
		assertTrue(shown(activity).toString(), shown(activity).contains("Trailhead"));
		// The next arrow moves to the place's other hotspot on the same detail page.
		page(activity).getView().findViewById(R.id.place_iv_next).performClick();
		settle();
		assertTrue(shown(activity).contains("River overlook"));
		page(activity).getView().findViewById(R.id.place_iv_prev).performClick();
		// Tapping the image starts the image gallery activity, with both image URLs passed as a
		// string array.
		page(activity).getView().findViewById(R.id.place_img_shadow).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getStringArrayExtra("IMG_URLS").length);
	}

	@Test
	public void aLoneHotspotHasNoArrowsAndAnUnknownOneGoesBack() {
		MainActivity activity = CategoryPagesTest.openMenu("Places");
		tap(activity, "Owen Park");
		tap(activity, "Bandshell");
		assertTrue(page(activity) instanceof HotSpotDetailFr);
		// With a single hotspot, both arrows are hidden but keep their space (INVISIBLE, not
		// GONE).
		assertEquals(View.INVISIBLE, page(activity).getView().findViewById(R.id.place_iv_prev).getVisibility());
		assertEquals(View.INVISIBLE, page(activity).getView().findViewById(R.id.place_iv_next).getVisibility());
		activity.onBackPressed();
		settle();
		// Builds a detail page by hand for a hotspot id the place does not have.
		Bundle args = new Bundle();
		args.putString("Map_Hotspot_id", "gone");
		args.putString("PlaceMap_server_Id", "p2");
		HotSpotDetailFr detail = new HotSpotDetailFr();
		detail.setArguments(args);
		activity.getSupportFragmentManager().beginTransaction().add(R.id.content_frame, detail).addToBackStack(null).commit();
		settle();
		// After settling, the hotspot map is on top again, so the unknown hotspot sent the user
		// back.
		assertTrue(page(activity) instanceof PlaceHotSpotFragment);
	}
}
