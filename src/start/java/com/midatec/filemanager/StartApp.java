/*
 * Runs the home screen once under Robolectric as a command rather than as a check. It prepares the
 * emulated external storage and an empty SD-card folder, registers the providers from the stubs
 * package, optionally fills storage from a host folder, and then starts MainActivity through its
 * full lifecycle. It prints the toolbar title, the visible home entries and the storage listing,
 * and draws the window into a PNG.
 */
package com.midatec.filemanager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midatec.filemanager.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): launches the home screen under Robolectric, the host, with the
 * stand-ins of stubs/ registered, after copying the folder given as -Dfolder into the emulated
 * external storage. Prints what the home screen shows and writes a screenshot (-Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        File storage = Environment.getExternalStorageDirectory();
        stubs.MediaStoreProvider.register();
        // Made beside the external storage folder rather than inside it, and created before it is
        // registered as the SD card.
        File sdCard = new File(storage.getParentFile(), "sd-card");
        sdCard.mkdirs();
        stubs.ExternalStorageProvider.register(sdCard);
        // As on a device, the public folders (Download, ...) lie in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(storage.toPath());
        // An empty value, which is the default, skips the copy.
        String folder = System.getProperty("folder", "");
        if (!folder.isEmpty()) {
            copy(Path.of(folder), storage.toPath());
        }

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper during setup before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        System.out.println("Home screen: " + toolbar.getTitle());
        // The about entry's parent holds all the home entries; print shows only visible TextViews,
        // so a hidden SD-card entry is left out.
        print((ViewGroup) activity.findViewById(R.id.about_entry).getParent());
        System.out.println("External storage: " + storage + " " + String.join(", ", storage.list()));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void print(ViewGroup entries) {
        for (int i = 0; i < entries.getChildCount(); i++) {
            View entry = entries.getChildAt(i);
            if (entry.getVisibility() == View.VISIBLE && entry instanceof TextView) {
                System.out.println("  [" + ((TextView) entry).getText() + "]");
            }
        }
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> paths = Files.walk(from)) {
            // Files.walk yields a folder before its contents, so each folder is created before
            // files are copied into it; the source root itself maps to the target root.
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    // Files already in the target are overwritten.
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
