/*
 * Hosts the education portal inside a WebView that starts at the single sign-on login address, and
 * handles everything around it: credentials, downloads, menu and ads. Pages are handled by
 * mainClient. When a local "urlClient" broadcast arrives with the last visited URL and the typed
 * credentials, mMessageReceiver saves them for a profile if that URL is a login or accreditation
 * page. WebView downloads go to DownloadManager with the page's cookies, and onComplete opens a
 * dialog for the finished file. Both receivers are registered in onResume and unregistered on
 * pause, destroy, exit and the final back press. Startup runs in order: the notification
 * permission, then ad consent, then ads SDK initialisation and the interstitial load.
 */
package com.tormeno.polisistanzeonline.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.MobileAds;
import com.tormeno.polisistanzeonline.R;
import com.tormeno.polisistanzeonline.client.mainClient;
import com.tormeno.polisistanzeonline.function.main;
import com.tormeno.polisistanzeonline.service.GoogleMobileAdsConsentManager;
import com.tormeno.polisistanzeonline.service.serviceBanner;
import com.tormeno.polisistanzeonline.service.serviceDialog;
import com.tormeno.polisistanzeonline.service.serviceInterstitial;
import com.tormeno.polisistanzeonline.service.serviceOpenActivity;
import com.tormeno.polisistanzeonline.service.serviceOpenLink;
import com.tormeno.polisistanzeonline.service.serviceStore;

import java.io.File;
import java.util.Objects;

public class activityMain extends AppCompatActivity {
    private SwipeRefreshLayout swipe_refresh;

    /**
     * The single WebView shared by the onCreate setup, the swipe-to-refresh reload and back
     * navigation.
     */
    private WebView view;
    private final Activity mActivity=this;
    private final Context mContext=this;
    /**
     * Set in onCreate. It is used both to enqueue downloads and, in onComplete, to resolve the
     * finished file's Uri and MIME type.
     */
    private DownloadManager downloadManager;

    /**
     * Created in onCreate before askNotificationPermission runs, so grabConsent always receives a
     * built instance.
     */
    public serviceInterstitial serviceInterstitial;

    /**
     * Registered while the activity is being constructed, because the Activity Result API requires
     * registration before the activity starts. The callback ignores isGranted, so consent
     * gathering continues even when notifications are refused.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                grabConsent(serviceInterstitial);
            });

    /**
     * Receives every DOWNLOAD_COMPLETE broadcast while the activity is resumed. It reads the id
     * from the intent and does not compare it with ids this activity enqueued.
     */
    public final BroadcastReceiver onComplete = new BroadcastReceiver() {
        public void onReceive(Context ctxt, Intent intent) {

            // -1 is the fallback when the id extra is missing, and it leads straight to the error
            // toast.
            long myDownloadReference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (myDownloadReference != -1) {

                // DownloadManager returns null here when the download did not finish successfully,
                // so a failed download shows the error toast.
                Uri downloadUri = downloadManager.getUriForDownloadedFile(myDownloadReference);


                if (downloadUri != null) {

                    String mimeManager = downloadManager.getMimeTypeForDownloadedFile(myDownloadReference);

                    System.out.println("downloadUri: " + downloadUri);
                    System.out.println("mimeManager: " + mimeManager);

                    // The MIME type comes from DownloadManager first. Only when it is null does
                    // the code fall back to main.getMimeType on the Uri, and only when both are
                    // null is the error shown.
                    if (mimeManager != null) {

                        serviceDialog.showDialogDownload(mActivity,mContext,downloadUri,mimeManager);

                    } else {

                        String downloadMime = main.getMimeType(mContext, downloadUri);

                        System.out.println("downloadMime: " + downloadMime);

                        if (downloadMime!=null) {

                            serviceDialog.showDialogDownload(mActivity,mContext,downloadUri,downloadMime);

                        } else {

                            Toast.makeText(mContext, "Si è verificato un errore durante il download", Toast.LENGTH_LONG).show();

                        }
                    }
                } else {

                    Toast.makeText(mContext, "Si è verificato un errore durante il download", Toast.LENGTH_LONG).show();

                }
            } else {

                Toast.makeText(mContext, "Si è verificato un errore durante il download", Toast.LENGTH_LONG).show();

            }
        }
    };

