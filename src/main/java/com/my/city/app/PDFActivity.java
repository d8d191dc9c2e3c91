/*
 * Shows one PDF, either from an app asset or downloaded from a URL, under a themed top bar whose
 * back button closes the screen. onCreate reads url, title and isFromAsset from the intent extras
 * and styles the bar, and onStart then starts the load. The asset path loads at once. The network
 * path waits one second and then, unless a load has already finished, runs PDFDownloadTask, whose
 * background thread opens the connection and hands the stream to the PDFView. The viewer's
 * completion callback sets the shared isDownloaded flag and hides the progress bar on the UI
 * thread, while error callbacks route through showLoadError.
 */
package com.my.city.app;

import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.my.city.app.utils.Constants;
import com.my.city.app.utils.Functions;
import com.my.city.app.utils.CustomTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds a network URL, or an asset path when isFromAsset is true.
     */
    String pdfUrl = "";
    String title = "";
    PDFView pdfView;
    /**
     * Set by either load-complete callback. The delayed task in onStart checks it, so a later
     * start after a successful load does not download again.
     */
    boolean isDownloaded;
    ProgressBar progressBar;
    private LinearLayout menuOpener;
    private ImageView backBt;
    private CustomTextView actionbar_tv_title;
    private RelativeLayout topbar_rl_bg;
    private WebView myWebView;
    private boolean isFromAsset;
    private AppBarLayout appBarLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pdf);
        pdfView = (PDFView) findViewById(R.id.pdfView);
        progressBar = findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        // Without extras, pdfUrl and title stay empty and isFromAsset stays false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            pdfUrl = getIntent().getExtras().getString("url");
            title = getIntent().getExtras().getString("title");
            isFromAsset = getIntent().getExtras().getBoolean("isFromAsset");

        }
        actionbar_tv_title = findViewById(R.id.actionbar_tv_title);
        actionbar_tv_title.setText(title);
        actionbar_tv_title.setTextColor(Constants.font_color);
        topbar_rl_bg = findViewById(R.id.topbar_rl_bg);
        topbar_rl_bg.setBackgroundColor(Constants.topBar_Color);
        appBarLayout =  findViewById(R.id.appBar);
        appBarLayout.setBackgroundColor(Constants.topBar_Color);
        // The full-screen navigation type hides both the top bar and the app bar.
        if (Constants.navigationType == Constants.NavigationType.FULL_SCREEN.ordinal()) {
            topbar_rl_bg.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
        }
        backBt = findViewById(R.id.actionbar_left_phone);
        backBt.setImageResource(R.drawable.back);
        backBt.setVisibility(View.VISIBLE);
        // MULTIPLY tints the back icon with the configured font colour.
        backBt.setColorFilter(Constants.font_color, PorterDuff.Mode.MULTIPLY);
        backBt.setOnClickListener(this);
        menuOpener = findViewById(R.id.linear);
        menuOpener.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Only the back button registers this listener, so any click here finishes the activity.
     */
    @Override
    public void onClick(View v) {
        finish();

    }

    /**
     * Runs on every start, not only the first. The asset branch has no isDownloaded check, so each
     * start reloads from the asset.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (isFromAsset) {
            loadPDFFromAsset();
        } else {
            // The Handler is created on the UI thread, so the check runs there after one second
            // and only the download itself moves to the task's thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDownloaded) {
                        new PDFDownloadTask(pdfUrl).execute();
                    }

                }
            }, 1000);

        }

    }

    private void loadPDFFromAsset() {
        try {
            // pdfUrl is treated as a path inside the app's assets.
            InputStream inputStream = getAssets().open(pdfUrl);

            pdfView.fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            isDownloaded = true;
                            // Completion is posted to the UI thread before the progress bar is
                            // touched.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });

                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            System.out.println("OnError  " + t.getLocalizedMessage());
                            showLoadError();
                        }
                    })
                    .load();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs downloadPDF off the UI thread. Its return value is unused and it has no onPostExecute,
     * so all UI updates come from the viewer callbacks and showLoadError.
     */
    private class PDFDownloadTask extends AsyncTask<Object, Object, Object> {
        String url = "";

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object... params) {
            downloadPDF(url);
            return "";
        }
    }

    /**
     * Opens the connection on the calling thread and leaves it open while the viewer reads the
     * stream. The completion and error callbacks both disconnect it. A malformed URL or failed
     * connection throws into the catch, which shows the error toast.
     */
    private void downloadPDF(final String fileURL) {
        try {
            URL url = new URL(fileURL);
            final HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            InputStream inputStream = new BufferedInputStream(urlConnection.getInputStream());

            pdfView.fromStream(inputStream)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            isDownloaded = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Disconnecting happens only after the viewer reports the
                                    // document loaded, so the stream is not cut mid-read.
                                    urlConnection.disconnect();
                                    progressBar.setVisibility(View.INVISIBLE);
                                }
                            });

                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            System.out.println("OnError  " + t.getLocalizedMessage());
                            urlConnection.disconnect();
                            showLoadError();
                        }
                    })
                    .load();

        } catch (Exception e) {
            showLoadError();
        }
    }

    /**
     * The PDF could not be had: the progress stops and the user is told.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                Functions.showToast(PDFActivity.this, getString(R.string.something_wrong));
            }
        });
    }
}
