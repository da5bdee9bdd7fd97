/*
 * Lets the user browse the folders under a chosen storage root and return one as the activity
 * result. onCreate fills a spinner with external roots. ItemSelectedListener sets rootPath and
 * calls listFolders, which refills the shared folders list, updates currentDirectory and the path
 * label, then calls updateFolderList to show the list or the empty text. Tapping a row descends,
 * back climbs until rootPath, and the done action returns currentDirectory's absolute path.
 * onActivityResult handles the document-tree picker, persisting access to a chosen SD card tree in
 * preferences.
 */
package com.midatec.filemanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.file.model.FileRef;
import app.file.util.FileUtils;
import app.file.util.StoragePrefs;
import app.file.util.StorageUtils;
import app.ui.BaseActivity;
import app.ui.util.DeviceUtils;
import app.ui.util.DialogHelper;

import com.midatec.filemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;

public class DirectoryChooserActivity extends BaseActivity {
    /**
     * Null until the first successful listFolders. Create-folder, back and done all act on it.
     */
    private File currentDirectory;
    private RecyclerView recyclerView;
    private TextView selectedFolderText;
    /**
     * Package-private because StorageReadyCallback calls setSelection on it.
     */
    Spinner storageSpinner;
    private TextView noItemsText;
    /**
     * Written by ItemSelectedListener on each spinner selection. onBackPressed stops climbing when
     * currentDirectory's path equals this string exactly.
     */
    String rootPath;
    private FolderAdapter folderAdapter;
    /**
     * The adapter is given this same instance, and listFolders clears and refills it in place
     * rather than replacing it.
     */
    private ArrayList<FileRef> folders = new ArrayList<>();

    private class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

        class FolderViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout parentLayout;
            TextView titleText;

