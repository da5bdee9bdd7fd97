/*
 * Drives the folder chooser through one long test. It makes two folders and a file in the first
 * external root, then checks the listing, opening a folder, creating one through the dialog, going
 * back, the Done result and the result of the layout's last control. Each phase gets a fresh
 * activity from open(), which idles the main looper before any assertion. Row names are read from
 * the recyclerView children by their title_text views.
 */
package com.midatec.filemanager.ui;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.midatec.filemanager.ui.Browse.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;

import com.midatec.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import app.file.util.StorageUtils;

@RunWith(RobolectricTestRunner.class)
public class DirectoryChooserActivityTest {

    private static DirectoryChooserActivity open() {
        DirectoryChooserActivity a = Robolectric.buildActivity(DirectoryChooserActivity.class).setup().get();
        idle();
        return a;
    }

    private static List<String> names(DirectoryChooserActivity a) {
        return Browse.names(a, R.id.recyclerView, R.id.title_text);
    }

    @Test
    public void chooserListsOpensGoesBackCreatesAndReturnsTheFolder() throws Exception {
        // Takes the first root StorageUtils reports; the selected-folder text below shows the
        // chooser starts at this same root.
        String root = StorageUtils.getExternalRoots(RuntimeEnvironment.getApplication()).iterator().next();
        new File(root, "beta").mkdirs();
        new File(root, "Alpha").mkdirs();
        new File(root, "file.txt").createNewFile();
        DirectoryChooserActivity a = open();
        // The plain file is left out, so only folders are listed. Alpha comes before beta
        // regardless of case. Android is expected even though the test makes no such folder.
        assertEquals(asList("Alpha", "Android", "beta"), names(a));
        assertEquals(root, text(a, R.id.selected_folder_text));
        row(a, R.id.recyclerView, R.id.title_text, "Alpha").performClick();
        assertEquals(root + "/Alpha", text(a, R.id.selected_folder_text));
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_create_folder));
        answer("New", BUTTON_POSITIVE);
        // The new folder is made inside Alpha, the folder now open, which was empty before, so it
        // is the only row.
        assertEquals(asList("New"), names(a));
        a.onBackPressed();
        idle();
        assertEquals(asList("Alpha", "Android", "beta"), names(a));
        // The first back press only goes up to the root; a second press at the root finishes the
        // activity.
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        a = open();
        row(a, R.id.recyclerView, R.id.title_text, "beta").performClick();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.action_done));
        ShadowActivity done = shadowOf(a);
        // Done ends with result code 7755 and puts the open folder's path under the SelectedFolder
        // extra.
        assertEquals(7755, done.getResultCode());
        assertEquals(root + "/beta", done.getResultIntent().getStringExtra("SelectedFolder"));

        a = open();
        // The control tapped next is the last child of the storage spinner's parent; tapping it
        // sets result code 7756 and finishes.
        ViewGroup layout = (ViewGroup) a.findViewById(R.id.spinner_storage).getParent();
        layout.getChildAt(layout.getChildCount() - 1).performClick();
        assertEquals(7756, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
