/*
 * Drives the waste wiki screen of MainActivity under Robolectric against the server from
 * CityServerRule, checking paging, search, name suggestions, opening a material and the offline
 * fallbacks. openWiki opens the menu entry and waits until the list's adapter has items. list and
 * search reach into the view of whichever page is current, so they work only while a page is
 * shown. Replies from the server arrive asynchronously and are waited for with
 * CityServerRule.await, while settle from CategoryPagesTest runs after scrolls and clicks before
 * the next check.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.recycle.RecycleDetailFragment;
import com.my.city.app.recycle.RecycleFragment;
import com.my.city.app.utils.CustomEditView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class WasteWikiTest {

	/**
	 * JUnit makes a fresh test instance, and so a fresh rule, for each test; tests read what the
	 * app sent through rule.server, and some stop the server outright with CityServer.stop.
	 */
	@Rule
	public CityServerRule rule = new CityServerRule();

	/**
	 * Looked up afresh on each call rather than kept, since navigation and refresh replace the
	 * page and its views.
	 */
	private static RecyclerView list(MainActivity activity) {
		return page(activity).getView().findViewById(R.id.listView);
	}

	private static MainActivity openWiki() {
		MainActivity activity = openMenu("Waste Wiki");
		// Both checks are needed: the adapter is null until the page sets it, and an empty adapter
		// means the first page has not arrived yet.
		CityServerRule.await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() > 0);
		return activity;
	}

	private static void search(MainActivity activity, String text) {
		// The search is started by handing the box the search editor action, as the keyboard's
		// search key would, after the text is in place.
		CustomEditView box = page(activity).getView().findViewById(R.id.tv_searchBar);
		box.setText(text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void theWikiListsTheMaterialsAndLoadsTheNextPageAtTheEnd() throws InterruptedException {
		MainActivity activity = openWiki();
		assertTrue(page(activity) instanceof RecycleFragment);
		// The first page holds 50 materials; scrolling to its last row, index 49, asks for the
		// next page, which brings the count to 55.
		assertEquals(50, list(activity).getAdapter().getItemCount());
		list(activity).scrollToPosition(49);
		settle();
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 55);
		// back at the top, a pull to refresh starts over from the first page, and the end loads the rest again
		list(activity).scrollToPosition(0);
		settle();
		// The refresh listener is read from the layout's private mListener field by reflection and
		// called directly, in place of the pull gesture.
		View pull = page(activity).getView().findViewById(R.id.swipeRefreshLayout);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		// A refresh starts over at the first page, so the count drops back from 55 to 50.
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 50);
		// the emptied search box reloads the first page once more a second later
		Thread.sleep(1200);
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 50);
		// The end is scrolled to again only after the delayed reload has settled, so the 55 seen
		// next comes from this scroll and not from a list about to be replaced.
		list(activity).scrollToPosition(49);
		settle();
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 55);
	}

	@Test
	public void aSearchShowsOnlyTheMatchingMaterials() {
		MainActivity activity = openWiki();
		search(activity, "bottle");
		// Two materials match 'bottle'; the check is that both names are among the shown texts,
		// not their order.
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 2);
		assertTrue(shown(activity).containsAll(java.util.List.of("Glass bottle", "Bottle caps")));
	}

	@Test
	public void aSearchWhileTheNextPageLoadsShowsOnlyItsMatches() {
		MainActivity activity = openWiki();
		settle();
		// Scrolling far past the end starts loading the next page, so the search below may begin
		// while that load is still under way.
		list(activity).scrollBy(0, 100000);
		search(activity, "bottle");
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 2);
		// Settling and checking again makes sure a late next-page reply has not appended its rows
		// to the two search results.
		settle();
		assertEquals(2, list(activity).getAdapter().getItemCount());
	}

	@Test
	public void aSearchThatFindsNothingOffersToSuggestTheName() throws InterruptedException {
		MainActivity activity = openWiki();
		search(activity, "Kayak");
		View suggest = page(activity).getView().findViewById(R.id.suggestItemBox);
		// The suggestion box shows once the empty search reply is back, so it is waited for rather
		// than checked at once.
		CityServerRule.await(() -> suggest.getVisibility() == View.VISIBLE);
		page(activity).getView().findViewById(R.id.addSuggestedItemButton).performClick();
		// The server keeps what it receives under 'suggested_materials'; exactly one entry, named
		// as the search text, shows the button sent that text.
		CityServerRule.await(() -> rule.server.kept("suggested_materials").size() == 1);
		assertEquals("Kayak", rule.server.kept("suggested_materials").get(0).getAsJsonObject().get("name").getAsString());
		CityServerRule.await(() -> "Thank you for suggesting \"Kayak\".".equals(ShadowToast.getTextOfLatestToast()));
		// the emptied search box reloads the first page a second later; that is let happen here
		Thread.sleep(1200);
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 50);
	}

	@Test
	public void aMaterialOpensItsPage() {
		MainActivity activity = openWiki();
		search(activity, "paint");
		CityServerRule.await(() -> list(activity).getAdapter().getItemCount() == 1);
		// With a single match the row is at position 0, and clicking its view opens the detail
		// page.
		list(activity).getLayoutManager().findViewByPosition(0).performClick();
		settle();
		assertTrue(page(activity) instanceof RecycleDetailFragment);
		CityServerRule.await(() -> shown(activity).contains("Bring it to the drop-off centre on Mill Road."));
	}

	/**
	 * Stops the server first so the reopened page gets no reply, then clicks the drawer entry
	 * whose item equals 'Waste Wiki'. The loop does not stop at a match, and performItemClick gets
	 * a null view with the position also passed as id.
	 */
	private static void reopenWithoutServer(MainActivity activity) {
		CityServer.stop();
		ListView menu = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals("Waste Wiki"))
				menu.performItemClick(null, i, i);
		settle();
	}

	@Test
	public void withoutTheServerTheKeptFirstPageShows() {
		MainActivity activity = openWiki();
		// Going back leaves the wiki so it is built again below; the first visit has left its
		// first page kept, and that fills the 50 rows with no server.
		activity.onBackPressed();
		reopenWithoutServer(activity);
		CityServerRule.await(() -> list(activity).getAdapter() != null && list(activity).getAdapter().getItemCount() == 50);
	}

	@Test
	public void withoutTheServerAndNothingKeptTheAppSaysThereIsNoConnection() {
		// Starting from home means the wiki was never loaded in this test, so nothing is kept and
		// the no-internet toast is expected instead of rows.
		MainActivity activity = HomeTest.startApp();
		reopenWithoutServer(activity);
		CityServerRule.await(() -> activity.getString(R.string.no_internet).equals(ShadowToast.getTextOfLatestToast()));
	}
}
