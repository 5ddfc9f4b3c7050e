/*
 * Robolectric tests of activityMain and its WebView: the portal login page it opens, login capture
 * through mainClient and the "urlClient" broadcast, downloads through DownloadManager, the menu,
 * the close dialog, and ad consent. JUnit builds a new instance for each test, so each test gets a
 * fresh activity from the main field. AppTest resets LocalBroadcastManager, so this activity's
 * receiver is the one that gets the broadcasts. DownloadsWithMime and DownloadNames give
 * Robolectric's phone a MIME type for a download and a display name for the finished file.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.tormeno.polisistanzeonline.activity.activityEnd;
import com.tormeno.polisistanzeonline.activity.activityMain;
import com.tormeno.polisistanzeonline.client.mainClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The main screen. */
public class MainTest extends AppTest {

    /**
     * This is the page the screen loads first. The receiver keeps a login only when the page it
     * was sent from is this one, as the receiver test checks.
     */
    static final String LOGIN = "https://iam.pubblica.istruzione.it/iam-ssum/sso/login?goto=https%3A%2F%2Fpolis.pubblica.istruzione.it%3A443%2Fpolis%2Fprivate%2Flogin%2FsubAdminForward.do%3FdesiredTarget%3DEntra";
    /**
     * This is the host FORM_SCRIPT passes as location.host when the form is sent; kept logins go
     * in the preferences named "Login_" plus this host.
     */
    static final String PROFILE = "iam.pubblica.istruzione.it";

    /** Robolectric's downloads keep no MIME type; the phone's download provider does. */
    @Implements(DownloadManager.class)
    public static class DownloadsWithMime extends ShadowDownloadManager {
        @Implementation
        protected String getMimeTypeForDownloadedFile(long id) {
            // Reads the MIME type back from the stored request, so the app's completion handling
            // sees the type the download listener offered.
            return shadowOf(getRequest(id)).getMimeType().toString();
        }
    }

