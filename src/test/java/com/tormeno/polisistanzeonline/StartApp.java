package com.tormeno.polisistanzeonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start (README): launches the launcher activity on a phone with Play services, lets it
 * run, prints what the screen shows and the screen the app moves to next. Not part of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlayServicesPhone.Availability.class, PlayServicesPhone.Installer.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Peeks, so that the screen moved to is still there to print below.
        AppTest.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        System.out.println("== Screen: " + launcher.getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView());
        Intent next = shadowOf(activity).getNextStartedActivity();
        System.out.println("== Next screen: " + (next == null ? "none, the app stays here" : next.getComponent().getShortClassName()));
    }

    private static void print(View view) {
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
