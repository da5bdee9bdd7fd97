// Stand-in for Android's media store provider (authority "media"), for Robolectric tests and the
// start command only: Robolectric has no media store. At each query or delete it indexes the files
// under the emulated external storage into an in-memory SQLite table; no fixed rows.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.URLConnection;

public class MediaStoreProvider extends ContentProvider {

    private static final String IMAGE = " jpg jpeg png gif bmp webp ", AUDIO = " mp3 ogg amr wav m4a aac flac ",
            VIDEO = " mp4 3gp 3gpp avi mkv flv m4v webm wmv mov ";
    private SQLiteDatabase db;

    /** Registers the stand-in with Robolectric's content resolver under the authority "media". */
    public static void register() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
                + " bucket_display_name TEXT, date_modified INTEGER, _size INTEGER, mime_type TEXT, media_type INTEGER)");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        index();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        index();
        return db.delete("files", where(uri, selection), selectionArgs);
    }

    /** The images and video Uris add their media type to the caller's selection. */
    private static String where(Uri uri, String selection) {
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        // Only images and video narrow the rows. An audio Uri keeps just the caller's selection
        // and so sees every indexed file, unlike the real media store.
        String type = kind.equals("images") ? "media_type=1" : kind.equals("video") ? "media_type=3" : null;
        if (type == null || TextUtils.isEmpty(selection)) {
            return type == null ? selection : type;
        }
        return type + " AND (" + selection + ")";
    }

    private void index() {
        db.delete("files", null, null);
        add(Environment.getExternalStorageDirectory());
    }

    private void add(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File f : children) {
            if (f.isDirectory()) {
                add(f);
                continue;
            }
            String name = f.getName();
            String ext = " " + name.substring(name.lastIndexOf('.') + 1).toLowerCase() + " ";
            int type = IMAGE.contains(ext) ? 1 : AUDIO.contains(ext) ? 2 : VIDEO.contains(ext) ? 3 : 0;
            ContentValues v = new ContentValues();
            v.put("_data", f.getPath());
            v.put("_display_name", name);
            v.put("bucket_display_name", dir.getName());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("_size", f.length());
            v.put("mime_type", type == 0 ? URLConnection.guessContentTypeFromName(name)
                    : new String[]{"image/", "audio/", "video/"}[type - 1] + ext.trim());
            v.put("media_type", type);
            db.insert("files", null, v);
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are ignored and give null, whereas the real media store adds a row and returns
        // its Uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates change nothing and report 0 rows, unlike the real media store.
        return 0;
    }
}
