/*
 * Tests the category grids by opening ImageGroupActivity with a type extra over files dated a set
 * number of hours before today's noon. Setup registers the media store stub, runs async tasks
 * inline and fixes noon. grid() turns allItems into one string in which header entries appear as
 * bracketed summaries. cell() forces a layout so view holders exist before a tap. The assertions
 * cover grouping, sort orders, span counts, started intents, the empty state and selection.
 */
package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.model.FileInfo;
import app.files.SelectedItems;

import com.midatec.filemanager.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import stubs.MediaStoreProvider;

/** The category grids as the home screen opens them, over files in the emulated storage. */
@RunWith(RobolectricTestRunner.class)
public class ImageGroupActivityTest {

    private static final long HOUR = 3600_000L;
    /**
     * Today at 12:00 local time, recomputed before each test; every file's timestamp counts back
     * from it.
     */
    private long noon;

    @Before
    public void setUp() {
        MediaStoreProvider.register();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // On a device the public folders lie in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // With noon as the base, offsets of up to 11 hours stay within today, and 24 hours lands
        // on yesterday's noon.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        noon = c.getTimeInMillis();
    }

    @Test
    public void photosGroupedByFolderThenSortedByDate() throws Exception {
        file("DCIM/Camera/a.jpg", 1);
        file("Pictures/Trip/c.png", 2);
        file("DCIM/Camera/b.jpg", 3);
        // The mp4 in the same folder must not appear among the photos.
        file("DCIM/Camera/clip.mp4", 0);
        ImageGroupActivity photos = open("PHOTOS");
        // Photos are grouped under their parent folder's name with a count. Within Camera, a.jpg
        // (1 hour old) comes before b.jpg (3 hours old).
        assertEquals("[Camera(2)] a.jpg b.jpg [Trip(1)] c.png", grid(photos));
        assertEquals("Camera(2)", ((TextView) cell(photos, 0)).getText().toString());
        GridLayoutManager layout = (GridLayoutManager) ((RecyclerView) photos.findViewById(R.id.recyclerView)).getLayoutManager();
        assertEquals(4, layout.getSpanCount());
        // The header at position 0 spans all 4 columns, so it takes a full row.
        assertEquals(4, layout.getSpanSizeLookup().getSpanSize(0));

        photos.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // By new date
        idle();
        // Sorting by date drops the headers and orders all photos by age: a (1 h), c (2 h), b (3
        // h), reversed for old date below.
        assertEquals("a.jpg c.png b.jpg", grid(photos));
        photos.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // By old date
        idle();
        assertEquals("b.jpg c.png a.jpg", grid(photos));
    }

    @Test
    public void videosMusicDocumentsAndDownloadsListOnlyTheirKind() throws Exception {
        file("Movies/v.mp4", 1);
        file("Music/s.mp3", 2);
        file("Work/r.pdf", 3);
        file("Work/w.docx", 4);
        file("Work/x.xls", 5);
        file("Work/p.pptx", 6);
        file("Work/n.txt", 7);
        file("Pictures/i.jpg", 8);
        file("Download/d.zip", 9);
        // Each type lists only its own kind, and neither the txt nor the jpg shows up in these
        // grids. Downloads lists d.zip without a header.
        assertEquals("[Movies(1)] v.mp4", grid(open("VIDEOS")));
        assertEquals("[Music(1)] s.mp3", grid(open("MUSICS")));
        ImageGroupActivity documents = open("DOCUMENTS");
        // Documents take pdf, docx, xls and pptx but not txt, and use 3 columns instead of 4.
        assertEquals("[Work(4)] r.pdf w.docx x.xls p.pptx", grid(documents));
        assertEquals(3, ((GridLayoutManager) ((RecyclerView) documents.findViewById(R.id.recyclerView)).getLayoutManager()).getSpanCount());
        assertEquals("d.zip", grid(open("DOWNLOADS")));
    }

    @Test
    public void recentFilesGroupedByDay() throws Exception {
        file("Work/r.pdf", 0);
        file("Pictures/i.jpg", 1);
        file("Work/n.txt", 2);
        file("Music/s.mp3", 24);
        File old = file("Movies/v.mp4", 72);
        String day = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(old.lastModified());
        // Offsets of 0 to 2 hours fall on today, 24 on yesterday and 72 under its formatted date.
        // Only r.pdf and i.jpg are listed for today; n.txt, 2 hours old, is not.
        assertEquals("[Today (2)] r.pdf i.jpg [Yesterday (1)] s.mp3 [" + day + "(1)] v.mp4", grid(open("RECENT_FILES")));
    }

