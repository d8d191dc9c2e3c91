/*
 * Covers the opinions page, whose list and submission form are child fragments of the page; tab
 * finds them by type. Tests read the list fragment's opinions field to follow paging. They open
 * one opinion to check the one-time tutorial dialog, rating, and swiping to the next opinion. They
 * also submit a new opinion and find it after a refresh, and open the page with the server stopped
 * and nothing stored.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.my.city.app.beans.Opinion;
import com.my.city.app.opinion.OpinionList_view;
import com.my.city.app.opinion.OpinionSingleView_Fr;
import com.my.city.app.opinion.OpinionSubmission_view;
import com.my.city.app.utils.LoadMoreListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class OpinionsTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	private static <T extends Fragment> T tab(MainActivity activity, Class<T> type) {
		// Looks only among the page's child fragments and returns the first one of the type, or
		// null when none is attached.
		for (Fragment f : page(activity).getChildFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
	}

	private static MainActivity openOpinions() {
		MainActivity activity = openMenu("Opinions");
		// Loading counts as done once the list fragment holds a non-empty opinions list.
		CityServerRule.await(() -> tab(activity, OpinionList_view.class).opinions != null && !tab(activity, OpinionList_view.class).opinions.isEmpty());
		return activity;
	}

	@Test
	public void theListShowsTheOpinionsWithTheirCountsAndLoadsMoreAtTheEnd() {
		MainActivity activity = openOpinions();
		OpinionList_view list = tab(activity, OpinionList_view.class);
		assertEquals(20, list.opinions.size());
		ListView view = list.getView().findViewById(R.id.listview);
		// Builds row 1 straight from the adapter to read its title, its up count and its short
		// date.
		View row = view.getAdapter().getView(1, null, view);
		assertEquals("Should the library open on Sundays?", ((TextView) row.findViewById(R.id.issueTitle)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.tv_upRated)).getText().toString());
		assertEquals("01 NOV", ((TextView) row.findViewById(R.id.tvDate)).getText().toString());
		((LoadMoreListView) view).onScroll(view, 15, 6, 21);
		// The scroll call reports first visible 15 plus 6 visible items, which reaches the total
		// of 21 and puts the end in view. That should load the next page, growing the list from 20
		// to 22.
		CityServerRule.await(() -> list.opinions.size() == 22);
	}

	@Test
	public void anOpinionShowsTheTutorialOnceAndARatingCountsAtTheServer() {
		MainActivity activity = openOpinions();
		ListView view = tab(activity, OpinionList_view.class).getView().findViewById(R.id.listview);
		// The loop below stops after at most 100 tasks, so it ends even if the tutorial never
		// shows.
		view.performItemClick(null, 2, 2);
		// the tutorial animates without end: run the main looper a task at a time until it shows
		for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof com.my.city.app.opinion.tutor.TutorDialog); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(page(activity) instanceof OpinionSingleView_Fr);
		Dialog tutorial = ShadowDialog.getLatestDialog();
		assertTrue(tutorial.isShowing());
		// The first skip click leaves the tutorial open; only the second one closes it.
		tutorial.findViewById(R.id.tv_skipButton).performClick();
		assertTrue(tutorial.isShowing());
		tutorial.findViewById(R.id.tv_skipButton).performClick();
		assertTrue(!tutorial.isShowing());

		page(activity).getView().findViewById(R.id.btn_rateUp).performClick();
		// The new up count must also be stored at the server for that opinion.
		CityServerRule.await(() -> ((TextView) page(activity).getView().findViewById(R.id.tv_upRated)).getText().toString().equals("7"));
		JsonObject opinion = CityServer.find(rule.server.kept("opinions"), "opinion_id", "o2");
		assertEquals("7", opinion.get("total_likes").getAsString());
		// Rating down after rating up sets the down count to 2 and takes the up count back from 7
		// to 6.
		page(activity).getView().findViewById(R.id.btn_rateDown).performClick();
		CityServerRule.await(() -> ((TextView) page(activity).getView().findViewById(R.id.tv_downRated)).getText().toString().equals("2"));
		assertEquals("6", ((TextView) page(activity).getView().findViewById(R.id.tv_upRated)).getText().toString());

		View shown = page(activity).getView();
		// A swipe from x 300 to x 20 over 100 ms, 280 pixels to the left, moves the page to the
		// next opinion.
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 400, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 20, 410, 0));
		assertEquals("Bike lanes on Main Street", ((TextView) shown.findViewById(R.id.issueTitle)).getText().toString());
		shown.findViewById(R.id.btn_rateUp).performClick();
		// The rating now goes to the opinion on screen, while the earlier one keeps its count of
		// 6.
		CityServerRule.await(() -> ((TextView) shown.findViewById(R.id.tv_upRated)).getText().toString().equals("8"));
		assertEquals("8", CityServer.find(rule.server.kept("opinions"), "opinion_id", "o3").get("total_likes").getAsString());
		assertEquals("6", CityServer.find(rule.server.kept("opinions"), "opinion_id", "o2").get("total_likes").getAsString());

		activity.onBackPressed();
		settle();
		view = tab(activity, OpinionList_view.class).getView().findViewById(R.id.listview);
		assertTrue(HomeTest.texts(view).contains("Should the library open on Sundays?"));
		view.performItemClick(null, 3, 3);
		settle();
		assertTrue(page(activity) instanceof OpinionSingleView_Fr);
		// Counted over every dialog shown in the test, a single tutorial means the second opinion
		// opened did not show it again.
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof com.my.city.app.opinion.tutor.TutorDialog).count());
	}

	@Test
	public void aSubmittedOpinionShowsInTheListAfterARefresh() {
		MainActivity activity = openOpinions();
		OpinionSubmission_view form = tab(activity, OpinionSubmission_view.class);
		((EditText) form.getView().findViewById(R.id.et_opinionTitle)).setText("Heated bus shelters");
		((TextView) form.getView().findViewById(R.id.tv_opinionEndDate)).setText("2027-02-01");
		form.getView().findViewById(R.id.btn_submitOpinion).performClick();
		// The server held 22 opinions before, so 23 means the new one was kept.
		CityServerRule.await(() -> rule.server.kept("opinions").size() == 23);
		OpinionList_view list = tab(activity, OpinionList_view.class);
		list.onRefresh();
		// A refresh starts over at the first page of 20. Scrolling to the end then loads the rest,
		// and the new opinion is last, at index 22.
		CityServerRule.await(() -> list.opinions.size() == 20);
		((LoadMoreListView) list.getView().findViewById(R.id.listview)).onScroll(null, 15, 6, 21);
		CityServerRule.await(() -> list.opinions.size() == 23);
		Opinion added = list.opinions.get(22);
		assertEquals("Heated bus shelters", added.getTitle());
	}

	@Test
	public void withNoServerAndNothingStoredThePageSaysThereIsNoData() {
		MainActivity activity = HomeTest.startApp();
		// The server is stopped only after startup, so the opinions page itself finds no server.
		CityServer.stop();
		ListView menu = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals("Opinions"))
				menu.performItemClick(null, i, i);
		settle();
		OpinionList_view list = tab(activity, OpinionList_view.class);
		CityServerRule.await(() -> list.getView().findViewById(R.id.ll_noResult).getVisibility() == View.VISIBLE);
		// With no stored data, the empty view shows the no-opinion message.
		assertEquals(activity.getString(R.string.no_opinion_data_available),
				((TextView) list.getView().findViewById(R.id.noResult_Tv)).getText().toString());
	}
}
