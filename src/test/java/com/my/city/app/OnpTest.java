/*
 * Exercises the overnight parking request flow against the test city server. The menu entry leads
 * to sign-in, then to the user's request list, then to a form of dates and vehicle details, and
 * last to a location step that sends the request. The helpers form one chain: openForm signs in
 * and starts a new request, date and pick fill form rows, fillVehicle fills the vehicle fields,
 * and send goes through the location step and waits for the request to show in the list. Tests
 * check what the server keeps, the form's refusals, a make typed by hand, and a form restored
 * after leaving it.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.my.city.app.ONP.OnpDetailForm_Fr;
import com.my.city.app.account.LoginFragment;
import com.my.city.app.ONP.OnpLocation_Fr;
import com.my.city.app.ONP.OnpMyRequest_Fr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnpTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/** Opens the menu, signs in on the page it asks for, and starts a new request. */
	private static MainActivity openForm() {
		MainActivity activity = openMenu("Overnight Parking");
		// This is the test user's right password; the first test below uses a wrong one to check
		// the refusal.
		signIn(activity, "river42");
		// Waits for the empty request list, so the user starts with no earlier requests.
		CityServerRule.await(() -> page(activity) instanceof OnpMyRequest_Fr && shown(activity).contains(activity.getString(R.string.onp_no_requests)));
		page(activity).getView().findViewById(R.id.btn_newRequest).performClick();
		settle();
		return activity;
	}

	/** Signs Ada in on the sign-in page that is showing. */
	static void signIn(MainActivity activity, String password) {
		View login = page(activity).getView();
		((EditText) login.findViewById(R.id.edt_loginEmail)).setText("ada@example.org");
		((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
		login.findViewById(R.id.btn_signIn).performClick();
	}

	private static View form(MainActivity activity) {
		return page(activity).getView();
	}

	private static void date(MainActivity activity, String date) {
		LinearLayout rows = form(activity).findViewById(R.id.ll_dateContainer);
		// Adds a row when there is none or when the last one already holds a date, and otherwise
		// reuses the blank last row. Two calls in a row on an empty form therefore make rows 1 and
		// 2.
		if (rows.getChildCount() == 0 || ((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.edt_date)).length() > 0)
			form(activity).findViewById(R.id.txt_addDate).performClick();
		((EditText) rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.edt_date)).setText(date);
	}

	/** Opens a pick list by its field and picks the row with that text. */
	static void pick(MainActivity activity, int field, String tag, String text) {
		form(activity).findViewById(field).performClick();
		settle();
		// Each pick list is a dialog fragment found by the tag the form gives it, so the tag
		// passed in must match that one.
		Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = dialog.getView().findViewById(R.id.listView);
		// Clicks every row whose text equals the wanted one.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i).toString().equals(text))
				list.performItemClick(null, i, i);
		settle();
	}

	private static void fillVehicle(MainActivity activity) {
		((EditText) form(activity).findViewById(R.id.edt_vehicle_plateNum)).setText("ABC123");
		pick(activity, R.id.stateplate_spinner, "statePlate", "Wisconsin (WI)");
		pick(activity, R.id.carModel_spinner, "vehicleMakeDialogFragment", "Camry");
		pick(activity, R.id.carColor_spinner, "ColorListDialogFragment", "Silver");
	}

	private static void send(MainActivity activity) {
		form(activity).findViewById(R.id.rai_nextBt).performClick();
		settle();
		// The next button moves on to the location step only if the form's checks pass.
		assertTrue(page(activity) instanceof OnpLocation_Fr);
		((EditText) form(activity).findViewById(R.id.edt_onpAddress)).setText("203 Main St");
		form(activity).findViewById(R.id.btn_onpSend).performClick();
		// The sent request counts as shown once a list row starts with the plate number.
		CityServerRule.await(() -> page(activity) instanceof OnpMyRequest_Fr && shown(activity).stream().anyMatch(s -> s.startsWith("ABC123")));
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheMenuStaysBehindSignIn() {
		MainActivity activity = openMenu("Overnight Parking");
		signIn(activity, "river41");
		// The refusal comes back as a toast carrying the server's message, and the page stays on
		// sign-in.
		CityServerRule.await(() -> "The e-mail or the password is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page(activity) instanceof LoginFragment);
	}

	@Test
	public void aRequestGoesThroughBothStepsAndShowsInMyRequests() {
		MainActivity activity = openForm();
		date(activity, "2026-12-20");
		date(activity, "2026-12-21");
		fillVehicle(activity);
		pick(activity, R.id.carMake_spinner, "vehicalMake", "Toyota");
		((EditText) form(activity).findViewById(R.id.edt_vin)).setText("1HGCM82633A004352");
		send(activity);
		// The first request the server kept holds the form's values as they were sent.
		JsonObject kept = rule.server.kept("onp_requests").get(0).getAsJsonObject();
		// Several dates go out as one string joined by a vertical bar, in the order they were
		// entered.
		assertEquals("2026-12-20|2026-12-21", kept.get("dates").getAsString());
		// A state picked by its full label is sent as the short code in its parentheses.
		assertEquals("WI", kept.get("state").getAsString());
		assertEquals("Toyota", kept.get("make").getAsString());
		// The user id comes from the signed-in account, not from the form.
		assertEquals("u1", kept.get("user_id").getAsString());
		// The list row shows the plate, the state code and the dates joined by a comma, with the
		// address on a second line.
		assertTrue(shown(activity).contains("ABC123 (WI) · 2026-12-20, 2026-12-21\n203 Main St"));
	}

	@Test
	public void aMakeTypedByHandIsKept() {
		MainActivity activity = openForm();
		date(activity, "2026-12-20");
		fillVehicle(activity);
		// Picking the catch-all make shows a section where a make can be typed once its box is
		// ticked.
		pick(activity, R.id.carMake_spinner, "vehicalMake", "Other");
		assertEquals(View.VISIBLE, form(activity).findViewById(R.id.ll_carMake).getVisibility());
		((CheckBox) form(activity).findViewById(R.id.cb_carMake)).setChecked(true);
		((EditText) form(activity).findViewById(R.id.edt_carMake)).setText("Saab");
		send(activity);
		assertEquals("Saab", rule.server.kept("onp_requests").get(0).getAsJsonObject().get("make").getAsString());
		// a new request comes back filled, and its checks pass as they did
		page(activity).getView().findViewById(R.id.btn_newRequest).performClick();
		settle();
		// Sends again at once, with nothing filled in by hand.
		send(activity);
		// A second kept request proves that the refilled form passed its checks.
		CityServerRule.await(() -> rule.server.kept("onp_requests").size() == 2);
		JsonObject again = rule.server.kept("onp_requests").get(1).getAsJsonObject();
		assertEquals("Saab", again.get("make").getAsString());
		assertEquals("Camry", again.get("model").getAsString());
	}

	@Test
	public void aMakeUntickedAfterARefusalIsTheOnePicked() {
		MainActivity activity = openForm();
		date(activity, "2026-12-20");
		((EditText) form(activity).findViewById(R.id.edt_vehicle_plateNum)).setText("ABC123");
		pick(activity, R.id.stateplate_spinner, "statePlate", "Wisconsin (WI)");
		pick(activity, R.id.carMake_spinner, "vehicalMake", "Other");
		((CheckBox) form(activity).findViewById(R.id.cb_carMake)).setChecked(true);
		((EditText) form(activity).findViewById(R.id.edt_carMake)).setText("Saab");
		// Model and color are still empty, so the checks refuse with a toast and the form stays.
		form(activity).findViewById(R.id.rai_nextBt).performClick();
		assertEquals("Not selected car Model for selected model", ShadowToast.getTextOfLatestToast());
		((CheckBox) form(activity).findViewById(R.id.cb_carMake)).setChecked(false);
		// The typed-make box has just been unticked; once model and color are picked, the
		// catch-all make is what gets sent, not the typed text.
		pick(activity, R.id.carModel_spinner, "vehicleMakeDialogFragment", "Camry");
		pick(activity, R.id.carColor_spinner, "ColorListDialogFragment", "Silver");
		send(activity);
		assertEquals("Other", rule.server.kept("onp_requests").get(0).getAsJsonObject().get("make").getAsString());
	}

	@Test
	public void theFormRefusesAMissingPlateAndABlankDate() {
		MainActivity activity = openForm();
		// An added but empty date row is refused before the plate is checked.
		form(activity).findViewById(R.id.txt_addDate).performClick();
		form(activity).findViewById(R.id.rai_nextBt).performClick();
		assertEquals("Please select date on blank textfiled", ShadowToast.getTextOfLatestToast());
		date(activity, "2026-12-20");
		// With a date in place, the next refusal is for the missing plate.
		form(activity).findViewById(R.id.rai_nextBt).performClick();
		assertEquals("Enter Plate Number", ShadowToast.getTextOfLatestToast());
		assertTrue(page(activity) instanceof OnpDetailForm_Fr);
	}

	@Test
	public void leavingTheFormAndComingBackRestoresItWithBothDates() {
		MainActivity activity = openForm();
		date(activity, "2026-12-20");
		date(activity, "2026-12-22");
		fillVehicle(activity);
		pick(activity, R.id.carMake_spinner, "vehicalMake", "Honda");
		form(activity).findViewById(R.id.rai_nextBt).performClick();
		// Going back from the location step returns to the form with both date rows filled again.
		settle();
		activity.onBackPressed();
		settle();
		LinearLayout dates = form(activity).findViewById(R.id.ll_dateContainer);
		assertEquals("2026-12-20", ((EditText) dates.getChildAt(0).findViewById(R.id.edt_date)).getText().toString());
		assertEquals("2026-12-22", ((EditText) dates.getChildAt(1).findViewById(R.id.edt_date)).getText().toString());
		activity.onBackPressed();
		settle();
		// A new request started after leaving the form comes back with the same two dates, plate
		// and make.
		page(activity).getView().findViewById(R.id.btn_newRequest).performClick();
		settle();
		LinearLayout rows = form(activity).findViewById(R.id.ll_dateContainer);
		assertEquals(2, rows.getChildCount());
		assertEquals("2026-12-22", ((EditText) rows.getChildAt(1).findViewById(R.id.edt_date)).getText().toString());
		assertEquals("ABC123", ((EditText) form(activity).findViewById(R.id.edt_vehicle_plateNum)).getText().toString());
		assertTrue(shown(activity).contains("Honda"));
	}
}
