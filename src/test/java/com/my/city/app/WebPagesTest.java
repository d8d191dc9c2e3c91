/*
 * Checks the app's web and PDF screens under Robolectric: HTML tabs on a menu page, the in-app
 * browser activity Fragment_WebView, PDFActivity and the PDFWebview page, downloads started from a
 * tab, the static webViewMap of kept WebViews, and the certificate error dialog. Pages come either
 * from menu entries through openMenu or from activities built by hand with an intent, with URLs
 * made from the server_url string. Asynchronous work is pushed along by idling the main looper,
 * often inside CityServerRule.await conditions. Dialogs are read through ShadowDialog and messages
 * through ShadowToast.
 */
package com.my.city.app;

import static com.my.city.app.CategoryPagesTest.openMenu;
import static com.my.city.app.CategoryPagesTest.page;
import static com.my.city.app.CategoryPagesTest.settle;
import static com.my.city.app.CategoryPagesTest.shown;
import static com.my.city.app.CategoryPagesTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Looper;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.my.city.app.common.fragment.HtmlTabView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

	@Rule
	public CityServerRule rule = new CityServerRule();

	/**
	 * Several tabs may be inflated at once, so the one on screen is picked, searching from the
	 * current page's view.
	 */
	private static HtmlTabView shownTab(MainActivity activity) {
		return findTab(page(activity).getView());
	}

	/**
	 * Depth-first search in child order that returns the first HtmlTabView for which isShown is
	 * true, meaning it and its ancestors are visible and attached; null when none is found, as for
	 * a leaf view that is not a tab.
	 */
	private static HtmlTabView findTab(View view) {
		if (view instanceof HtmlTabView && view.isShown())
			return (HtmlTabView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				HtmlTabView tab = findTab(((android.view.ViewGroup) view).getChildAt(i));
				if (tab != null)
					return tab;
			}
		return null;
	}

	@Test
	public void anHtmlTabMenuListsItsTabsAndATabShowsItsPageWithItsToolbar() {
		MainActivity activity = openMenu("City Services");
		// The menu page lists all three tab titles before any is tapped.
		assertTrue(shown(activity).containsAll(List.of("Welcome", "Office Hours", "Snow Guide")));
		tap(activity, "Welcome");
		HtmlTabView tab = shownTab(activity);
		// The URL load may happen after the tap, so it is awaited before its ending is checked.
		CityServerRule.await(() -> shadowOf((WebView) tab.findViewById(R.id.webView1)).getLastLoadedUrl() != null);
		assertTrue(shadowOf((WebView) tab.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("files/welcome.html"));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_webToolBar).getVisibility());
	}

	@Test
	public void aTabWithInlineHtmlShowsItWithoutToolbar() {
		MainActivity activity = openMenu("City Services");
		tap(activity, "Office Hours");
		HtmlTabView tab = shownTab(activity);
		WebView web = tab.findViewById(R.id.webView1);
		// Inline HTML goes through loadDataWithBaseURL rather than loadUrl, so the shadow's last
		// loaded data is read instead of a URL, and the toolbar stays hidden for it.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h2>Office hours</h2>"));
		assertEquals(View.GONE, tab.findViewById(R.id.ll_webToolBar).getVisibility());
	}

	@Test
	public void aWebLinkMenuOpensTheInAppBrowserWhichAsksBeforeClosing() {
		MainActivity home = openMenu("City Website");
		// A web link menu starts another activity instead of replacing the page; Robolectric does
		// not start it, so the intent is taken from the shadow and Fragment_WebView is built from
		// it by hand.
		Intent intent = shadowOf(home).getNextStartedActivity();
		Fragment_WebView browser = Robolectric.buildActivity(Fragment_WebView.class, intent).setup().get();
		assertEquals("City Website", ((TextView) browser.findViewById(R.id.actionbar_tv_title)).getText().toString());
		assertTrue(shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl().endsWith("files/welcome.html"));
		assertEquals(View.VISIBLE, browser.findViewById(R.id.webClose_iv).getVisibility());
		// Tapping close only asks: the activity is still not finishing while the dialog shows.
		browser.findViewById(R.id.webClose_iv).performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertTrue(!browser.isFinishing());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs what the positive button's click posted, and only then is
		// the browser finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
	}

	@Test
	public void aPdfLinkOpensPdfActivityWhichCountsThePagesOfTheServersPdf() {
		// A PDF URL on the test server; its guide is expected to render as two pages.
		String pdf = home().getString(R.string.server_url) + "files/guide.pdf";
		Fragment_WebView browser = Robolectric.buildActivity(Fragment_WebView.class,
				new Intent(home(), Fragment_WebView.class).putExtra("param_URL", pdf)).setup().get();
		// Opening a PDF URL in the browser hands it on to PDFActivity by intent, and no WebView is
		// kept in webViewMap for that URL.
		Intent intent = shadowOf(browser).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(!Fragment_WebView.webViewMap.containsKey(pdf));
		PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
		PDFView pdfView = viewer.findViewById(R.id.pdfView);
		// Each check idles the looper one second forward so the PDF can load and render before the
		// page count is read.
		CityServerRule.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return pdfView.getPageCount() > 0;
		});
		assertEquals(2, pdfView.getPageCount());
	}

	@Test
	public void aPdfThatCannotBeHadStopsLoadingAndSaysSo() {
		String missing = home().getString(R.string.server_url) + "files/missing.pdf";
		// A missing PDF must end in the something_wrong toast with the spinner hidden, checked
		// first for PDFActivity and then for the PDFWebview page.
		PDFActivity viewer = Robolectric.buildActivity(PDFActivity.class, new Intent(home(), PDFActivity.class).putExtra("url", missing)).setup().get();
		awaitToast(home().getString(R.string.something_wrong));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.progress_bar).getVisibility());
		MainActivity activity = HomeTest.startApp();
		PDFWebview page = new PDFWebview();
		android.os.Bundle args = new android.os.Bundle();
		args.putString("url", missing);
		page.setArguments(args);
		// The toast left by the activity is cleared so the wait below needs a new one from the
		// page.
		ShadowToast.reset();
		// commitNow attaches the page at once, so its view exists for the progress bar check that
		// follows.
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, page).commitNow();
		awaitToast(home().getString(R.string.something_wrong));
		assertEquals(View.INVISIBLE, page.getView().findViewById(R.id.progress_bar).getVisibility());
	}

	/**
	 * Advances the main looper half a second per check until the latest toast has the given text.
	 */
	private static void awaitToast(String text) {
		CityServerRule.await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return text.equals(ShadowToast.getTextOfLatestToast());
		});
	}

	@Test
	public void aTabsDownloadGoesToThePdfViewOnlyForAPdfWhichSaysWhenItCannotBeHad() {
		MainActivity activity = openMenu("City Services");
		tap(activity, "Welcome");
		HtmlTabView tab = shownTab(activity);
		DownloadListener download = shadowOf((WebView) tab.findViewById(R.id.webView1)).getDownloadListener();
		String server = home().getString(R.string.server_url);
		// A non-PDF download is handed to another app through an ACTION_VIEW intent on the file's
		// URL, and the tab's PDF area stays hidden.
		download.onDownloadStart(server + "files/forms.zip", "", "", "application/zip", 10);
		Intent opened = shadowOf(activity).getNextStartedActivity();
		// Other activities may have been started earlier, so started intents are drained until the
		// first ACTION_VIEW one, or null when none is left.
		while (opened != null && !Intent.ACTION_VIEW.equals(opened.getAction()))
			opened = shadowOf(activity).getNextStartedActivity();
		assertTrue(opened != null && opened.getData().toString().endsWith("forms.zip"));
		assertEquals(View.GONE, tab.findViewById(R.id.pdf_layout).getVisibility());
		// A PDF download that cannot be had ends in the toast with both the PDF area and its
		// progress bar hidden.
		download.onDownloadStart(server + "files/missing.pdf", "", "", "application/pdf", 10);
		awaitToast(home().getString(R.string.something_wrong));
		assertEquals(View.GONE, tab.findViewById(R.id.pdf_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.progressBar).getVisibility());
	}

	@Test
	public void aKeptPageAnswersToTheBrowserShowingItAndOneNotKeptIsDestroyed() {
		// The '?kept' URL is opened twice; the second browser must get the same WebView from
		// webViewMap, placed in its container.
		String url = home().getString(R.string.server_url) + "files/welcome.html?kept";
		Intent intent = new Intent(home(), Fragment_WebView.class).putExtra("param_URL", url);
		Robolectric.buildActivity(Fragment_WebView.class, intent).setup();
		Fragment_WebView again = Robolectric.buildActivity(Fragment_WebView.class, intent).setup().get();
		WebView kept = Fragment_WebView.webViewMap.get(url);
		assertTrue(kept.getParent() == again.findViewById(R.id.frame_webViewContainer));
		// this$0 is the field an inner class holds for its enclosing instance, so this shows the
		// kept WebView's client now answers to the second browser.
		assertTrue(ReflectionHelpers.getField(shadowOf(kept).getWebViewClient(), "this$0") == again);
		// With Constants.navigationCatch cleared, a browser for another URL is opened and
		// destroyed, and its WebView must have had destroy called.
		com.my.city.app.utils.Constants.navigationCatch = false;
		ActivityController<Fragment_WebView> notKept = Robolectric.buildActivity(Fragment_WebView.class,
				new Intent(home(), Fragment_WebView.class).putExtra("param_URL", url + "2")).setup();
		WebView web = notKept.get().findViewById(R.id.webView1);
		notKept.destroy();
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void aPdfWebLinkMenuShowsThePdfInTheApp() {
		MainActivity activity = openMenu("Snow Guide");
		assertTrue(page(activity) instanceof PDFWebview);
		// The title is read from MainActivity's static action bar text view.
		assertEquals("Snow Guide", MainActivity.actionbar_tv_title.getText().toString());
		PDFView pdfView = page(activity).getView().findViewById(R.id.pdfView);
		CityServerRule.await(() -> pdfView.getPageCount() > 0);
		assertEquals(2, pdfView.getPageCount());
	}

	@Test
	public void aPageWhoseCertificateFailsShowsTheErrorAndCanBeLeft() {
		// Nothing loads from port 9 on the loopback address; the SSL error is raised by hand on
		// the WebView's client instead.
		Fragment_WebView browser = Robolectric.buildActivity(Fragment_WebView.class,
				new Intent(home(), Fragment_WebView.class).putExtra("param_URL", "https://127.0.0.1:9/")).setup().get();
		WebView web = browser.findViewById(R.id.webView1);
		// The handler is made through Shadow.newInstanceOf as its constructor is not public, and
		// SSL_EXPIRED with no certificate leads to the expired-certificate message checked below.
		shadowOf(web).getWebViewClient().onReceivedSslError(web, org.robolectric.shadow.api.Shadow.newInstanceOf(android.webkit.SslErrorHandler.class), new SslError(SslError.SSL_EXPIRED, (android.net.http.SslCertificate) null, "https://127.0.0.1:9/"));
		AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(error.isShowing());
		assertEquals("Certificate has expired. The page cannot be loaded.", shadowOf(error).getMessage().toString());
		// Pressing the positive button and idling the looper must finish the browser, leaving the
		// page.
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
	}

	/**
	 * The Robolectric application, used to read string resources and as the context of hand-built
	 * intents.
	 */
	private static android.app.Application home() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
