/*
 * Builds an AlertDialog in one of three layouts and reports button taps to an AlertListener as
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. The eight-argument constructor inflates a
 * custom layout: the message is HTML rendered in a WebView, and the layout's own text views act as
 * buttons. The other two constructors use plain TextViews for the title and message, with the
 * builder's standard buttons. A constructor only configures the shared builder. show() must be
 * called to create the dialog, and hide() dismisses the dialog that show() created last.
 */
package com.my.city.app.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.my.city.app.Print;
import com.my.city.app.R;

public class AlertDialogManager {
    /**
     * Receives every button tap. It must be non-null, because each click handler calls it without
     * a check.
     */
    AlertListener mAlertListener;
    AlertDialog.Builder builder;
    /**
     * Stays null until show() runs, so calling hide() before show() does nothing.
     */
    AlertDialog mAlertDialog;
    /**
     * Set only by the eight-argument constructor; the other constructors leave it null.
     */
    private Context context;

    public AlertDialogManager(Context context, boolean cancelable, String title, String message, String Yes, String cancel, AlertListener alertBtnClickListener, boolean isForChatAlert) {
        this.context = context;
        this.mAlertListener = alertBtnClickListener;
        builder = new AlertDialog.Builder(context);
        // When true, a back press or a tap outside dismisses the dialog without any call to the
        // listener.
        builder.setCancelable(cancelable);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.rai_disclaimer_dialog, null);
        View listViewParent = view.findViewById(R.id.ll_dialog_container);
        final CustomTextView tv_title = (CustomTextView) view.findViewById(R.id.headerTitle);
        final CustomTextView tv_positive = (CustomTextView) view.findViewById(R.id.rai_login_submit);
        final CustomTextView tv_cancel = (CustomTextView) view.findViewById(R.id.rai_login_cancel);
        final WebView desc_list = (WebView) view.findViewById(R.id.webview);
        desc_list.getSettings().setJavaScriptEnabled(true);
        desc_list.getSettings().setSupportMultipleWindows(true);

        // With a null title, the header keeps whatever text the layout gives it.
        if (title != null)
            tv_title.setText(title);

        tv_positive.setText(Yes);
        tv_cancel.setText(cancel);
        desc_list.setVisibility(View.GONE);
        // The raw message string goes on the container as its content description, so
        // accessibility services get it separately from the HTML the WebView renders.
        listViewParent.setContentDescription(message);
        // A null base URL makes the page load with about:blank as its base.
        desc_list.loadDataWithBaseURL(null, Functions.getHtmlData(message, false, false, "-1"), "text/html", "UTF-8", null);
        desc_list.reload();
        desc_list.setVisibility(View.VISIBLE);
        desc_list.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        desc_list.getSettings().setJavaScriptEnabled(true);
        builder.setView(view);
        // These taps only notify the listener. The views are not dialog buttons, so the dialog
        // stays open until the caller calls hide().
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    // Sends the text as an accessibility announcement when accessibility is enabled
    private void announceForAccessiblityForWebView(String announcement) {
        try {
            AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
            if (accessibilityManager.isEnabled()) {
                // The event comes from the system pool, and its class and package name mark this
                // class as the source. Any failure is logged and swallowed so the caller carries
                // on.
                final AccessibilityEvent e = AccessibilityEvent.obtain();
                e.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
                e.setClassName(getClass().getName());
                e.setPackageName(context.getPackageName());
                e.getText().add(announcement);
                accessibilityManager.sendAccessibilityEvent(e);
            }
        } catch (Exception e) {
            Print.log(e);
        }
    }

    public AlertDialogManager(Context context, boolean cancelable, String title, String message, String Yes, String cancel, AlertListener alertBtnClickListener) {
        mAlertListener = alertBtnClickListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        // Without a title no custom title view is set, so the dialog shows no title at all.
        if (title != null) {
            TextView tv_title = new TextView(context);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setPadding(10, 18, 10, 18);
            tv_title.setText(title);
            tv_title.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv_title);
        }

        // Setting Dialog Message
        TextView tv_message = new TextView(context);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(5, 8, 5, 8);
        tv_message.setText(message);
        tv_message.setTextColor(Color.BLACK);
        builder.setView(tv_message);

        // Setting Yes Button
        builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });
        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_NEGATIVE);
            }
        });
    }

    /**
     * Works like the seven-argument text constructor but has a single positive button, so the
     * listener only ever receives BUTTON_POSITIVE.
     */
    public AlertDialogManager(Context context, boolean cancelable, String title, String message, String Yes, AlertListener alertBtnClickListener) {
        mAlertListener = alertBtnClickListener;
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        if (title != null) {
            TextView tv_title = new TextView(context);
            tv_title.setGravity(Gravity.CENTER);
            tv_title.setPadding(10, 18, 10, 18);
            tv_title.setText(title);
            tv_title.setTextColor(Color.BLACK);
            builder.setCustomTitle(tv_title);
        }

        TextView tv_message = new TextView(context);
        tv_message.setGravity(Gravity.CENTER);
        tv_message.setPadding(5, 8, 5, 8);
        tv_message.setText(message);
        tv_message.setTextColor(Color.BLACK);
        builder.setView(tv_message);

        // Setting Yes Button
        builder.setPositiveButton(Yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mAlertListener.onAlertClick(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    public void show() {
        if (builder != null) {
            // Each call creates and shows a new dialog from the builder and keeps only the newest
            // in mAlertDialog, so hide() dismisses just that one.
            mAlertDialog = builder.show();
        }
    }

    public void hide() {
        if (mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    public interface AlertListener {
        void onAlertClick(int which);
    }
}
