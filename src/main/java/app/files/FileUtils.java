/*
 * Maps file paths to list icons, numeric type codes and viewer intents, and hands picked files
 * back to a calling activity. getFileTypeCode feeds the switch in openFile, so the two must keep
 * the same code numbers. getIconRes and getFileTypeCode keep separate extension tables that do not
 * agree in every case: bmp, wav and webm have a type code but only get the generic icon. Both ways
 * of returning a file end with setResult and then finish on the activity passed in.
 */
package app.files;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.midatec.filemanager.R;

import java.io.File;
import java.util.ArrayList;

public class FileUtils {

    /**
     * Filled lazily by isImageFile on its first call. Because it is static, the list lives for the
     * whole process and is shared by every caller.
     */
    private static ArrayList<String> imageExtensions = new ArrayList<>();

    /**
     * Returns a drawable id for a path by checking the file system first. Only an existing regular
     * file is matched on its extension; an existing directory gets the folder icon, and a path
     * that does not exist falls back to the generic icon.
     */
    public static int getIconRes(String path) {
        int mIconRes;
        File cFile = new File(path);
        if (cFile.isFile()) {
            String mpath = cFile.toString();
            // Takes the text after the last dot and matches it case-insensitively. With no dot,
            // lastIndexOf gives -1, so the whole path is compared: "/sdcard/README" matches
            // nothing and gets the generic icon.
            String mxFile = mpath.substring(mpath.lastIndexOf(".") + 1);
            if (mxFile.equalsIgnoreCase("pdf")) {
                mIconRes = R.drawable.placeholder_pdf;
            } else if (mxFile.equalsIgnoreCase("mp3") || mxFile.equalsIgnoreCase("ogg")
                    || mxFile.equalsIgnoreCase("amr")) {
                mIconRes = R.drawable.placeholder_audio;
            } else if (mxFile.equalsIgnoreCase("png") || mxFile.equalsIgnoreCase("jpg")
                    || mxFile.equalsIgnoreCase("jpeg") || mxFile.equalsIgnoreCase("gif")
                    || mxFile.equalsIgnoreCase("tiff")) {
                mIconRes = R.drawable.placeholder_photo;
            } else if (mxFile.equalsIgnoreCase("zip") || mxFile.equalsIgnoreCase("gzip")
                    || mxFile.equalsIgnoreCase("gz")) {
                mIconRes = R.drawable.placeholder_zip;
            } else if (mxFile.equalsIgnoreCase("m4v") || mxFile.equalsIgnoreCase("wmv")
                    || mxFile.equalsIgnoreCase("3gp") || mxFile.equalsIgnoreCase("mp4")
                    || mxFile.equalsIgnoreCase("avi") || mxFile.equalsIgnoreCase("mkv")
                    || mxFile.equalsIgnoreCase("flv") || mxFile.equalsIgnoreCase("vob")
                    || mxFile.equalsIgnoreCase("mov")) {
                mIconRes = R.drawable.placeholder_video;
            } else if (mxFile.equalsIgnoreCase("doc") || mxFile.equalsIgnoreCase("docx")
                    || mxFile.equalsIgnoreCase("xls") || mxFile.equalsIgnoreCase("xlsx")
                    || mxFile.equalsIgnoreCase("ppt") || mxFile.equalsIgnoreCase("pptx")) {
                mIconRes = R.drawable.placeholder_doc;
            } else if (mxFile.equalsIgnoreCase("html")) {
                mIconRes = R.drawable.placeholder_html;
            } else if (mxFile.equalsIgnoreCase("xml")) {
                mIconRes = R.drawable.placeholder_html;
            } else if (mxFile.equalsIgnoreCase("conf")) {
                mIconRes = R.drawable.placeholder_others;
            } else if (mxFile.equalsIgnoreCase("apk")) {
                mIconRes = R.drawable.placeholder_apk;
            } else if (mxFile.equalsIgnoreCase("jar")) {
                mIconRes = R.drawable.placeholder_zip;
            } else if (mxFile.equalsIgnoreCase("rar")){
                mIconRes = R.drawable.placeholder_zip;
            } else if (mxFile.equalsIgnoreCase("txt") || mxFile.equalsIgnoreCase("json")) {
                mIconRes = R.drawable.placeholder_txt;
            } else {
                mIconRes = R.drawable.placeholder_others;
            }
        } else {
            if (cFile.isDirectory()) {
                mIconRes = R.drawable.placeholder_folder;
            } else {
                mIconRes = R.drawable.placeholder_others;
            }
        }

        return mIconRes;
    }

