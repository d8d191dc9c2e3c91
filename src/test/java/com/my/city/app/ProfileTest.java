/*
 * Checks the signed-in profile page: user details, utility accounts and payment methods, along
 * with edits, refreshes and the offline view. openProfile is the entry point for each test here
 * and for other classes. It opens the menu entry, signs in on the login page that appears, and
 * waits until both the payment list adapter and the account summary are filled. Small helpers read
 * a text view, find the payment list, and click a view and then settle the looper. Tests set up
 * cases by changing server state directly through the rule's data. The payment test acts as a
 * browser, using OkHttp against the pages the app's web view loads.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static com.my.city.app.CategoryPagesTest.tap;
import static com.my.city.app.ReportIssueTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.my.city.app.account.AccountFragment;
import com.my.city.app.account.EditUtilityAccountInfoFragment;
import com.my.city.app.account.LoginFragment;
import com.my.city.app.profile.EditProfileFragment;
import com.my.city.app.profile.ProfileFragment;
import com.my.city.app.utilitybilling.fragment.UBManagePaymentMethodFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cityserver.CityServer;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/** Opens the profile from the menu and signs in on the page it asks for. */
	static MainActivity openProfile() {
		MainActivity activity = openMenu("My Profile");
		assertTrue(page(activity) instanceof LoginFragment);
		OnpTest.signIn(activity, "river42");
		// Waits for both the payment adapter and the account summary text, not just for the page
		// type.
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && methods(activity).getAdapter() != null
				&& text(activity, R.id.utilityInfo).length() > 0);
		return activity;
	}

	static String text(MainActivity activity, int id) {
		return ((TextView) page(activity).getView().findViewById(id)).getText().toString();
	}

	private static RecyclerView methods(MainActivity activity) {
		return page(activity).getView().findViewById(R.id.paymentMethodRecyclerView);
	}

	static void click(MainActivity activity, int id) {
		page(activity).getView().findViewById(id).performClick();
		settle();
	}


	@Test
	public void theProfileShowsTheSignedInUserTheirAccountsAndPaymentMethods() {
		MainActivity activity = openProfile();
		assertEquals("Ada Park", text(activity, R.id.profileName));
		assertEquals("ada@example.org", text(activity, R.id.emailAddress));
		assertEquals("555-123-4567", text(activity, R.id.phoneNumber));
		assertEquals("2 Utility Accounts", text(activity, R.id.utilityInfo));
		// The waste account section stays GONE for this user.
		assertEquals(View.GONE, page(activity).getView().findViewById(R.id.wasteAccountInfoContainer).getVisibility());
		assertEquals(2, methods(activity).getAdapter().getItemCount());
		settle();
		// The default method's row adds a default mark after its last four digits.
		assertTrue(HomeTest.texts(methods(activity)).toString(), HomeTest.texts(methods(activity)).contains("ending in 4242 (default)"));
	}

	@Test
	public void removingTheLastPaymentMethodsLeavesNoRowsOnRefresh() {
		MainActivity activity = openProfile();
		// Removes index 1 before index 0, so the second removal still hits the remaining element.
		rule.server.data.getAsJsonArray("payment_methods").remove(1);
		rule.server.data.getAsJsonArray("payment_methods").remove(0);
		SwipeRefreshLayout swipe = page(activity).getView().findViewById(R.id.swipeRefreshLayout);
		// Refreshes by calling the listener held in the layout's private mListener field, as a
		// pull gesture would.
		org.robolectric.util.ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
		// With no methods left, the list has no adapter at all rather than an empty one.
		CityServerRule.await(() -> methods(activity).getAdapter() == null);
	}

	@Test
	public void withoutTheServerTheProfileShowsTheAccountsLastLoaded() {
		MainActivity activity = openProfile();
		// Stopping the server after a full load leaves the page to show what it stored.
		cityserver.CityServer.stop();
		android.widget.ListView menu = activity.findViewById(R.id.left_drawer);
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i).equals("My Profile"))
				menu.performItemClick(null, i, i);
		settle();
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && text(activity, R.id.utilityInfo).equals("2 Utility Accounts"));
	}

	@Test
	public void editingTheNameShowsTheNewNameAndAPasswordChangeNeedsTheCurrentOne() {
		MainActivity activity = openProfile();
		click(activity, R.id.editProfileBtn);
		assertTrue(page(activity) instanceof EditProfileFragment);
		type(activity, R.id.edt_firstName, "Adaline");
		click(activity, R.id.btn_save);
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && text(activity, R.id.profileName).equals("Adaline Park"));

		click(activity, R.id.resetPasswordBtn);
		type(activity, R.id.edt_newPassword, "lake99");
		click(activity, R.id.btn_save);
		// A new password entered without the current one is refused with a toast, and the edit
		// page stays.
		CityServerRule.await(() -> "The current password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page(activity) instanceof EditProfileFragment);
		// The name saved in the first step is already on the server, unaffected by the refused
		// change.
		assertEquals("Adaline", CityServer.find(rule.server.data.getAsJsonArray("users"), "user_id", "u1").get("first_name").getAsString());
		type(activity, R.id.edt_currentPassword, "river42");
		click(activity, R.id.btn_save);
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment);
		// Signing in at the server with the new password proves the change was stored.
		assertTrue(rule.server.signIn("ada@example.org", "lake99") != null);
	}

	@Test
	public void severalUtilityAccountsAreListedAndOneCanBeRemoved() {
		MainActivity activity = openProfile();
		click(activity, R.id.utilityAccountInfoContainer);
		assertTrue(page(activity) instanceof AccountFragment);
		// Each row reads as the service name and the address, on two lines.
		tap(activity, "Water and sewer\n203 Main St, Eau Claire, WI 54701");
		assertTrue(page(activity) instanceof EditUtilityAccountInfoFragment);
		assertEquals("100200", text(activity, R.id.tv_accountNumber));
		click(activity, R.id.btn_deleteAccount);
		CityServerRule.await(() -> page(activity) instanceof AccountFragment);
		// One account is left after the delete.
		assertEquals(1, shown(activity).size());
		activity.onBackPressed();
		// With one account left, the summary shows its service name instead of a count.
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && text(activity, R.id.utilityInfo).equals("Trash and recycling"));
	}

	@Test
	public void aUtilityAccountIsLinkedOnlyByTheRightAnswers() {
		MainActivity activity = openProfile();
		click(activity, R.id.addAccountBtn);
		// This account number with the wrong last name is refused; the right name then links it.
		type(activity, R.id.edt_accountNumber, "100201");
		type(activity, R.id.edt_accountLastName, "Park");
		click(activity, R.id.btn_linkUtility);
		CityServerRule.await(() -> "No account matches these answers.".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.edt_accountLastName, "Stone");
		click(activity, R.id.btn_linkUtility);
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment);
		assertEquals("Water and sewer has been linked.", ShadowToast.getTextOfLatestToast());
		// Refreshes through the layout's private listener to reload the accounts, which now number
		// three.
		SwipeRefreshLayout pull = page(activity).getView().findViewById(R.id.swipeRefreshLayout);
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
		CityServerRule.await(() -> text(activity, R.id.utilityInfo).equals("3 Utility Accounts"));
	}

	@Test
	public void aPaymentMethodAddedOnItsPageShowsOnReturnAndAMethodOpensItsManagePage() throws IOException {
		MainActivity activity = openProfile();
		click(activity, R.id.addPaymentBtn);
		WebView web = (WebView) page(activity).getView();
		CityServerRule.await(() -> shadowOf(web).getLastLoadedUrl() != null);
		String addPage = shadowOf(web).getLastLoadedUrl();
		// The web view loads the add page with a token in its query.
		assertTrue(addPage, addPage.contains("billing/pay/add?token="));
		// what the browser does with the page's form
		OkHttpClient browser = new OkHttpClient();
		// Fetches the page as a browser would and checks that it has a card number field.
		assertTrue(browser.newCall(new Request.Builder().url(addPage).build()).execute().body().string().contains("name=\"number\""));
		// Skips the six characters of token= and takes the rest of the URL as the token.
		String token = addPage.substring(addPage.indexOf("token=") + 6);
		// Posts the card form to the save address, which is made by replacing the add path and its
		// query with save.
		Response saved = browser.newCall(new Request.Builder().url(addPage.replace("add?token=" + token, "save"))
				.post(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("token", token)
						.addFormDataPart("source_id", "").addFormDataPart("name", "Mastercard").addFormDataPart("number", "5555444433331111").build())
				.build()).execute();
		// Response.request() is the last request OkHttp made, after any redirects, so the web view
		// client sees the page where the save ended.
		shadowOf(web).getWebViewClient().onPageFinished(web, saved.request().url().toString());
		// The two earlier methods plus the new one make three.
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && methods(activity).getAdapter() != null
				&& methods(activity).getAdapter().getItemCount() == 3);
		settle();
		assertTrue(HomeTest.texts(methods(activity)).containsAll(java.util.List.of("Mastercard", "ending in 1111")));

		// Clicking the first method row opens its manage page, whose URL carries that method's
		// source id.
		methods(activity).getLayoutManager().findViewByPosition(0).performClick();
		settle();
		assertTrue(page(activity) instanceof UBManagePaymentMethodFragment);
		WebView manage = (WebView) page(activity).getView();
		CityServerRule.await(() -> shadowOf(manage).getLastLoadedUrl() != null);
		assertTrue(shadowOf(manage).getLastLoadedUrl().contains("billing/pay/edit?token="));
		assertTrue(shadowOf(manage).getLastLoadedUrl().endsWith("source_id=src_1"));
	}
}
