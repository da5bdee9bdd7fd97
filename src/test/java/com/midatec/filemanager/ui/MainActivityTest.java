/*
 * Checks the home screen under Robolectric: which entries show with one or two storages, which
 * activity and extras each entry starts, and how pick mode works. In pick mode a GET_CONTENT
 * request goes through the browser, and the chosen file's Uri goes back to the caller. The
 * two-storage case borrows SdCardTest's context shadow and its static sd field.
 */
package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.midatec.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsEntriesAndHidesSdCardWithOneStorage() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.phone_memory_entry).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_entry).getVisibility());
        // The default Robolectric context reports one external files dir, so the SD card entry is
        // expected to stay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.sd_card_entry).getVisibility());
    }

    @Test
    @Config(shadows = SdCardTest.TwoStorages.class)
    public void sdCardEntryShowsWithTwoStorages() {
        // TwoStorages builds the second storage from SdCardTest.sd when it is asked, so sd must be
        // set before setupActivity. Here it is a sibling folder of the emulated storage.
        SdCardTest.sd = new File(Environment.getExternalStorageDirectory().getParentFile(), "ABCD-1234");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sd_card_entry).getVisibility());
    }

    @Test
    public void entriesOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ViewGroup entries = (ViewGroup) activity.findViewById(R.id.about_entry).getParent();
        // The recent-files entry is looked up by its tag among the about entry's siblings.
        entries.findViewWithTag("RECENT_FILES").performClick();
        Intent grid = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageGroupActivity.class.getName(), grid.getComponent().getClassName());
        assertEquals("RECENT_FILES", grid.getStringExtra("type"));

        activity.findViewById(R.id.phone_memory_entry).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("phone_memory", browser.getStringExtra("rootPath"));

        activity.findViewById(R.id.about_entry).performClick();
        assertEquals(OurAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickModeReturnsPickedFileUri() throws Exception {
        File picked = Browse.make("picked.txt", "");

        MainActivity home = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")).setup().get();
        home.findViewById(R.id.phone_memory_entry).performClick();
        // In pick mode the phone memory entry starts the browser for a result, marked with
        // isReturnIntent, instead of starting it plainly.
        Intent forwarded = shadowOf(home).getNextStartedActivityForResult().intent;
        assertTrue(forwarded.getBooleanExtra("isReturnIntent", false));

        FileViewerActivity browser = Browse.start(forwarded);
        Browse.row(browser, "picked.txt").findViewById(R.id.parent).performClick();
        // 1122 is the result code the browser is expected to set once a file is picked. The next
        // step passes that code and intent back to home.
        assertEquals(1122, shadowOf(browser).getResultCode());

        // receiveResult runs home's result handling. That handling must turn the browser's answer
        // into RESULT_OK carrying the file Uri, then finish home.
        shadowOf(home).receiveResult(forwarded, 1122, shadowOf(browser).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(Uri.fromFile(picked), shadowOf(home).getResultIntent().getData());
        assertTrue(home.isFinishing());
    }
}
