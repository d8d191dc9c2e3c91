package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static com.my.city.app.CategoryPagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.BulletinDetailScreen;
import com.my.city.app.common.fragment.BusinessFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BulletinsBusinessTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	@Test
	public void aNoticeBoardListsItsCategoriesWithAllAndABulletinOpens() {
		MainActivity activity = openMenu("Notice Board");
		assertTrue(shown(activity).toString(), shown(activity).containsAll(List.of("All", "Meetings", "Road Closures", "Jobs")));
		tap(activity, "All");
		assertTrue(page(activity) instanceof CommonFragment);
		// A bulletin row carries its title and date in one text, joined by a newline, so both
		// contains and tap must match that exact combined string.
		assertTrue(shown(activity).toString(), shown(activity).contains("Plan Commission meets December 21\n2026-12-21"));
		assertTrue(shown(activity).contains("Seasonal snowplow drivers wanted\n2026-12-11"));
		tap(activity, "Grand Ave closed December 18\n2026-12-18");
		assertTrue(page(activity) instanceof BulletinDetailScreen);
		assertTrue(shown(activity).contains("Water main work."));
	}

	@Test
	public void aNoticeBoardInSegmentModeShowsItsSegments() {
		MainActivity activity = openMenu("Road Notices");
		List<String> texts = shown(activity);
		assertTrue(texts.toString(), texts.containsAll(List.of("Closures", "Detours", "Birch Ave closed at 3rd St\n2026-12-16")));
	}

	@Test
	public void aBusinessTileOpensItsPageWhereFeedbackIsSentAndBackLandsOnTheGrid() {
		MainActivity activity = openMenu("Local Businesses");
		GridView grid = CategoryPagesTest.findGrid(page(activity).getView());
		assertEquals(2, grid.getAdapter().getCount());
		tap(activity, "Dine");
		assertTrue(page(activity) instanceof BusinessFragment);
		tap(activity, "Riverside Diner");
		assertTrue(shown(activity).contains("Breakfast all day."));
		((EditText) page(activity).getView().findViewById(R.id.et_feedback)).setText("Great pancakes");
		page(activity).getView().findViewById(R.id.btn_sendFeedback).performClick();
		CityServerRule.await(() -> rule.server.kept("business_feedback").size() == 1);
		JsonObject kept = rule.server.kept("business_feedback").get(0).getAsJsonObject();
		// The kept record must name the opened business by its id and carry the typed text
		// unchanged.
		assertEquals("bz1", kept.get("business_id").getAsString());
		assertEquals("Great pancakes", kept.get("message").getAsString());

		// Back must pop the business page and bring back the grid fragment with both tiles.
		activity.onBackPressed();
		settle();
		assertTrue(page(activity) instanceof CommonFragment);
		assertTrue(shown(activity).containsAll(List.of("Dine", "Shop")));
	}

	@Test
	public void aReportIssueCategoryGridOpensItsPage() {
		MainActivity activity = openMenu("Report an Issue");
		tap(activity, "Street Light Out");
		assertTrue(page(activity) instanceof BusinessFragment);
		// The action bar title is set to the tapped category's name.
		assertEquals("Street Light Out", MainActivity.actionbar_tv_title.getText().toString());
		assertTrue(shown(activity).contains("Street Lighting"));
	}
}
