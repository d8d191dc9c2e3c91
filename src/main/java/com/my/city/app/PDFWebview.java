/*
 * Fragment form of the same PDF loading: it takes a URL from its arguments, shows a progress bar
 * and starts a download in onViewCreated. The download opens an HTTP connection on a background
 * thread and streams it into the PDFView. The viewer callbacks close the connection and hide the
 * progress bar or show an error toast. Before touching the UI, both outcomes check that the
 * fragment still has an activity.
 */
package com.my.city.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.my.city.app.utils.Functions;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PDFWebview extends Fragment {
    PDFView pdfView;
    /**
     * Stays empty when no url argument is given. new URL("") then throws, which leads to the error
     * toast.
     */
    String pdfUrl = "";
    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_pdfwebview, container, false);
        pdfView = (PDFView) v.findViewById(R.id.pdfView);
        progressBar = v.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.VISIBLE);
        if (getArguments() != null) {
            if (getArguments().getString("url") != null) {
                pdfUrl = getArguments().getString("url");
            }
        }
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs each time the view is created, so a recreated view starts a new download.
        new PDFDownloadTask(pdfUrl).execute();
    }

    /**
     * Runs downloadPDF on a background thread and returns nothing; UI updates come only from the
     * viewer callbacks.
     */
    private class PDFDownloadTask extends AsyncTask<Object, Object, Object> {
        String url = "";

        public PDFDownloadTask(String url) {
            this.url = url;
        }

        @Override
        protected Object doInBackground(Object... params) {
            downloadPDF(url);
            return null;
        }
    }

    /**
     * The connection stays open until the viewer's completion or error callback disconnects it. A
     * malformed URL or failed connection throws into the catch and shows the error toast.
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
                            // The fragment may already be detached when loading finishes. In that
                            // case only the connection is closed.
                            if(getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        urlConnection.disconnect();
                                        progressBar.setVisibility(View.INVISIBLE);
                                    }
                                });
                            } else {
                                urlConnection.disconnect();
                            }

                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            // Disconnect runs even when the fragment is detached; only the toast
                            // depends on an activity.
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
     * The PDF could not be had: the progress stops and the user is told, while the page is shown.
     */
    private void showLoadError() {
        // The activity is captured once, so the posted runnable uses the same reference even if
        // the fragment detaches before it runs. When there is no activity, nothing is shown.
        final Activity activity = getActivity();
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.INVISIBLE);
                    Functions.showToast(activity, activity.getString(R.string.something_wrong));
                }
            });
    }
}