    /** The phone's download provider, answering a finished download's name. */
    public static class DownloadNames extends ContentProvider {
        /**
         * The cursor is static so that, after the broadcast, the test can check that the app
         * closed the cursor it was handed.
         */
        static MatrixCursor answered;
        @Override public boolean onCreate() { return true; }
        /**
         * Answers any query with a single _display_name row, modulo.pdf, whatever the URI or
         * projection.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            answered = new MatrixCursor(new String[] {"_display_name"});
            answered.addRow(new Object[] {"modulo.pdf"});
            return answered;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    activityMain main = Robolectric.setupActivity(activityMain.class);
    WebView web = main.findViewById(R.id.webView);

    @Test
    public void opensThePortalLoginUnderTheToolbarAndPullingReloads() throws Exception {
        assertEquals(main.getString(R.string.app_name), main.getSupportActionBar().getTitle());
        assertEquals(LOGIN, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertEquals(main.getString(R.string.user_agent), web.getSettings().getUserAgentString());

        // SwipeRefreshLayout has no getter for its listener, so reflection reads mListener and
        // calls onRefresh just as a pull would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        assertEquals(1, shadowOf(web).getReloadInvocations());

        main.onBackPressed();
        assertEquals("Sei sicuro di voler chiudere?", dialogText(R.id.text_dialog));
    }

    @Test
    public void loginTypedOnTheLoginPageIsKeptAndFillsTheNextVisit() {
        WebViewClient client = shadowOf(web).getWebViewClient();
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh_layout);
        // Refreshing is set first so the test can see onPageFinished turn it off.
        swipe.setRefreshing(true);
        // First, onPageFinished(LOGIN) broadcasts the previous lastUrl and records LOGIN. Next,
        // processLogin stores the typed values in the interface's static fields. The next
        // onPageFinished then broadcasts lastUrl LOGIN with those values, which the receiver keeps
        // under "Login_" plus the profile host.
        client.onPageFinished(web, LOGIN);
        ((mainClient.MyJavaScriptInterface) shadowOf(web).getJavascriptInterface("MYOBJECT"))
                .processLogin("mario.rossi", "pa\"ss", PROFILE);
        client.onPageFinished(web, "https://polis.pubblica.istruzione.it/polis/home.do");
        idle();
        assertFalse(swipe.isRefreshing());
        assertEquals("mario.rossi", prefs("Login_" + PROFILE).getString("u_nickname", null));
        assertEquals("pa\"ss", prefs("Login_" + PROFILE).getString("u_password", null));

        // Returning to LOGIN injects FORM_SCRIPT with the kept values quoted by JSONObject.quote,
        // so the quote inside the password appears in the script escaped as \".
        client.onPageFinished(web, LOGIN);
        String script = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(script.contains("u.value=\"mario.rossi\"") && script.contains("p.value=\"pa\\\"ss\""));
        assertTrue(script.contains("MYOBJECT.processLogin("));
    }

    @Test
    public void receiverKeepsNoLoginWithoutPasswordOrFromAnotherPage() {
        // The first broadcast comes from LOGIN but has an empty password; the second has a
        // password but comes from another page. Neither is kept, and "Login" gets no u_prd.
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(main);
        broadcasts.sendBroadcast(new Intent("urlClient").putExtra("lastUrl", LOGIN)
                .putExtra("u_usn", "mario").putExtra("u_pwd", "").putExtra("u_prd", PROFILE));
        broadcasts.sendBroadcast(new Intent("urlClient").putExtra("lastUrl", "https://polis.pubblica.istruzione.it/polis/home.do")
                .putExtra("u_usn", "mario").putExtra("u_pwd", "segreta").putExtra("u_prd", PROFILE));
        idle();
        assertTrue(prefs("Login_" + PROFILE).getAll().isEmpty());
        assertNull(prefs("Login").getString("u_prd", null));
    }

    @Test
    @Config(shadows = DownloadsWithMime.class)
    public void offeredDownloadIsQueuedAndItsCompletionAsksToOpenIt() {
        // reset clears requests left by earlier tests, so the request this test queues gets id 0,
        // the id the broadcasts below use.
        ShadowDownloadManager.reset();
        // The file name comes from the Content-Disposition header; the request saves to modulo.pdf
        // in the app's external Downloads folder.
        shadowOf(web).getDownloadListener().onDownloadStart("https://polis.pubblica.istruzione.it/polis/doc?id=7",
                "agent", "attachment; filename=\"modulo.pdf\"", "application/pdf", 100);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        File saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "modulo.pdf");
        assertEquals(Uri.fromFile(saved), shadowOf(request).getDestination());

        // Not finished: the download has no file yet.
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertEquals("Si è verificato un errore durante il download", ShadowToast.getTextOfLatestToast());

        // Registering DownloadNames under the "downloads" authority lets the app's name query
        // succeed once the status is successful. The dialog then names the file, and the app has
        // closed the cursor.
        Robolectric.setupContentProvider(DownloadNames.class, "downloads");
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        idle();
        assertEquals("Download completato", dialogText(R.id.text_title));
        assertTrue(dialogText(R.id.text_dialog).startsWith("Il file modulo.pdf "));
        assertTrue(DownloadNames.answered.isClosed());
    }

    @Test
    public void menuOpensTheArchiveAndTheMatchingAddress() {
        // The download item opens the archive at once. The privacy item goes through the
        // interstitial notice, so c_interstitial 0 is set first to get the browser intent straight
        // away.
        shadowOf(main).clickMenuItem(R.id.download);
        assertEquals(".activity.activityDownload", nextScreen(main));

        prefs("Config").edit().putInt("c_interstitial", 0).apply();
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        Intent browser = next(main);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(main.getString(R.string.app_privacy), browser.getDataString());
    }

    @Test
    public void yesInTheCloseDialogClearsCookiesAndEndsTheApp() {
        // A session cookie for the portal lets the test prove that the yes button removes cookies.
        CookieManager.getInstance().setCookie(LOGIN, "session=1");
        shadowOf(main).clickMenuItem(R.id.exit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertNull(CookieManager.getInstance().getCookie(LOGIN));
        Intent end = next(main);
        assertEquals("EXITALL", end.getStringExtra("EXITALL"));
        assertTrue(main.isFinishing());
        // activityEnd, started with the EXITALL extra, is already finishing as soon as it is
        // created.
        assertTrue(Robolectric.buildActivity(activityEnd.class, end).create().get().isFinishing());
    }

    @Test
    public void afterTheNotificationAnswerConsentStartsAdsAndLoadsAnInterstitial() {
        // No interstitial has loaded before the permission answer. fillLoadsForTest(true) lets a
        // load fill, and answering the notification permission request goes on to consent and then
        // an ad load.
        idle();
        assertNull(main.serviceInterstitial.mInterstitialAd());
        InterstitialAd.fillLoadsForTest(true);
        try {
            ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
            main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
            idle();
            assertNotNull(main.serviceInterstitial.mInterstitialAd());
        } finally {
            InterstitialAd.fillLoadsForTest(false);
            main.serviceInterstitial.nullmInterstitialAd();
        }
    }
}
