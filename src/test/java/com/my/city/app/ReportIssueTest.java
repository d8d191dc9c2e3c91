package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.my.city.app.RAI.RAIContactInfoFragment;
import com.my.city.app.RAI.RaiAddNotes_Fr;
import com.my.city.app.RAI.RaiLocation_Fr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportIssueTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	private static void choose(MainActivity activity, String text) {
		ListView list = (ListView) page(activity).getView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).equals(text))
				list.performItemClick(null, i, i);
		settle();
	}

	/** The page reads the map's place half a second after the map stops moving. */
	private static void awaitMapSettled() {
		for (int i = 0; i < 3; i++) {
			settle();
			try {
				Thread.sleep(600);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		settle();
	}

	private static void type(MainActivity activity, int id, String text) {
		((EditText) page(activity).getView().findViewById(id)).setText(text);
	}

	private static MainActivity contactDetails(String first, String last, String email) {
		return contactDetails("Pothole", first, last, email);
	}

	private static MainActivity contactDetails(String category, String first, String last, String email) {
		MainActivity activity = openMenu("Report a Problem");
		choose(activity, category);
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
	public void aPlainReportWithATypedAddressReachesTheServer() {
		MainActivity activity = contactDetails("Ada", "Park", "ada@example.org");
		JsonObject report = placeAndSend(activity);
		assertEquals("r1", report.get("category_id").getAsString());
		assertTrue(report.get("contact_info").getAsString().contains("ada@example.org"));
	}

	/** Types the address, confirms the pin, writes a note and sends; the report the server keeps. */
	private JsonObject placeAndSend(MainActivity activity) {
		assertTrue(page(activity) instanceof RaiLocation_Fr);
		type(activity, R.id.city, "Eau Claire");
		type(activity, R.id.state, "WI");
		type(activity, R.id.zip, "54701");
		EditText street = page(activity).getView().findViewById(R.id.Street_Edt);
		street.setText("15 Lake St");
		street.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitMapSettled();
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		// a typed address asks to check the pin first
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(page(activity) instanceof RaiAddNotes_Fr);
		type(activity, R.id.edt_raiNotes, "Deep pothole by the curb");
		page(activity).getView().findViewById(R.id.btn_raiSend).performClick();
		CityServerRule.await(() -> rule.server.kept("reports").size() == 1);
		JsonObject report = rule.server.kept("reports").get(0).getAsJsonObject();
		assertEquals("15 Lake St", report.get("address").getAsString());
		assertEquals("Deep pothole by the curb", report.get("description").getAsString());
		return report;
	}

	@Test
	public void aVehicleReportCarriesItsTwoVehicles() {
		MainActivity activity = contactDetails("Abandoned Vehicle", "Ada", "Park", "ada@example.org");
		vehicle(activity, "ABC123", "Toyota");
		page(activity).getView().findViewById(R.id.btn_addMore).performClick();
		settle();
		vehicle(activity, "XYZ789", "Ford");
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		JsonObject report = placeAndSend(activity);
		assertEquals("[\"ABC123, Toyota Camry, Silver\",\"XYZ789, Ford Camry, Silver\"]", report.get("vehicles").getAsString());
	}

	private static void vehicle(MainActivity activity, String plate, String make) {
		type(activity, R.id.edt_vehicle_plateNum, plate);
		OnpTest.pick(activity, R.id.carMake_spinner, "vehicalMake", make);
		OnpTest.pick(activity, R.id.carModel_spinner, "vehicleMakeDialogFragment", "Camry");
		OnpTest.pick(activity, R.id.carColor_spinner, "ColorListDialogFragment", "Silver");
	}

	@Test
	public void aCommendReportCarriesTheCommender() {
		MainActivity activity = contactDetails("Commend an Officer", "Ada", "Park", "ada@example.org");
		type(activity, R.id.edt_fname, "Ben");
		type(activity, R.id.edt_lname, "Stone");
		type(activity, R.id.edt_email, "ben@example.org");
		type(activity, R.id.edt_phoneNumber, "7155550100");
		page(activity).getView().findViewById(R.id.rai_nextBt).performClick();
		settle();
		JsonObject report = placeAndSend(activity);
		assertTrue(report.get("commender").getAsString().contains("\"fname\":\"Ben\""));
	}

	@Test
	public void contactDetailsTheCodeRefusesShowItsMessage() {
		MainActivity activity = contactDetails("Ada", "Park", "not-an-email");
		assertEquals(activity.getString(R.string.plz_enter_valid_email), ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof RAIContactInfoFragment);
	}
}
