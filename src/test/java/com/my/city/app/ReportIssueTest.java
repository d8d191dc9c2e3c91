/*
 * Robolectric tests that drive the report-a-problem flow through MainActivity against the
 * CityServerRule server and check what the server keeps under "reports". contactDetails opens the
 * menu, picks a category and any sub-choice, then fills and submits the contact page. For
 * categories with extra pages, the test fills those before handing over to placeAndSend.
 * placeAndSend types an address, waits for the map, confirms the pin, writes a note, optionally
 * answers the question and adds a photo, sends, and returns the single report the server kept.
 * DeviceGeocoder replaces the platform geocoder for the test that pans the map and answers from
 * one static address.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import android.location.Address;
import android.location.Geocoder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.google.maps.android.clustering.ClusterManager;
import com.my.city.app.RAI.RAIContactInfoFragment;
import com.my.city.app.RAI.RaiAddNotes_Fr;
import com.my.city.app.RAI.RaiLocation_Fr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/**
	 * Clicks every adapter item equal to text, so adapter items must be equal to a String. With no
	 * match nothing is clicked, and the caller's next assertion fails instead.
	 */
	private static void choose(MainActivity activity, String text) {
		ListView list = (ListView) page(activity).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(text))
				list.performItemClick(null, i, i);
		settle();
	}

	/** The page reads the map's place half a second after the map stops moving. */
	static void awaitMapSettled() {
		// Each round settles and then sleeps 600 ms, longer than the half-second delay, so a move
		// begun in any round has time to be read. The final settle runs whatever became due during
		// the last sleep. That is about 1.8 s of wall-clock time per call.
		for (int i = 0; i < 3; i++) {
			settle();
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				// An interrupt fails the test rather than letting it carry on before the map has
				// settled.
				throw new AssertionError(e);
			}
		}
		settle();
	}

	/**
	 * The id must name an EditText in the current page's view; otherwise the cast or lookup fails.
	 */
	static void type(MainActivity activity, int id, String text) {
		((EditText) page(activity).getView().findViewById(id)).setText(text);
	}

	/** Types a Wisconsin address on the place page and searches for it, which moves the map. */
	static void typeAddress(MainActivity activity, String street, String city, String zip) {
		// City, state and zip are set first so they are already in place when the search action on
		// the street field fires below.
		type(activity, R.id.city, city);
		type(activity, R.id.state, "WI");
		type(activity, R.id.zip, zip);
		EditText field = page(activity).getView().findViewById(R.id.Street_Edt);
		field.setText(street);
		// Acts as the keyboard's search key; the resulting map move is why callers follow with
		// awaitMapSettled.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	private static MainActivity contactDetails(String first, String last, String email) {
		// Pothole is the default category; its sub-choice "In the road" is picked in the overload
		// below.
		return contactDetails("Pothole", first, last, email);
	}

	/**
	 * Returns after Next whatever page is then shown, so the refusal test can check that it stays
	 * on the contact page.
	 */
	private static MainActivity contactDetails(String category, String first, String last, String email) {
		MainActivity activity = openMenu("Report a Problem");
		choose(activity, category);
		// Only Pothole has a second choice before the contact page; other categories go straight
		// to it.
		if (category.equals("Pothole"))
			choose(activity, "In the road");
		assertTrue(page(activity) instanceof RAIContactInfoFragment);
		type(activity, R.id.edt_firstName, first);
		type(activity, R.id.edt_lastName, last);
		type(activity, R.id.edt_email, email);
		page(activity).getView().findViewById(R.id.nextButton).performClick();
		settle();
		return activity;
	}

	@Test
	public void aPlainReportWithATypedAddressAnAnswerAndAPhotoReachesTheServer() throws Exception {
		MainActivity activity = contactDetails("Ada", "Park", "ada@example.org");
		JsonObject report = placeAndSend(activity, true);
		// The Pothole category arrives as category_id "r1".
		assertEquals("r1", report.get("category_id").getAsString());
		assertTrue(report.get("contact_info").getAsString().contains("ada@example.org"));
		// A positive file_file is checked here because this test sends with withPhoto true.
		assertTrue(report.get("file_file").getAsInt() > 0);
		// The answer is sent as a JSON string mapping the question text to the chosen text.
		assertEquals("{\"How big is it?\":\"Bigger than a plate\"}", report.get("answers").getAsString());
	}

	/** Answers the sub-category's choice question in the dialog it opens. */
	private static void answer(MainActivity activity, String question, String choice) {
		// Tapping the question row opens a DialogFragment tagged "question" in the page's child
		// fragment manager, which is read below.
		HomeTest.viewWithText(page(activity).getView(), question).performClick();
		settle();
		View dialog = ((androidx.fragment.app.DialogFragment) page(activity).getChildFragmentManager().findFragmentByTag("question")).getView();
		ListView choices = dialog.findViewById(R.id.listview);
		// Choices are matched by toString, and every equal entry is clicked.
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (choices.getAdapter().getItem(i).toString().equals(choice))
				choices.performItemClick(null, i, i);
		dialog.findViewById(R.id.donebtn).performClick();
		settle();
		// Once answered, the page shows the question and the choice on two lines.
		assertTrue(HomeTest.texts(page(activity).getView()).contains(question + "\n" + choice));
	}

	/** Picks a photo from the device on the notes page, as the picker hands it back. */
	private static void pickPhoto(MainActivity activity) throws java.io.IOException {
		// The bundled image is copied to a real temp file so a file: Uri can be returned as the
		// picker's result. A missing resource makes Files.copy throw.
		java.io.File file = java.io.File.createTempFile("pothole", ".png");
		try (java.io.InputStream in = ReportIssueTest.class.getResourceAsStream("/files/placeholder.png")) {
			java.nio.file.Files.copy(in, file.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		page(activity).getView().findViewById(R.id.btn_addPhoto).performClick();
		// The Add Photo click must have started an activity for result; its intent is checked to
		// be ACTION_GET_CONTENT.
		android.content.Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(android.content.Intent.ACTION_GET_CONTENT, picker.getAction());
		// The result is delivered with RESULT_OK and the temp file's Uri as data, just as a picker
		// would return it.
		shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(file)));
		settle();
		// The "1 photo" label confirms the page accepted the picked file.
		assertEquals("1 photo", ((android.widget.TextView) page(activity).getView().findViewById(R.id.tv_raiPhotos)).getText().toString());
	}

	private JsonObject placeAndSend(MainActivity activity) throws java.io.IOException {
		return placeAndSend(activity, false);
	}

	/** Types the address, confirms the pin, writes a note, answers and adds a photo if asked, and sends; the report the server keeps. */
	private JsonObject placeAndSend(MainActivity activity, boolean withPhoto) throws java.io.IOException {
		// Precondition: callers must already have passed the contact page and any category pages,
		// so the location page is showing.
		assertTrue(page(activity) instanceof RaiLocation_Fr);
		// The address is fixed, so every report sent through here has the address "15 Lake St".
		typeAddress(activity, "15 Lake St", "Eau Claire", "54701");
		awaitMapSettled();
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		// a typed address asks to check the pin first
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(page(activity) instanceof RaiAddNotes_Fr);
		type(activity, R.id.edt_raiNotes, "Deep pothole by the curb");
		// Plain calls send without an answer or a photo; only the Pothole test asks for them.
		if (withPhoto) {
			answer(activity, "How big is it?", "Bigger than a plate");
			pickPhoto(activity);
		}
		page(activity).getView().findViewById(R.id.btn_raiSend).performClick();
		// The wait is for exactly one kept report, so callers must not seed "reports" beforehand;
		// the panning test, which does seed, sends on its own.
		CityServerRule.await(() -> rule.server.kept("reports").size() == 1);
		JsonObject report = rule.server.kept("reports").get(0).getAsJsonObject();
		assertEquals("15 Lake St", report.get("address").getAsString());
		assertEquals("Deep pothole by the curb", report.get("description").getAsString());
		return report;
	}

	@Test
	public void aVehicleReportCarriesItsTwoVehicles() throws Exception {
		MainActivity activity = contactDetails("Abandoned Vehicle", "Ada", "Park", "ada@example.org");
		// The first vehicle uses the list values Toyota, Camry and Silver.
		vehicle(activity, "ABC123", "Toyota");
		page(activity).getView().findViewById(R.id.btn_addMore).performClick();
		settle();
		// the second one's make and model typed by hand
		type(activity, R.id.edt_vehicle_plateNum, "XYZ789");
		// Choosing "Other" and ticking the checkbox lets the typed make "Subaru" be used. The
		// model below is handled the same way with "Outback".
		OnpTest.pick(activity, R.id.carMake_spinner, "vehicalMake", "Other");
		((CheckBox) page(activity).getView().findViewById(R.id.cb_carMake)).setChecked(true);
		type(activity, R.id.edt_carMake, "Subaru");
		OnpTest.pick(activity, R.id.carModel_spinner, "vehicleMakeDialogFragment", "Other");
		((CheckBox) page(activity).getView().findViewById(R.id.cb_carModel)).setChecked(true);
		type(activity, R.id.edt_carModel, "Outback");
		OnpTest.pick(activity, R.id.carColor_spinner, "ColorListDialogFragment", "Silver");
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		// Back from the place walks back to the vehicles, and Next forward again
		activity.onBackPressed();
		settle();
		assertTrue(page(activity) instanceof com.my.city.app.RAI.RaiCarDetail_Fr);
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		JsonObject report = placeAndSend(activity);
		// Each vehicle is sent as "plate, make model, colour" inside a JSON array string.
		assertEquals("[\"ABC123, Toyota Camry, Silver\",\"XYZ789, Subaru Outback, Silver\"]", report.get("vehicles").getAsString());
	}

	@Test
	public void aStreetLightReportCarriesItsPoleNumber() throws Exception {
		MainActivity activity = contactDetails("Street Light Out", "Ada", "Park", "ada@example.org");
		// For this category, the pole number field is on the page reached after the contact
		// details.
		type(activity, R.id.Pole_numEdt, "SL-204");
		assertEquals("SL-204", placeAndSend(activity).get("pole_number").getAsString());
	}

	/**
	 * Fills one vehicle with the given plate and make, and always model Camry and colour Silver.
	 */
	private static void vehicle(MainActivity activity, String plate, String make) {
		type(activity, R.id.edt_vehicle_plateNum, plate);
		OnpTest.pick(activity, R.id.carMake_spinner, "vehicalMake", make);
		OnpTest.pick(activity, R.id.carModel_spinner, "vehicleMakeDialogFragment", "Camry");
		OnpTest.pick(activity, R.id.carColor_spinner, "ColorListDialogFragment", "Silver");
	}

	@Test
	public void aCommendReportCarriesTheCommender() throws Exception {
		MainActivity activity = contactDetails("Commend an Officer", "Ada", "Park", "ada@example.org");
		// These fields belong to the commended person's page that follows the contact details, not
		// to the reporter.
		type(activity, R.id.edt_fname, "Ben");
		type(activity, R.id.edt_lname, "Stone");
		type(activity, R.id.edt_email, "ben@example.org");
		type(activity, R.id.edt_phoneNumber, "7155550100");
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		JsonObject report = placeAndSend(activity);
		// The commender is sent as a JSON string, checked here only for the "fname" entry.
		assertTrue(report.get("commender").getAsString().contains("\"fname\":\"Ben\""));
	}

	@Test
	public void contactDetailsTheCodeRefusesShowItsMessage() {
		// A malformed email is refused with a toast, and the contact page stays.
		MainActivity activity = contactDetails("Ada", "Park", "not-an-email");
		assertEquals(activity.getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof RAIContactInfoFragment);
		// a category that needs the reporter known: the city requires the first name
		activity = contactDetails("Street Light Out", "", "Park", "ada@example.org");
		assertEquals(activity.getString(R.string.please_enter_first_name), ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof RAIContactInfoFragment);
	}

	/** The device's geocoder, which knows one address: the one a test puts there. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {
		/**
		 * Shared static answer; null gives an empty result list.
		 */
		static Address known;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			// Any coordinates get the same single address, and maxResults is ignored.
			return known == null ? new ArrayList<>() : List.of(known);
		}
	}

	@Test
	@Config(shadows = DeviceGeocoder.class)
	public void panningTheMapSetsThePlaceFromTheDeviceAndShowsTheReportsNearby() throws Exception {
		// Seeds an earlier report at 44.8050, -91.5030, near the spot the camera moves to, so it
		// shows up as the one nearby marker.
		JsonObject earlier = new JsonObject();
		earlier.addProperty("id", "9");
		earlier.addProperty("category_id", "r1");
		earlier.addProperty("description", "Cracked curb");
		earlier.addProperty("latitude", "44.8050");
		earlier.addProperty("longitude", "-91.5030");
		rule.server.kept("reports").add(earlier);
		Address lake = new Address(java.util.Locale.US);
		lake.setFeatureName("15");
		lake.setSubThoroughfare("15");
		lake.setThoroughfare("Lake St");
		lake.setLocality("Eau Claire");
		lake.setAdminArea("WI");
		lake.setPostalCode("54701");
		// Set before the page opens, so every geocoder lookup in this test answers with 15 Lake
		// St.
		DeviceGeocoder.known = lake;
		MainActivity activity = contactDetails("Ada", "Park", "ada@example.org");
		// the map shows the city's zone first
		CityServerRule.await(() -> ReflectionHelpers.getField(page(activity), "kmlLayer") != null);
		awaitMapSettled();
		// Reads the page's private map by reflection so the camera can be moved directly.
		GoogleMap map = ReflectionHelpers.getField(page(activity), "googleMap");
		// Moves the camera to 44.8052, -91.5031 at zoom 16; after settling, the street field is
		// filled from the geocoder.
		map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(44.8052, -91.5031), 16)));
		awaitMapSettled();
		assertEquals("15 Lake St", ((EditText) page(activity).getView().findViewById(R.id.Street_Edt)).getText().toString().trim());
		ClusterManager<?> markers = ReflectionHelpers.getField(page(activity), "clusterManager");
		// Exactly one nearby report, the seeded one, becomes a cluster item.
		assertEquals(1, markers.getItems().size());
		// A marker is built at the item's position; tapping it returns the info window view, whose
		// comment text is the seeded description.
		Marker nearby = new Marker(markers.getItems().get(0).getPosition(), "");
		assertEquals("Cracked curb", ((android.widget.TextView) map.tapMarker(nearby).findViewById(R.id.txt_comment)).getText().toString());
		// The place came from panning, not typing, so no pin-check dialog appears and Next goes
		// straight to notes.
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		assertTrue(page(activity) instanceof RaiAddNotes_Fr);
		page(activity).getView().findViewById(R.id.btn_raiSend).performClick();
		// Waits for two kept reports, the seeded one and the new one at index 1, whose latitude is
		// the camera target's.
		CityServerRule.await(() -> rule.server.kept("reports").size() == 2);
		assertEquals("44.8052", rule.server.kept("reports").get(1).getAsJsonObject().get("latitude").getAsString());
	}

	@Test
	public void aPlaceOutsideTheCityZoneIsRefused() {
		MainActivity activity = contactDetails("Ada", "Park", "ada@example.org");
		// The Altoona address lies outside the city zone, so after the pin is confirmed it is
		// refused with a toast and the location page stays.
		typeAddress(activity, "42 Main St", "Altoona", "54720");
		awaitMapSettled();
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(activity.getString(R.string.txt_outside_border), ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof RaiLocation_Fr);
	}
}
