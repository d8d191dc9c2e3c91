/*
 * Shows either a web page or an HTML snippet passed in the launching intent inside a WebView, with
 * a toolbar of back, forward, stop, refresh and close buttons. onCreate reads the extras
 * "param_URL", "TITLE", "param_DATA" and "allowcustombar" and sets up the view. It then either
 * hands a .pdf URL to PDFActivity, reuses or loads the URL, or loads HTML built by
 * Functions.getHtmlData. MyCustomWebViewClient updates the toolbar and the progress dialog on
 * every page start and finish, and routes tel:, mailto:, external and app links. The back key, the
 * back button and the close button all leave through one path, which asks first through
 * AlertDialogManager when Constants.showAlert is set; onDestroy resets the shared Constants flags.
 */
package com.my.city.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.AlertDialogManager;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.CustomTextView;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.Utils;

import java.util.HashMap;

public class Fragment_WebView extends BaseActivity implements View.OnClickListener, AlertDialogManager.AlertListener {
    /**
     * Cleared only when the "allowcustombar" extra is negative; a missing extra reads as 0 and
     * leaves it true, so the toolbar is set up.
     */
    boolean allowCustomBottomBar = true;
    /**
     * Static, so it outlives this activity; it maps a launch URL to its WebView, letting a later
     * launch with the same URL reattach that view instead of loading the page again.
     */
    public static HashMap<String, WebView> webViewMap = new HashMap<String, WebView>();

    private ImageView backBt;
    private WebView webView;
    private LinearLayout menuOpener;
    private String url = "";
    private String originalURL = "";
    private String dataToLoad = "";
    private String title = "WEBSITE";
    public ProgressDialog mDialog;
    private FrameLayout webViewContainer;
    private LinearLayout webToolbar;
    private ImageView webBack, webForward, webStop, webRefresh, webClose;
    /**
     * Alpha for toolbar buttons that have nothing to do, such as back with no history;
     * alphaVisible is used when the action is available.
     */
    private float alpha = .5f;
    private float alphaVisible = 1f;
    private MyCustomWebViewClient webViewClient;
    private CustomTextView actionbar_tv_title;
    private RelativeLayout topbar_rl_bg;


