/*
 * Robolectric tests of waste-pickup addresses managed from the profile against the CityServerRule
 * server. Calendar and location permissions are granted before each test. Adding an address goes
 * through the location page, and pickAddress picks a server suggestion and waits for the map. The
 * server then keeps the address, calendar inserts are made, and reminder preferences are saved.
 * wasteAddresses seeds saved addresses before the profile opens. Other tests cover editing an
 * existing address and its reminders, refusing a place outside the city zone, and deleting one
 * address from the list.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.ProfileTest.click;
import static com.my.city.app.ProfileTest.openProfile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonObject;
import com.my.city.app.RAI.RaiLocation_Fr;
import com.my.city.app.account.AccountFragment;
import com.my.city.app.account.NotificationPreferencesFragment;
import com.my.city.app.profile.ProfileFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WasteAccountTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	@Before
	public void grantCalendar() {
		// Granted to the application up front, so the calendar and location steps find them
		// granted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR,
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/**
	 * Types the start of a street, picks the suggestion the server gives, and lets the map settle;
	 * with no text, only lets it settle.
	 */
	static void pickAddress(MainActivity activity, String typed) {
		AutoCompleteTextView street = page(activity).getView().findViewById(R.id.Street_Edt);
		if (typed != null) {
			// the camera moves once the city's zone is drawn, and a move drops a suggestion still waiting
			CityServerRule.await(() -> ReflectionHelpers.getField(page(activity), "kmlLayer") != null);
			ReportIssueTest.awaitMapSettled();
			street.setText(typed);
			// Polls with settle until the server's suggestions reach the adapter.
			CityServerRule.await(() -> {
				settle();
				return street.getAdapter().getCount() > 0;
			});
			// Picks suggestion 0 through the item click listener directly; parent is null.
			street.getOnItemClickListener().onItemClick(null, street, 0, 0);
		}
		// Waits for the map again, since picking a suggestion moves it, and also covers the null
		// case.
		ReportIssueTest.awaitMapSettled();
	}

	@Test
	public void anAddedWasteAddressIsSavedItsPickupsGoInTheCalendarAndItsRemindersAreKept() {
		MainActivity activity = openProfile();
		click(activity, R.id.addAccountBtn);
		click(activity, R.id.btn_addWasteAddress);
		assertTrue(page(activity) instanceof RaiLocation_Fr);
		// The first suggestion for "203 Ma" is 203 Main St, which is what the server keeps.
		pickAddress(activity, "203 Ma");
		click(activity, R.id.rai_nextBt);
		CityServerRule.await(() -> page(activity) instanceof NotificationPreferencesFragment);
		JsonObject saved = rule.server.kept("waste_addresses").get(0).getAsJsonObject();
		assertEquals("203 Main St", saved.get("street_address").getAsString());
		// Two insert statements reach the content resolver for the address's pickups.
		assertEquals(2, shadowOf(activity.getContentResolver()).getInsertStatements().size());

		click(activity, R.id.rb_email);
		click(activity, R.id.btn_savePreferences);
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment);
		JsonObject reminder = rule.server.kept("waste_notifications").get(0).getAsJsonObject();
		assertEquals("email", reminder.get("waste_reminder_type").getAsString());
		assertEquals("ada@example.org", reminder.get("email").getAsString());
	}

	@Test
	public void anAddressOutsideTheCityZoneIsRefused() {
		MainActivity activity = openProfile();
		click(activity, R.id.addAccountBtn);
		click(activity, R.id.btn_addWasteAddress);
		ReportIssueTest.typeAddress(activity, "42 Main St", "Altoona", "54720");
		// With null, only waits for the map to settle after the typed search.
		pickAddress(activity, null);
		click(activity, R.id.rai_nextBt);
		// a typed address asks to check the pin first
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(activity.getString(R.string.txt_outside_border), ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof RaiLocation_Fr);
		// The refused address is never kept.
		assertEquals(0, rule.server.kept("waste_addresses").size());
	}

	/** Ada's waste addresses, kept at the server as if added before. */
	private void wasteAddresses(String... streets) {
		// Ids run w0, w1 and so on for user u1, all with the same city, zip and coordinates.
		for (int i = 0; i < streets.length; i++) {
			JsonObject address = new JsonObject();
			address.addProperty("waste_address_id", "w" + i);
			address.addProperty("user_id", "u1");
			address.addProperty("street_address", streets[i]);
			address.addProperty("city", "Eau Claire");
			address.addProperty("state", "WI");
			address.addProperty("zip", "54701");
			address.addProperty("latitude", 44.8113);
			address.addProperty("longitude", -91.4985);
			rule.server.kept("waste_addresses").add(address);
		}
	}

	@Test
	public void theProfilesWasteAccountOpensItsAddressItsRemindersAndSavesTheNewAddress() {
		wasteAddresses("203 Main St");
		MainActivity activity = openProfile();
		// One seeded address shows the singular label; two show "2 Waste Accounts".
		assertEquals("Waste Account", ProfileTest.text(activity, R.id.wasteAccountInfo));
		click(activity, R.id.wasteAccountInfoContainer);
		assertTrue(page(activity) instanceof RaiLocation_Fr);
		assertEquals("203 Main St", ProfileTest.text(activity, R.id.Street_Edt));
		// its reminders are edited from here, and saving them comes back here
		click(activity, R.id.tv_editNotificationPreference);
		click(activity, R.id.btn_savePreferences);
		// Waits for both the return to the location page and one kept reminder.
		CityServerRule.await(() -> page(activity) instanceof RaiLocation_Fr && rule.server.kept("waste_notifications").size() == 1);
		// "15 La" picks 15 Lake St in place of the current address.
		pickAddress(activity, "15 La");
		click(activity, R.id.rai_nextBt);
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment);
		assertEquals(activity.getString(R.string.account_updated), ShadowToast.getTextOfLatestToast());
		// The existing record is updated, not added: still one kept, now at 15 Lake St.
		assertEquals(1, rule.server.kept("waste_addresses").size());
		assertEquals("15 Lake St", rule.server.kept("waste_addresses").get(0).getAsJsonObject().get("street_address").getAsString());
	}

	@Test
	public void aWasteAccountDeletedFromTheListLeavesTheProfile() {
		wasteAddresses("203 Main St", "15 Lake St");
		MainActivity activity = openProfile();
		assertEquals("2 Waste Accounts", ProfileTest.text(activity, R.id.wasteAccountInfo));
		click(activity, R.id.wasteAccountInfoContainer);
		// Rows are tapped by their full "street, city, state zip" text.
		CategoryPagesTest.tap(activity, "15 Lake St, Eau Claire, WI 54701");
		click(activity, R.id.deleteBtn);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		CityServerRule.await(() -> page(activity) instanceof AccountFragment);
		// Confirming the delete leaves one kept address and returns to the accounts page.
		assertEquals(1, rule.server.kept("waste_addresses").size());
		activity.onBackPressed();
		CityServerRule.await(() -> page(activity) instanceof ProfileFragment && ProfileTest.text(activity, R.id.wasteAccountInfo).equals("Waste Account"));
		// The profile shows the remaining address with its parts separated by spaces.
		assertEquals("203 Main St Eau Claire WI 54701", ProfileTest.text(activity, R.id.wasteAddress));
	}
}