    /**
     * Classifies the lower-cased path by plain suffix, with no dot required. It returns 1 image, 2
     * video, 3 audio, 4 text, 5 pdf, 6 apk, 7 html, 8 zip or 9 rar, and unmatched paths also get
     * 4. The order of the tests decides overlaps: "page.xhtml" also ends in "html" but returns 4,
     * because the text test comes first.
     */
    public static int getFileTypeCode(String path) {
        String name = path.toLowerCase();
        if(name.endsWith("jpg") || name.endsWith("jpeg") || name.endsWith("png")  || name.endsWith("gif") || name.endsWith("bmp")){
            return 1;
        }
        else if(name.endsWith("mp4") || name.endsWith("3gp") || name.endsWith("3gpp") || name.endsWith("avi") || name.endsWith("flv")
                || name.endsWith("mkv") || name.endsWith("webm") || name.endsWith("m4v")){
            return 2;
        }
        else if(name.endsWith("mp3") || name.endsWith("m4a") || name.endsWith("amr") || name.endsWith("wav") || name.endsWith("aac")){
            return 3;
        }
        else if(name.endsWith("xhtml") || name.endsWith("xml") || name.endsWith("txt") || name.endsWith("json")){
            return 4;
        }
        else if(name.endsWith("pdf")){
            return 5;
        }
        else if(name.endsWith("apk")){
            return 6;
        }
        else if(name.endsWith("html") || name.endsWith("htm")){
            return 7;
        }
        else if(name.endsWith("zip")){
            return 8;
        }
        else if(name.endsWith("rar")){
            return 9;
        }
        return 4;
    }

    /**
     * Compares the extension exactly and case-sensitively against the list, so "a.jpg" and "a.JPG"
     * pass but "a.Jpg" does not. A null or empty path returns false, and a path with no dot
     * compares the whole string.
     */
    public static boolean isImageFile(String path) {
        // Seeds the shared list only while it is still empty, so later calls reuse the same eight
        // entries.
        if (imageExtensions.size() == 0) {
            imageExtensions.add("jpg"); imageExtensions.add("JPG");
            imageExtensions.add("png"); imageExtensions.add("PNG");
            imageExtensions.add("jpeg"); imageExtensions.add("JPEG");
            imageExtensions.add("gif"); imageExtensions.add("GIF");
        }

        if (TextUtils.isEmpty(path)) {
            return false;
        }

        String mxFile = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (imageExtensions.contains(mxFile)) {
            return true;
        }

        return false;
    }

    /**
     * Starts an ACTION_VIEW activity whose MIME type is chosen from getFileTypeCode, and returns
     * an empty string. Rar (code 9) starts nothing and returns "rar" so the caller can handle it.
     * If no installed app accepts the intent, a short toast is shown and the empty string is still
     * returned.
     */
    public static String openFile(Activity activity, String url) {
        String result = "";
        int type = getFileTypeCode(url);
        Intent intent = new Intent();
        try {
            switch (type){
                case 1:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "image/*");
                    activity.startActivity(intent);
                    break;
                case 2:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "video/*");
                    activity.startActivity(intent);
                    break;
                case 3:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "audio/*");
                    activity.startActivity(intent);
                    break;
                case 4:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "text/*");
                    activity.startActivity(intent);
                    break;
                case 5:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "application/pdf");
                    activity.startActivity(intent);
                    break;
                case 6:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "application/vnd.android.package-archive");
                    activity.startActivity(intent);
                    break;
                case 7:
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(url)), "text/html");
                    activity.startActivity(intent);
                    break;
                case 8:
                    Intent zip = new Intent(Intent.ACTION_VIEW);
                    zip.setDataAndType(Uri.fromFile(new File(url)), "application/zip");
                    activity.startActivity(zip);
                    break;
                case 9:
                    result = "rar";
                    break;
                default:
                    break;
            }
        }
        catch (ActivityNotFoundException e) {
            Toast.makeText(activity,"Sorry, couldn't find a viewer", Toast.LENGTH_SHORT).show();
        }

        return result;
    }

    /**
     * Acts only in pick mode when the path is an existing regular file. In that case it puts the
     * path in the "file" extra, sets result code 1122, finishes the activity and returns true. A
     * directory, a missing path or non-pick mode returns false and leaves the activity running.
     */
    public static boolean setPickedResult(Activity activity, String path, boolean isPick) {
        if (isPick && new File(path).isFile()) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("file", path);
            activity.setResult(1122, returnIntent);
            activity.finish();
            return true;
        }

        return false;
    }

    /**
     * Unlike setPickedResult, this returns the file as the intent's data URI with RESULT_OK and
     * does not check that the file exists.
     */
    public static void returnFile(Activity activity, File file) {
        Intent returnIntent = new Intent();
        returnIntent.setData(Uri.fromFile(file));
        activity.setResult(Activity.RESULT_OK, returnIntent);
        activity.finish();
    }
}
