/*
 * Opens the image viewer the way the file browser does, with the folder's listing in SelectedItems
 * and the tapped path in "fileid". It then checks that the pager holds only the images and starts
 * on the tapped one, that photo taps hide and then show the toolbar, and that a rotation reloads
 * only the visible page. The last step checks that a "filepath" extra gives a single page.
 */
package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.file.model.FileInfo;
import app.files.DirectoryLister;
import app.files.SelectedItems;

import com.midatec.filemanager.R;

import java.io.File;
import java.time.Duration;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void pagesOverImagesFromTappedOneAndTapTogglesToolbarAndRotationReloadsShownPage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pics");
        dir.mkdirs();
        // Three of the four names have image extensions, and b.txt is the one the viewer should
        // leave out, which is why the count below is 3.
        for (String n : new String[] {"a.jpg", "b.txt", "c.png", "d.gif"}) new File(dir, n).createNewFile();
        // As the browser does: the folder's list in SelectedItems, the tapped image in "fileid".
        SelectedItems.items = DirectoryLister.listDirectory(dir);
        // Sorted by name the list is a.jpg, b.txt, c.png, d.gif. With b.txt dropped, c.png sits at
        // page index 1, as the current-item assertion expects.
        SelectedItems.items.sort(Comparator.comparing(FileInfo::getName));
        String tapped = new File(dir, "c.png").getPath();
        ActivityController<ImageViewerActivity> controller = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("fileid", tapped)).setup();
        ImageViewerActivity viewer = controller.get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View toolbar = viewer.findViewById(R.id.my_awesome_toolbar);
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.image);
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        // The hide is only checked after a second of main-looper time, so the toolbar change may
        // be posted or delayed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, toolbar.getVisibility());
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        // A swipe back to the first image, then a rotation: only the page shown is loaded again.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Each attached page gets a ColorDrawable as a marker, so a page reloaded after the
        // rotation shows up as holding some other drawable.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ((PhotoView) pager.getChildAt(i).findViewById(R.id.image)).setImageDrawable(new ColorDrawable());
        }
        Configuration turned = new Configuration(viewer.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(turned);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll offset is the one on screen. Only
            // that page must have lost its marker, and every other attached page must still hold
            // it.
            assertEquals(page.getLeft() == pager.getScrollX(),
                    !(((PhotoView) page.findViewById(R.id.image)).getDrawable() instanceof ColorDrawable));
        }

        ViewPager single = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("filepath", tapped)).setup().get().findViewById(R.id.pager);
        assertEquals(1, single.getAdapter().getCount());
    }
}