    @Test
    public void tapOpensPhotoDocumentOrFolderAndEmptyShowsNoFiles() throws Exception {
        file("DCIM/Camera/a.jpg", 1);
        File b = file("DCIM/Camera/b.jpg", 2);
        File pdf = file("Work/r.pdf", 3);
        File folder = new File(Environment.getExternalStorageDirectory(), "Download/Sub");
        folder.mkdirs();

        ImageGroupActivity photos = open("PHOTOS");
        // Position 2 is b.jpg, after the Camera header at 0 and a.jpg at 1.
        cell(photos, 2).performClick();
        Intent viewer = shadowOf(photos).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(b.getPath(), viewer.getStringExtra("fileid"));
        // The tap hands the grid's own item list to the shared SelectedItems before the viewer
        // starts.
        assertSame(photos.allItems, SelectedItems.items);

        ImageGroupActivity documents = open("DOCUMENTS");
        // Position 1 is the pdf, right after the Work header.
        cell(documents, 1).performClick();
        Intent view = shadowOf(documents).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("file://" + pdf.getPath(), view.getDataString());

        ImageGroupActivity downloads = open("DOWNLOADS");
        // The empty Sub folder under Download is at position 0; tapping it opens the browser in
        // group mode at that folder.
        cell(downloads, 0).performClick();
        Intent browse = shadowOf(downloads).getNextStartedActivity();
        assertEquals(FileViewerActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals("group", browse.getStringExtra("rootPath"));
        assertEquals(folder.getPath(), browse.getStringExtra("root"));

        // With no videos on disk, the empty-state text is shown.
        TextView noFiles = open("VIDEOS").findViewById(R.id.imgNoFiles);
        assertEquals(View.VISIBLE, noFiles.getVisibility());
        assertEquals("No files", noFiles.getText().toString());
    }

    @Test
    public void longPressSelectsTapsToggleAndSelectAll() throws Exception {
        file("Download/a.txt", 1);
        file("Download/b.txt", 2);
        file("Download/c.txt", 3);
        ImageGroupActivity downloads = open("DOWNLOADS");
        // A long press starts the action mode; later taps toggle, so tapping cell 1 twice returns
        // to one selected.
        cell(downloads, 0).performLongClick();
        assertEquals("1/3", downloads.actionMode.getTitle());
        cell(downloads, 1).performClick();
        assertEquals("2/3", downloads.actionMode.getTitle());
        cell(downloads, 1).performClick();
        assertEquals("1/3", downloads.actionMode.getTitle());
        // Select all is fired through the action menu itself, after which every cell shows its
        // selection icon.
        downloads.actionMode.getMenu().performIdentifierAction(R.id.c_select, 0);
        assertEquals("3/3", downloads.actionMode.getTitle());
        assertEquals(View.VISIBLE, cell(downloads, 2).findViewById(R.id.multi_select_icon).getVisibility());
    }

    /** A file made hoursBefore today's noon. */
    private File file(String path, int hoursBefore) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        // Offsets are in whole hours, turned into milliseconds by HOUR.
        f.setLastModified(noon - hoursBefore * HOUR);
        return f;
    }

    private static ImageGroupActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGroupActivity.class).putExtra("type", type);
        ImageGroupActivity activity = Robolectric.buildActivity(ImageGroupActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only what is due now, without moving the clock as Browse.idle does.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's rows in order: headers in brackets, files by name. */
    private static String grid(ImageGroupActivity activity) {
        StringBuilder s = new StringBuilder();
        for (FileInfo f : activity.allItems) {
            // An entry with an item count of 1 counts as a header and prints its summary in
            // brackets; any other entry prints its name.
            s.append(s.length() > 0 ? " " : "").append(f.getItemCount() == 1 ? "[" + f.getSummary() + "]" : f.getName());
        }
        return s.toString();
    }

    private static View cell(ImageGroupActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measuring and laying out at 480 by 2000 pixels binds view holders for the positions that
        // fit, so they can be looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // A position outside the laid-out area has no holder, and reading itemView then throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
