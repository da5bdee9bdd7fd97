/*
 * Deletes the selected items on a background thread behind a LoadingDialog that offers cancelling.
 * doInBackground sums FileUtils.countFiles over all items, then deletes each item and removes its
 * media entry, posting "done of total" before each one, while doneCount grows through the
 * onFinished callback. Cancelling sets a flag that is checked only between top-level items, so an
 * item already being deleted is finished first. onPostExecute reloads the FileListActivity in
 * every case, after the dialog's delayed dismissal when a dialog exists.
 */
package app.fileop;

import android.os.AsyncTask;

import app.file.model.FileInfo;
import app.file.util.FileUtils;
import app.files.MediaQuery;
import app.ui.BaseActivity;
import app.ui.LoadingDialog;

import com.midatec.filemanager.ui.FileListActivity;

import java.util.ArrayList;

public class DeleteTask extends AsyncTask<Void, String, Void> implements FileUtils.ProgressListener {


    private int totalCount = 0;
    private int doneCount = 0;
    private BaseActivity activity;
    private ArrayList<FileInfo> items;
    private LoadingDialog progressDialog;
    /**
     * Set from the dialog's cancel callback and read on the worker thread before each item.
     */
    private boolean cancelled = false;

    public DeleteTask(BaseActivity activity, ArrayList<FileInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog = new LoadingDialog(activity);
        progressDialog.setOwnerActivity(activity);
        progressDialog.showWithCancelCallback(new LoadingDialog.CancelCallback() {
            @Override
            public void onCancel() {
                // Puts "Cancelling..." on the first message line, with an empty path line below
                // it.
                publishProgress("", "Cancelling...");
                progressDialog.setTitleText("Cancelling");
                cancelled = true;
            }
        });
        progressDialog.setTitleText("Deleting");
        progressDialog.setMessageText("Preparing");
    }

    @Override
    protected Void doInBackground(Void... params) {

        for (FileInfo item : items) {
            totalCount += FileUtils.countFiles(item.getPath());
        }

        for (FileInfo item : items) {
            if (cancelled) {
                return null;
            }
            // Shows the count finished before this item, so the first message reads "0 of N".
            publishProgress(item.getPath(), doneCount + " of " + totalCount);
            FileUtils.delete(item.getPath(), activity, this);
            MediaQuery.deleteMediaEntry(activity, item.getPath());
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        if (progressDialog != null) {
            progressDialog.setMessageText(values[1] + "\n" + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null) {
            progressDialog.dismissDelayed(new LoadingDialog.CompletionCallback() {
                @Override
                public void onComplete() {
                    ((FileListActivity) activity).reloadFiles();
                }
            });
        } else {
            ((FileListActivity) activity).reloadFiles();
        }
    }

    @Override
    public void onProgress(String path, long size) {

    }

    @Override
    public void onFinished() {
        doneCount++;
    }
}
