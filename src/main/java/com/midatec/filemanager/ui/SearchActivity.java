/*
 * Searches the external storage root on a background task when the keyboard's search action is
 * sent with text, lowercasing the query once so that each name is matched ignoring case. The walk
 * collects matching files and folders depth-first, taking each folder's entries in name order. On
 * the main thread it then swaps them into the activity's results list, which the adapter reads
 * directly, and shows either the list or the empty text. Tapping a result opens a folder in the
 * browser, an image in the viewer, and anything else through FileUtils.openFile.
 */
package com.midatec.filemanager.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.util.StorageUtils;
import app.files.FileUtils;
import app.ui.BaseActivity;

import com.midatec.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Finds files and folders in the phone memory whose name contains the typed text, ignoring case.
 */
public class SearchActivity extends BaseActivity {

    private RecyclerView list;
    private TextView noItemsText;
    /**
     * Owned by the activity and changed only in onPostExecute on the main thread; a search that
     * finishes later replaces the results of one that finished earlier.
     */
    private final ArrayList<File> results = new ArrayList<>();
    private final ResultAdapter adapter = new ResultAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        getSupportActionBar().setTitle(getString(R.string.search));

        list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        noItemsText = findViewById(R.id.no_items);

        EditText searchText = findViewById(R.id.search_text);
        searchText.setOnEditorActionListener((TextView view, int actionId, android.view.KeyEvent event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                // Returning false leaves other editor actions to the default handling.
                return false;
            }
            // An empty text does nothing, as the dialogs' empty names do.
            if (!TextUtils.isEmpty(view.getText())) {
                new SearchTask(view.getText().toString().toLowerCase()).execute();
            }
            return true;
        });
    }

    private void open(File file) {
        if (file.isDirectory()) {
            Intent intent = new Intent(this, FileViewerActivity.class);
            // The browser gets the folder through the "root" extra, with "search" as its root
            // path.
            intent.putExtra("rootPath", "search");
            intent.putExtra("root", file.getPath());
            startActivity(intent);
        } else if (FileUtils.isImageFile(file.getPath())) {
            startActivity(new Intent(this, ImageViewerActivity.class).putExtra("filepath", file.getPath()));
        } else {
            FileUtils.openFile(this, file.getPath());
        }
    }

    class SearchTask extends AsyncTask<Void, Void, ArrayList<File>> {
        private final String text;
        /**
         * Read once when the task is built, so a changed setting takes effect on the next search;
         * an unset value counts as showing hidden files.
         */
        private final boolean showHidden = preferences.getBoolean("showHiddenFiles", true);

        SearchTask(String text) {
            this.text = text;
        }

        @Override
        protected ArrayList<File> doInBackground(Void... params) {
            ArrayList<File> found = new ArrayList<>();
            find(new File(StorageUtils.getExternalRootPath()), found);
            return found;
        }

        /**
         * Walks a folder's entries in name order; dot-names are skipped when hidden files are off.
         */
        private void find(File folder, ArrayList<File> found) {
            File[] children = folder.listFiles();
            // listFiles gives null for an unreadable folder or a non-folder, which ends that
            // branch without a result.
            if (children == null) {
                return;
            }
            Arrays.sort(children, (File a, File b) -> a.getName().compareToIgnoreCase(b.getName()));
            for (File child : children) {
                // A skipped dot-entry is neither matched nor entered, so a hidden folder's
                // contents stay out too.
                if (child.getName().startsWith(".") && !showHidden) {
                    continue;
                }
                // A folder whose name matches is added and still searched, so it is listed before
                // its matching children; for example, "mu" finds "Music" and then "Music/mu.mp3".
                if (child.getName().toLowerCase().contains(text)) {
                    found.add(child);
                }
                if (child.isDirectory()) {
                    find(child, found);
                }
            }
        }

        @Override
        protected void onPostExecute(ArrayList<File> found) {
            results.clear();
            results.addAll(found);
            // The adapter keeps no copy, so it must be told after each swap of the list.
            adapter.notifyDataSetChanged();
            noItemsText.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
            list.setVisibility(found.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    private class ResultAdapter extends RecyclerView.Adapter<ResultAdapter.ResultHolder> {

        class ResultHolder extends RecyclerView.ViewHolder {
            View parent;
            ImageView icon;
            TextView title;

            ResultHolder(View view) {
                super(view);
                parent = view.findViewById(R.id.parent);
                icon = view.findViewById(R.id.image_icon);
                title = view.findViewById(R.id.title_text);
            }
        }

        @Override
        public ResultHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Not attached here; RecyclerView adds the row itself.
            return new ResultHolder(LayoutInflater.from(SearchActivity.this)
                    .inflate(R.layout.file_manager_directory_chooser_activity_items, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(ResultHolder holder, int position) {
            final File file = results.get(position);
            holder.title.setText(file.getName());
            holder.icon.setImageResource(FileUtils.getIconRes(file.getPath()));
            // Set on every bind because a recycled holder must open the file it now shows.
            holder.parent.setOnClickListener((View view) -> open(file));
        }

        @Override
        public int getItemCount() {
            return results.size();
        }
    }
}
