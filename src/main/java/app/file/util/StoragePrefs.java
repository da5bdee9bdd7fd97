/*
 * Reads storage-related values from the app's default SharedPreferences and classifies document
 * URIs by authority and tree document ID. The stored root, external URI and permission flag are
 * read through one static SharedPreferences field. The first getter call fills that field from the
 * context it is given, and later calls reuse it. The URI checks build on isExternalStorageUri, and
 * isSdCardTreeUri combines the others.
 */
package app.file.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;

public class StoragePrefs {

    public static String STORAGE_TEST_ROOT = "storage_test_root";
    public static String STORAGE_TEST_EXTERNAL_URI = "storage_test_external_uri";
    public static String STORAGE_TEST_EXTERNAL_PERMISSION = "storage_test_external_storage_permission";

    private static SharedPreferences preferences;

    public StoragePrefs() {
    }

    /**
     * Returns "" when no root is stored, so callers that must tell "absent" from "empty" should
     * use hasStorageTestRoot.
     */
    public static String getStorageTestRoot(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.getString(STORAGE_TEST_ROOT, "");
    }

    public static String getStorageTestExternalUri(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.getString(STORAGE_TEST_EXTERNAL_URI, "");
    }

    public static boolean hasStorageTestExternalPermission(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return preferences.getBoolean(STORAGE_TEST_EXTERNAL_PERMISSION, false);
    }

    public static boolean hasStorageTestRoot(Context context) {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
        // Checks only whether the key exists. StorageUtils.checkWritableStorages removes the key
        // before each scan and writes it only for a root that failed the write test.
        return preferences.contains(STORAGE_TEST_ROOT);
    }

    public static boolean isExternalStorageUri(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @android.annotation.SuppressLint({"NewApi"})
    public static boolean isPrimaryStorageUri(Uri uri) {
        // Requires a tree URI, because the ID comes from getTreeDocumentId. A tree ID such as
        // "primary:" or "primary:Download" counts as primary.
        return isExternalStorageUri(uri) && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public static boolean isSdCardTreeUri(Uri uri) {
        // Accepts only the top of a non-primary volume. For example, an ID ending in ":" passes,
        // while "primary:" is rejected by the primary check.
        return isExternalStorageUri(uri) && isTreeRootUri(uri) && !isPrimaryStorageUri(uri);
    }

    @android.annotation.SuppressLint({"NewApi"})
    public static boolean isTreeRootUri(Uri uri) {
        // A tree ID ending in ":" has no path after the volume part, so "primary:" is a root and
        // "primary:Download" is not.
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }
}
