/*
 * Exercises the file browser end to end under Robolectric. Each test lays out files under the
 * emulated storage with Browse.make and starts the browser at its root with Browse.start. It then
 * drives the browser through row clicks, menu items, dialogs and the action mode. It checks the
 * rows, the header texts, toasts, started intents and the disk. Every step that may queue work is
 * followed by idle(), so list reloads, dialogs and tasks settle before assertions. The h1200dp
 * qualifier gives a tall window, since names() reads only the list's child views.
 */
package com.midatec.filemanager.ui;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.midatec.filemanager.ui.Browse.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MenuItem;
import android.widget.TextView;

import com.midatec.filemanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FileViewerActivityTest {

    /**
     * Path of the storage root the browser opens at; the expected path texts are built from it.
     */
    private final String root = Environment.getExternalStorageDirectory().getPath();

    /**
     * Calls the options handler directly, then idles so that any list reload or dialog the item
     * queues has run.
     */
    private static void menu(FileViewerActivity a, MenuItem item) {
        a.onOptionsItemSelected(item);
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void browseOpensAFolderAndBackGoesUpToTheRoot() throws Exception {
        // docs gets two folders and two files, and the root holds docs plus c.txt. The header
        // reads 1 folder, 1 file at the root and 2 folders, 2 files inside docs.
        make("docs/s1", null);
        make("docs/s2", null);
        make("docs/a.txt", "a");
        make("docs/b.txt", "b");
        make("c.txt", "c");
        FileViewerActivity a = start();
        assertEquals("1 folder, 1 file", text(a, R.id.fileDetailsTxt));
        assertEquals("Path : " + root, text(a, R.id.fileRootTxt));
        row(a, "docs").performClick();
        idle();
        // Folders are listed before files.
        assertEquals(asList("s1", "s2", "a.txt", "b.txt"), names(a));
        assertEquals("2 folders, 2 files", text(a, R.id.fileDetailsTxt));
        assertEquals("Path : " + root + "/docs", text(a, R.id.fileRootTxt));
        a.onBackPressed();
        idle();
        assertEquals("Path : " + root, text(a, R.id.fileRootTxt));
        assertEquals(asList("docs", "c.txt"), names(a));
        assertFalse(a.isFinishing());
        // At the root, back finishes the activity instead of going up.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void sortDialogOrdersByNameDateAndSizeWithFoldersFirst() throws Exception {
        // Two folders and three files with distinct sizes and dates, so each sort key gives one
        // order: a.txt is 3 bytes, B.txt 1 and c.txt 2, and the timestamps fall on days 1 to 5.
        String[] made = {"0dir", "zdir", "a.txt", "B.txt", "c.txt"};
        String[] content = {null, null, "333", "1", "22"};
        long[] days = {1, 5, 2, 4, 3};
        for (int i = 0; i < made.length; i++) {
            make(made[i], content[i]).setLastModified(days[i] * 86400000L);
        }
        FileViewerActivity a = start();
        // Each case holds the option index, the button pressed and the expected rows. The orders
        // show 0 sorts by name, 1 by date and 2 by size. Positive sorts files ascending, e.g. by
        // size B(1) c(2) a(3), and negative sorts them descending. Folders stay first in every
        // case.
        Object[][] cases = {
                {0, BUTTON_POSITIVE, "0dir zdir a.txt B.txt c.txt"},
                {0, BUTTON_NEGATIVE, "zdir 0dir c.txt B.txt a.txt"},
                {1, BUTTON_POSITIVE, "0dir zdir a.txt c.txt B.txt"},
                {1, BUTTON_NEGATIVE, "zdir 0dir B.txt c.txt a.txt"},
                {2, BUTTON_POSITIVE, "zdir 0dir B.txt c.txt a.txt"},
                {2, BUTTON_NEGATIVE, "zdir 0dir a.txt c.txt B.txt"}};
        int shown = 0;
        for (Object[] c : cases) {
            menu(a, new RoboMenuItem(R.id.action_sort));
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog preselects the option chosen last time, starting at 0.
            assertEquals(shown, d.getListView().getCheckedItemPosition());
            d.getListView().setItemChecked((int) c[0], true);
            d.getButton((int) c[1]).performClick();
            idle();
            assertEquals(c[2], String.join(" ", names(a)));
            shown = (int) c[0];
        }
    }

    @Test
    public void hiddenFilesAreShownAndHidden() throws Exception {
        // One hidden file sits at the root and one inside dir; at start the browser shows hidden
        // entries.
        make(".h.txt", "h");
        make("dir/.x", "x");
        make("dir/y", "y");
        FileViewerActivity a = start();
        assertEquals(asList("dir", ".h.txt"), names(a));
        assertEquals("1 folder, 1 file", text(a, R.id.fileDetailsTxt));
        TextView dirInfo = row(a, "dir").findViewById(R.id.fileInfoText);
        // The folder row's info counts every entry inside it, the hidden .x included, so 2 items.
        assertTrue(dirInfo.getText().toString().startsWith("2 items, "));
        MenuItem item = new RoboMenuItem(R.id.action_show_hidden_folders);
        menu(a, item);
        // After each toggle the item's title offers the opposite action.
        assertEquals("Show hidden folders", item.getTitle());
        // Hiding removes .h.txt from the rows and from the header counts, and dir's count drops to
        // 1.
        assertEquals(asList("dir"), names(a));
        assertEquals("1 folder, 0 file", text(a, R.id.fileDetailsTxt));
        dirInfo = row(a, "dir").findViewById(R.id.fileInfoText);
        assertTrue(dirInfo.getText().toString().startsWith("1 items, "));
        menu(a, item);
        assertEquals("Hide hidden folders", item.getTitle());
        assertEquals(asList("dir", ".h.txt"), names(a));
    }

    @Test
    public void refreshPicksUpANewFile() throws Exception {
        FileViewerActivity a = start();
        // The file is made after start, so only the refresh item can bring it into the list.
        make("late.txt", "l");
        menu(a, new RoboMenuItem(R.id.action_refresh));
        assertEquals(a.getString(R.string.folder_refreshed), toast());
        assertEquals(asList("late.txt"), names(a));
        assertEquals("0 folder, 1 file", text(a, R.id.fileDetailsTxt));
    }

    @Test
    public void newFolderIsCreatedAndAnEmptyNameCreatesNothing() throws Exception {
        FileViewerActivity a = start();
        menu(a, new RoboMenuItem(R.id.action_add_folder));
        // Confirming an empty name creates nothing, so the storage root stays empty.
        answer("", BUTTON_POSITIVE);
        assertEquals(0, new File(root).list().length);
        menu(a, new RoboMenuItem(R.id.action_add_folder));
        answer("New", BUTTON_POSITIVE);
        assertTrue(new File(root, "New").isDirectory());
        assertEquals(a.getString(R.string.folder_created), toast());
        assertEquals(asList("New"), names(a));
    }

    @Test
    public void renameFromTheRowPopupTrimsTheNameAndToastsAFailure() throws Exception {
        make("old.txt", "o");
        FileViewerActivity a = start();
        // The row's multiselect icon opens the popup that holds rename; popup() then clicks the
        // item in the newest window.
        row(a, "old.txt").findViewById(R.id.multiselect_icon).performClick();
        popup(R.id.popup_m_rename);
        // The spaces around the name are trimmed, so the file becomes new.txt.
        answer(" new.txt ", BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.was_renamed_to), toast());
        assertEquals(asList("new.txt"), names(a));
        row(a, "new.txt").findViewById(R.id.multiselect_icon).performClick();
        popup(R.id.popup_m_rename);
        // A name whose parent folder does not exist makes the rename fail, and new.txt stays in
        // place.
        answer("none/x.txt", BUTTON_POSITIVE);
        assertEquals(a.getString(R.string.was_not_renamed), toast());
        assertTrue(new File(root, "new.txt").exists());
    }

    @Test
    public void tappingAFileOpensItByItsType() throws Exception {
        // Each pair is a file name and the MIME type the view intent should carry; null means no
        // activity is started, as for the rar file.
        String[][] cases = {{"t.txt", "text/*"}, {"v.mp4", "video/*"}, {"s.mp3", "audio/*"},
                {"d.pdf", "application/pdf"}, {"p.apk", "application/vnd.android.package-archive"},
                {"w.html", "text/html"}, {"z.zip", "application/zip"}, {"r.rar", null}};
        for (String[] c : cases) make(c[0], "x");
        File image = make("i.jpg", "x");
        FileViewerActivity a = start();
        for (String[] c : cases) {
            row(a, c[0]).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            // The file name is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], i == null ? null : i.getType());
            if (i != null) {
                assertEquals(Intent.ACTION_VIEW, i.getAction());
                assertEquals(root + "/" + c[0], i.getData().getPath());
            }
        }
        // Images instead go to the in-app viewer through startActivityForResult, with their path
        // under fileid.
        row(a, "i.jpg").performClick();
        Intent i = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ImageViewerActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(image.getPath(), i.getStringExtra("fileid"));
    }

    @Test
    public void selectionCountsTapsAndSelectAllToggles() throws Exception {
        make("a.txt", "a");
        make("b.txt", "b");
        make("c", null);
        FileViewerActivity a = start();
        // A finger's long press: down, held past the timeout, up; the lift toggles nothing.
        long t = SystemClock.uptimeMillis();
        row(a, "a.txt").dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling while the finger is still down lets the long-press callback fire; this starts the
        // action mode with a.txt selected.
        idle();
        row(a, "a.txt").dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        // The title is the selected count over all rows, here 1 of 3.
        assertEquals("1/3", a.actionMode.getTitle());
        // While the action mode is open, a plain tap toggles the row's selection instead of
        // opening it.
        row(a, "b.txt").performClick();
        assertEquals("2/3", a.actionMode.getTitle());
        row(a, "a.txt").findViewById(R.id.multiselect_icon).performClick();
        assertEquals("1/3", a.actionMode.getTitle());
        // Select all selects every row and relabels the item; a second press clears them all.
        act(a, R.id.c_select);
        assertEquals("3/3", a.actionMode.getTitle());
        assertEquals("Un-select all", a.actionMode.getMenu().findItem(R.id.c_select).getTitle());
        act(a, R.id.c_select);
        assertEquals("0/3", a.actionMode.getTitle());
        assertEquals("Select all", a.actionMode.getMenu().findItem(R.id.c_select).getTitle());
    }

    /**
     * Shared body of the copy and move tests. It selects a file and a folder inside src, answers
     * the chooser with dest, and confirms. It then checks the copied tree, what is left in src and
     * the refreshed listing.
     */
    private void transfer(boolean copy) throws Exception {
        make("src/f.txt", "abc");
        make("src/dir/in.txt", "de");
        File dest = make("dest", null);
        FileViewerActivity a = start();
        row(a, "src").performClick();
        idle();
        // The long press starts the action mode on f.txt, and the tap adds dir, giving 2 items.
        row(a, "f.txt").performLongClick();
        row(a, "dir").performClick();
        act(a, copy ? R.id.c_copy : R.id.c_move);
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(DirectoryChooserActivity.class.getName(), chooser.getComponent().getClassName());
        // Feeds back the answer the chooser gives on Done: code 7755 and the dest path under
        // SelectedFolder.
        shadowOf(a).receiveResult(chooser, 7755, new Intent().putExtra("SelectedFolder", dest.getPath()));
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure? you want to " + (copy ? "copy" : "move") + " 2 items, to " + dest + "?",
                shadowOf(confirm).getMessage().toString());
        confirm.getButton(BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(copy ? R.string.copying : R.string.moving) + "...", shadowOf(progress).getTitle());
        // The progress dialog carries the matching title but is already closed, since the task ran
        // inline.
        assertFalse(progress.isShowing());
        assertEquals("abc", new String(Files.readAllBytes(new File(dest, "f.txt").toPath())));
        assertEquals("de", new String(Files.readAllBytes(new File(dest, "dir/in.txt").toPath())));
        // in.txt is still under src only after a copy; a move removes it.
        assertEquals(copy, new File(root, "src/dir/in.txt").exists());
        // The browser still shows src: after a copy it keeps dir and f.txt, and after a move it is
        // empty.
        assertEquals(copy ? "1 folder, 1 file" : "0 folder, 0 file", text(a, R.id.fileDetailsTxt));
        // Finishing the transfer ends the action mode.
        assertNull(a.actionMode);
    }

    @Test
    public void copyAFileAndAFolderThroughTheChooser() throws Exception {
        transfer(true);
    }

    @Test
    public void moveAFileAndAFolderThroughTheChooser() throws Exception {
        transfer(false);
    }

    @Test
    public void deleteConfirmsAndCancelStopsBeforeTheNextItem() throws Exception {
        make("d1.txt", "x");
        make("d2/in.txt", "y");
        make("keep.txt", "z");
        FileViewerActivity a = start();
        // The task is queued here instead of run, so the cancel button can be pressed before the
        // delete task starts.
        List<Runnable> work = new ArrayList<>();
        // The first pass cancels and keeps both entries; the second pass lets them be deleted.
        for (boolean cancel : new boolean[] {true, false}) {
            row(a, "d1.txt").performLongClick();
            row(a, "d2").performClick();
            act(a, R.id.c_delete);
            // This confirm dialog is an androidx one rather than android.app, so it is read
            // through ShadowDialog.
            androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            // The message includes the selected count, 2.
            assertTrue(((TextView) confirm.findViewById(android.R.id.message)).getText().toString().contains("2"));
            ShadowPausedAsyncTask.overrideExecutor(work::add);
            confirm.getButton(BUTTON_POSITIVE).performClick();
            idle();
            Dialog loading = ShadowDialog.getLatestDialog();
            if (cancel) loading.findViewById(R.id.cancel_process).performClick();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            // Runs the queued task with the inline executor back in place, so any task it starts
            // also runs at once. After a cancel it deletes neither entry.
            work.remove(0).run();
            idle();
            assertFalse(loading.isShowing());
            assertNull(a.actionMode);
            assertEquals(cancel, new File(root, "d1.txt").exists());
            assertEquals(cancel, new File(root, "d2").exists());
        }
        // Only keep.txt remains once the second pass has deleted d1.txt and d2.
        assertEquals(asList("keep.txt"), names(a));
    }

    @Test
    public void shareSendsTheSelectedFilesButNoFolder() throws Exception {
        File s = make("s.txt", "s");
        make("sd", null);
        File t = make("t.txt", "t");
        FileViewerActivity a = start();
        row(a, "s.txt").performLongClick();
        row(a, "sd").performClick();
        row(a, "t.txt").performClick();
        act(a, R.id.c_send);
        // Sharing starts a chooser that wraps a SEND_MULTIPLE intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The stream list holds the file uris of s.txt and t.txt in row order; the selected folder
        // sd is left out.
        assertEquals(asList(Uri.fromFile(s), Uri.fromFile(t)), send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void propertiesShowOneToFiveItems() throws Exception {
        // p.txt has 5 bytes, pd holds 3 + 1 bytes in a.txt and sub/b.txt, and the four q files
        // bring the root to 7 entries for the more-than-five check.
        make("p.txt", "12345");
        make("pd/a.txt", "abc");
        make("pd/sub/b.txt", "b");
        for (int i = 0; i < 4; i++) make("q" + i, "q");
        FileViewerActivity a = start();
        // The edit item opens the action mode with nothing selected, so details only shows a
        // toast.
        menu(a, new RoboMenuItem(R.id.action_edit));
        act(a, R.id.c_details);
        assertEquals(a.getString(R.string.you_must_select_some_items), toast());
        row(a, "p.txt").performClick();
        row(a, "pd").performClick();
        act(a, R.id.c_details);
        // The details dialog's view has one child per line, and each line is read as name=value.
        android.view.ViewGroup rows = (android.view.ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.nameTxt)).getText() + "="
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.valueTxt)).getText());
        }
        assertEquals(asList("Name=p.txt", "Path=" + root + "/p.txt", "Size=5 B"), shown.subList(0, 3));
        // Indexes 4 to 7 are pd's block; index 3, between the two blocks, is not checked. pd's
        // size sums nested files (3 + 1 = 4 B), while Contents counts only direct children: a.txt
        // and sub.
        assertEquals(asList("Name=pd", "Path=" + root + "/pd", "Size=4 B", "Contents=1 files, 1 folders"),
                shown.subList(4, 8));
        // Select all picks all 7 rows, more than the five that details accepts.
        act(a, R.id.c_select);
        act(a, R.id.c_details);
        assertEquals("Properties will not shown more than 5 items", toast());
    }

    @Test
    public void searchFindsFoldersAndFilesByPartOfTheNameAndOpensThem() throws Exception {
        // The names differ in case from the query OLID, so matching ignores case; other.txt does
        // not match.
        File folder = make("Music/HolidayPics", null);
        File image = make("Music/holiday.JPG", "x");
        make("Music/other.txt", "x");
        FileViewerActivity a = start();
        menu(a, new RoboMenuItem(R.id.action_search));
        // The search screen is built from the intent the browser started.
        SearchActivity s = org.robolectric.Robolectric
                .buildActivity(SearchActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("Search", ((androidx.appcompat.widget.Toolbar) s.findViewById(R.id.my_awesome_toolbar)).getTitle().toString());
        TextView box = s.findViewById(R.id.search_text);
        // Searching with an empty box lists nothing.
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertEquals(0, names(s, R.id.list, R.id.title_text).size());
        box.setText("OLID");
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        // Both the file and the folder match, and the file is listed first.
        assertEquals(asList("holiday.JPG", "HolidayPics"), names(s, R.id.list, R.id.title_text));
        row(s, R.id.list, R.id.title_text, "HolidayPics").performClick();
        Intent open = shadowOf(s).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), open.getComponent().getClassName());
        // Opening a found folder starts the browser in search mode, with the folder path under
        // root.
        assertEquals("search", open.getStringExtra("rootPath"));
        assertEquals(folder.getPath(), open.getStringExtra("root"));
        FileViewerActivity found = org.robolectric.Robolectric.buildActivity(FileViewerActivity.class, open).setup().get();
        idle();
        assertEquals("Path : " + folder, text(found, R.id.fileRootTxt));
        found.onBackPressed();
        // When opened from search, back at the found folder finishes instead of going up.
        assertTrue(found.isFinishing());
        row(s, R.id.list, R.id.title_text, "holiday.JPG").performClick();
        open = shadowOf(s).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        // Found images open the viewer with the path under filepath, while the browser uses
        // fileid.
        assertEquals(image.getPath(), open.getStringExtra("filepath"));
    }
}