    /**
     * Listens for local "urlClient" broadcasts and treats each one as the end of a page load.
     */
    public final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Clears the swipe spinner before any checks, so the spinner stops even when no
            // credentials are saved.
            swipe_refresh.setRefreshing(false);

            String action = intent.getAction();

            String lastUrl = intent.getStringExtra("lastUrl");

            System.out.println("action: "+action);
            System.out.println("lastUrl: "+lastUrl);


            // Both the action and lastUrl must be present. A broadcast without lastUrl only stops
            // the spinner.
            if (null != action && (lastUrl != null  && action.equals("urlClient"))) {

                // Credentials are kept per profile in "Login_<u_prd>"
                final SharedPreferences.Editor client = context.getSharedPreferences(String.format("Login_%s", intent.getStringExtra("u_prd")), Context.MODE_PRIVATE).edit();

                final String url = "https://polis.pubblica.istruzione.it/polis/auth/accreditamento/richiesta/start.do";
                final String url_login = "https://polis.pubblica.istruzione.it/polis/private/login/subAdminForward.do?desiredTarget=Entra";
                final String url_sso_login = "https://iam.pubblica.istruzione.it/iam-ssum/sso/login?goto=https%3A%2F%2Fpolis.pubblica.istruzione.it%3A443%2Fpolis%2Fprivate%2Flogin%2FsubAdminForward.do%3FdesiredTarget%3DEntra";

                String u_usn;
                String u_pwd;

                // The two login addresses must match exactly. The accreditation address in the
                // next branch is matched with contains, so it also accepts longer URLs that
                // include it, for example ones with query parameters.
                if ((lastUrl.equals(url_sso_login) || lastUrl.equals(url_login)) && (intent.getStringExtra("u_usn"))!=null) {

                    u_usn = intent.getStringExtra("u_usn");
                    Objects.requireNonNull(u_usn);
                    // Nothing is saved unless both the username and the password are non-null and
                    // non-empty.
                    if (!u_usn.equals("") && (intent.getStringExtra("u_pwd"))!=null) {

                        u_pwd = intent.getStringExtra("u_pwd");
                        Objects.requireNonNull(u_pwd);
                        if (!u_pwd.equals("")) {

                            // The same pair is written twice: into the per-profile preferences and
                            // through serviceStore.storeLogin.
                            client.putString("u_nickname", intent.getStringExtra("u_usn"));
                            client.putString("u_password", intent.getStringExtra("u_pwd"));
                            client.apply();

                            serviceStore.storeLogin(context, intent.getStringExtra("u_prd"), intent.getStringExtra("u_usn"), intent.getStringExtra("u_pwd"));

                        }
                    }
                } else if (lastUrl.contains(url) && (intent.getStringExtra("u_usn"))!=null) {

                    u_usn = intent.getStringExtra("u_usn");
                    Objects.requireNonNull(u_usn);
                    if (!u_usn.equals("") && (intent.getStringExtra("u_pwd"))!=null) {

                        u_pwd = intent.getStringExtra("u_pwd");
                        Objects.requireNonNull(u_pwd);
                        if (!u_pwd.equals("")) {

                            client.putString("u_nickname", intent.getStringExtra("u_usn"));
                            client.putString("u_password", intent.getStringExtra("u_pwd"));
                            client.apply();

                            serviceStore.storeLogin(context, intent.getStringExtra("u_prd"), intent.getStringExtra("u_usn"), intent.getStringExtra("u_pwd"));

                        }
                    }
                }
            }
        }
    };
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_main);

        serviceBanner.getBannerAd(mActivity, mContext);

        serviceInterstitial = new serviceInterstitial(mContext);

        Toolbar myToolbar = findViewById(R.id.toolbar);

        setSupportActionBar(myToolbar);

        ActionBar actionBar = getSupportActionBar();

        Objects.requireNonNull(actionBar);

        actionBar.setTitle(getString(R.string.app_name));

        // The toolbar navigation icon relaunches this same activity through the interstitial
        // helper instead of going back.
        myToolbar.setNavigationOnClickListener(v -> serviceOpenActivity.getInterstialAd(mActivity, mContext, activityMain.class, null, false, true));

        downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

        view = findViewById(R.id.webView);

        final String url_sso_login = "https://iam.pubblica.istruzione.it/iam-ssum/sso/login?goto=https%3A%2F%2Fpolis.pubblica.istruzione.it%3A443%2Fpolis%2Fprivate%2Flogin%2FsubAdminForward.do%3FdesiredTarget%3DEntra";

        CookieManager cookieManager=CookieManager.getInstance();

        // Cookies, including third-party cookies on Lollipop and above, are accepted so the
        // session set during sign-on carries over when it redirects to the portal. The value
        // returned by getCookie below is discarded.
        cookieManager.setAcceptCookie(true);

        cookieManager.acceptCookie();

        // File-scheme cookies are enabled only below Android 12 (S).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            CookieManager.setAcceptFileSchemeCookies(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(view,true);
        }

        cookieManager.getCookie(url_sso_login);

        view.getSettings().setBuiltInZoomControls(true);

        view.getSettings().setSupportZoom(true);

        view.getSettings().setDisplayZoomControls(false);

        view.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        view.setScrollbarFadingEnabled(true);

        view.setLongClickable(true);

        // Hardware layers are used from KitKat onward, and software rendering below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        }

        view.getSettings().setUserAgentString(getString(R.string.user_agent));

        view.getSettings().setDomStorageEnabled(true);

        // Form-data saving is enabled only up to Android O.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O) {
            view.getSettings().setSaveFormData(true);
        }

        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        view.getSettings().setAllowFileAccess(true);

        view.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

        view.getSettings().setJavaScriptEnabled(true);

        // Page JavaScript can call methods of mainClient.MyJavaScriptInterface through the global
        // name "MYOBJECT".
        view.addJavascriptInterface(new mainClient.MyJavaScriptInterface(), "MYOBJECT");

        // mainClient receives the same start URL that is loaded below.
        view.setWebViewClient( new mainClient(mActivity,mContext,url_sso_login));

        view.getSettings().setMediaPlaybackRequiresUserGesture(true);

        view.loadUrl(url_sso_login);

        // The WebView's cookies and user agent are forwarded so the download request runs in the
        // same logged-in session as the page. The file name is guessed from the URL, the
        // Content-Disposition and the MIME type, so a URL ending in "report.pdf" with type
        // application/pdf and no disposition becomes "report.pdf".
        view.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
            try{

                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                request.setMimeType(mimeType);

                request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));

                request.addRequestHeader("User-Agent", userAgent);

                request.setDescription("Download file...");

                request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimeType));

                // The media scanner request is made only up to Android Q.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                    request.allowScanningByMediaScanner();
                }

                request.setMimeType(mimeType);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                // The file is saved in this app's own external Downloads directory under the
                // guessed name.
                request.setDestinationUri(Uri.fromFile(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), URLUtil.guessFileName(url, contentDisposition, mimeType))));

                // The returned id is not kept. Completion is handled by onComplete, which reacts
                // to any download-complete broadcast.
                downloadManager.enqueue(request);

                Toast.makeText(mContext, "Download file...", Toast.LENGTH_LONG).show();

            }catch(Exception e){

                Toast.makeText(mContext, "Si è verificato un errore durante il download", Toast.LENGTH_LONG).show();

            }
        });

        swipe_refresh = findViewById(R.id.swipe_refresh_layout);

        // Pulling down reloads the page. The spinner is cleared by mMessageReceiver when the next
        // "urlClient" broadcast arrives.
        swipe_refresh.setOnRefreshListener(() -> view.reload());

        askNotificationPermission();

    }

    /**
     * Every path ends in grabConsent. On Android 13 and later it happens directly when the
     * permission is already granted or a rationale is due, and otherwise through the launcher
     * callback after the system dialog closes. Below Android 13 it is called at once.
     */
    private void askNotificationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {

                grabConsent(serviceInterstitial);

            } else if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {

                grabConsent(serviceInterstitial);

            } else {

                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);

            }

        } else {

            grabConsent(serviceInterstitial);

        }
    }

    /**
     * A consent error is only logged. Ads are then requested only if canRequestAds allows it,
     * whether or not there was an error. The interstitial loads only after MobileAds
     * initialisation completes.
     */
    public void grabConsent(serviceInterstitial serviceInterstitial) {

        GoogleMobileAdsConsentManager googleMobileAdsConsentManager = new GoogleMobileAdsConsentManager(this);

        googleMobileAdsConsentManager.gatherConsent(
                error -> {

                    if (error!=null) {

                        System.out.println("gatherConsent: "+error.getErrorCode()+ " - " +error.getMessage());

                    }

                    if (googleMobileAdsConsentManager.canRequestAds()) {

                        MobileAds.initialize(this, initializationStatus -> serviceInterstitial.loadInterstial());

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.menu_help, menu);

        // Forces the three items visible whatever the menu resource sets as their default.
        menu.findItem(R.id.download).setVisible(true);
        menu.findItem(R.id.main).setVisible(true);
        menu.findItem(R.id.exit).setVisible(true);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            // The action_download and download items share one handler that opens the download
            // list.
            case R.id.action_download:
            case R.id.download:

                serviceOpenActivity.getInterstialAd(mActivity, mContext, activityDownload.class, null, false, false);

                return true;
            case R.id.exit:

                // The receivers are unregistered before the app closes. Context.unregisterReceiver
                // throws if the receiver is not registered, and that exception is swallowed here.
                try {

                    if (mMessageReceiver!=null) {
                        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
                    }

                    if (onComplete!=null) {
                        unregisterReceiver(onComplete);
                    }

                } catch (Exception ignore) {

                }

                main.closeApplications(mContext, mActivity);

                return true;
            case R.id.action_applications:

                serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.market_apps), true);

                return true;
            case R.id.action_privacy:

                serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.app_privacy), true);

                return true;
            case R.id.action_review:

                serviceOpenLink.openWebLink(mActivity, mContext, getString(R.string.app_market), true);

                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    /**
     * Pairs with onResume, so neither receiver is active while the activity is paused. A download
     * that finishes while paused therefore gets no dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();

        try {

            if (mMessageReceiver!=null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            }

            if (onComplete!=null) {
                unregisterReceiver(onComplete);
            }

        } catch(Exception ignore){

        }
    }

    /**
     * onPause has normally unregistered the receivers already. Unregistering onComplete a second
     * time throws, which the catch absorbs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {

            if (mMessageReceiver!=null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
            }

            if (onComplete!=null) {
                unregisterReceiver(onComplete);
            }
        } catch(Exception ignore){

        }
    }

    /**
     * Registration happens on every resume and is undone in onPause, which keeps each receiver
     * registered at most once.
     */
    @Override
    public void onResume() {
        super.onResume();

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("urlClient"));
        registerReceiver(onComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Back first walks the WebView history. Only when there is none does it unregister the
     * receivers and close the app.
     */
    @Override
    public void onBackPressed() {

        if (view.canGoBack()) {

            view.goBack();

        } else {

            try {

                if (mMessageReceiver!=null) {
                    LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
                }

                if (onComplete!=null) {
                    unregisterReceiver(onComplete);
                }

            } catch(Exception ignore){

            }

            main.closeApplications(mContext, mActivity);

        }
    }
}
