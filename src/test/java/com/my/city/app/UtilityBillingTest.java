/*
 * Robolectric tests of the Utility Billing page against the CityServerRule server. openBilling
 * opens it from the menu, signs in with "river42", and waits until the transaction list has rows.
 * history and rows reach the first child fragment of the page, where the account name, balance,
 * date fields and transaction list live. The tests cover the first account's balance and three
 * transactions, a bill opening its PDF, date filtering, switching accounts through a dialog,
 * refresh after a new bill, and activity recreation.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.my.city.app.utilitybilling.UtilityBillingMainFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilityBillingTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	private static View history(MainActivity activity) {
		Fragment main = page(activity);
		// The first child fragment holds the account history; its view is null until the fragment
		// has created it.
		return main.getChildFragmentManager().getFragments().get(0).getView();
	}

	private static MainActivity openBilling() {
		MainActivity activity = openMenu("Utility Billing");
		OnpTest.signIn(activity, "river42");
		// Each condition guards the next from nulls: page, then history view, then adapter, then
		// at least one row.
		CityServerRule.await(() -> page(activity) instanceof UtilityBillingMainFragment && history(activity) != null
				&& ((RecyclerView) history(activity).findViewById(R.id.transactionListView)).getAdapter() != null
				&& ((RecyclerView) history(activity).findViewById(R.id.transactionListView)).getAdapter().getItemCount() > 0);
		return activity;
	}

	@Test
	public void theAccountShowsItsBalanceAndItsRecentBillsAndPayments() {
		MainActivity activity = openBilling();
		assertEquals("Water and sewer", ((TextView) history(activity).findViewById(R.id.accountName)).getText().toString());
		assertEquals("$86.40", ((TextView) history(activity).findViewById(R.id.tv_currentBalanceValue)).getText().toString());
		// The first account has three transactions.
		assertEquals(3, ((RecyclerView) history(activity).findViewById(R.id.transactionListView)).getAdapter().getItemCount());
	}

	@Test
	public void aBillOpensItsPdfAndAPaymentHasNone() {
		MainActivity activity = openBilling();
		RecyclerView list = history(activity).findViewById(R.id.transactionListView);
		// Waits until row 0 is laid out and its detail text ends with "PDF", which marks the bill
		// row.
		CityServerRule.await(() -> {
			settle();
			View first = list.getLayoutManager().findViewByPosition(0);
			return first != null && ((TextView) first.findViewById(R.id.row_detail)).getText().toString().endsWith("PDF");
		});
		list.getLayoutManager().findViewByPosition(0).performClick();
		Intent pdf = shadowOf(activity).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		// The bill's PDF url is passed to PDFActivity in the "url" extra.
		assertTrue(pdf.getStringExtra("url").endsWith("files/guide.pdf"));
		// Row 1 is a payment; tapping it starts nothing and shows "Invalid PDF file".
		list.getLayoutManager().findViewByPosition(1).performClick();
		assertEquals("Invalid PDF file", ShadowToast.getTextOfLatestToast());
	}

	private static RecyclerView rows(MainActivity activity) {
		return history(activity).findViewById(R.id.transactionListView);
	}

	/** Picks a date in the dialog that a date field opens. */
	private static void pickDate(MainActivity activity, int field, java.time.LocalDate date) {
		// The field's click opens a DatePickerDialog, which is taken as the latest dialog.
		history(activity).findViewById(field).performClick();
		android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so March (3) is passed as 2.
		dialog.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		dialog.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void changingTheDatesRefiltersAndAFromDateAfterTheToDateIsRefused() {
		MainActivity activity = openBilling();
		// Baseline toast count, so picking today as the from date can be shown to raise no toast.
		int toasts = ShadowToast.shownToastCount();
		pickDate(activity, R.id.tv_historyFromDate, java.time.LocalDate.now());
		assertEquals(toasts, ShadowToast.shownToastCount());
		pickDate(activity, R.id.tv_historyFromDate, java.time.LocalDate.now().minusDays(30));
		// From 30 days back, two of the three transactions remain.
		assertEquals(2, rows(activity).getAdapter().getItemCount());
		pickDate(activity, R.id.tv_historyFromDate, java.time.LocalDate.now().plusDays(3));
		assertEquals("From date must be before to date", ShadowToast.getTextOfLatestToast());
		// A from date after the to date is refused, and the previous filter of two rows stays.
		assertEquals(2, rows(activity).getAdapter().getItemCount());
	}

	@Test
	public void theBillingPageSurvivesTheActivityBeingMadeAgain() {
		openBilling().recreate();
		settle();
		// After recreate the old activity reference is stale, so the check uses
		// MainActivity.instance.
		assertTrue(page(MainActivity.instance) != null);
	}

	@Test
	public void anotherAccountChosenInTheDialogShowsItsHistory() {
		MainActivity activity = openBilling();
		history(activity).findViewById(R.id.accountName).performClick();
		settle();
		// Tapping the account name opens a dialog fragment tagged "accountSelectionDialog" in the
		// page's child fragment manager.
		androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) page(activity).getChildFragmentManager().findFragmentByTag("accountSelectionDialog");
		android.widget.ListView list = dialog.getView().findViewById(R.id.listView);
		// Item 1 is the second account, with a $42.00 balance and one transaction.
		list.performItemClick(null, 1, 1);
		settle();
		assertEquals("Trash and recycling", ((TextView) history(activity).findViewById(R.id.accountName)).getText().toString());
		assertEquals("$42.00", ((TextView) history(activity).findViewById(R.id.tv_currentBalanceValue)).getText().toString());
		assertEquals(1, rows(activity).getAdapter().getItemCount());
	}

	@Test
	public void pullingDownReloadsTheAccounts() {
		MainActivity activity = openBilling();
		// Adds a $5.00 bill from one day ago to the kept transactions, so a reload should show
		// four rows.
		com.google.gson.JsonObject bill = new com.google.gson.JsonObject();
		bill.addProperty("transaction_id", "t7");
		bill.addProperty("account_number", "100200");
		bill.addProperty("type", "bill");
		bill.addProperty("description", "Late fee");
		bill.addProperty("amount", 5.0);
		bill.addProperty("days_ago", 1);
		rule.server.kept("ub_transactions").add(bill);
		((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) page(activity).getChildFragmentManager().getFragments().get(0)).onRefresh();
		CityServerRule.await(() -> rows(activity).getAdapter().getItemCount() == 4);
		// 86.40 plus the 5.00 late fee gives $91.40.
		assertEquals("$91.40", ((TextView) history(activity).findViewById(R.id.tv_currentBalanceValue)).getText().toString());
	}
}
