package app.ui.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

/**
 * Answers what the running device offers, from its SDK level or its configuration.
 */
public class DeviceUtils {

    public static boolean isSdkAtLeast(int version) {
        return Build.VERSION.SDK_INT >= version;
    }

    public static boolean isKitKatOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isLollipopOrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Writing to an SD card needs the user's grant from KitKat on.
     */
    public static boolean supportsSdCardAccess() {
        return isKitKatOrLater();
    }

    public static boolean isSdCardAccessRequired() {
        return isKitKatOrLater();
    }

    /**
     * The document-tree picker that the access dialog opens exists from Lollipop.
     */
    public static boolean supportsDocumentTree() {
        return isLollipopOrLater();
    }

    /**
     * Large and extra-large screen layouts count as wide.
     */
    public static boolean isWideScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
