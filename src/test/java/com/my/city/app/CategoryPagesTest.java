/*
 * Covers the pages under side-menu entries: news categories and their lists, stepping between
 * articles, the image gallery, the photo and video grids, the City Hall page, and the people grid
 * that loads more rows as it scrolls. It also holds static helpers that the other tests import.
 * openMenu starts the app and clicks an entry by its label. settle lets posted and background work
 * finish. page and shown read the fragment in content_frame and its texts. tap finds a text and
 * clicks the list row that holds it.
 */
package com.my.city.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.my.city.ImageGallery.ImageGallery;
import com.my.city.app.common.CommonFragment;
import com.my.city.app.common.fragment.FrPeopleObjDetail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoryPagesTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/** Opens a side-menu entry by its name, as a user taps it. */
	static MainActivity openMenu(String name) {
		MainActivity activity = HomeTest.startApp();
		ListView menu = activity.findViewById(R.id.left_drawer);
		// Clicks every entry whose label equals name, with a null view. If no label matches,
		// nothing is clicked and the home page stays.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals(name))
				menu.performItemClick(null, i, i);
		settle();
		return activity;
	}

	/** Lets the main looper and the pages' background loads finish. */
	static void settle() {
		// Runs a fixed five rounds. Each round runs pending main-looper work, advances the looper
		// clock 300 ms, and sleeps 20 ms of real time for background threads. That totals 1.5 s of
		// looper time and about 100 ms of real time, and it does not wait on any condition.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static Fragment page(MainActivity activity) {
		// Returns the fragment now shown in the content frame, or null if there is none.
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static List<String> shown(MainActivity activity) {
		return HomeTest.texts(page(activity).getView());
	}

	static void tap(MainActivity activity, String text) {
		View view = HomeTest.viewWithText(page(activity).getView(), text);
		while (view != null && !(view.getParent() instanceof AbsListView))
			view = (View) view.getParent();
		AbsListView list = (AbsListView) view.getParent();
		// The position comes from getPositionForView, so header rows and recycled rows map to the
		// right adapter position.
		list.performItemClick(view, list.getPositionForView(view), 0);
		settle();
	}

	@Test
	public void aNewsMenuListsItsCategoriesAndACategoryItsNews() {
		MainActivity activity = openMenu("News");
		assertTrue(shown(activity).toString(), shown(activity).containsAll(List.of("City News", "Photos", "Videos", "Parks", "Events")));
		tap(activity, "City News");
		assertTrue(page(activity) instanceof CommonFragment);
		List<String> texts = shown(activity);
		assertTrue(texts.toString(), texts.containsAll(List.of("Announcements", "Road Work", "Snow emergency declared for Friday night", "Library extends its hours")));
	}

	@Test
	public void aNewsRowOpensTheArticleWhichStepsAndOpensItsGallery() {
		MainActivity activity = openMenu("News");
		tap(activity, "City News");
		tap(activity, "New recycling carts arrive in January");
		assertTrue(page(activity) instanceof NewsDetailFragment);
		assertTrue(shown(activity).contains("New recycling carts arrive in January"));
		// The previous and next buttons step through the category's articles in order: snow
		// emergency, recycling carts, library hours. From recycling, one previous reaches the snow
		// item; two nexts from there reach the library item.
		page(activity).getView().findViewById(R.id.news_img_prev).performClick();
		settle();
		assertTrue(shown(activity).contains("Snow emergency declared for Friday night"));
		page(activity).getView().findViewById(R.id.news_img_next).performClick();
		page(activity).getView().findViewById(R.id.news_img_next).performClick();
		settle();
		assertTrue(shown(activity).contains("Library extends its hours"));
		page(activity).getView().findViewById(R.id.news_img_prev).performClick();
		settle();
		// After one more previous, the recycling article is shown again, and its image opens the
		// gallery with that article's single image.
		page(activity).getView().findViewById(R.id.img_rl_news_detail).performClick();
		Intent gallery = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageGallery.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getStringArrayExtra("IMG_URLS").length);
		// The started intent is only recorded, so the gallery activity is built from it by hand to
		// inspect its text.
		ImageGallery shown = org.robolectric.Robolectric.buildActivity(ImageGallery.class, gallery).setup().get();
		// Whitespace runs are collapsed so line breaks and spacing in the layout do not affect the
		// comparison.
		assertEquals("News 2026-12-10 Every household gets a 96-gallon cart.", ((android.widget.TextView) shown.findViewById(R.id.gallery_detail)).getText().toString().replaceAll("\\s+", " "));
	}

	@Test
	public void aNewsCategoryWithoutSubCategoriesListsItsOwnNews() {
		MainActivity activity = openMenu("News");
		tap(activity, "Council Notes");
		assertTrue(page(activity) instanceof CommonFragment);
		assertTrue(shown(activity).toString(), shown(activity).contains("Budget hearing moved to Tuesday"));
	}

	@Test
	public void photoAndVideoCategoriesShowTheirGrids() {
		MainActivity activity = openMenu("News");
		tap(activity, "Photos");
		GridView photos = findGrid(page(activity).getView());
		// Photos show as three tiles in three columns, and videos as one tile in one column.
		assertEquals(3, photos.getAdapter().getCount());
		assertEquals(3, photos.getNumColumns());
		activity.onBackPressed();
		settle();
		// openMenu starts a fresh activity, so activity now refers to the new instance.
		activity = openMenu("News");
		tap(activity, "Videos");
		GridView videos = findGrid(page(activity).getView());
		assertEquals(1, videos.getAdapter().getCount());
		assertEquals(1, videos.getNumColumns());
		// The first video tile is clicked as a view, not through performItemClick, and that opens
		// the video's page.
		videos.getChildAt(0).performClick();
		settle();
		assertTrue(shown(activity).contains("Council meeting, December 9"));
	}

	static GridView findGrid(View view) {
		// Searches depth-first and returns the first grid that is actually shown, skipping hidden
		// grids; it returns null if none is found.
		if (view instanceof GridView && view.isShown())
			return (GridView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				GridView grid = findGrid(((android.view.ViewGroup) view).getChildAt(i));
				if (grid != null)
					return grid;
			}
		return null;
	}

	@Test
	public void aCityHallMenuShowsItsEntries() {
		MainActivity activity = openMenu("City Hall");
		assertTrue(page(activity) instanceof CommonFragment);
		assertTrue(shown(activity).toString(), shown(activity).containsAll(List.of("City Hall holiday hours", "Meet the mayor")));
	}

	@Test
	public void aPeopleMenuPagesItsGridAndOpensAPerson() {
		MainActivity activity = openMenu("City Staff");
		GridView grid = findGrid(page(activity).getView());
		// The first page holds 50 people.
		assertEquals(50, grid.getAdapter().getCount());
		AbsListView.OnScrollListener scroll = shadowOf(grid).getOnScrollListener();
		// Reports rows 40 to 49 visible out of 50, so the last row is visible. The idle state then
		// triggers the next page, which adds 2 people, for a total of 52.
		scroll.onScroll(grid, 40, 10, 50);
		scroll.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(52, grid.getAdapter().getCount());
		// Index 51 is the last person from the second page; that person's name must appear on the
		// detail page.
		String name = ((com.my.city.app.beans.PeopleObject) grid.getAdapter().getItem(51)).getName();
		grid.performItemClick(null, 51, 51);
		settle();
		assertTrue(page(activity) instanceof FrPeopleObjDetail);
		assertTrue(shown(activity).toString(), shown(activity).contains(name));
	}

	@Test
	public void aNewsFeedItemOpensThatArticle() {
		MainActivity activity = HomeTest.startApp();
		((View) HomeTest.viewWithText(activity.findViewById(R.id.pager), "Snow emergency declared for Friday night").getParent()).performClick();
		settle();
		assertTrue(page(activity) instanceof NewsDetailFragment);
		assertTrue(shown(activity).contains("Snow emergency declared for Friday night"));
	}
}
