/*
 * Calls the app's API controllers directly, with no screens, against the server from
 * CityServerRule. Answer objects serve as callbacks; await gives back the outcome, whose how,
 * value and message fields are checked. The tests cover material search paging and its offline
 * copy in SyncDBHelper, opinion paging, payment methods tied to a session, server and network
 * failures, waste addresses and reminders, linking a utility account, address lookup through
 * MapRequest, and issue reports the server keeps. Sessions come from rule.server.signIn and are
 * stored through AppPreference before the controllers that need them are created.
 */
package com.my.city.app.apicontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonParser;
import com.my.city.app.CityServerRule;
import com.my.city.app.CityServerRule.Answer;
import com.my.city.app.beans.Recycle;
import com.my.city.app.beans.TrashInfo;
import com.my.city.app.database.SyncDBHelper;
import com.my.city.app.geocoder.GeoResult;
import com.my.city.app.geocoder.GeoServiceType;
import com.my.city.app.geocoder.MapRequest;
import com.my.city.app.geocoder.MapRequestCallback;
import com.my.city.app.utilitybilling.model.UBPaymentMethod;
import com.my.city.app.utils.AppPreference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import cityserver.CityServer;

@RunWith(RobolectricTestRunner.class)
public class APIControllersTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/**
	 * The Robolectric application, passed to each controller and to the database and preference
	 * singletons.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void materialSearchFiltersAndOnlyTheFirstPlainPageIsKeptOffline() {
		Answer<ArrayList<Recycle>> found = new Answer<>();
		// ' can ', spaces and all, finds three materials, the first 'Aluminium can', and isHasMore
		// is false afterwards.
		GetMaterialAPIController.getMaterialList(context).postData(0, " can ", "7").startWebService(found);
		found.await();
		assertEquals(3, found.value.size());
		assertEquals("Aluminium can", found.value.get(0).getMaterial_name());
		assertFalse(GetMaterialAPIController.getMaterialList(context).isHasMore());
		// A one-slot array lets the lambda hand out the cached JSON; it stays null because this
		// filtered search was not stored.
		String[] cached = new String[1];
		SyncDBHelper.getInstance(context).fetchMaterialListResponse(json -> cached[0] = json);
		assertEquals(null, cached[0]);

		Answer<ArrayList<Recycle>> all = new Answer<>();
		// An empty search is the plain first page: 50 results with more to come, and it is stored,
		// so parsing the stored JSON with pareGetMaterialAPIResponse gives back the same 50.
		GetMaterialAPIController.getMaterialList(context).postData(0, "", "7").startWebService(all);
		all.await();
		assertEquals(50, all.value.size());
		assertTrue(GetMaterialAPIController.getMaterialList(context).isHasMore());
		SyncDBHelper.getInstance(context).fetchMaterialListResponse(json -> cached[0] = json);
		assertEquals(50, GetMaterialAPIController.pareGetMaterialAPIResponse(JsonParser.parseString(cached[0]).getAsJsonObject()).size());
	}

	@Test
	public void opinionsArePagedWithHasMore() {
		// With two per page, the page at index 0 has more after it and the one at index 20 has
		// not.
		assertEquals("yes", opinionPage(0).get("Has_more"));
		assertEquals("no", opinionPage(20).get("Has_more"));
	}

	/**
	 * Asks for two opinions from the given index through the part-based controller, with
	 * setWebControllerCallback, postData and startWebService called in that order; only Has_more
	 * is taken from the reply, as a one-entry map.
	 */
	private java.util.Map<String, String> opinionPage(int index) {
		GetOpinionAPIController controller = GetOpinionAPIController.getController(context);
		controller.addPart("index", "" + index);
		controller.addPart("count", "2");
		Answer<String> page = new Answer<>();
		controller.setWebControllerCallback(page);
		controller.postData();
		controller.startWebService();
		page.await();
		com.google.gson.JsonObject json = JsonParser.parseString(page.value).getAsJsonObject();
		return java.util.Collections.singletonMap("Has_more", json.get("Has_more").getAsString());
	}

	@Test
	public void paymentMethodsNeedTheSignedInUsersSession() {
		Answer<List<UBPaymentMethod>> anonymous = new Answer<>();
		GetPaymentMethodsAPIController.newInstance(context).postData().startWebService(anonymous);
		// With no session the call ends in the 'token' outcome instead of a list.
		assertEquals("token", anonymous.await().how);

		AppPreference.getInstance(context).setSessionData(rule.server.signIn("ada@example.org", "river42"));
		Answer<List<UBPaymentMethod>> mine = new Answer<>();
		GetPaymentMethodsAPIController controller = GetPaymentMethodsAPIController.newInstance(context).postData();
		controller.startWebService(mine);
		// isWebServiceRunning is true right after the start and false once the answer has come.
		assertTrue(controller.isWebServiceRunning());
		mine.await();
		assertFalse(controller.isWebServiceRunning());
		assertEquals(2, mine.value.size());
		assertEquals("src_1", mine.value.get(0).getSourceId());
		assertTrue(mine.value.get(0).isDefault());

		// An unknown session gives 'token' again, and the controller keeps the 401 response code.
		AppPreference.getInstance(context).setSessionData("expired-session");
		Answer<List<UBPaymentMethod>> expired = new Answer<>();
		GetPaymentMethodsAPIController stale = GetPaymentMethodsAPIController.newInstance(context).postData();
		stale.startWebService(expired);
		assertEquals("token", expired.await().how);
		assertEquals(401, stale.getResponseCode());
	}

	@Test
	public void aServerFailureGivesItsMessageAndNoServerGivesANetworkError() {
		Answer<Recycle> missing = new Answer<>();
		GetMaterialDetailAPIController.getController(context).postData("nope", "7").startWebService(missing);
		// A reply the server marks as failed reaches the callback as 'fail' with the server's
		// message; with the server stopped, the same call ends as 'network'.
		assertEquals("fail", missing.await().how);
		assertEquals("This material is not in the waste wiki.", missing.message);

		CityServer.stop();
		Answer<Recycle> offline = new Answer<>();
		GetMaterialDetailAPIController.getController(context).postData("m1", "7").startWebService(offline);
		assertEquals("network", offline.await().how);
	}

	@Test
	public void aSavedWasteAddressGivesItsPickupsAndTakesItsReminders() {
		GeoResult address = new GeoResult();
		address.setStreetLine("203 Main St");
		address.setCityLine("Eau Claire");
		address.setStateLine("WI");
		address.setPostalCode("54701");
		Answer<ArrayList<TrashInfo>> pickups = new Answer<>();
		// The callback is set before postData, and the null second argument goes with it. This
		// address yields two pickups; the first is trash, starting on a Tuesday and recurring,
		// with TU as its first weekday.
		SaveWasteAddressAPIController saver = SaveWasteAddressAPIController.getController(context);
		saver.setWebControllerCallback(pickups);
		saver.postData(address, null);
		saver.startWebService();
		pickups.await();
		assertEquals(2, pickups.value.size());
		TrashInfo trash = pickups.value.get(0);
		assertEquals("Trash", trash.getCategory());
		assertEquals(java.time.DayOfWeek.TUESDAY, LocalDate.parse(trash.getStartDate()).getDayOfWeek());
		assertTrue(trash.isRecurring());
		assertEquals("TU", trash.getFrequencyOption().getDayOfWeek().get(0));

		Answer<String> reminder = new Answer<>();
		// The reminder is saved for the first pickup's waste address id with push, day before,
		// 18:00 and contact details; success carries the server's confirmation as value.
		SaveWasteNotificationAPIController.getController(context)
				.postData(trash.getWasteAddressId(), "push", "day_before", "18:00", "5551234567", "ada@example.org", null)
				.startWebService(reminder);
		assertEquals("success", reminder.await().how);
		assertEquals("Your reminder settings have been saved.", reminder.value);

		// Only the postal code changes, and a new controller is used; the address now fails with
		// the server's message that no waste is collected there.
		address.setPostalCode("10001");
		Answer<ArrayList<TrashInfo>> outside = new Answer<>();
		SaveWasteAddressAPIController other = SaveWasteAddressAPIController.getController(context);
		other.setWebControllerCallback(outside);
		other.postData(address, null);
		other.startWebService();
		assertEquals("fail", outside.await().how);
		assertEquals("The city does not collect waste at this address.", outside.message);
	}

	@Test
	public void anExistingUtilityAccountIsLinkedByItsAnswers() {
		AppPreference.getInstance(context).setSessionData(rule.server.signIn("ada@example.org", "river42"));
		java.util.Map<String, String> answers = new java.util.HashMap<>();
		answers.put("account_number", "100200");
		answers.put("last_name", "Park");
		Answer<com.my.city.app.beans.Account> linked = new Answer<>();
		// Account number and last name are the answers; a match links the account and returns its
		// address and a balance of 86.4, compared within 0.001.
		RegisterExistingUBAccountAPIController.newInstance(context).postData(answers).startWebService(linked);
		linked.await();
		assertEquals("203 Main St", linked.value.getServiceAddress());
		assertEquals(86.4, linked.value.getAccountFinancial().getBalance(), 0.001);

		// Changing only the last name makes the answers match no account, and the answer's message
		// says so.
		answers.put("last_name", "Stone");
		Answer<com.my.city.app.beans.Account> wrong = new Answer<>();
		RegisterExistingUBAccountAPIController.newInstance(context).postData(answers).startWebService(wrong);
		assertEquals("No account matches these answers.", wrong.await().message);
	}

	@Test
	public void addressesAreSuggestedResolvedAndFoundBothWays() {
		// Java does not allow generic array creation, so a raw array holds the two lists; the WEB
		// service finds two suggestions for 'main st' and the WASTE_LOCATION service one, in
		// 54701.
		ArrayList<GeoResult>[] suggested = new ArrayList[2];
		new MapRequest(context, GeoServiceType.WEB).getAddressSuggestion("main st", geo(r -> suggested[0] = r));
		new MapRequest(context, GeoServiceType.WASTE_LOCATION).getAddressSuggestion("main st", geo(r -> suggested[1] = r));
		CityServerRule.await(() -> suggested[0] != null && suggested[1] != null);
		assertEquals(2, suggested[0].size());
		assertEquals(1, suggested[1].size());
		assertEquals("54701", suggested[1].get(0).getPostalCode());

		GeoResult[] found = new GeoResult[3];
		MapRequest request = new MapRequest(context, GeoServiceType.WEB);
		// The second WEB suggestion is resolved by id to 42 Main St with a location.
		// reverseGeocode is given an address text and its result is checked for latitude, while
		// geocode is given latitude and longitude and its result is checked for a street line.
		request.addressById(suggested[0].get(1), geo(r -> found[0] = r));
		request.reverseGeocode("880 Birch Ave Eau Claire,WI 54703", geo(r -> found[1] = r));
		request.geocode(44.8050, -91.5030, geo(r -> found[2] = r));
		CityServerRule.await(() -> found[0] != null && found[1] != null && found[2] != null);
		assertEquals("42 Main St", found[0].getStreetLine());
		assertTrue(found[0].hasLocation());
		assertEquals(44.8301, found[1].getLatitude(), 1e-6);
		assertEquals("15 Lake St", found[2].getStreetLine());
	}

	/**
	 * Adapts a Consumer to MapRequestCallback; an error is thrown as AssertionError from inside
	 * the callback instead of being stored.
	 */
	private static <T> MapRequestCallback<T> geo(java.util.function.Consumer<T> onResult) {
		return new MapRequestCallback<T>() {
			@Override public void onResult(T result) { onResult.accept(result); }
			@Override public void onError(String message) { throw new AssertionError(message); }
		};
	}

	@Test
	public void aReportIsKeptWithItsParts() {
		// A part added before postData goes out with the report, and the server keeps it under
		// 'reports' with the same description.
		ReportAnIssueAPIController controller = ReportAnIssueAPIController.getController(context);
		controller.addPart("description", "Pothole on Main St");
		Answer<String> sent = new Answer<>();
		controller.postData().startWebService(sent);
		assertNotNull(sent.await().value);
		assertEquals("Pothole on Main St", rule.server.kept("reports").get(0).getAsJsonObject().get("description").getAsString());
	}
}
