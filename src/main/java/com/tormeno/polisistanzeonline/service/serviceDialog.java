/*
 * Holds two UI helpers. The first is a modal dialog that, after a download, offers to open the
 * file with an app the user picks. The second is a long toast whose background is tinted with a
 * given color resource on older Android versions. The dialog uses the dialog_request layout and
 * gets its file name from main.getNameFromURI. The link-opening code uses the toast helper to
 * report errors.
 */
package com.tormeno.polisistanzeonline.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.function.main;

public class serviceDialog {

    /**
     * uri is the downloaded file and mime is its type; both go into the viewer intent. The dialog
     * is not cancelable, so only one of its two buttons can close it.
     */
    public static void showDialogDownload(Activity mActivity, Context mContext, Uri uri, String mime){

        String filename = main.getNameFromURI(mContext, uri);
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_request);
        // A transparent window background drops the default dialog frame, so only the layout's own
        // background is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView title = dialog.findViewById(R.id.text_title);
        title.setText("Download completato");

        TextView text_dialog = dialog.findViewById(R.id.text_dialog);
        // When the name cannot be resolved (null), the message falls back to a sentence without
        // the file name.
        if (filename != null)
            text_dialog.setText(String.format("Il file %s è stato scaricato nella cartella Download, vuoi aprirlo ora?", filename));
        else
            text_dialog.setText("Il file è stato scaricato nella cartella Download, vuoi aprirlo ora?");

        Button bt_dialog_no = dialog.findViewById(R.id.btn_dialog_no);
        main.setBackgroundDrawable(mContext, bt_dialog_no, R.drawable.border_red);
        bt_dialog_no.setOnClickListener(view -> dialog.dismiss());

        Button dialogButton = dialog.findViewById(R.id.btn_dialog_ok);
        dialogButton.setText("SI");
        dialogButton.setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mime);
            // The read and write grants let the chosen app access a content URI it would otherwise
            // have no permission for.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The chooser asks which app to use. If no app handles the MIME type, a toast names
            // the type. The dialog is dismissed in either case.
            Intent sIntent = Intent.createChooser(intent, "Apri con...");
            try {
                mContext.startActivity(sIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toast.makeText(mContext, String.format("Non hai una applicazione per aprire i file in formato %s", mime), Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        });

        // Showing a dialog on a finishing activity can throw a window-token error, so the dialog
        // is skipped then.
        if (!mActivity.isFinishing())
            dialog.show();

    }

    public static void toastMessage(Context mContext, String Message, int colorId){

        try {
            Toast toast = Toast.makeText(mContext, Message, Toast.LENGTH_LONG);

            // From API 30, toast.getView returns null for text toasts, so the custom colors apply
            // only below R; newer devices show a plain toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                View view = toast.getView();

                if (view != null) {
                    // Both branches resolve the same color resource; the second uses the older
                    // Resources call available before API 23.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        view.setBackgroundColor(ContextCompat.getColor(mContext, colorId));
                    else
                        view.setBackgroundColor(mContext.getResources().getColor(colorId));

                    TextView text = view.findViewById(android.R.id.message);
                    text.setTextColor(Color.parseColor("#FFFFFF"));
                }
            }

            toast.show();
        }catch(Exception e){}

    }

}