            public FolderViewHolder(View view) {
                super(view);
                this.parentLayout = view.findViewById(R.id.parent);
                this.titleText = view.findViewById(R.id.title_text);
            }
        }

        private Activity activity;
        private ArrayList<FileRef> folders;

        public FolderAdapter(Activity activity, ArrayList<FileRef> folders) {
            this.activity = activity;
            this.folders = folders;
        }

        @Override
        public int getItemCount() {
            return this.folders.size();
        }

        public void setFolders(ArrayList<FileRef> folders) {
            this.folders = folders;
        }

        @Override
        public void onBindViewHolder(FolderViewHolder folderViewHolder, int position) {
            // The click listener captures this position's FileRef, and rebinding a recycled holder
            // replaces the listener.
            final FileRef fileRef = this.folders.get(position);
            folderViewHolder.titleText.setText(fileRef.getName());
            folderViewHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Descends into the tapped folder. On success the list, label and
                    // currentDirectory all switch to it.
                    DirectoryChooserActivity.this.listFolders(new File(fileRef.getPath()));
                }
            });
        }

        @Override
        public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself, while the parent
            // still supplies layout params.
            return new FolderViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.file_manager_directory_chooser_activity_items, viewGroup, false));
        }
    }

    private void updateFolderList() {
        // For a null or empty list, the empty text is shown and the list is hidden.
        if (this.folders == null || this.folders.size() <= 0) {
            this.noItemsText.setVisibility(View.VISIBLE);
            this.recyclerView.setVisibility(View.GONE);
            return;
        }
        // The adapter is created on the first non-empty listing. If early listings are empty, it
        // stays null and only the empty text shows.
        if (this.folderAdapter == null) {
            this.folderAdapter = new FolderAdapter(this, this.folders);
            this.recyclerView.setAdapter(this.folderAdapter);
        } else {
            this.folderAdapter.setFolders(this.folders);
            // A full refresh, since the list contents may be entirely different after navigation.
            this.folderAdapter.notifyDataSetChanged();
        }
        this.recyclerView.setVisibility(View.VISIBLE);
        this.noItemsText.setVisibility(View.GONE);
    }

    /**
     * Builds the folder path by joining currentDirectory and the typed name with "/". For example,
     * /storage/emulated/0 and "Docs" give /storage/emulated/0/Docs. The listing is then reloaded
     * so the new folder appears.
     */
    public void showCreateFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_directory));
        final EditText editText = new EditText(this);
        // Plain text with sentence capitalization, so the keyboard starts the name with a capital
        // letter.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(editText);
        builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Empty input just closes the dialog without creating anything.
                if (TextUtils.isEmpty(editText.getText())) {
                    return;
                }
                FileUtils.createDirectory(new File(DirectoryChooserActivity.this.currentDirectory + "/" + editText.getText().toString()), DirectoryChooserActivity.this);
                DirectoryChooserActivity.this.listFolders(DirectoryChooserActivity.this.currentDirectory);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 42 is the request code for the document-tree picker. Cancelling offers to reopen the
        // picker.
        if (DeviceUtils.supportsDocumentTree() && requestCode == 42) {
            if (resultCode != RESULT_OK) {
                DialogHelper.showConfirmDialog(this, getString(R.string.message), getString(R.string.must_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        DirectoryChooserActivity.this.startActivityForResult(intent, 42);
                    }
                });
            } else if (StoragePrefs.isSdCardTreeUri(intent.getData())) {
                Uri data = intent.getData();
                grantUriPermission(getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The persisted grant keeps tree access after restarts.
                getContentResolver().takePersistableUriPermission(data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Two separate edits, each committed synchronously, so both values are written
                // before the method returns.
                this.preferences.edit().putString("storage_test_external_uri", data.toString()).commit();
                this.preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
            } else {
                DialogHelper.showConfirmDialog(this, getString(R.string.message), getString(R.string.please_select_only_sdcard), getString(R.string.continue_txt), getString(R.string.cancel), new DialogHelper.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                        DirectoryChooserActivity.this.startActivityForResult(intent, 42);
                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (this.currentDirectory != null) {
            File parentFile = this.currentDirectory.getParentFile();
            if (parentFile != null && !this.currentDirectory.getPath().equals(this.rootPath)) {
                listFolders(parentFile);
                return;
            }
            super.onBackPressed();
            return;
        }
        super.onBackPressed();
    }

    public void onCloseClicked(View view) {
        // An empty intent with result code 7756, which differs from the 7755 used by the done
        // action.
        setResult(7756, new Intent());
        finish();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.file_manager_directory_chooser_activity);
        setSupportActionBar(findViewById(R.id.my_awesome_toolbar));
        configureActionBar(getSupportActionBar());
        // Order comes from HashSet iteration, not sorting. The same array backs the spinner and
        // the listener, so a spinner position indexes the matching root.
        HashSet<String> externalRoots = StorageUtils.getExternalRoots(this);
        String[] roots = new String[externalRoots.size()];
        externalRoots.toArray(roots);
        this.storageSpinner = findViewById(R.id.spinner_storage);
        ArrayAdapter arrayAdapter = new ArrayAdapter(this, R.layout.file_manager_spinner_item, roots);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.storageSpinner.setAdapter(arrayAdapter);
        // When roots is non-empty, the Spinner also reports its initial selection, which triggers
        // the first listing.
        this.storageSpinner.setOnItemSelectedListener(new ItemSelectedListener(this, roots));
        this.noItemsText = findViewById(R.id.no_items);
        this.selectedFolderText = findViewById(R.id.selected_folder_text);
        this.recyclerView = findViewById(R.id.recyclerView);
        // No adapter is set here; updateFolderList attaches one after the first non-empty listing.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_manager_directory_chooser_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // super's result is ignored, and every item is reported handled by returning true.
        super.onOptionsItemSelected(menuItem);
        int itemId = menuItem.getItemId();
        if (itemId != R.id.action_create_folder) {
            if (itemId == R.id.action_done) {
                Intent intent = new Intent();
                // Returns the folder currently listed, not a highlighted row, under the key
                // "SelectedFolder".
                intent.putExtra("SelectedFolder", this.currentDirectory.getAbsolutePath());
                setResult(7755, intent);
                finish();
            }
        } else {
            showCreateFolderDialog();
        }
        return true;
    }

    void listFolders(File file) {
        // The list is cleared once the listing succeeds. If listFiles returns null, the list,
        // currentDirectory, the path text and the view keep their old state.
        if (file.isDirectory()) {
            // A path that is not a directory leaves everything unchanged.
            File[] listFiles = file.listFiles();
            if (listFiles != null) {
                this.folders.clear();
                // Sorted case-insensitively by name. For example, "b", "A" and "c.txt" order as A,
                // b, c.txt before filtering.
                Arrays.sort(listFiles, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        return first.getName().compareToIgnoreCase(second.getName());
                    }
                });
                for (File child : listFiles) {
                    // Keeps directories only. Hidden ones are dropped only when "showHiddenFiles"
                    // is false, and it defaults to true, so the example above lists A and b.
                    if (child.isDirectory() && (this.preferences.getBoolean("showHiddenFiles", true) || !child.isHidden())) {
                        FileRef fileRef = new FileRef();
                        fileRef.setName(child.getName());
                        fileRef.setPath(child.getAbsolutePath());
                        this.folders.add(fileRef);
                    }
                }
                // Updated after the list is rebuilt, so currentDirectory always matches what is
                // displayed.
                this.currentDirectory = file;
                this.selectedFolderText.setText(file.getAbsolutePath());
                updateFolderList();
            }
        }
    }
}
