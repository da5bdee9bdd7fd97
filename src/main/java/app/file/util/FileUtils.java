/*
 * Static helpers for measuring, counting, describing, copying, moving, deleting, creating and
 * renaming files and folders on disk. The size and count walks recurse through java.io.File and
 * add into two static fields, which each entry point zeroes before walking, so those walks share
 * state across calls. Copy, move, delete, createDirectory and rename check StoragePrefs for a
 * storage test root and send paths under it to ExternalStorageOps; other paths use plain java.io
 * calls. Move builds on copy and delete: it renames each file or falls back to a stream copy,
 * recurses into folders, then deletes the source. Progress goes to an optional ProgressListener.
 */
package app.file.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Formatter;

import app.ui.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Being abstract, the class cannot be instantiated; every member is static and is reached through
 * the class name.
 */
public abstract class FileUtils {

    // running totals filled by the recursive walks below
    private static int fileCount;
    /**
     * Zeroed by computeFolderSize and formatFolderSize, then increased by sumFileSizes, so it only
     * holds a meaningful total right after one of those returns.
     */
    private static long totalSize;

    /**
     * Every method here accepts a null listener. onProgress gets a byte count for one event, not a
     * running total; onFinished fires per file in the stream copy, but once per delete call,
     * before anything is deleted.
     */
    public interface ProgressListener {
        void onProgress(String fileName, long bytesCopied);
        void onFinished();
    }

    /**
     * Reads up to 4096 bytes at a time until read returns -1, writing exactly the count read. The
     * listener sees each chunk's size, so a 10,000-byte source might report 4096, 4096 and 1808,
     * though read may return fewer. Neither stream is closed here; the caller owns them.
     */
    static void copyChunks(InputStream in, OutputStream out, String fileName, ProgressListener listener)
            throws IOException {
        byte[] buffer = new byte[4096];
        int bytesRead = -1;
        while ((bytesRead = in.read(buffer)) != -1) {
            out.write(buffer, 0, bytesRead);
            if (listener != null) {
                listener.onProgress(fileName, bytesRead);
            }
        }
    }

