/*
 * Robolectric tests of activityDownload, the screen that lists files from the app's external
 * Downloads folder. The folder field points to the same directory the screen reads, so files
 * created there before setupActivity appear in its list. The pick helper drives a row's popup
 * menu: it clicks the row, then clicks an item in the latest popup window's list.
 */
package com.tormeno.polisistanzeonline;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormeno.polisistanzeonline.activity.activityDownload;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The download archive. */
public class ArchiveTest extends AppTest {

    /**
     * This is the directory the archive reads; files created here before the screen starts are the
     * files it lists.
     */
    final File folder = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

    @Test
    public void withNoFilesTheEmptyMessageShowsAndHomeOpensTheMainScreen() {
        activityDownload archive = Robolectric.setupActivity(activityDownload.class);
        assertEquals(View.VISIBLE, archive.findViewById(R.id.cardView).getVisibility());
        assertTrue(((TextView) archive.findViewById(R.id.txtError)).getText().toString().startsWith("Non ci sono download"));

        // The toolbar's navigation button, as Toolbar adds it (visible children only).
        ArrayList<View> home = new ArrayList<>();
        // findViewsWithText matches the content description "Home" and searches only visible
        // children, so get(0) fails if the toolbar hides its navigation button.
        archive.findViewById(R.id.toolbar).findViewsWithText(home, "Home", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertNotNull(((ImageButton) home.get(0)).getDrawable());
        home.get(0).performClick();
        assertEquals(".activity.activityMain", nextScreen(archive));
        assertTrue(archive.isFinishing());
    }

    @Test
    public void listsTheSixKindsSortedWithIconsAndRowMenuOpensAndDeletes() throws Exception {
        // Four files are created but three rows are expected: foto.jpg is not listed. The rest
        // sort case-sensitively, which puts "Modulo.doc" ahead of the lowercase names, as the
        // names array shows.
        for (String name : new String[]{"verbale.pdf", "foto.jpg", "Modulo.doc", "archivio.zip"})
            assertTrue(new File(folder, name).createNewFile());
        activityDownload archive = Robolectric.setupActivity(activityDownload.class);
        assertEquals(View.GONE, archive.findViewById(R.id.cardView).getVisibility());
        RecyclerView list = archive.findViewById(R.id.downloadList);
        // A RecyclerView creates its child rows only after measure and layout; 480×800 leaves room
        // for all three rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        String[] names = {"Modulo.doc", "archivio.zip", "verbale.pdf"};
        int[] icons = {R.drawable.ic_file, R.drawable.ic_zip_orange, R.drawable.ic_pdf_red};
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.infoContratto)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon_pdf)).getDrawable()).getCreatedFromResId());
        }

        // Item 1 on the pdf row opens a chooser wrapping a view intent. Its content URI comes from
        // the app's provider authority, and the intent grants read permission.
        pick(list.getChildAt(2), 1); // Apri
        Intent chooser = next(archive);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent open = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.tormeno.polisistanzeonline.provider/downloads/verbale.pdf", open.getDataString());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // Item 3 asks for confirmation first. OK deletes the file, and the screen restarts itself
        // to refresh the list.
        pick(list.getChildAt(2), 3); // Elimina
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        assertFalse(new File(folder, "verbale.pdf").exists());
        assertEquals(".activity.activityDownload", nextScreen(archive));
    }

    /**
     * performItemClick receives the item index both as the position and as the id.
     */
    private static void pick(View row, int item) {
        row.findViewById(R.id.relative_main).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, item, item);
    }
}
