/*
 * Moves a list of files or folders into one destination directory in the background, showing byte
 * and file progress in a horizontal dialog. doInBackground sizes every source with countFiles
 * first, then calls FileUtils.move for each item with this task as the listener, drops the media
 * entry of the old path and scans the new one. onProgress and onFinished feed publishProgress and
 * doneCount, and onProgressUpdate redraws the dialog on the UI thread. onPostExecute casts the
 * activity to FileListActivity, so that activity type is required.
 */
package app.fileop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.format.Formatter;

import app.file.model.FileInfo;
import app.file.util.FileUtils;
import app.files.MediaQuery;

import com.midatec.filemanager.R;
import com.midatec.filemanager.ui.FileListActivity;

import java.io.File;
import java.util.ArrayList;

public class MoveTask extends AsyncTask<Void, String, Void> implements FileUtils.ProgressListener {

    private int fileCount = 0;
    private long totalBytes = 0;
    /**
     * Runs from 0 to 15, and the dialog redraws only at 0, so on updates 1, 17, 33 and so on.
     */
    private int tickCounter;
    private long movedBytes = 0;
    private int doneCount = 0;
    private Activity activity;
    private ArrayList<FileInfo> items;
    private String destDir;
    private ProgressDialog progressDialog;


    public MoveTask(Activity activity, ArrayList<FileInfo> items, String destDir) {
        this.activity = activity;
        this.items = items;
        this.destDir = destDir;
    }

    @Override
    protected Void doInBackground(Void... params) {

        // Sizes are gathered before any move, while the sources still exist at their old paths.
        for (FileInfo item : items) {
            countFiles(item.getPath());
        }
        for (FileInfo item : items) {
            FileUtils.move(item.getPath(), destDir, activity, this);
            // The old path's media entry goes first; then the new location, destDir plus the
            // source's last segment with its slash, is scanned.
            MediaQuery.deleteMediaEntry(activity, item.getPath());
            MediaQuery.scanMediaFile(activity, destDir + item.getPath().substring(item.getPath().lastIndexOf("/")));
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.moving) + "...");
        progressDialog.setMessage("Preparing");
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Added on every update, including those that skip the redraw, so the byte total keeps
        // every chunk.
        movedBytes += Long.parseLong(values[1]);
        // refresh the dialog only on every 16th update
        if (tickCounter > 15) {
            tickCounter = 0;
        }
        if (tickCounter == 0) {
            progressDialog.setMessage(values[0] + "\n(" + doneCount + " of " + fileCount + ")");
            // With 600 of 2400 bytes moved, 60000 / 2400 gives 25 percent; multiplying first keeps
            // small fractions from truncating to zero.
            progressDialog.setProgress((int) ((movedBytes * 100) / totalBytes));
            progressDialog.setProgressNumberFormat(
                    String.format("%s / %s",
                            Formatter.formatFileSize(activity, movedBytes),
                            Formatter.formatFileSize(activity, totalBytes))
            );
        }
        tickCounter++;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ((FileListActivity) activity).reloadFiles();
        progressDialog.dismiss();
    }


    /**
     * Same walk as in copying: readable directories recurse, each regular file adds one to
     * fileCount and its length to totalBytes, and anything else adds nothing.
     */
    private void countFiles(String path) {
        File srcFile = new File(path);
        if (srcFile.exists() && srcFile.isDirectory() && srcFile.canRead()) {
            String[] files = srcFile.list();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File newFile = new File(srcFile.getAbsolutePath() + "/" + files[i]);
                    if (newFile.isDirectory()) {
                        countFiles(newFile.getAbsolutePath());
                    } else if (newFile.isFile()) {
                        fileCount++;
                        totalBytes += newFile.length();
                    }
                }
            }
        } else if (srcFile.exists() && srcFile.isFile()) {
            fileCount++;
            totalBytes += srcFile.length();
        }
    }

    @Override
    public void onProgress(String path, long size) {
        // Called on the worker thread; the byte count becomes a string to match the String
        // progress type.
        publishProgress(path, "" + size);
    }

    @Override
    public void onFinished() {
        doneCount++;
    }
}
