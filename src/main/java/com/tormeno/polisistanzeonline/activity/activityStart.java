/*
 * Acts as the entry screen: it gates access to activityMain behind a privacy acceptance flag and
 * checks the device before the app is used. If the flag was saved earlier, activityMain opens at
 * once through the interstitial helper; otherwise the privacy area blinks until the checkbox is
 * ticked. In the same onCreate, it checks Google Play Services, then looks for an immediate in-app
 * update. When no update is needed, or the update succeeds, nextStop fetches the remote ad
 * settings in the background and then shows the privacy area. Failures open activityErrore with an
 * "erroTitle" and "errorMessage" map.
 */
package com.tormeno.polisistanzeonline.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.Task;
import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.async.AsyncTask;
import com.tormeno.polisistanzeonline.function.animation;
import com.tormeno.polisistanzeonline.service.serviceInterstitial;
import com.tormeno.polisistanzeonline.service.serviceJsoup;
import com.tormeno.polisistanzeonline.service.serviceOpenActivity;
import com.tormeno.polisistanzeonline.service.serviceOpenLink;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class activityStart extends AppCompatActivity {

    private final Activity mActivity=this;
    private final Context mContext=this;

    private CheckBox privacyCheckbox;
    private RelativeLayout privacy_layout;
    private boolean privacy;

    private AppUpdateManager appUpdateManager;

    /**
     * Links startUpdate to the branch in onActivityResult that handles the update flow's result.
     */
    private static final int IMMEDIATE_APP_UPDATE_REQ_CODE = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_start);

        new serviceInterstitial(mContext);

        privacy_layout = findViewById(R.id.privacy_layout);
        privacyCheckbox = findViewById(R.id.privacyCheckbox);
        RelativeLayout relativeTerms = findViewById(R.id.relativeTerms);

        relativeTerms.setOnClickListener(v -> serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.app_privacy), false));

        TextView copyright = findViewById(R.id.copyright);

        copyright.setOnClickListener(v -> serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.app_home), false));

        // The global "Login" file holds only the privacy flag here, and is separate from the
        // per-profile "Login_<u_prd>" files.
        SharedPreferences loginPreferences = getSharedPreferences("Login", Context.MODE_PRIVATE);

        SharedPreferences.Editor lCreator = loginPreferences.edit();

        privacy = loginPreferences.getBoolean("privacy", false);

        // Launching activityMain does not end onCreate: the Play Services and update checks below
        // still run.
        if (privacy) {
            privacyCheckbox.setChecked(true);

            serviceOpenActivity.getInterstialAd(mActivity, mContext, activityMain.class, null, false, true);

        } else {

            animation.blinkLinearLayout(privacy_layout);

        }

        // Each click saves the new state. Unticking stores false but does not navigate anywhere.
        privacyCheckbox.setOnClickListener(v -> {

            privacy = privacyCheckbox.isChecked();
            lCreator.putBoolean("privacy", privacy);
            lCreator.apply();

            if (privacy) {

                serviceOpenActivity.getInterstialAd(mActivity, mContext, activityMain.class, null, false, true);

            }
        });

        if(checkPlayServices()) {

            try {

                // A failure to update the security provider opens the error screen, but
                // checkUpdate still runs afterwards because it sits outside the try.
                ProviderInstaller.installIfNeeded(mContext);

            } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {

                Map<String, String> postData = new HashMap<>();
                postData.put("erroTitle", "Google Play Services");
                postData.put("errorMessage", "L'applicazione non può funzionare se non è installato Google Play Services.\nPer risolvere il problema aggiornalo dal play store questa pagina: https://play.google.com/store/apps/details?id=com.google.android.gms quindi riavvia l'applicazione.");

                serviceOpenActivity.getInterstialAd(mActivity, mContext, activityErrore.class, postData, false, true);

            }

            checkUpdate();

        } else {

            Map<String, String> postData = new HashMap<>();
            postData.put("erroTitle", "Google Play Services");
            postData.put("errorMessage", "L'applicazione non può funzionare se non è installato Google Play Services.\nPer risolvere il problema aggiornalo dal play store questa pagina: https://play.google.com/store/apps/details?id=com.google.android.gms quindi riavvia l'applicazione.");

            serviceOpenActivity.getInterstialAd(mActivity, mContext, activityErrore.class, postData, false, true);

        }

    }

    /**
     * The app's own AsyncTask: doInBackground fetches the config text, and onPostExecute or
     * onBackgroundError then shows the privacy area.
     */
    private class  getAppConfig extends AsyncTask<String[], String, String> {

        @Override
        protected String doInBackground(String[] values) {

            return serviceJsoup.getContent(mContext, getString(R.string.app_getConfig),getString(R.string.app_name));

        }

        @Override
        protected void onBackgroundError(Exception e) {

            privacy_layout.setVisibility(View.VISIBLE);

        }

        @Override
        protected void onPostExecute(String feed) {

            // These strings are the failure markers serviceJsoup.getContent returns. For any of
            // them the previously saved config is kept unchanged.
            switch (feed) {

                case "Exception":
                case "noResponse":
                case "notFound":
                case "SocketTimeoutException":
                case "IOException":

                    break;

                default:

                    try {

                        // Expects a JSON array whose first object has the integers c_banner,
                        // c_interstitial and c_after. If any one is missing, the exception is
                        // thrown before apply, so none of the three values is saved.
                        JSONArray rootJSONArray = new JSONArray(feed);
                        JSONObject jsonObject = rootJSONArray.getJSONObject(0);

                        SharedPreferences.Editor sCreator = getSharedPreferences("Config", Context.MODE_PRIVATE).edit();

                        sCreator.putInt("c_banner",jsonObject.getInt("c_banner"));
                        sCreator.putInt("c_interstitial",jsonObject.getInt("c_interstitial"));
                        sCreator.putInt("c_after",jsonObject.getInt("c_after"));
                        sCreator.apply();

                    } catch(Exception ignore){

                    }

                    break;

            }

            // The privacy area becomes visible whether the config was fetched, rejected or failed.
            privacy_layout.setVisibility(View.VISIBLE);

        }
    }

    private void nextStop() {

        // The argument is a placeholder, because doInBackground does not read it.
        String[] args = {""};

        new getAppConfig().execute(args);

    }

    /**
     * Only ConnectionResult.SUCCESS counts as available. Results such as an update being required,
     * or any exception, return false.
     */
    private boolean checkPlayServices() {
        boolean status = false;

        try {

            GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

            int result = googleAPI.isGooglePlayServicesAvailable(this);

            status = (result == ConnectionResult.SUCCESS);

        } catch(Exception ignore){

        }

        return status;
    }

    /**
     * Needs Lollipop or later. An allowed immediate update, or one already in progress, starts the
     * update flow. Every other result, including a failed query, falls through to nextStop so the
     * config still loads.
     */
    private void checkUpdate() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            appUpdateManager = AppUpdateManagerFactory.create(mContext);

            Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

            appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE
                        && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                    startUpdate(appUpdateInfo);

                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {

                    startUpdate(appUpdateInfo);

                } else {

                    nextStop();

                }

            });


            appUpdateInfoTask.addOnFailureListener(e -> nextStop());

        } else {

            nextStop();

        }

    }

    /**
     * The outcome arrives in onActivityResult under IMMEDIATE_APP_UPDATE_REQ_CODE. If the flow
     * cannot be started, the error screen opens instead.
     */
    private void startUpdate(AppUpdateInfo appUpdateInfo) {
        try {

            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, IMMEDIATE_APP_UPDATE_REQ_CODE);

        } catch (IntentSender.SendIntentException e) {

            Map<String, String> postData = new HashMap<>();
            postData.put("erroTitle", "Aggiornamento");
            postData.put("errorMessage", String.format("L'applicazione deve essere aggiornata.\nPer risolvere il problema aggiornala dal play store su questa pagina: %s quindi riavvia l'applicazione.", getString(R.string.app_market)));

            serviceOpenActivity.getInterstialAd(mActivity, mContext, activityErrore.class, postData, false, true);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK continues to nextStop. A cancel or any other code opens the error screen
        // with the update message built just below.
        if (requestCode == IMMEDIATE_APP_UPDATE_REQ_CODE) {
            Map<String, String> postData = new HashMap<>();
            postData.put("erroTitle", "Aggiornamento");
            postData.put("errorMessage", String.format("L'applicazione deve essere aggiornata.\nPer risolvere il problema aggiornala dal play store su questa pagina: %s quindi riavvia l'applicazione.", getString(R.string.app_market)));

            if (resultCode == RESULT_CANCELED) {

                serviceOpenActivity.getInterstialAd(mActivity, mContext, activityErrore.class, postData, false, true);

            } else if (resultCode == RESULT_OK) {

                nextStop();

            } else {

                serviceOpenActivity.getInterstialAd(mActivity, mContext, activityErrore.class, postData, false, true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
