/*
 * Shared helpers for screens and for link. closeApplications shows a confirmation dialog; on "Si"
 * it clears WebView cookies, starts activityEnd with the extra "EXITALL" and finishes the calling
 * activity. setPolicy relaxes StrictMode for the calling thread and the VM, and link calls it
 * before each file operation. getMimeType and getNameFromURI resolve a URI by its scheme and
 * return null on any failure. The remaining helpers set colours and backgrounds across API levels,
 * toggle an error card and test elapsed time.
 */
package com.tormeno.polisistanzeonline.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.activity.activityEnd;

import java.util.Date;
import java.util.Objects;

public class main {

    public static void closeApplications(Context context, Activity activity) {

        // Create custom dialog object
        Dialog dialogRequest = new Dialog(context);
        dialogRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot dismiss it; only No or Si closes it.
        dialogRequest.setCancelable(false);
        dialogRequest.setContentView(R.layout.dialog_request);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(dialogRequest.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        // Set dialog title
        TextView text_title_request = dialogRequest.findViewById(R.id.text_title);
        setTextColor(context, text_title_request, R.color.colorRed);
        text_title_request.setText("Logout");

        TextView text_dialog_request = dialogRequest.findViewById(R.id.text_dialog);
        text_dialog_request.setText("Sei sicuro di voler chiudere?");

        Button dialogButton_no_request = dialogRequest.findViewById(R.id.btn_dialog_no);
        setBackgroundDrawable(context, dialogButton_no_request, R.drawable.border_blue);
        dialogButton_no_request.setText("No");
        dialogButton_no_request.setOnClickListener(v1 -> dialogRequest.dismiss());

        Button dialogButton_ok_request = dialogRequest.findViewById(R.id.btn_dialog_ok);
        setBackgroundDrawable(context, dialogButton_ok_request, R.drawable.border_red);
        dialogButton_ok_request.setText("Si");
        // Order matters: dismiss the dialog, clear cookies, start activityEnd, and only then
        // finish this activity.
        dialogButton_ok_request.setOnClickListener(v1 -> {
            dialogRequest.dismiss();

            CookieManager cookieManager = CookieManager.getInstance();
            // From API 21 removeAllCookies clears cookies without waiting, with no callback; older
            // versions need a CookieSyncManager instance created before removeAllCookie.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.removeAllCookies(null);
            } else {
                CookieSyncManager.createInstance(context);

                cookieManager.removeAllCookie();
            }

            Intent intent = new Intent(context, activityEnd.class);
            intent.putExtra("EXITALL", "EXITALL");
            context.startActivity(intent);

            activity.finish();
        });

        // show dialog
        if (!activity.isFinishing()) {
            dialogRequest.show();
        }
    }

    /**
     * permitAll turns off every thread check on the calling thread, so disk or network access
     * there is no longer flagged. From API 28 the VM policy is replaced by a builder that starts
     * empty, which drops any earlier VM checks while allowing non-SDK API use, and from API 31
     * unsafe intent launches.
     */
    public static void setPolicy() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            builder.permitNonSdkApiUsage();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                builder.permitUnsafeIntentLaunch();
            StrictMode.setVmPolicy(builder.build());
        }
    }

    public static String getMimeType(Context context, Uri uri) {

        String scheme = uri.getScheme();

        if (scheme != null) {
            try {
                if ("content".equals(scheme)) {
                    return context.getContentResolver().getType(uri);
                }

                String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
                return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * content URIs read the _display_name column of the first row, with the cursor closed by
     * try-with-resources; file URIs use the last path segment. A missing column gives index -1,
     * getString then throws, and the catch returns null, as it does for other schemes.
     */
    public static String getNameFromURI(Context context, Uri uri) {

        String scheme = uri.getScheme();
        String namefile = null;

        if (scheme != null) {
            try {
                if ("content".equals(scheme)) {
                    try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                        if (cursor != null && cursor.moveToFirst()) {
                            namefile = cursor.getString(cursor.getColumnIndex("_display_name"));
                        }
                    }

                } else if (uri.getScheme().equals("file")) {
                    namefile = uri.getLastPathSegment();
                }
            } catch (Exception e) {
            }
        }

        return namefile;
    }

    /**
     * From API 23 ContextCompat resolves the colour; older versions use Resources.getColor
     * directly.
     */
    public static void setTextColor(Context context, TextView textView, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setTextColor(ContextCompat.getColor(context, color));
        else
            textView.setTextColor(context.getResources().getColor(color));
    }

    /**
     * Takes a TextView so that Buttons, which extend TextView, can be passed in as the dialogs
     * here and in link do.
     */
    public static void setBackgroundDrawable(Context context, TextView textView, int drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            textView.setBackground(ContextCompat.getDrawable(context, drawable));
        else
            textView.setBackground(context.getResources().getDrawable(drawable));
    }

    /**
     * When hidden, the message is cleared and the card is set to GONE, so it takes no layout
     * space.
     */
    public static void showErrorLayout(CardView layoutSnackbar, TextView message, String msg, boolean show) {

        if (show) {
            message.setText(msg);
            layoutSnackbar.setVisibility(View.VISIBLE);
        } else {
            message.setText(null);
            layoutSnackbar.setVisibility(View.GONE);
        }
    }

    /**
     * Both values are epoch milliseconds and minutes is scaled by 60000; with timestamp at 10:00
     * and minutes 5, the result stays true until 10:05.
     */
    public static boolean wasLoadTimeLessThan(long timestamp, long minutes) {
        long now = new Date().getTime();
        return now - timestamp < minutes * 60000;
    }

}
