/*
 * Finds the device's storage roots, tests whether they can be written, and asks the user for
 * document-tree access through dialogs. Each root path comes from cutting app-specific external
 * files dirs at "/Android/data". checkWritableStorages runs a background scan that writes the
 * first unwritable root it finds, or a later one, to preferences under
 * StoragePrefs.STORAGE_TEST_ROOT. The two dialog variants start the system tree picker with
 * request code 42, so the calling activity receives the chosen tree in its activity result.
 */
package app.file.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.shared.core.lib.storage.StorageCallback;
import app.ui.Logger2;
import app.ui.util.DeviceUtils;
import app.ui.util.DialogHelper;

import com.midatec.filemanager.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;

public class StorageUtils {

    public static String getExternalRootPath() {
        return Environment.getExternalStorageDirectory().toString();
    }

    /**
     * Each entry is cut just before its last "/Android/data". For example,
     * "/storage/emulated/0/Android/data/pkg/files/external" gives "/storage/emulated/0". Null
     * entries are skipped, and the set merges duplicate roots.
     */
    public static HashSet<String> getExternalRoots(Context context) {
        HashSet<String> roots = new HashSet();
        for(File file : ContextCompat.getExternalFilesDirs(context, "external")) {
            if (file != null) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Logger2.log("Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String rootPath = file.getAbsolutePath().substring(0, index);
                    roots.add(rootPath);
                }
            }
        }
        return roots;
    }

    public static boolean hasMultipleStorages(Context context) {
        // True when at least two distinct roots are found, for example internal storage plus a
        // removable card. An empty or single-entry set gives false.
        return getExternalRoots(context).size() > 1;
    }

    // Probes writability by creating and removing a test file in the directory
    public static boolean isWritablePath(String path) {

        // The probe file gets a new unique name, so no existing file in the directory is touched.
        File file;
        boolean isWritable = false;

        FileOutputStream fileOutputStream = null;

        try {
            // createTempFile throws when the directory is missing or cannot be written, and that
            // case returns false.
            file = File.createTempFile("test", ".txt", new File(path));
            fileOutputStream = new FileOutputStream(file);
        } catch (Exception e) {
            return false;
        }

        try {
            // A failed close is ignored, because the file's existence decides the result.
            fileOutputStream.close();
        } catch (Exception e) {
        }

        if (file.exists()) {
            isWritable = true;
            // The result of delete is not checked, so a probe file that cannot be deleted still
            // counts as writable.
            file.delete();
        }

        return isWritable;
    }

    public static void showSdCardAccessDialog(Activity activity, StorageCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.continue_txt,
                (DialogInterface dialog, int which) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                // Request code 42 is the value the activity's result handler must match to receive
                // the picked tree URI.
                activity.startActivityForResult(intent, 42);
            } catch (ActivityNotFoundException e) {
                DialogHelper.showMessageDialog(activity, "Sorry", "Some problem are there, It " +
                        "happens in only few devices, We will fix this issue as soon as possible.", "Understood");
            }
        }).setNegativeButton(R.string.cancel, (DialogInterface dialog, int which) -> {
            // Cancelling tells the caller to carry on without SD card access.
            callback.onReady();
        });
        AlertDialog dialog = builder.create();
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));
        // Called before show, because window features must be requested before the dialog's
        // content is set up.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // Runs after show, when the image view has a measured width. Height = width ×
                // bitmap height / bitmap width, so a 600-pixel-wide view with a 400×200 bitmap
                // becomes 600×300.
                ImageView imageView = dialog.findViewById(R.id.goProDialogImage);
                Bitmap bmImg = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.sd_card_permission);
                float width = imageView.getWidth();
                imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width),
                        Math.round(width * bmImg.getHeight() / bmImg.getWidth())));
            }
        });
        dialog.show();
    }

    /**
     * Same dialog as the callback overload, except that Cancel only closes the dialog and notifies
     * nobody.
     */
    public static void showSdCardAccessDialog(Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.continue_txt, (DialogInterface dialog, int which) -> {
            try {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                activity.startActivityForResult(intent, 42);
            } catch (ActivityNotFoundException e) {
                DialogHelper.showMessageDialog(activity, "Sorry", "Some problem are there, It " +
                        "happens in only few devices, We will fix this issue as soon as possible.", "Understood");
            }
        }).setNegativeButton(R.string.cancel, null);
        AlertDialog dialog = builder.create();
        dialog.setView(activity.getLayoutInflater().inflate(R.layout.sdcard_access_layout, null));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                ImageView imageView = dialog.findViewById(R.id.goProDialogImage);
                Bitmap bmImg = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.sd_card_permission);
                float width = imageView.getWidth();
                imageView.setLayoutParams(new LinearLayout.LayoutParams(Math.round(width),
                        Math.round(width * bmImg.getHeight() / bmImg.getWidth())));
            }
        });
        dialog.show();
    }

    public static void checkWritableStorages(Context context, SharedPreferences preferences) {
        if (DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
            // Runs off the calling thread because every root gets a file-system write probe. The
            // one-second sleep delays the scan after the call.
            new Thread(){
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    HashSet<String> roots = StorageUtils.getExternalRoots(context);

                    // Clearing the old value first means that a root which has since become
                    // writable is no longer reported.
                    preferences.edit().remove(StoragePrefs.STORAGE_TEST_ROOT)
                            .apply();

                    Logger2.log("writable false old deleted");

                    for (String root : roots) {
                        if (!isWritablePath(root)) {
                            // Each failing root overwrites the key. If several roots fail, the one
                            // iterated last is kept, and HashSet iteration order is not defined.
                            preferences.edit().putString(StoragePrefs.STORAGE_TEST_ROOT, root)
                                    .apply();

                            Logger2.log("writable false :: " + root);
                        }
                    }

                }
            }.start();
        }
    }

    public static String getSdCardRoot(Context context) {
        for(File file : ContextCompat.getExternalFilesDirs(context, "external")) {
            Logger2.log("" + file);
            // Skips the primary volume's app dir, so the first other volume that can be cut at
            // "/Android/data" gives the card root.
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index >= 0) {
                    File rootPath = new File(file.getAbsolutePath().substring(0, index));
                    return rootPath.getPath();
                }
                Logger2.log("Unexpected external file dir: " + file.getAbsolutePath());
            }
        }
        // Falls back to the primary external storage path when no second volume is found.
        return getExternalRootPath();
    }

}