    /**
     * Returns 0 on success and -1 on any exception, which is printed rather than rethrown. The
     * output stream is opened first, so target is created or truncated even if the source then
     * fails to open. onFinished runs after the last chunk, before the final flush.
     */
    private static int copyStream(File source, File target, ProgressListener listener) {
        try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(target));
             BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(source))) {
            copyChunks(bufferedInputStream, bufferedOutputStream, source.getName(), listener);
            if (listener != null) {
                listener.onFinished();
            }
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Adds the length of each readable file under folder to totalSize without resetting it.
     * Unreadable entries are skipped, a null listing adds nothing, and an exception on one entry
     * is printed before the loop moves on.
     */
    private static void sumFileSizes(File folder){
        File[] files = folder.listFiles();

        if (files != null) {
            int length = files.length;
            for (int i = 0; i < length; i++) {
                try {
                    if (files[i].isFile() && files[i].canRead()) {
                        totalSize += files[i].length();
                    } else if (files[i].isDirectory() && files[i].canRead()) {
                        sumFileSizes(files[i]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Adds to fileCount without resetting it. A file path counts as one; a readable folder adds
     * its files and, through recursion, those of its subfolders, while folders themselves are not
     * counted. Missing paths and unreadable folders add nothing.
     */
    private static void countFilesRecursive(File folder) {
        if (folder.exists() && folder.isFile()) {
            fileCount++;
        } else if (folder.exists() && folder.isDirectory() && folder.canRead()) {
            String[] children = folder.list();
            if (children != null && children.length > 0) {
                for (int i = 0; i < children.length; i++) {

                    // get the file's path
                    File file = new File(folder.getAbsolutePath() + "/" + children[i]);

                    // if the path is a folder
                    if (file.isDirectory())
                        countFilesRecursive(file);
                        // if the path is a file
                    else if (file.isFile()) {
                        fileCount++;
                    }
                }
            }
        }
    }

    /**
     * Zeroing first is required because sumFileSizes only accumulates; without it a second call
     * would include the previous folder's bytes.
     */
    private static long computeFolderSize(File folder){
        totalSize = 0;
        sumFileSizes(folder);
        return totalSize;
    }

    /**
     * Same walk as computeFolderSize, after which Formatter.formatFileSize turns the byte total
     * into a localized string.
     */
    private static String formatFolderSize(String path, Context context){
        File folder = new File(path);
        totalSize = 0;
        sumFileSizes(folder);
        return Formatter.formatFileSize(context, totalSize);
    }

    /**
     * A file gives its own length. Anything else, including a missing path, goes through the
     * recursive walk, which yields 0 when listFiles returns null.
     */
    public static long getSize(File file){
        if(file.isFile()){
            return file.length();
        }else{
            return computeFolderSize(file);
        }
    }

    /**
     * String form of getSize's logic, taking a path; a missing path walks nothing and formats 0
     * bytes.
     */
    public static String formatSize(String scannedFolder, Context context){
        File f = new File(scannedFolder);
        if(f.isFile()){
            return Formatter.formatFileSize(context, f.length());
        }else{
            return formatFolderSize(scannedFolder, context);
        }
    }

    /**
     * Resets the shared counter, walks the tree, and returns how many files, not folders, lie at
     * or under folderPath; a missing or unreadable path gives 0.
     */
    public static int countFiles(String folderPath) {
        fileCount = 0;
        File folder = new File(folderPath);
        countFilesRecursive(folder);
        return fileCount;
    }

    /**
     * Counts direct entries only, with no recursion. The local fileCount hides the static field of
     * the same name, so this method leaves the shared counter alone. Returns an empty string for
     * null, a non-folder or a null listing.
     */
    public static String describeFolderContents(File folder, SharedPreferences mPrefs) {
        String desc = "";
        if (folder == null || !folder.isDirectory()) {
            return desc;
        }
        File[] folderList = folder.listFiles();
        if (folderList == null) {
            return desc;
        }
        int folderCount = 0;
        int fileCount = 0;

        for (File file : folderList) {
            // Names starting with a dot are skipped only when the showHiddenFiles preference is
            // false; an unset preference reads as true.
            if (!file.getName().startsWith(".") || mPrefs.getBoolean("showHiddenFiles", true)) {
                if (file.isDirectory()) {
                    folderCount++;
                } else {
                    fileCount++;
                }
            }
        }
        // The plural is used only above one, so two folders and one file give "2 folders, 1 file".
        String folderText = folderCount > 1 ? folderCount + " folders" : folderCount + " folder";
        String fileText = fileCount > 1 ? fileCount + " files" : fileCount + " file";
        desc = folderText + ", " + fileText;
        return desc;
    }

    /**
     * Tries a rename first; if it works, the listener gets the whole length in one event, then
     * onFinished. Otherwise it copies into newFile's parent, where copy reuses the source's name,
     * so the copy lands at newFile only when the names match, as move arranges. The source is not
     * deleted here. Returns true when either step succeeds.
     */
    private static boolean moveWithFallback(File oldFile, File newFile, Context context, ProgressListener mListener) {
        // Read before renaming, because once the rename succeeds oldFile no longer exists and
        // length would report 0.
        long fileLength = oldFile.length();
        boolean success = oldFile.renameTo(newFile);
        if (success) {
            if (mListener != null) {
                mListener.onProgress(oldFile.getName(), fileLength);
                mListener.onFinished();
            }
            return true;
        }
        int copied = copy(oldFile.getAbsolutePath(), newFile.getParent(), context, mListener);
        return copied == 0;
    }

    /**
     * Any path that does not return -1 ends by deleting the source.
     */
    public static int move(String oldPath, String newPath, Context context, ProgressListener mListener){
        // Returns 0 or -1. newPath must name an existing folder, and the source is moved into it
        // under its own name.
        File newFile = new File(newPath);
        File oldFile = new File(oldPath);

        Logger2.log("moving file");

        try {

            //if we're dealing with a file
            if(oldFile.isFile() && newFile.isDirectory()) {
                // The leading slash is kept, so moving /a/b.txt into /x targets /x/b.txt.
                String oldName = oldPath.substring(oldPath.lastIndexOf("/"));
                File targetFile = new File(newPath+oldName);
                // Only destinations under the storage test root are copied through
                // ExternalStorageOps.copyFile; other destinations use a rename with copy fallback.
                if (StoragePrefs.hasStorageTestRoot(context)) {
                    if (newPath.startsWith(StoragePrefs.getStorageTestRoot(context))) {
                        boolean success = ExternalStorageOps.copyFile(oldFile, targetFile, mListener, context);
                        if (!success) return -1;
                    } else {
                        if (!moveWithFallback(oldFile, targetFile, context, mListener)) return -1;
                    }
                } else {
                    if (!moveWithFallback(oldFile, targetFile, context, mListener)) return -1;
                }

            }else if(oldFile.isDirectory() && newFile.isDirectory() && oldFile.list() != null){

                // A folder moves by recreating it at the destination and moving each child into
                // it. Each child move deletes its own source, so the final delete mostly finds an
                // empty folder.
                String[] children = oldFile.list();

                //check if folder is empty
                if (children != null && children.length > 0) {

                    String oldName = oldPath.substring(oldPath.lastIndexOf("/"));
                    String newFolder = newPath + oldName;


                    int count = children.length;

                    //make the destination folder
                    if (StoragePrefs.hasStorageTestRoot(context)) {
                        // Under the test root, a failed createDirectory aborts the move with -1
                        // before any child is touched.
                        if (newPath.startsWith(StoragePrefs.getStorageTestRoot(context))) {
                            boolean success = ExternalStorageOps.createDirectory(new File(newFolder), context);
                            if (!success) return -1;
                        } else {
                            File file = new File(newFolder);
                            file.mkdir();
                        }
                    } else {
                        File file = new File(newFolder);
                        file.mkdir();
                    }

                    //traverse each item for moving
                    for (int i = 0; i < count; i++) {
                        String childPath = oldPath + "/" + children[i];
                        // The first child that fails stops the loop and returns -1. Children
                        // already moved stay at the destination, and the source folder stays
                        // because the final delete is not reached.
                        if (move(childPath, newFolder, context, mListener) != 0) return -1;
                    }
                }

            }else{
                // otherwise only check that the destination is a writable folder
                if(!newFile.isDirectory() || !newFile.canWrite()){
                    return -1;
                }
            }
        } catch (Exception e) {
            // Any exception thrown above returns -1 before the delete, leaving the source in
            // place.
            e.printStackTrace();
            return -1;
        }

        // remove the source
        delete(oldPath, context, mListener);
        return 0;
    }

    /**
     * Copies a file or folder tree into the directory newPath under the source's name. Returns -1
     * when a file's stream or test-root copy fails, when creating a test-root folder fails, or on
     * the writability check below.
     */
    public static int copy(String oldPath, String newPath, Context context, ProgressListener listener) {
        // Returns 0 or -1. newPath must be an existing folder, and the copy goes inside it under
        // the source's own name; in the stream path an existing file there is truncated and
        // rewritten.
        File newFile = new File(newPath);
        File oldFile = new File(oldPath);
        //if we're dealing with a file
        if(oldFile.isFile() && newFile.isDirectory()) {
            // For example, copying /a/b.txt into /x targets /x/b.txt.
            String oldName = oldPath.substring(oldPath.lastIndexOf("/"));
            File targetFile = new File(newPath+oldName);

            Logger2.log("copy place reached");
            if(StoragePrefs.hasStorageTestRoot(context)) {
                if (newPath.startsWith(StoragePrefs.getStorageTestRoot(context))) {
                    // On success this falls through to the return 0 at the end.
                    if (!ExternalStorageOps.copyFile(oldFile, targetFile, listener, context)) return -1;
                } else {
                    return copyStream(oldFile, targetFile, listener);
                }
            }else {
                return copyStream(oldFile, targetFile, listener);
            }
        }else if(oldFile.isDirectory() && newFile.isDirectory() && oldFile.list() != null){
            // A folder copies by creating its counterpart under newPath and copying each child
            // into it recursively.
            String[] children = oldFile.list();

            //check if folder is empty
            if (children != null && children.length > 0) {
                String oldName = oldPath.substring(oldPath.lastIndexOf("/"));
                String newFolder = newPath + oldName;

                int count = children.length;

                if(StoragePrefs.hasStorageTestRoot(context)) {
                    if (newPath.startsWith(StoragePrefs.getStorageTestRoot(context))) {
                        boolean success = ExternalStorageOps.createDirectory(new File(newFolder), context);
                        if (!success) return -1;
                    } else {
                        File folderDest = new File(newFolder);
                        folderDest.mkdir();
                    }
                }else{
                    File folderDest = new File(newFolder);
                    folderDest.mkdir();
                }

                for (int i = 0; i < count; i++) {
                    String childPath = oldPath + "/" + children[i];
                    // Child results are not collected, so every child is attempted and the folder
                    // branch ends at return 0.
                    copy(childPath, newFolder, context, listener);
                }
            }

        }else{
            // otherwise only check that the destination is writable
            if(!newFile.canWrite()){
                return -1;
            }
        }
        return 0;
    }

    /**
     * Returns 0 when this code removes the path and -1 otherwise. Paths under the storage test
     * root go to ExternalStorageOps.delete and always return 0.
     */
    public static int delete(String path, Context context, ProgressListener listener) {
        File folder = new File(path);
        if (StoragePrefs.hasStorageTestRoot(context)) {
            if (path.startsWith(StoragePrefs.getStorageTestRoot(context))) {
                ExternalStorageOps.delete(folder, context, listener);
                return 0;
            }
        }

        // Runs before anything is deleted and once per call, so deleting a tree fires it once for
        // each directory visited through recursion.
        if (listener != null) {
            listener.onFinished();
        }

        //if we're dealing with a file
        if (folder.exists() && folder.isFile()) {

            //try to delete the file
            boolean success = folder.delete();
            Logger2.log("delete " +success);
            return success ? 0 : -1;

        } else if (folder.exists() && folder.isDirectory() && folder.canRead()) {

            // Handles an empty folder at once; otherwise it clears the contents first, because a
            // folder must be empty before it can be deleted.
            String[] children = folder.list();

            //check if folder is empty
            if (children != null && children.length == 0) {
                //try to delete the folder
                folder.delete();
                return 0;
            } else if (children != null && children.length > 0) {
                // Files are deleted inline and subfolders through recursion; their individual
                // results are ignored, and the outcome depends on whether the folder itself
                // deletes below.
                for (int i = 0; i < children.length; i++) {

                    // get the file's path
                    File file = new File(folder.getAbsolutePath() + "/" + children[i]);

                    // if the path is a folder
                    if (file.isDirectory())
                        FileUtils.delete(file.getAbsolutePath(), context, listener);
                        // if the path is a file
                    else if (file.isFile()) {
                        // The length is read before deletion, since a deleted file reports 0.
                        // onProgress then gets the full path, whereas copy passes only the name.
                        long length = file.length();
                        file.delete();
                        if (listener != null) {
                            listener.onProgress(file.toString(), length);
                        }
                    }
                }
            }

            //try to delete the folder
            if (folder.exists() && folder.delete()) {
                return 0;
            }

        }

        // Reached for a missing path, an unreadable folder, a file that would not delete, or a
        // folder that could not be removed.
        return -1;
    }

    /**
     * Uses mkdirs, so missing parents are created too. Nothing is returned and exceptions are only
     * printed, so callers must check that the folder exists themselves.
     */
    public static void createDirectory(File file, Context context){
        try {
            if(StoragePrefs.hasStorageTestRoot(context)) {
                if (file.toString().startsWith(StoragePrefs.getStorageTestRoot(context))) {
                    ExternalStorageOps.createDirectory(file, context);
                } else {
                    file.mkdirs();
                }
            }else{
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * newName is trimmed and placed in oldPath's folder: /sd/a/old.txt with " new.txt " becomes
     * /sd/a/new.txt. oldPath must contain a slash, since otherwise lastIndexOf gives -1 and
     * substring(0, -1) throws. Under the test root it returns 0 after calling
     * ExternalStorageOps.rename; elsewhere renameTo's result decides between 0 and -1.
     */
    public static int rename(String oldPath, String newName, Context context){
        newName = newName.trim();
        String root = oldPath.substring(0, oldPath.lastIndexOf("/"));
        File oldFile = new File(oldPath);
        File newFile = new File(root + "/" + newName);

        if(StoragePrefs.hasStorageTestRoot(context) && oldPath.startsWith(StoragePrefs.getStorageTestRoot(context))){
            ExternalStorageOps.rename(oldFile, newFile, context);
            return 0;
        }else {
            if (oldFile.renameTo(newFile)) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * For a file, formats the album_size passed in rather than reading the file's length. For a
     * folder, counts direct entries with the same dot-name filter as describeFolderContents: 5
     * entries, 2 dot-named, with showHiddenFiles false, give "3 items". A null listing reads
     * "system folder" and any exception reads "unknown".
     */
    public static String describeSize(File file, long album_size, Context c, SharedPreferences mPrefs){
        String desc = "";
        try {
            if (file.isFile()) {
                desc = Formatter.formatFileSize(c, album_size);
            } else {
                File[] files = file.listFiles();
                if (files == null) {
                    desc = "system folder";
                } else {
                    int count = files.length;
                    int filesCount = 0;
                    for (int i = 0; i < count; i++) {
                        if (!files[i].getName().startsWith(".") || mPrefs.getBoolean("showHiddenFiles", true)) {
                            filesCount++;
                        }
                    }
                    desc = filesCount + " items";
                }
            }
        } catch (Exception e) {
            desc = "unknown";
        }

        return desc;
    }

    /**
     * Returns {files, others} for direct entries only: index 0 counts isFile entries and index 1
     * everything else, folders included. A file path gives {1, 0}; a missing path or null listing
     * gives {0, 0}.
     */
    public static int[] countChildren(String path) {
        int[] status = new int[2];
        File folder = new File(path);
        if (folder.isFile()) {
            status[0] = 1;
            status[1] = 0;
        } else {
            File[] children = folder.listFiles();
            if (children != null) {
                for (File item : children) {
                    if (item.isFile()) {
                        status[0]++;
                    } else {
                        status[1]++;
                    }
                }
            }
        }
        return status;
    }

}
