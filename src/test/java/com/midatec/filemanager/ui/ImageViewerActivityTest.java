package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImageViewerActivityTest {

    @Test
    public void pagesOverImagesFromTappedOneAndTapTogglesToolbar() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Pics");
        dir.mkdirs();
        for (String n : new String[] {"a.jpg", "b.txt", "c.png", "d.gif"}) new File(dir, n).createNewFile();
        // As the browser does: the folder's list in SelectedItems, the tapped image in "fileid".
        SelectedItems.items = DirectoryLister.listDirectory(dir);
        SelectedItems.items.sort(Comparator.comparing(FileInfo::getName));
        String tapped = new File(dir, "c.png").getPath();
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("fileid", tapped)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        View toolbar = viewer.findViewById(R.id.my_awesome_toolbar);
        PhotoView photo = pager.getChildAt(0).findViewById(R.id.image);
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, toolbar.getVisibility());
        photo.getOnViewTapListener().onViewTap(photo, 0, 0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        ViewPager single = Robolectric.buildActivity(ImageViewerActivity.class,
                new Intent().putExtra("filepath", tapped)).setup().get().findViewById(R.id.pager);
        assertEquals(1, single.getAdapter().getCount());
    }
}
