/*
 * Robolectric tests of the app's ad paths, using activityErrore as a plain host screen. Each test
 * starts screens, runs the main looper through AppTest's idle and next, and reads the "Config"
 * preferences that steer ads: c_banner for the banner area, c_interstitial for the notice before a
 * link, and u_visitCount for counted moves. A preference is written before the screen is set up or
 * the call is made that should see it.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.tormeno.polisistanzeonline.activity.activityDownload;
import com.tormeno.polisistanzeonline.activity.activityEnd;
import com.tormeno.polisistanzeonline.activity.activityErrore;
import com.tormeno.polisistanzeonline.activity.activityStart;
import com.tormeno.polisistanzeonline.service.serviceOpenActivity;
import com.tormeno.polisistanzeonline.service.serviceOpenLink;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Banner, interstitials and links on the ad stand-ins, which never fill. */
public class AdsTest extends AppTest {

    @Test
    public void failedBannerFallsBackToTheWebViewBannerAndConfigZeroHidesTheAdArea() {
        // With the default config the ad load fails, so adView is gone and the WebView banner
        // shows. Its URL ends with the screen width in dp: for example, 1080 px at density 2.625
        // gives 411.43, which the int cast truncates to width=411.
        activityErrore screen = Robolectric.setupActivity(activityErrore.class);
        idle();
        WebView banner = screen.findViewById(R.id.adWebView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.adView).getVisibility());
        android.util.DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        assertTrue(shadowOf(banner).getLastLoadedUrl().endsWith("65_getBanner.php?app=polisistanzeonline&width="
                + (int) (metrics.widthPixels / metrics.density)));

        // c_banner 0 is written before a second screen is set up, so only the new screen sees it,
        // and that screen hides the whole adLayout, not just the WebView.
        prefs("Config").edit().putInt("c_banner", 0).apply();
        activityErrore hidden = Robolectric.setupActivity(activityErrore.class);
        idle();
        assertEquals(View.GONE, hidden.findViewById(R.id.adLayout).getVisibility());
        assertEquals(View.GONE, hidden.findViewById(R.id.adWebView).getVisibility());
    }

    @Test
    public void everyThirdCountedMoveShowsTheNoticeWhoseCloseGoesOn() {
        activityErrore from = Robolectric.setupActivity(activityErrore.class);
        // Each round makes three moves, yet u_visitCount ends at 2, so only one move per round is
        // counted. The two next calls drain the start and end intents so that nextScreen reads the
        // download move.
        for (int move = 1; move <= 2; move++) {
            serviceOpenActivity.getInterstialAd(from, from, activityStart.class, null, false, false);
            serviceOpenActivity.getInterstialAd(from, from, activityEnd.class, null, false, false);
            next(from);
            next(from);
            serviceOpenActivity.getInterstialAd(from, from, activityDownload.class, null, false, false);
            assertEquals(".activity.activityDownload", nextScreen(from));
        }
        assertEquals(2, prefs("Config").getInt("u_visitCount", 0));
        // The third counted move starts no screen at once. It shows the notice dialog loaded with
        // the news page, and only the dialog's close button goes on to activityDownload.
        serviceOpenActivity.getInterstialAd(from, from, activityDownload.class, null, false, false);
        assertNull(nextScreen(from));
        WebView notice = ShadowDialog.getLatestDialog().findViewById(R.id.adWebView);
        assertEquals("https://news-portal.example/lastNotices.php", shadowOf(notice).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        assertEquals(".activity.activityDownload", nextScreen(from));
    }

    @Test
    public void linksOpenInABrowserAfterTheNoticeAndBadAddressesGiveAToast() {
        activityErrore from = Robolectric.setupActivity(activityErrore.class);
        // With interstitials on by default, openWebLink first shows the notice and starts nothing;
        // closing the notice fires the ACTION_VIEW intent for the same address.
        serviceOpenLink.openWebLink(from, from, "https://news-portal.example/a.html", false);
        assertNull(next(from));
        ShadowDialog.getLatestDialog().findViewById(R.id.closeButton).performClick();
        Intent browser = next(from);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news-portal.example/a.html", browser.getDataString());

        // c_interstitial 0 skips the notice, so the browser intent follows at once. An address
        // with no scheme, like "news portal", starts nothing and shows the toast instead.
        prefs("Config").edit().putInt("c_interstitial", 0).apply();
        serviceOpenLink.openWebLink(from, from, "https://news-portal.example/b.html", false);
        assertEquals("https://news-portal.example/b.html", next(from).getDataString());
        serviceOpenLink.openWebLink(from, from, "news portal", false);
        assertNull(next(from));
        assertEquals("Si è verificato un problema con il link che si sta tentando di aprire", ShadowToast.getTextOfLatestToast());
    }
}
