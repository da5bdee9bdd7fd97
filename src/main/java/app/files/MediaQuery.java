/*
 * Reads images, videos, audio, documents or a mixed feed from MediaStore and turns each cursor
 * into a flat list of FileInfo rows for display. The public query methods only build a projection,
 * selection and sort order. One of three private builders then walks the cursor, fills each
 * FileInfo and closes the cursor. Grouped results place a header row (item count 1) directly
 * before its group's file rows (item count 2). The "sort_order_group" preference chooses between
 * grouping by folder and a flat list, and two small helpers update or remove MediaStore index
 * entries for a path.
 */
package app.files;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.midatec.filemanager.R;
import com.midatec.filemanager.ui.MyApplication;
import app.file.model.FileInfo;
import app.ui.BaseActivity;
import app.ui.Logger2;
import app.ui.util.DateChecks;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MediaQuery {

    /**
     * Removes the MediaStore rows whose DATA column equals the path. The path is bound as a
     * selection argument, so quotes in it need no escaping.
     */
    public static void deleteMediaEntry(Activity activity, String path) {
        activity.getContentResolver().delete(
                MediaStore.Files.getContentUri("external"),
                MediaStore.Files.FileColumns.DATA + "=?",
                new String[]{path});
    }

    /**
     * Asks the media scanner to index the path so it can appear in later queries. A null MIME
     * array lets the scanner infer the type, and the callback only logs.
     */
    public static void scanMediaFile(Activity activity, String path) {
        MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger2.log("onScanCompleted :: " + path);
                    }
                });
    }

    /**
     * A preference value of 0 groups rows by bucket, newest first within each group. A value of 1
     * gives a flat list, newest first, and any other value gives a flat list, oldest first.
     */
    public static ArrayList<FileInfo> queryImages(BaseActivity c, SharedPreferences sharedPref) {
        final String[] projection = new String[]{
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE};
        int nGroupBy = sharedPref.getInt("sort_order_group", 0);
        // With a value such as 2, no direction is appended, so SQL's default ascending order
        // applies.
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + (nGroupBy == 0 || nGroupBy == 1 ? " desc" : "");
        Cursor cursor = c.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);
        if (nGroupBy == 0) {
            return MediaQuery.groupByName(cursor, R.drawable.placeholder_photo);
        }
        return MediaQuery.toList(cursor, R.drawable.placeholder_photo);
    }

    /**
     * Mixed feed of images, audio, video and MEDIA_TYPE_NONE rows, always sorted newest first and
     * always grouped by day. The placeholder_doc icon is only a starting value that groupByDate
     * replaces per row.
     */
    public static ArrayList<FileInfo> queryAllMedia(BaseActivity c, SharedPreferences sharedPref) {
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MEDIA_TYPE
        };

        sharedPref.getInt("sort_order_group", 0);
        final String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " desc";
        final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (" +
                MediaStore.Files.FileColumns.MEDIA_TYPE_NONE + ", " +
                MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ", " +
                MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO + ", " +
                MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                projection, selection, null, sortOrder);
        Logger.i("cursor.getCount() :: " + cursor.getCount());
        return MediaQuery.groupByDate(cursor, R.drawable.placeholder_doc);
    }

    /**
     * Uses the same preference handling as queryImages, applied to the video table.
     */
    public static ArrayList<FileInfo> queryVideos(BaseActivity c, SharedPreferences sharedPref) {
        final String[] projection = new String[]{
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Video.VideoColumns.DISPLAY_NAME,
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.MIME_TYPE};
        int nGroupBy = sharedPref.getInt("sort_order_group", 0);
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + (nGroupBy == 0 || nGroupBy == 1 ? " desc" : "");
        Cursor cursor = c.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, sortOrder);
        if (nGroupBy == 0) {
            return MediaQuery.groupByName(cursor, R.drawable.placeholder_video);
        }
        return MediaQuery.toList(cursor, R.drawable.placeholder_video);
    }

    /**
     * Reads audio from the general files table filtered to MEDIA_TYPE_AUDIO, with the same
     * grouping and ordering rules as queryImages.
     */
    public static ArrayList<FileInfo> queryAudio(BaseActivity c, SharedPreferences sharedPref) {
        final String[] projection = new String[]{
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Audio.AudioColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        int nGroupBy = sharedPref.getInt("sort_order_group", 0);
        final String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + (nGroupBy == 0 || nGroupBy == 1 ? " desc" : "");
        final String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection, selection, null, sortOrder);
        if (nGroupBy == 0) {
            return MediaQuery.groupByName(cursor, R.drawable.placeholder_audio);
        }
        return MediaQuery.toList(cursor, R.drawable.placeholder_audio);
    }

    /**
     * Treats files the scanner left as MEDIA_TYPE_NONE as documents. Passing placeholder_doc makes
     * toList and groupByName drop every path getDocumentType does not recognise and choose an icon
     * per extension.
     */
    public static ArrayList<FileInfo> queryDocuments(BaseActivity c, SharedPreferences sharedPref) {
        final String[] projection = new String[]{
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE,
                MediaStore.Files.FileColumns.MIME_TYPE
        };

        int nGroupBy = sharedPref.getInt("sort_order_group", 0);
        String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + (nGroupBy == 0 || nGroupBy == 1 ? " desc" : "");
        final String selection =  MediaStore.Files.FileColumns.MEDIA_TYPE + "="
                + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;

        Cursor cursor = MyApplication.getAppContext().getContentResolver().query(
                MediaStore.Files.getContentUri("external"),
                projection, selection, null, sortOrder);


        if (nGroupBy == 0) {
            return MediaQuery.groupByName(cursor, R.drawable.placeholder_doc);
        }
        return MediaQuery.toList(cursor, R.drawable.placeholder_doc);
    }

    /**
     * Groups rows by the local date of each file's on-disk modification time, in the order each
     * date is first seen. It then flattens them into one header row per day followed by that day's
     * files. Rows whose file no longer exists are dropped, and so are MEDIA_TYPE_NONE rows that
     * are not PDF or Office documents.
     */
    private static ArrayList<FileInfo> groupByDate(Cursor c, int fileIcon) {
        ArrayList<FileInfo> files = new ArrayList<>();
        ArrayList<String> groupName = new ArrayList<>();
        ArrayList<ArrayList<FileInfo>> groupData = new ArrayList<>();
        // Month names follow the device locale, so both the group keys and the header text change
        // with the language.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());

        if (c.getCount() > 0 && c.moveToFirst()) {
            // collects at most 1000 entries
            int n = 0;
            do {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                File file = new File(fileInfo.getPath());
                if (!file.exists()) {
                    // In a do-while loop, continue jumps to the loop test. Skipped rows therefore
                    // still advance the cursor but do not count toward the 1000-entry limit.
                    continue;
                }
                // Stores milliseconds from File.lastModified; the header pass below turns this
                // value back into a Date for the today and yesterday checks.
                fileInfo.setSize(file.lastModified());

                fileInfo.setSummary(format.format(new Date(file.lastModified())));
                int mediaType = -1;
                String value = c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE));
                if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
                    mediaType = Integer.parseInt(value);
                }
                // The icon variable is overwritten on each row, so a row whose MEDIA_TYPE cannot
                // be parsed keeps the icon set by the previous row.
                if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                    fileIcon = R.drawable.placeholder_photo;
                }
                else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                    fileIcon = R.drawable.placeholder_video;
                }
                else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) {
                    fileIcon = R.drawable.placeholder_audio;
                }
                else if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_NONE) {
                    if (getDocumentType(fileInfo.getPath()) == DocumentType.NONE) {
                        continue;
                    }
                    fileIcon = FileUtils.getIconRes(fileInfo.getPath());
                }
                String size = c.getString(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
                    fileInfo.setModified(Long.parseLong(size));
                }
                fileInfo.setName(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));

                fileInfo.setIndex(fileIcon);
                fileInfo.setHidden(true);
                // groupName and groupData stay index-aligned, so entry i of one names list i of
                // the other.
                if (groupName.contains(fileInfo.getSummary())) {
                    groupData.get(groupName.indexOf(fileInfo.getSummary())).add(fileInfo);
                }
                else {
                    groupName.add(fileInfo.getSummary());
                    ArrayList<FileInfo> f = new ArrayList<>();
                    f.add(fileInfo);
                    groupData.add(f);
                }
                n++;
            }
            while (n < 1000 && c.moveToNext());

            for (ArrayList<FileInfo> list : groupData) {
                for (int k = 0; k < list.size(); k++) {
                    // Builds one header per group. For example, three files modified today give
                    // "Today (3)"; older days show the date string followed by "(count)" with no
                    // space before the bracket.
                    if (k == 0) {
                        FileInfo fileInfo = new FileInfo();
                        Date date = new Date(list.get(k).getSize());
                        if (DateChecks.isToday(date)) {
                            fileInfo.setSummary("Today (" + list.size() + ")");
                        }
                        else if (DateChecks.isYesterday(date)) {
                            fileInfo.setSummary("Yesterday (" + list.size() + ")");
                        }
                        else {
                            fileInfo.setSummary(list.get(k).getSummary()  + "(" + list.size() + ")");
                        }
                        fileInfo.setItemCount(1); // summary item
                        files.add(fileInfo);
                    }
                    list.get(k).setItemCount(2); // file item
                    files.add(list.get(k));
                }
            }
        }
        // Closes the cursor on the empty path too, so callers must not use it after this returns.
        c.close();

        return files;
    }

    /**
     * Produces a flat list with one file row per cursor row, in cursor order, using the bucket
     * name as the summary. Unlike groupByDate, it neither checks that the file exists nor caps the
     * count.
     */
    private static ArrayList<FileInfo> toList(Cursor c, int fileIcon) {
        ArrayList<FileInfo> files = new ArrayList<>();
        if (c.getCount() > 0 && c.moveToFirst()) {
            int icon = fileIcon;
            do {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                // Only the documents query passes placeholder_doc, so only it filters by extension
                // and gets icons per file. Other callers keep the icon they passed in.
                if (fileIcon == R.drawable.placeholder_doc) { // documents
                    if (getDocumentType(fileInfo.getPath()) == DocumentType.NONE) {
                        continue;
                    }
                    icon = FileUtils.getIconRes(fileInfo.getPath());
                }
                String size = c.getString(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
                    fileInfo.setModified(Long.parseLong(size));
                }
                String dateModified = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                if (!TextUtils.isEmpty(dateModified) && TextUtils.isDigitsOnly(dateModified)) {
                    // MediaStore's DATE_MODIFIED counts seconds since the epoch, while groupByDate
                    // and DirectoryLister store milliseconds in this same field.
                    fileInfo.setSize(Long.parseLong(dateModified));
                }
                fileInfo.setName(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                fileInfo.setSummary(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));
                fileInfo.setIndex(icon);
                fileInfo.setHidden(true);
                fileInfo.setItemCount(2); // file item
                files.add(fileInfo);
            }
            while (c.moveToNext());
        }
        c.close();

        return files;
    }

    /**
     * Builds rows the same way as toList, then groups them by bucket name in first-seen order. The
     * result is flattened with a header such as "Camera(5)" before each group's files. A null
     * bucket name forms its own group, shown as "null(5)" through string concatenation.
     */
    private static ArrayList<FileInfo> groupByName(Cursor c, int fileIcon) {
        ArrayList<FileInfo> files = new ArrayList<>();
        ArrayList<String> groupName = new ArrayList<>();
        ArrayList<ArrayList<FileInfo>> groupData = new ArrayList<>();

        if (c.getCount() > 0 && c.moveToFirst()) {
            int icon = fileIcon;
            do {
                FileInfo fileInfo = new FileInfo();
                fileInfo.setPath(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
                if (fileIcon == R.drawable.placeholder_doc) { // documents
                    if (getDocumentType(fileInfo.getPath()) == DocumentType.NONE) {
                        continue;
                    }
                    icon = FileUtils.getIconRes(fileInfo.getPath());
                }
                String size = c.getString(c.getColumnIndex(MediaStore.MediaColumns.SIZE));
                if (!TextUtils.isEmpty(size) && TextUtils.isDigitsOnly(size)) {
                    fileInfo.setModified(Long.parseLong(size));
                }
                String dateModified = c.getString(c.getColumnIndex(MediaStore.MediaColumns.DATE_MODIFIED));
                if (!TextUtils.isEmpty(dateModified) && TextUtils.isDigitsOnly(dateModified)) {
                    fileInfo.setSize(Long.parseLong(dateModified));
                }
                fileInfo.setName(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)));
                fileInfo.setSummary(c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME)));
                fileInfo.setIndex(icon);
                fileInfo.setHidden(true);
                if (groupName.contains(fileInfo.getSummary())) {
                    groupData.get(groupName.indexOf(fileInfo.getSummary())).add(fileInfo);
                }
                else {
                    groupName.add(fileInfo.getSummary());
                    ArrayList<FileInfo> f = new ArrayList<>();
                    f.add(fileInfo);
                    groupData.add(f);
                }
            }
            while (c.moveToNext());

            for (ArrayList<FileInfo> list : groupData) {
                Logger.i(list.get(0).getSummary() + " :: " + list.size());
                for (int k = 0; k < list.size(); k++) {
                    if (k == 0) {
                        FileInfo fileInfo = new FileInfo();
                        fileInfo.setSummary(list.get(k).getSummary()  + "(" + list.size() + ")");
                        fileInfo.setItemCount(1); // summary item
                        files.add(fileInfo);
                    }
                    list.get(k).setItemCount(2); // file item
                    files.add(list.get(k));
                }
            }
        }
        c.close();

        return files;
    }

    /**
     * Document kinds accepted in document lists; NONE marks a path that the builders leave out.
     */
    public enum DocumentType {
        PDF,
        DOC,
        XLS,
        PPT,
        NONE
    }

    /**
     * Matches the dotted extension case-insensitively, so "REPORT.PDF" is PDF. "notes.txt", or a
     * name ending in "pdf" without a dot, is NONE.
     */
    public static DocumentType getDocumentType(String url) {
        String path = url.toLowerCase();
        if (path.endsWith(".pdf")) {
            return DocumentType.PDF;
        }
        else if (path.endsWith(".doc") || path.endsWith(".docx")) {
            return DocumentType.DOC;
        }
        else if (path.endsWith(".xls") || path.endsWith(".xlsx")) {
            return DocumentType.XLS;
        }
        else if (path.endsWith(".ppt") || path.endsWith(".pptx")) {
            return DocumentType.PPT;
        }

        return DocumentType.NONE;
    }
}
