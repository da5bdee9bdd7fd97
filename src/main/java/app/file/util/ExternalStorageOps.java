/*
 * Turns a java.io path under the saved SD-card root into a document URI inside the saved tree
 * grant, then creates, fills, deletes or renames documents through DocumentsContract and the
 * content resolver. Every operation goes through documentUri, so both saved preferences must be
 * set and the path must start with the root. Failures never escape: they are printed, after which
 * copyFile and createDirectory report false and delete and rename report nothing.
 */
package app.file.util;

import android.content.Context;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File operations under the SD-card root (storage_test_root), which java.io cannot write, done
 * through the document tree that the user granted (storage_test_external_uri).
 */
public class ExternalStorageOps {

    /**
     * The tree's root document id plus the path below the root, e.g. root "/storage/ABCD-1234"
     * and tree "ABCD-1234:" give "ABCD-1234:Music/a.mp3" for "/storage/ABCD-1234/Music/a.mp3".
     */
    private static Uri documentUri(File file, Context context) {
        Uri treeUri = Uri.parse(StoragePrefs.getStorageTestExternalUri(context));
        // Cutting by the root's length assumes the path starts with the root; the root itself
        // leaves an empty part, so its document id is the tree id alone, such as "ABCD-1234:".
        String relative = file.getAbsolutePath().substring(StoragePrefs.getStorageTestRoot(context).length());
        if (relative.startsWith("/")) {
            // The tree id already ends where the path part begins, so a leading slash would add
            // one too many to the id.
            relative = relative.substring(1);
        }
        String documentId = DocumentsContract.getTreeDocumentId(treeUri) + relative;
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId);
    }

    private static Uri createDocument(File file, String mimeType, Context context) throws FileNotFoundException {
        // The new document is made inside the parent's document under the target's name, so the
        // parent must already exist in the tree.
        return DocumentsContract.createDocument(context.getContentResolver(),
                documentUri(file.getParentFile(), context), mimeType, file.getName());
    }

    /**
     * Reports each chunk written and then onFinished, as FileUtils' own copy does.
     */
    public static boolean copyFile(File source, File target, FileUtils.ProgressListener listener, Context context) {
        try {
            Uri document = createDocument(target, "application/octet-stream", context);
            if (document == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = context.getContentResolver().openOutputStream(document)) {
                FileUtils.copyChunks(in, out, source.getName(), listener);
            }
            if (listener != null) {
                // Runs after both streams are closed, and only when the copy finished without an
                // exception.
                listener.onFinished();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean createDirectory(File file, Context context) {
        try {
            return createDocument(file, DocumentsContract.Document.MIME_TYPE_DIR, context) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A folder goes with its contents.
     */
    public static void delete(File file, Context context, FileUtils.ProgressListener listener) {
        try {
            DocumentsContract.deleteDocument(context.getContentResolver(), documentUri(file, context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reported even when the delete failed.
        if (listener != null) {
            listener.onFinished();
        }
    }

    public static void rename(File oldFile, File newFile, Context context) {
        try {
            // Only newFile's name is used; the document stays in its current folder.
            DocumentsContract.renameDocument(context.getContentResolver(), documentUri(oldFile, context), newFile.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
