/*
 * Checks which image request each media row of the browser makes. It creates five empty files,
 * installs a Picasso whose request transformer records each requested uri, then starts the browser
 * at phone_memory. The looper is idled for a second so rows bind and loads are requested before
 * the comparison. Images ask for a file uri, and videos, apks and audio ask for scheme strings
 * that carry the path; the text file asks for nothing.
 */
package com.midatec.filemanager.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class FileThumbnailsTest {

    @Test
    public void mediaRowsAskPicassoForTheirUri() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        for (String n : new String[] {"a.jpg", "b.mp4", "c.apk", "d.mp3", "e.txt"}) new File(root, n).createNewFile();
        // A TreeSet makes the check independent of request order and merges repeated requests for
        // the same row.
        Set<String> asked = new TreeSet<>();
        // Replaces the static instance the rows load through; the transformer returns each request
        // unchanged, so it only observes the uri.
        MyApplication.picasso = new Picasso.Builder(RuntimeEnvironment.getApplication())
                .requestTransformer(r -> { asked.add(r.uri.toString()); return r; }).build();
        // Runs AsyncTask work on the calling thread, so the directory listing finishes during
        // setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Robolectric.buildActivity(FileViewerActivity.class,
                new Intent().putExtra("rootPath", "phone_memory")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String p = root.getPath();
        Set<String> expected = new TreeSet<>();
        expected.add(Uri.fromFile(new File(root, "a.jpg")).toString());
        expected.add("video:" + p + "/b.mp4");
        expected.add("app-icon-apk:" + p + "/c.apk");
        expected.add("byte:" + p + "/d.mp3");
        // e.txt has no entry, so a plain text row must request no thumbnail.
        assertEquals(expected, asked);
    }
}
