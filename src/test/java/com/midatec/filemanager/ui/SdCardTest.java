/*
 * Runs the SD card flows against a fake second storage. TwoStorages reports a folder inside the
 * emulated storage as an extra external files dir. setUp stores that folder as the storage test
 * root and maps the documents provider onto it. One test stores a grant first and checks that new
 * folder, copy, move, rename and delete all land in that folder. Another starts without a grant
 * and checks that nothing changes. A third covers the directory chooser's cancel and continue.
 */
package com.midatec.filemanager.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.midatec.filemanager.ui.Browse.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;

import app.file.util.FileUtils;
import app.file.util.StoragePrefs;
import app.file.util.StorageUtils;

import com.midatec.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import stubs.ExternalStorageProvider;

/** Jobs 27 and 28: the SD card (storage_test_root), its access grant and operations on it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdCardTest.TwoStorages.class)
public class SdCardTest {

    /**
     * The tree Uri for the root of volume ABCD-1234. The encoded colon ends the volume part, so
     * appending a name such as Music gives a tree below the root.
     */
    private static final String TREE = "content://com.android.externalstorage.documents/tree/ABCD-1234%3A";
    /** The SD card's root: a folder in the emulated storage. */
    static File sd;
    private SharedPreferences prefs;

    /**
     * Robolectric offers one external files dir; this adds the SD card's, first, so that it also
     * lists first when both roots share a HashSet bucket.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class TwoStorages extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            // sd is read on every call, so the folder picked in setUp is the one reported, placed
            // before the context's own dir.
            return new File[]{new File(sd, "Android/data/com.midatec.filemanager/files/" + type), getExternalFilesDir(type)};
        }
    }

    @Before
    public void setUp() {
        // StoragePrefs keeps the first preferences it sees, which an earlier test's app owned.
        ReflectionHelpers.setStaticField(StoragePrefs.class, "preferences", null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Named so that the roots' HashSet lists it first: the chooser then opens on the SD card.
        sd = null;
        // Tries SD0, SD1 and so on until the candidate is the first root
        // StorageUtils.getExternalRoots yields. The first pass always runs because sd starts null.
        for (int i = 0; sd == null || !sd.getPath().equals(StorageUtils.getExternalRoots(RuntimeEnvironment.getApplication()).iterator().next()); i++) {
            sd = new File(Environment.getExternalStorageDirectory(), "SD" + i);
        }
        sd.mkdirs();
        // As StorageUtils.checkWritableStorages stores a root that failed its probe.
        prefs.edit().putString(StoragePrefs.STORAGE_TEST_ROOT, sd.getPath()).commit();
        // The provider is registered again for each test, so its document ids resolve inside this
        // test's sd folder.
        ExternalStorageProvider.register(sd);
    }

    private static void click(AlertDialog d, int button) {
        d.getButton(button).performClick();
        // Idling lets whatever the click posts run before the caller checks the next dialog or
        // file.
        idle();
    }

    private static AlertDialog accessDialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // The goProDialogImage view tells the access dialog apart from the other alert dialogs.
        assertNotNull(d.findViewById(R.id.goProDialogImage));
        return d;
    }

    /** The tree picker that was started last; it is answered through ShadowActivity.receiveResult. */
    private static Intent picker(ShadowActivity s) {
        ShadowActivity.IntentForResult pick = s.getNextStartedActivityForResult();
        assertEquals(42, pick.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        return pick.intent;
    }

    private static AlertDialog prompt(int message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(message), shadowOf(d).getMessage().toString());
        return d;
    }

    /** Continue in the access dialog; a non-root tree and a cancel ask again; the root is kept. */
    private void grantThroughPicker(Activity a) {
        ShadowActivity s = shadowOf(a);
        click(accessDialog(), BUTTON_POSITIVE);
        // A tree for Music below the root is refused with a prompt, and a cancelled pick gives a
        // second prompt. After each prompt's OK, picker() checks that the picker was started
        // again. Only the root tree is stored, together with the permission flag.
        s.receiveResult(picker(s), Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE + "Music")));
        click(prompt(R.string.please_select_only_sdcard), BUTTON_POSITIVE);
        s.receiveResult(picker(s), Activity.RESULT_CANCELED, null);
        click(prompt(R.string.must_select_only_sdcard), BUTTON_POSITIVE);
        assertFalse(prefs.contains(StoragePrefs.STORAGE_TEST_EXTERNAL_PERMISSION));
        s.receiveResult(picker(s), Activity.RESULT_OK, new Intent().setData(Uri.parse(TREE)));
        assertEquals(TREE, prefs.getString(StoragePrefs.STORAGE_TEST_EXTERNAL_URI, null));
        assertTrue(prefs.getBoolean(StoragePrefs.STORAGE_TEST_EXTERNAL_PERMISSION, false));
    }

    /** Copy or move of a.txt and dir from the phone memory: chooser result, then confirmation. */
    private static void transfer(FileViewerActivity a, int action, File folder) {
        // A long click starts the selection with a.txt and a plain click adds dir, so both are
        // transferred together.
        row(a, "a.txt").performLongClick();
        row(a, "dir").performClick();
        act(a, action);
        // 7755 with the SelectedFolder extra is the folder chooser's answer as fed here. The
        // confirmation that follows is then accepted.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, 7755,
                new Intent().putExtra("SelectedFolder", folder.getPath()));
        idle();
        click(ShadowAlertDialog.getLatestAlertDialog(), BUTTON_POSITIVE);
    }

    private static void rename(FileViewerActivity a, String name) {
        // Renaming starts from the row's multiselect icon popup, and the new name is typed
        // afterwards through answer().
        row(a, name).findViewById(R.id.multiselect_icon).performClick();
        popup(R.id.popup_m_rename);
    }

    @Test
    public void operationsLandOnTheSdCardFolder() throws Exception {
        // Stores the grant up front, as grantThroughPicker leaves it, so no access dialog appears
        // in this test.
        prefs.edit().putString(StoragePrefs.STORAGE_TEST_EXTERNAL_URI, TREE)
                .putBoolean(StoragePrefs.STORAGE_TEST_EXTERNAL_PERMISSION, true).commit();
        File phone = Environment.getExternalStorageDirectory();
        // 10000 zero bytes let the length checks below confirm that the whole content arrived, not
        // just an empty file.
        Files.write(make("a.txt", "").toPath(), new byte[10000]);
        make("dir/b.txt", "b");

        FileViewerActivity card = start("sdcard");
        card.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_folder));
        answer("new", BUTTON_POSITIVE);
        assertTrue(new File(sd, "new").isDirectory());

        FileViewerActivity phoneViewer = start();
        transfer(phoneViewer, R.id.c_copy, sd);
        assertEquals(10000, new File(sd, "a.txt").length());
        assertEquals("b", new String(Files.readAllBytes(new File(sd, "dir/b.txt").toPath())));
        assertTrue(new File(phone, "a.txt").exists() && new File(phone, "dir/b.txt").exists());
        // The move targets the folder made above, and afterwards both the file and the whole dir
        // tree must be gone from the phone memory.
        transfer(phoneViewer, R.id.c_move, new File(sd, "new"));
        assertEquals(10000, new File(sd, "new/a.txt").length());
        assertTrue(new File(sd, "new/dir/b.txt").exists());
        assertFalse(new File(phone, "a.txt").exists() || new File(phone, "dir").exists());

        // The card viewer was started before the copy, so it is reloaded to list a.txt and dir
        // before they are renamed.
        card.reloadFiles();
        idle();
        rename(card, "a.txt");
        answer("c.txt", BUTTON_POSITIVE);
        rename(card, "dir");
        answer("d", BUTTON_POSITIVE);
        assertTrue(new File(sd, "c.txt").isFile() && new File(sd, "d/b.txt").isFile());
        row(card, "c.txt").performLongClick();
        row(card, "d").performClick();
        act(card, R.id.c_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{"new"}, sd.list());
    }

    @Test
    public void withoutGrantBrowserAsksForAccessAndChangesNothing() throws Exception {
        new File(sd, "f.txt").createNewFile();
        FileViewerActivity card = start("sdcard");
        card.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_folder));
        // Without a stored grant, adding a folder brings up the access dialog. It is dismissed so
        // the next operation can be checked.
        accessDialog().dismiss();
        rename(card, "f.txt");
        accessDialog().dismiss();
        row(card, "f.txt").performLongClick();
        act(card, R.id.c_delete);
        // A copy into the card is expected to report -1 while access is missing.
        assertEquals(-1, FileUtils.copy(make("g.txt", "g").getPath(), sd.getPath(), card, null));
        // f.txt being the only entry shows that neither the rename, the delete nor the copy
        // touched the card.
        assertArrayEquals(new String[]{"f.txt"}, sd.list());
        grantThroughPicker(card);
    }

    @Test
    public void chooserCancelLeavesTheSdCardAndContinueGrantsAccess() {
        DirectoryChooserActivity chooser = Robolectric.setupActivity(DirectoryChooserActivity.class);
        idle();
        // setUp's naming makes the SD card the first root, so the chooser opens on it and at once
        // shows the access dialog.
        assertEquals(sd.getPath(), chooser.storageSpinner.getSelectedItem());
        click(accessDialog(), BUTTON_NEGATIVE);
        assertNotEquals(sd.getPath(), chooser.storageSpinner.getSelectedItem());
        // Selecting index 0 returns to the SD card, which brings back the access dialog that
        // grantThroughPicker continues from.
        chooser.storageSpinner.setSelection(0);
        idle();
        grantThroughPicker(chooser);
    }
}
