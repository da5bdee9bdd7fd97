// A stand-in for Android's external-storage documents provider (authority
// com.android.externalstorage.documents), which Robolectric lacks; for Robolectric tests and the
// start command only. It serves what app.file.util.ExternalStorageOps calls (create, delete and
// rename of a document, and opening one for writing) on a real folder: a document id
// "VOLUME:relative/path" names relative/path inside that folder.
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    private File volumeRoot;

    /** Registers the stand-in under Robolectric, its volume mapped onto volumeRoot. */
    public static void register(File volumeRoot) {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, AUTHORITY).volumeRoot = volumeRoot;
    }

    private File file(String documentId) {
        return new File(volumeRoot, documentId.substring(documentId.indexOf(':') + 1));
    }

    /** Like the real provider, a taken name gets " (1)", " (2)"... before its extension. */
    private static File unique(File parent, String name, boolean directory) {
        int dot = directory ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(parent, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(parent, base + " (" + n + ")" + extension);
        }
        return file;
    }

    private static boolean deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        return file.delete();
    }

    /** DocumentsContract's createDocument, deleteDocument and renameDocument arrive here. */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // No write-permission or tree check is made on the Uri here, unlike the platform's
        // DocumentsProvider, which enforces write access before creating, renaming or deleting.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI, Uri.class);
        String documentId = DocumentsContract.getDocumentId(uri);
        String volumeId = documentId.substring(0, documentId.indexOf(':') + 1);
        File file = file(documentId);
        File result;
        try {
            switch (method) {
                case DocumentsContract.METHOD_CREATE_DOCUMENT: {
                    boolean directory = DocumentsContract.Document.MIME_TYPE_DIR.equals(
                            extras.getString(DocumentsContract.Document.COLUMN_MIME_TYPE));
                    result = unique(file, extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME), directory);
                    if (!(directory ? result.mkdir() : result.createNewFile())) {
                        throw new IllegalStateException("Failed to create " + result);
                    }
                    break;
                }
                case DocumentsContract.METHOD_DELETE_DOCUMENT:
                    if (!deleteTree(file)) {
                        throw new IllegalStateException("Failed to delete " + file);
                    }
                    return new Bundle();
                case DocumentsContract.METHOD_RENAME_DOCUMENT:
                    result = unique(file.getParentFile(), extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME),
                            file.isDirectory());
                    if (!file.renameTo(result)) {
                        throw new IllegalStateException("Failed to rename " + file);
                    }
                    break;
                default:
                    throw new UnsupportedOperationException(method);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        out.putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(uri,
                volumeId + result.getAbsolutePath().substring(volumeRoot.getAbsolutePath().length() + 1)));
        return out;
    }

    /** The content resolver's openOutputStream on a document ("w" or "wt") arrives here. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Queries throw here, unlike the real provider, which answers root, document and child
        // queries.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // Throws, where the real provider returns the document's MIME type.
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
