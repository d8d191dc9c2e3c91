/*
 * Shows one configured tab either as a web page, as a PDF, or as inline HTML, inside a layout that
 * pairs a web view with a PDF viewer and a small navigation toolbar. After construction, callers
 * pass a tab with setData, which picks the mode: URL tabs either reuse a web view cached in
 * Fragment_WebView.webViewMap or probe the content type off the main thread before loading. PDFs
 * are streamed into the PDF viewer by a background task whose callbacks post back to the main
 * thread. The page client keeps the toolbar's button opacity in step with the web view's history,
 * and routes tel, mailto, external and app links. onDestroyView pauses the web view when the host
 * view is torn down.
 */
package com.my.city.app.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.Fragment_WebView;
import com.my.city.app.MainActivity;
import com.my.city.app.Print;
import com.my.city.app.R;
import com.my.city.app.beans.HtmlTab;
import com.my.city.app.circularlist.Global;
import com.my.city.app.utils.CivicWebViewChromeClient;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HtmlTabView extends LinearLayout {

    public static final String TAG = "HTML_TAB_VIEW";
    /**
     * Kept from the first web view so loadData can set its cache mode; it is not refreshed when a
     * cached web view replaces myWebView.
     */
    WebSettings webSettings;
    private HtmlTab htmlTab;
    private WebView myWebView;
    private PDFView pdfView;
    private int position;
    /**
     * True only for inline HTML tabs, where shouldOverrideUrlLoading sends clicked links out of
     * the app instead of loading them here.
     */
    private boolean shouldOpenExternalBrowser;
    private RelativeLayout pdfLayout;
    private FrameLayout webViewContainer;
    private View progressBar;
    private RelativeLayout topbar_rl_bg;
    private AppBarLayout appBarLayout;
    private boolean isViewLoaded = false;
    private MyCustomWebViewClient webViewClient;
    private DownloadListener downloadListener;

    //Custom Toolbar variables
    private int navigationType = 0;
    private ImageView webBack, webForward, webRefresh, webClose, webStop;
    private LinearLayout webToolbar;
    /**
     * Half opacity marks a toolbar button as having nothing to do; alphaVisible restores full
     * opacity.
     */
    private float alpha = 0.5f;
    private float alphaVisible = 1f;


    public HtmlTabView(Context context) {
        super(context);
        init();
    }

    /**
     * Opens a connection to read the Content-Type header, so it does network work and is only
     * called from doInBackground. It returns "" when any exception is thrown and can return null
     * when the server sends no type, which is why the caller checks for null before
     * contains("pdf").
     */
    public static String getMimeType(String url) {
        String type = "";
        try {
            URL link = new URL(url);
            URLConnection uc = link.openConnection();
            type = uc.getContentType();
            if (uc instanceof HttpURLConnection)
                ((HttpURLConnection) uc).disconnect();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return type;
    }

    private void init() {
        inflateLayout();
        initView();
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.webview, this);
    }

    /**
     * Any failure while finding or setting up the child views is only logged, so a layout without
     * one of these ids leaves the later fields null.
     */
    private void initView() {
        try {
            topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
            appBarLayout = findViewById(R.id.appBar);
            webViewContainer = findViewById(R.id.frame_webViewContainer);
            pdfLayout = findViewById(R.id.pdf_layout);
            pdfView = findViewById(R.id.pdfView);
            progressBar = findViewById(R.id.progressBar);
            // The layout's own top bar and app bar are hidden; this view only shows its web
            // toolbar.
            topbar_rl_bg.setVisibility(GONE);
            appBarLayout.setVisibility(GONE);
            myWebView = findViewById(R.id.webView1);
            webSettings = myWebView.getSettings();
            webSettings.setSupportMultipleWindows(true);
            myWebView.setBackgroundColor(Color.WHITE);

            // Global.density times 10 gives 10 dp of padding in pixels; with a density of 2.0 that
            // is 20 pixels on each side.
            myWebView.setPadding((int) (Global.density * 10),
                    (int) (Global.density * 10),
                    (int) (Global.density * 10),
                    (int) (Global.density * 10)
            );
            int rating_bar_margin = (int) getContext().getResources().getDimension(R.dimen.rating_bar);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) myWebView.getLayoutParams();
            lp.setMargins(rating_bar_margin, rating_bar_margin, rating_bar_margin, rating_bar_margin);
            myWebView.setLayoutParams(lp);
            myWebView.getSettings().setJavaScriptEnabled(true);
            myWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            myWebView.setWebChromeClient(new CivicWebViewChromeClient());

            // Kept in a field so a cached web view taken from webViewMap can be given this view's
            // client and download listener.
            webViewClient = new MyCustomWebViewClient();
            myWebView.setWebViewClient(webViewClient);
            downloadListener = new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    try {
                        // Only a PDF goes to the PDF view; any other file goes to an app that
                        // opens it.
                        if ((mimetype != null && mimetype.contains("pdf")) || url.endsWith(".pdf"))
                            downloadPDFAndDisplay(url);
                        else
                            getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        Print.printMessage(TAG, "URL " + url + " userAgent " + userAgent + " Content Dispostion " + contentDisposition + " Mime type " + mimetype);
                    } catch (Exception e) {
                        Print.printMessage(TAG, TAG, e);
                    }

                }
            };
            myWebView.setDownloadListener(downloadListener);

            //Initialize Web toolbar
            webToolbar = (LinearLayout) findViewById(R.id.ll_webToolBar);
            webBack = (ImageView) findViewById(R.id.webBack_iv);
            webForward = (ImageView) findViewById(R.id.webforward_iv);
            webStop = (ImageView) findViewById(R.id.webStop_iv);
            webRefresh = (ImageView) findViewById(R.id.webRefresh_iv);
            webClose = (ImageView) findViewById(R.id.webClose_iv);

            if (myWebView != null)
                myWebView.setWebChromeClient(new CivicWebViewChromeClient());

        } catch (Exception e) {
            Print.log(e);
        }
    }

    /**
     * The tab's navigation type, cache flag, Android URL and HTML are read without null checks, so
     * all must be set. The navigation type is stored before loadData because loadData and the page
     * callbacks read it.
     */
    public void setData(HtmlTab htmlTab, int position) {
        this.htmlTab = htmlTab;
        this.position = position;
        setNavigationType(htmlTab.getNavigation_type());
        loadData();
    }

    private void loadData() {
        // A tab flagged "yes" in any letter case uses normal caching and, further down, is also
        // kept in webViewMap; any other value loads without the cache.
        if (htmlTab.getIs_cache().equalsIgnoreCase("yes")) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        String url = htmlTab.getAndroid_url();
        // Key for webViewMap: a tab with id 5 and menu id 12 gives "5_12".
        String tabId = htmlTab.getId() + "_" + htmlTab.getMenu_id();
        if (!url.equalsIgnoreCase("")) {

            // When a web view for this tab is already cached, it is moved into this container
            // instead of loading the URL again, so its page and history are kept.
            if (Fragment_WebView.webViewMap.size() > 0 && Fragment_WebView.webViewMap.get(tabId) != null) {
                webViewContainer.removeAllViewsInLayout();
                myWebView = null;
                myWebView = Fragment_WebView.webViewMap.get(tabId);
                ((FrameLayout) myWebView.getParent()).removeViewAt(0);
                webViewContainer.addView(myWebView);
                // The kept view now answers to this view's page callbacks and downloads.
                myWebView.setWebViewClient(webViewClient);
                myWebView.setDownloadListener(downloadListener);
                // Undoes the onPause that onDestroyView applied when the view was last shown.
                myWebView.onResume();

                webToolbar.setVisibility(VISIBLE);
            } else {
                if (!(url.trim().startsWith("http://") || url.trim().startsWith("https://"))) {
                    url = "http://" + url;
                }

                // A URL ending in ".pdf" is also streamed into the PDF viewer while the task below
                // still loads it into the web view; other URLs hide the PDF area.
                if (url != null && url.endsWith(".pdf")) {
                    downloadPDFAndDisplay(url);
                } else {
                    pdfLayout.setVisibility(GONE);
                }

                // Fetching the content type needs the network, so it runs in the background and
                // the page is only loaded in onPostExecute on the main thread.
                new AsyncTask<String, Void, String>() {
                    String url;

                    @Override
                    protected void onPreExecute() {
                        showLocalLoading();
                    }

                    @Override
                    protected String doInBackground(String... params) {
                        url = params[0];
                        return getMimeType(url);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        hideLocalLoading();
                        // A PDF served under a URL without the .pdf ending is handed, URL-encoded,
                        // to the Google Docs viewer so the web view can show it.
                        if (s != null && s.contains("pdf")) {
                            loadUrl(myWebView, "https://docs.google.com/viewer?url=" + Uri.encode(url));
                            shouldOpenExternalBrowser = false;
                            webToolbar.setVisibility(VISIBLE);

                        } else {
                            loadUrl(myWebView, url.trim());
                            shouldOpenExternalBrowser = false;
                            webToolbar.setVisibility(VISIBLE);

                        }
                        // Runs again after loading so the buttons match the new page;
                        // navigationType is only ever set to 0 through 3.
                        if (navigationType >= 0)
                            initToolBar();
                    }
                }.execute(url.trim());
                // Stored right away, before the page has loaded, so a later setData for the same
                // tab finds this web view.
                if (htmlTab.getIs_cache().equalsIgnoreCase("yes")) {
                    Fragment_WebView.webViewMap.put(tabId, myWebView);
                }
            }
        } else {

            String data;
            // The first flag passed to Functions.getHtmlData is true only when the HTML mentions
            // "iframe" and the device runs Lollipop or later.
            if (htmlTab.getHtml().toString().toLowerCase().contains("iframe") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                data = Functions.getHtmlData(htmlTab.getHtml().toString(), true, false, "-1");
            } else {
                data = Functions.getHtmlData(htmlTab.getHtml().toString(), false, false, "-1");
            }

            // With a null base URL, relative links in the HTML have nothing to resolve against.
            myWebView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);
            // Inline HTML has no navigation, so the toolbar is hidden and clicked links leave the
            // app.
            webToolbar.setVisibility(GONE);

            shouldOpenExternalBrowser = true;


        }

        if (navigationType >= 0)
            initToolBar();
    }

    /**
     * The loading indicator shows and the PDF area appears empty at once, while the PDF view stays
     * invisible until loadComplete. The download task starts one second later, on a Handler bound
     * to the calling thread's looper.
     */
    private void downloadPDFAndDisplay(final String url) {
        try {
            showLocalLoading();
            pdfLayout.setVisibility(VISIBLE);
            pdfView.setVisibility(View.INVISIBLE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new PDFDownloadTask(url).execute();
                }
            }, 1000);

        } catch (Exception e) {
            Print.printMessage(TAG, TAG, e);
        }
    }

    private void showLocalLoading() {
        try {
            progressBar.setVisibility(VISIBLE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void hideLocalLoading() {
        try {
            progressBar.setVisibility(GONE);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    private void setNavigationType(String navigationType) {
        // A name matching none of the four types leaves the previous number, 0 for a new view; the
        // comparison ignores letter case.
        if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.NONE.toString().toLowerCase())) {
            this.navigationType = 0;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.COMPLETE.toString().toLowerCase())) {
            this.navigationType = 1;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.REFRESH.toString().toLowerCase())) {
            this.navigationType = 2;
        } else if (navigationType.toLowerCase().equalsIgnoreCase(Constants.NavigationType.FULL_SCREEN.toString().toLowerCase())) {
            this.navigationType = 3;
        }
    }

    private void loadUrl(WebView webView, String url) {
        try {
            webView.loadUrl(url);
            // The page load is started even offline; the toast only tells the user why it may
            // fail.
            if (getContext() != null && !Constants.isOnline(getContext())) {
                MainActivity.instance.showToast(getContext().getResources().getString(R.string.no_internet));
            }
            Print.printMessage(TAG, "Method loadUrl()" + url);
        } catch (Exception e) {
            Print.printMessage(e);
        }
    }

    /**
     * Buttons are dimmed by opacity only; they keep their click listeners, so a dimmed back button
     * still calls goBack. In REFRESH mode only refresh keeps full opacity, and in NONE mode the
     * whole toolbar is hidden.
     */
    private void initToolBar() {
        setBackward();
        setForward();
        setRefresh();
        setStop(true);
        setToolBarClickListener();
        if (this.navigationType == Constants.NavigationType.REFRESH.ordinal()) {
            webBack.setAlpha(alpha);
            webForward.setAlpha(alpha);
            webStop.setAlpha(alpha);
        }
        webToolbar.setBackgroundColor(Constants.topBar_Color);

        if (this.navigationType == Constants.NavigationType.NONE.ordinal()) {

            webToolbar.setVisibility(View.GONE);
        }
    }

    private void setToolBarClickListener() {
        webBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a PDF is shown, back first closes the PDF area and leaves the web view's
                // history alone.
                if (pdfLayout.getVisibility() == View.VISIBLE) {
                    pdfLayout.setVisibility(View.GONE);
                } else {
                    myWebView.goBack();
                }
            }
        });

        webStop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                myWebView.stopLoading();
            }
        });

        webForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                myWebView.goForward();
            }
        });

    }

    /**
     * Full opacity when the web view has forward history, half opacity otherwise; setBackward
     * works the same way for back history.
     */
    private void setForward() {
        if (webForward != null) {
            if (myWebView.canGoForward()) {
                webForward.setAlpha(alphaVisible);
            } else {
                webForward.setAlpha(alpha);
            }
        }
    }

    private void setBackward() {
        if (webBack != null) {
            if (myWebView.canGoBack()) {
                webBack.setAlpha(alphaVisible);
            } else {
                webBack.setAlpha(alpha);
            }
        }

    }

    private void setRefresh() {
        if (webRefresh != null) {
            webRefresh.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    myWebView.reload();
                }
            });
        }
    }

    /**
     * show is true while a page is loading and false once it has finished, so stop looks active
     * only during a load.
     */
    private void setStop(boolean show) {
        if (webStop != null) {
            if (show) {
                webStop.setAlpha(alphaVisible);
            } else {
                webStop.setAlpha(alpha);
            }

        }
    }

    /**
     * Pauses rather than destroys the web view, since a cached instance may be moved into another
     * HtmlTabView later.
     */
    public void onDestroyView() {
        myWebView.onPause();
        webViewClient = null;
        hideLocalLoading();
    }

    /**
     * Runs on the PDFDownloadTask background thread. The connection stays open until PDFView
     * reports the load complete or failed.
     */
    private void downloadPDF(String pdfurl) {

        try {
            final URL url =
                    new URL(pdfurl);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // getInputStream connects and waits for the response, so a network error or an HTTP
            // error status ends up in the catch below.
            final BufferedInputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            pdfView.fromStream(inputStream).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int injectCount) {
                    try {
                        // PDFView calls this off the main thread, so showing the view and hiding
                        // the loading are posted to the main looper.
                        Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.setVisibility(VISIBLE);
                                urlConnection.disconnect();
                                hideLocalLoading();
                            }
                        });
                    } catch (Exception e) {
                        Print.printMessage(e);
                    }
                }
            }).onError(new OnErrorListener() {
                @Override
                public void onError(Throwable t) {
                    // Closes the connection before the error is shown; showPdfError does its UI
                    // work through the main looper.
                    urlConnection.disconnect();
                    showPdfError();
                }
            }).load();

        } catch (Exception e) {
            showPdfError();
        }
    }

    /**
     * The PDF could not be had: the loading stops, its empty area goes and the user is told.
     */
    private void showPdfError() {
        // Called from background callbacks, so the UI changes are posted to the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                hideLocalLoading();
                pdfLayout.setVisibility(GONE);
                Functions.showToast(getContext(), getContext().getString(R.string.something_wrong));
            }
        });
    }

    /**
     * Raw AsyncTask with no progress or result; it only moves the blocking downloadPDF call off
     * the main thread.
     */
    private class PDFDownloadTask extends AsyncTask {
        String url = "";

        public PDFDownloadTask(String pdfurl) {
            this.url = pdfurl;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            downloadPDF(url);
            return null;
        }
    }

    private class MyCustomWebViewClient extends WebViewClient {

        public MyCustomWebViewClient() {
            super();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each page start shows the loading indicator and lights the stop button; back and
            // forward are refreshed except in REFRESH mode, where they stay dimmed.
            super.onPageStarted(view, url, favicon);
            showLocalLoading();
            // These checks read this view's navigationType, the mode of its own tab.
            if (navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
            }
            setStop(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideLocalLoading();
            // Outside REFRESH mode the buttons are brought up to date with the finished page's
            // history and stop is dimmed.
            if (navigationType != Constants.NavigationType.REFRESH.ordinal()) {
                setBackward();
                setForward();
                setStop(false);
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel and mailto links go to the dialer or a mail app and are always consumed; the
            // reload redraws the current page after the handoff.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                getContext().startActivity(intent);
                view.reload();
                return true;
            } else if (url.startsWith("mailto:")) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri data = Uri.parse(url);
                i.setData(data);
                // When no app can handle the mailto link the user gets a toast instead of a failed
                // startActivity.
                if (i.resolveActivity(getContext().getPackageManager()) != null) {
                    getContext().startActivity(i);
                } else {
                    Functions.showToast(getContext(), getContext().getString(R.string.no_application_avail));
                }
                view.reload();
                return true;
            }

            // Inline HTML tabs open clicked links through Functions.openWebURL, unless the link
            // ends with "#mycivic", which stays in this web view.
            if (shouldOpenExternalBrowser && !url.endsWith("#mycivic")) {
                Functions.openWebURL((Activity) getContext(), url, false);
                return true;
            } else {
                // A link that Functions.appInstalledOrNot matches to an installed app opens that
                // app; any other link falls through to the default handling.
                if (Functions.appInstalledOrNot(MainActivity.instance, url)) {
                    Functions.openApp(MainActivity.instance, url);
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

}
