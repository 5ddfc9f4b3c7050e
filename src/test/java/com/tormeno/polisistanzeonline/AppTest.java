package com.tormeno.polisistanzeonline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the app's tests share: the main looper, preferences, started screens and dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    // LocalBroadcastManager would keep the first test's application and receivers: each test
    // starts with a new one, as each run of the app does.
    {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and background work run until done holds, for at most 5 s. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Intent next(Activity activity) {
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String nextScreen(Activity activity) {
        Intent intent = next(activity);
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(id)).getText().toString() : null;
    }
}