    /**
     * True only in the HTML-data case, where links are opened outside unless they end in
     * "#mycivic".
     */
    private boolean shouldOpenExternalBrowser;
    private AppBarLayout appBarLayout;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        Constants.isWebActivity_Called = true;
        url = this.getIntent().getExtras().getString("param_URL");
        originalURL = url;
        // Falls back to the field's initial "WEBSITE" when no TITLE extra is given.
        title = this.getIntent().getExtras().getString("TITLE", title);
        if (this.getIntent().getExtras().containsKey("param_DATA")) {
            dataToLoad = this.getIntent().getExtras().getString("param_DATA");
        }
        if (this.getIntent().getExtras() != null) {
            int type = this.getIntent().getExtras().getInt("allowcustombar", 0);
            if (type < 0) {
                allowCustomBottomBar = false;
            }
        }
        System.out.println("allowCustomBottomBar == " + allowCustomBottomBar);
        actionbar_tv_title = (CustomTextView) findViewById(R.id.actionbar_tv_title);
        actionbar_tv_title.setText(title);
        actionbar_tv_title.setTextColor(Constants.font_color);
        topbar_rl_bg = (RelativeLayout) findViewById(R.id.topbar_rl_bg);
        topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        appBarLayout = findViewById(R.id.appBar);
        appBarLayout.setBackgroundColor(Constants.topBar_Color);
        // In FULL_SCREEN mode both top bars are hidden, and initToolBar shows the close button as
        // the way out instead.
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            topbar_rl_bg.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        }


        ImageView telBt = (ImageView) findViewById(R.id.actionbar_left_phone);
        telBt.setVisibility(View.INVISIBLE);

        backBt = (ImageView) findViewById(R.id.actionbar_left_back);
        backBt.setImageResource(R.drawable.back);
        backBt.setVisibility(View.VISIBLE);
        backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
        backBt.setOnClickListener(this);

        menuOpener = (LinearLayout) findViewById(R.id.linear);
        menuOpener.setVisibility(View.INVISIBLE);

        webView = (WebView) findViewById(R.id.webView1);
        webView.getSettings().setUserAgentString(Utils.USER_AGENT);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setBackgroundColor(Color.WHITE);
        // Padding is 10 dp on each side, scaled by Global.density; at density 2.0 that is 20 px.
        webView.setPadding((int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density), (int) (10 * Global.density));

        getResources().getDimension(R.dimen.rating_bar);
        FrameLayout.LayoutParams llParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        webView.setLayoutParams(llParams);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.setWebChromeClient(new CivicWebViewChromeClient());

        webViewClient = new MyCustomWebViewClient();
        webView.setWebViewClient(webViewClient);

        webViewContainer = (FrameLayout) findViewById(R.id.frame_webViewContainer);
        webToolbar = (LinearLayout) findViewById(R.id.ll_webToolBar);
        webToolbar.setVisibility(View.VISIBLE);

        webBack = (ImageView) findViewById(R.id.webBack_iv);
        webForward = (ImageView) findViewById(R.id.webforward_iv);
        webStop = (ImageView) findViewById(R.id.webStop_iv);
        webRefresh = (ImageView) findViewById(R.id.webRefresh_iv);
        webClose = (ImageView) findViewById(R.id.webClose_iv);

        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        // A PDF URL hands off to PDFActivity and finishes this activity; nothing more is loaded
        // here.
        if (url != null && url.trim().endsWith(".pdf")) {
            startPDFActivity(url);
            return;
        }
        // These two settings fit a wide desktop-style page to the screen width instead of showing
        // it at full scale.
        ws.setLoadWithOverviewMode(true);
        ws.setUseWideViewPort(true);

        // The same flag also decides below whether the WebView is stored in webViewMap for reuse.
        if (Constants.navigationCatch) {
            ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        ws.setDomStorageEnabled(true);
        // The dialog is created only after the PDF early return, so on that path mDialog stays
        // null; showProgressDialog and dismissProgressDialog check for null.
        mDialog = new ProgressDialog(this, R.style.ProgressDialogTheme);
        mDialog.setCancelable(true);

        myCustomWebViewClient = new MyCustomWebViewClient();
        webView.setWebViewClient(myCustomWebViewClient);
        // A PDF download is routed to PDFActivity; any other file goes to an app that opens it.
        final DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStart(String url, final String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    // The URL suffix test catches PDFs served without a pdf MIME type;
                    // "application/pdf" matches the first test. A null mimeType falls through to
                    // the suffix test.
                    if ((mimeType != null && mimeType.contains("pdf")) || url.endsWith(".pdf"))
                        startPDFActivity(url);
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    Print.printMessage(CalendarFragment.TAG, "URL " + url + " userAgent " + userAgent + " Content Dispostion " + contentDisposition + " Mime type " + mimeType);
                } catch (Exception e) {
                    Print.printMessage(CalendarFragment.TAG, CalendarFragment.TAG, e);
                }
            }
        };
        webView.setDownloadListener(downloadListener);
        webView.setWebChromeClient(new CivicWebViewChromeClient());

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // A non-empty URL is shown in the view; an empty one means the page comes from the
        // "param_DATA" HTML instead.
        if (!url.equalsIgnoreCase("")) {
            shouldOpenExternalBrowser = false;
            // Reuse a cached WebView for this URL if one exists
            if (webViewMap.size() > 0 && webViewMap.get(url) != null) {
                // The container's own WebView is dropped, and the cached view is detached from its
                // earlier parent, because a view with a parent cannot be added to another. That
                // removal assumes the cached view sits at index 0 of its old parent.
                webViewContainer.removeAllViewsInLayout();
                webView = null;
                webView = webViewMap.get(url);
                ((FrameLayout) webView.getParent()).removeViewAt(0);
                webViewContainer.addView(webView);
                // The kept view now answers to this activity, not to the one that made it.
                webView.setWebViewClient(myCustomWebViewClient);
                webView.setDownloadListener(downloadListener);
                webView.setWebChromeClient(new CivicWebViewChromeClient());
                webToolbar.setVisibility(View.VISIBLE);
                // Undoes the onPause that onDestroy applied when the previous activity kept this
                // view.
                webView.onResume();
            } else {
                myCustomWebViewClient = new MyCustomWebViewClient();
                webView.loadUrl(url);
                webToolbar.setVisibility(View.VISIBLE);
                shouldOpenExternalBrowser = false;
                if (Constants.navigationCatch) {
                    // Stored only when caching is on, matching the LOAD_DEFAULT cache mode chosen
                    // above.
                    webViewMap.put(url, webView);
                }
            }
            // Pinch zoom is enabled but the on-screen zoom buttons are hidden.
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            myCustomWebViewClient = new MyCustomWebViewClient();
            String encodedHTML = "-1";
            // The second argument to getHtmlData is true only when the data mentions "iframe" in
            // any case and the device runs Lollipop or later.
            if (dataToLoad.toString().toLowerCase().contains("iframe") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                encodedHTML = Functions.getHtmlData(dataToLoad, true, false, "-1");
            } else {
                encodedHTML = Functions.getHtmlData(dataToLoad, false, false, "-1");
            }
            // The toolbar is hidden because HTML loaded this way has no history to navigate, and
            // links tapped in it are sent out by shouldOverrideUrlLoading.
            webView.loadDataWithBaseURL(null, encodedHTML, "text/html", "UTF-8", null);
            webToolbar.setVisibility(View.GONE);
            shouldOpenExternalBrowser = true;
        }

        // Skipped only when navigationType is negative (its reset value -1) and a negative
        // "allowcustombar" extra cleared allowCustomBottomBar.
        if (Constants.navigationType >= 0 || allowCustomBottomBar) {
            initToolBar();
        }

        System.out.println("Navigation type is " + Constants.navigationType);
    }

    /**
     * Passes the URL and title on and finishes this activity, so going back from the PDF returns
     * to the earlier screen rather than to an empty web view. It is used both before the WebView
     * is loaded and from the download listener.
     */
    private void startPDFActivity(String url) {
        try {
            Intent intent = new Intent(Fragment_WebView.this, PDFActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            startActivity(intent);
            finish();
        } catch (Exception e) {
            Print.printMessage(CalendarFragment.TAG, CalendarFragment.TAG, e);
        }
    }

    private MyCustomWebViewClient myCustomWebViewClient;

    @Override
    public void onClick(View v) {
        // Same exit path as the back key and the close button: ask first when showAlert is set,
        // otherwise finish at once.
        if (v == backBt) {
            if (Constants.showAlert) {
                new AlertDialogManager(this, false, getString(R.string.alert_title),
                        getString(R.string.alert_onWeb_msg), getString(R.string.alert_close), getString(R.string.alert_cancel), this).show();
            } else
                finish();
        }
    }

    private class MyCustomWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Back and forward alphas are refreshed only outside REFRESH mode, where initToolBar
            // has disabled those buttons; stop is brightened in every mode.
            super.onPageStarted(view, url, favicon);
            showProgressDialog();
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            setStop(true);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
            // Stop is dimmed only outside REFRESH mode, so in that mode it keeps the full alpha
            // set when the page started.
            if (Constants.navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d("override url ", url);
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse(url));
                startActivity(intent);
                // Reloads the current page after handing the number to the dialer.
                view.reload();
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Without an app that can handle the mailto: intent, a toast is shown instead of
                // starting one.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    Functions.showToast(Fragment_WebView.this, getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            } else if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                Functions.openWebURL(Fragment_WebView.this, url, false);
                return true;
            } else if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                Functions.openApp(MainActivity.instance, url);
                return true;
            } else {
                showProgressDialog();
                view.loadUrl(url);
                return true;
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the load, so the dialog below only explains the
            // failure and offers to stay or to leave.
            super.onReceivedSslError(view, handler, error);
            showWebPageSSLIssue(view, handler, error);
        }

    }


    private void showWebPageSSLIssue(WebView view, final SslErrorHandler handler, SslError error) {
        try {
            // No dialog is built once the activity is finishing, since its window is going away.
            if (!Fragment_WebView.this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String message = "Certificate error.";
                // Unknown error codes keep "Certificate error."; for example, SSL_EXPIRED gives
                // "Certificate has expired. The page cannot be loaded."
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "Certificate is untrusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "Certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "Certificate ID is mismatched.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "Certificate is not yet valid.";
                        break;
                }
                message += " The page cannot be loaded.";

                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);

                // "OK" only closes the dialog and keeps the activity open; "NO" below finishes it.
                builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stay on the current screen
                        dialog.dismiss();

                    }
                });
                builder.setPositiveButton("NO", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });


                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        } catch (Exception e) {
            Print.printMessage(CalendarFragment.TAG, "showWebPageSSLIssue", e);
        }
    }

    /**
     * Called once from onCreate; it tints the buttons, sets their listeners, then applies the
     * mode. FULL_SCREEN adds close, REFRESH leaves only refresh usable, and NONE hides the whole
     * bar. The page callbacks keep the alphas up to date afterwards.
     */
    private void initToolBar() {

        webBack.setColorFilter(Constants.font_color);
        webForward.setColorFilter(Constants.font_color);
        webStop.setColorFilter(Constants.font_color);
        webRefresh.setColorFilter(Constants.font_color);
        webClose.setColorFilter(Constants.font_color);
        setBackward();
        setForward();
        setRefresh();
        setStop(true);
        // Close is shown only in FULL_SCREEN mode, where the top bar with the back button is
        // hidden.
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            setClose();
        }
        if (Constants.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setEnabled(false);
            webForward.setEnabled(false);
            webStop.setEnabled(false);
            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }
        if (Constants.navigationType == Constants.NavigationType.NONE.ordinal()) {
            webToolbar.setVisibility(View.GONE);
        }
        webToolbar.setBackgroundColor(Constants.topBar_Color);
    }

    /**
     * Alpha follows canGoForward. The button is not disabled when dimmed, and its listener is set
     * again on each page start and finish.
     */
    private void setForward() {
        if (webForward != null) {
            if (webView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }
            webForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goForward();
                }
            });
        }
    }

    /**
     * Mirrors setForward for history going back; the current webView is read at click time, so a
     * reused cached view is the one navigated.
     */
    private void setBackward() {
        if (webBack != null) {
            if (webView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }
            webBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.goBack();
                }
            });
        }
    }

    private void setRefresh() {
        if (webRefresh != null) {
            webRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.reload();
                }
            });
        }
    }

    private void setClose() {
        if (webClose != null) {
            webClose.setVisibility(View.VISIBLE);
            webClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Constants.showAlert) {
                        new AlertDialogManager(Fragment_WebView.this, false, getString(R.string.alert_title),
                                getString(R.string.alert_onWeb_msg), getString(R.string.alert_close), getString(R.string.alert_cancel), Fragment_WebView.this).show();
                    } else
                        finish();
                }
            });
        }
    }

    /**
     * The flag only changes the alpha; the button still calls stopLoading when dimmed.
     */
    private void setStop(boolean visible) {
        if (webStop != null) {
            if (visible) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }

            webStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.stopLoading();
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so it never walks the WebView history; going back through
        // pages is left to the toolbar.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (Constants.showAlert) {
                new AlertDialogManager(this, false, getString(R.string.alert_title),
                        getString(R.string.alert_onWeb_msg), getString(R.string.alert_close), getString(R.string.alert_cancel), this).show();
            } else
                finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onAlertClick(int which) {
        // Only the positive button finishes; any other choice leaves the page open.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // A WebView held in webViewMap is paused rather than destroyed, so a later launch can
        // resume it; any other is destroyed.
        if (webViewMap.containsValue(webView))
            webView.onPause();
        else
            webView.destroy();
        myCustomWebViewClient = null;
        dismissProgressDialog();
        // These static flags go back to their defaults, so a later launch sees caching on,
        // navigationType -1 and no exit alert unless they are set again before it.
        Constants.isWebActivity_Called = false;
        Constants.navigationCatch = true;
        Constants.navigationType = -1;
        Constants.showAlert = false;
        super.onDestroy();
    }

    /**
     * isDestroyed guards against showing after teardown, since page callbacks can arrive late. The
     * loader layout is set after show() because the dialog builds its own layout when first shown
     * and would replace an earlier one.
     */
    public void showProgressDialog() {
        if (!isDestroyed() && mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
            mDialog.setContentView(R.layout.loader_dialog);
        }
    }

    /**
     * Safe to call when nothing is showing or when mDialog was never created on the PDF path.
     */
    public void dismissProgressDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Sends the URL to any app that handles ACTION_VIEW for it; startActivity throws if none can.
     */
    private void openExternalBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
