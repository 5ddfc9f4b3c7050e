/*
 * Acts on a local file through other apps or the user. openFile and sendFile expose the file
 * through FileProvider under the authority "<package name>.provider", read its MIME type from the
 * content resolver and launch a chooser, with a toast if no app can handle it. deleteFile asks for
 * confirmation in a custom dialog and deletes only when the user agrees. Each path first calls
 * main.setPolicy to relax StrictMode. After a successful deletion, control passes to
 * serviceOpenActivity with the redirect activity class.
 */
package com.tormeno.polisistanzeonline.function;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.service.serviceOpenActivity;

import java.io.File;
import java.util.Objects;

public class link {


    public static void openFile(Context context, File file) {

        main.setPolicy();

        // getUriForFile throws IllegalArgumentException if the file lies outside the paths the
        // provider with this authority is configured to share.
        Uri myUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        // For a FileProvider URI the type comes from the file extension and can be null; the toast
        // below then prints "null".
        String mimeType = context.getContentResolver().getType(myUri);

        Intent openFile = new Intent(Intent.ACTION_VIEW);
        openFile.setDataAndType(myUri, mimeType);
        // These grants let the app chosen in the chooser access the content URI without holding
        // storage permission.
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = Intent.createChooser(openFile, "Apri con...");

        try {

            // ActivityNotFoundException means no installed app accepts this intent, so a toast
            // naming the MIME type is shown instead.
            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, String.format("Non hai una applicazione per aprire i file in formato %s", mimeType), Toast.LENGTH_LONG).show();
        }
    }

    public static void sendFile(Context context, File file) {

        main.setPolicy();

        Uri myUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);

        Intent openFile = new Intent(Intent.ACTION_SEND);
        // ACTION_SEND carries the file as EXTRA_STREAM rather than as intent data, with the type
        // set separately.
        openFile.putExtra(Intent.EXTRA_STREAM, myUri);
        String mimeType = context.getContentResolver().getType(myUri);
        openFile.setType(mimeType);
        openFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openFile.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        Intent intent = Intent.createChooser(openFile, "Invia con...");

        try {

            context.startActivity(intent);

        } catch (ActivityNotFoundException e) {

            Toast.makeText(context, String.format("Non hai una applicazione per inviare o condividere i file in formato %s", mimeType), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The activity is used to check isFinishing and for the redirect after deletion; the context
     * builds the dialog and shows the toasts.
     */
    public static void deleteFile(Activity activity, Context context, Class<? extends Activity> activityNameRedirect, File file) {

        Dialog dialogRequest = new Dialog(context);
        dialogRequest.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialogRequest.setCancelable(false);
        dialogRequest.setContentView(R.layout.dialog_request);

        // A transparent window background lets the rounded shape of dialog_request show instead of
        // the default dialog frame.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = dialogRequest.getWindow();
            Objects.requireNonNull(window).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }

        TextView text_title_request = dialogRequest.findViewById(R.id.text_title);
        main.setTextColor(context, text_title_request, R.color.colorRed);
        text_title_request.setText("Elimina file");

        TextView text_dialog_request = dialogRequest.findViewById(R.id.text_dialog);
        text_dialog_request.setText("Sei sicuro di voler eliminare il file?");

        Button dialogButton_no_request = dialogRequest.findViewById(R.id.btn_dialog_no);
        dialogButton_no_request.setText("Annulla");
        dialogButton_no_request.setOnClickListener(v1 -> dialogRequest.dismiss());

        Button dialogButton_ok_request = dialogRequest.findViewById(R.id.btn_dialog_ok);
        main.setBackgroundDrawable(context, dialogButton_ok_request, R.drawable.border_red);
        dialogButton_ok_request.setText("Elimina");
        dialogButton_ok_request.setOnClickListener(v1 -> {

            main.setPolicy();

            // File.delete reports failure by returning false rather than throwing, which selects
            // the error toast below.
            boolean eliminato = file.delete();

            // The dialog is dismissed before the redirect so it does not outlive the screen being
            // left.
            dialogRequest.dismiss();

            if (eliminato) {
                serviceOpenActivity.getInterstialAd(activity, context, activityNameRedirect, null, false, true);
            } else {
                Toast.makeText(context, "Errore durante l'eliminazione", Toast.LENGTH_LONG).show();
            }
        });

        // show dialog
        if (!activity.isFinishing()) {
            // Showing a dialog for an activity that is finishing can fail with a window token
            // error, so it is skipped in that case.
            dialogRequest.show();
        }
    }
}
