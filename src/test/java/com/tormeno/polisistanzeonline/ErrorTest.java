/*
 * Robolectric tests of activityErrore: how activityStart reaches it on Robolectric's phone, which
 * has no Play services, and how it asks before closing.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.TextView;

import com.tormeno.polisistanzeonline.activity.activityErrore;
import com.tormeno.polisistanzeonline.activity.activityStart;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The error screen: on a phone without Play services, as Robolectric's plain one, and its ways out. */
public class ErrorTest extends AppTest {

    @Test
    public void withoutPlayServicesTheStartShowsTheirError() {
        // activityStart redirects at once. The intent it started carries the error that the error
        // screen, built from that intent, shows in its title and message.
        activityStart start = Robolectric.setupActivity(activityStart.class);
        Intent error = next(start);
        activityErrore screen = Robolectric.buildActivity(activityErrore.class, error).setup().get();
        assertEquals("Google Play Services", ((TextView) screen.findViewById(R.id.errorTitle)).getText().toString());
        assertTrue(((TextView) screen.findViewById(R.id.errorMessage)).getText().toString()
                .startsWith("L'applicazione non può funzionare se non è installato Google Play Services"));
    }

    @Test
    public void closeButtonAndBackAskToClose() {
        // The close button and back both show the same confirmation. The first dialog is dismissed
        // so that dialogText reads the second one, and the screen is not finishing until the user
        // agrees.
        activityErrore screen = Robolectric.setupActivity(activityErrore.class);
        screen.findViewById(R.id.close).performClick();
        assertEquals("Sei sicuro di voler chiudere?", dialogText(R.id.text_dialog));
        ShadowDialog.getLatestDialog().dismiss();
        screen.onBackPressed();
        assertEquals("Sei sicuro di voler chiudere?", dialogText(R.id.text_dialog));
        assertFalse(screen.isFinishing());
    }
}
