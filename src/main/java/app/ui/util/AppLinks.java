package app.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Links to the publisher's page in an app store. Store 0 is Google Play, the only one named.
 */
public class AppLinks {

    private static final String[] STORE_SEARCH = {"market://search?q=pub:"};
    private static int store = 0;

    public static void init(int storeType) {
        store = storeType;
    }

    /**
     * The publisher is taken from the package name, e.g. "com.midatec.filemanager" gives
     * "Midatec".
     */
    public static void openMoreApps(Activity activity) {
        String publisher = activity.getPackageName().split("\\.")[1];
        publisher = publisher.substring(0, 1).toUpperCase() + publisher.substring(1);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_SEARCH[store] + publisher));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Sorry, couldn't find a store app", Toast.LENGTH_SHORT).show();
        }
    }
}
