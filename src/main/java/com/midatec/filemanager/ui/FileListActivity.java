/*
 * Shared base for file-list screens. Subclasses fill allItems and redraw through refreshList,
 * while this class runs multi-selection in a contextual action mode and turns the selection into
 * share, copy, move, delete or properties actions. Copy and move first open
 * DirectoryChooserActivity. isCopying is set before that launch and read when the chooser answers
 * with result code 7755 and the user confirms; CopyTask or MoveTask then gets selectedItems and
 * the chosen folder. Request code 42 handles the SD card folder grant and stores the chosen tree
 * URI in preferences. loadThumbnail picks a Picasso source for each row from its placeholder
 * drawable.
 */
package com.midatec.filemanager.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.file.util.StoragePrefs;
import app.file.util.StorageUtils;
import app.ui.BaseActivity;
import app.ui.util.DeviceUtils;
import app.ui.util.DialogHelper;
import app.fileop.CopyTask;
import app.fileop.DeleteTask;
import app.fileop.MoveTask;
import app.file.model.FileInfo;
import app.thumbnail.VideoThumbnailHandler;

import com.orhanobut.logger.Logger;
import com.midatec.filemanager.R;

import java.io.File;
import java.util.ArrayList;

public abstract class FileListActivity extends BaseActivity {

    /**
     * Every row the subclass shows; select-all, clearSelection and the title count all walk this
     * list.
     */
    protected ArrayList<FileInfo> allItems = new ArrayList<>();
    /**
     * Items the actions work on. startSelection, toggleSelectAll and clearSelection clear it, and
     * the copy, move and delete tasks are handed this same list.
     */
    protected ArrayList<FileInfo> selectedItems = new ArrayList<>();
    protected ActionMode actionMode;
    /**
     * True from startSelection until clearSelection.
     */
    protected boolean selectionMode = false;
    /**
     * Drives the select-all menu title; only toggleSelectAll writes it.
     */
    protected boolean allSelected;
    /**
     * True for copy, false for move. Both launch the chooser with request code 0, so this flag
     * alone tells them apart and must not change between the launch and the confirmation.
     */
    protected boolean isCopying;

    /**
     * Subclass redraws from allItems. startSelection and the end of the action mode pass true;
     * select-all toggling and the sort dialog pass false.
     */
    public abstract void refreshList(boolean firstLoad);

    /**
     * Subclass reloads the file set; SortGroupDialog calls this after the grouping changes.
     */
    public abstract void reloadFiles();

    /**
     * Callback for the contextual bar started in startSelection; ending the mode clears the whole
     * selection.
     */
    protected ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.file_viewer_contextual_menu, menu);
            return true; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each action checks selectedItems itself, so an empty selection gives a toast rather
            // than a dialog or task.
            switch (item.getItemId()) {
                case R.id.c_send:
                    shareSelected();
                    break;
                case R.id.c_copy:
                    copySelected();
                    break;
                case R.id.c_delete:
                    deleteSelected();
                    break;
                case R.id.c_move:
                    moveSelected();
                    break;
                case R.id.c_select:
                    toggleSelectAll();
                    // Runs onPrepareActionMode again, so the item's title follows allSelected.
                    mode.invalidate();
                    break;
                case R.id.c_details:
                    // Properties open only for 1 to 5 items. With 0 items the must-select toast
                    // appears, and with 6 or more a short toast appears.
                    if (selectedItems.size()==0){
                        Toast.makeText(FileListActivity.this,getString(R.string.you_must_select_some_items),Toast.LENGTH_LONG).show();
                    }else {
                        if (selectedItems.size()<=5){
                            new PropertiesDialog(FileListActivity.this, selectedItems);
                        }else {
                            Toast.makeText(FileListActivity.this,"Properties will not shown more than 5 items",Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                default:
                    return false;
            }
            return false;
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // Cleared first, so the updateTitle call inside clearSelection leaves the ending mode
            // alone.
            actionMode = null;
            clearSelection(true);
        }


        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // The title names what a tap would do: it reads Un-select all once everything is
            // selected.
            MenuItem selectAll = menu.findItem(R.id.c_select);
            if (allSelected) {
                selectAll.setTitle("Un-select all");
            } else {
                selectAll.setTitle("Select all");
            }
            return false;
        }
    };

    /**
     * Either marks every row and fills selectedItems from allItems, or unmarks all rows and
     * empties it. With 12 rows the title then reads 12/12 or 0/12.
     */
    private void toggleSelectAll() {
        if (allSelected) {
            allSelected = false;
            selectedItems.clear();
            for (FileInfo ni : allItems)
                ni.setSelected(false);
        } else {
            allSelected = true;
            selectedItems.clear();
            for (FileInfo ni : allItems) {
                ni.setSelected(true);
                selectedItems.add(ni);
            }
        }
        refreshList(false);
        updateTitle();
    }

    /**
     * No folder is chosen here; the chooser's answer comes back in onActivityResult with result
     * code 7755.
     */
    protected void copySelected() {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
        } else {
            isCopying = true;
            Intent i = new Intent(this, DirectoryChooserActivity.class);
            startActivityForResult(i, 0);
        }
    }

    protected void deleteSelected() {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
            return;
        }else {
            // Only the first selected item's path is tested. If that path lies under the stored
            // test root on KitKat or later and no external permission is recorded, the SD card
            // access dialog is shown and nothing is deleted.
            if (StoragePrefs.hasStorageTestRoot(this) && DeviceUtils.isKitKatOrLater() && selectedItems.get(0).getPath().startsWith(StoragePrefs.getStorageTestRoot(this)) && !StoragePrefs.hasStorageTestExternalPermission(this)) {
                StorageUtils.showSdCardAccessDialog(this);
                return;
            }
        }

        Logger.i("selectedBean "+selectedItems.get(0).getPath());

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        // The item count fills the format string; for example, 3 selected items put 3 into the
        // delete_confirmation text.
        builder.setMessage(String.format(getString(R.string.delete_confirmation), selectedItems.size()));

        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletion starts only from the positive button; the null negative listener just
                // closes the dialog.
                new DeleteTask(FileListActivity.this, selectedItems).execute();
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.create().show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.file_manager_fileviewer_activity_menu, menu);

        // hidden folders
        MenuItem menuItem = menu.findItem(R.id.action_show_hidden_folders);
        // Defaults to true, so the item first offers to hide. The title always names the opposite
        // of the current setting.
        if(preferences.getBoolean("showHiddenFiles",true)) menuItem.setTitle("Hide hidden folders");
        else menuItem.setTitle("Show hidden folders");

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses the same chooser and request code as copySelected; only isCopying being false marks
     * this as a move.
     */
    protected void moveSelected() {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
        } else {
            isCopying = false;
            Intent i = new Intent(this, DirectoryChooserActivity.class);
            startActivityForResult(i, 0);
        }
    }

    protected void shareSelected() {
        if (selectedItems.size() == 0) {
            Toast.makeText(this, getString(R.string.you_must_select_some_items), Toast.LENGTH_LONG).show();
        } else {
            ArrayList<Uri> uris = new ArrayList<>();
            for (FileInfo ni : selectedItems) {
                if (ni.isHidden()) {
                    Uri u = Uri.fromFile(new File(ni.getPath()));
                    uris.add(u);
                }
            }
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            shareIntent.setType("*/*");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.send)));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 42 is the SD card folder grant and is handled only on Lollipop or later. For any
        // other request, the result-code branches below are checked.
        if (DeviceUtils.isLollipopOrLater() && requestCode == 42) {
            if (resultCode == RESULT_OK) {
                Uri treeUri = intent.getData();
                if (StoragePrefs.isSdCardTreeUri(intent.getData())) {
                    // The persistable grant keeps read and write access to the tree across
                    // restarts. The URI and a permission flag are then stored under two preference
                    // keys.
                    grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else {
                    // A tree that is not the SD card, or a cancelled picker in the branch below,
                    // offers to reopen ACTION_OPEN_DOCUMENT_TREE with code 42. The user stays in
                    // this loop until they press cancel.
                    DialogHelper.showConfirmDialog (FileListActivity.this,
                            getString(R.string.message),
                            getString(R.string.please_select_only_sdcard),
                            getString(R.string.continue_txt),
                            getString(R.string.cancel),
                            new DialogHelper.ConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, 42);
                                }
                            });
                }
            } else {
                DialogHelper.showConfirmDialog (FileListActivity.this,
                        getString(R.string.message),
                        getString(R.string.must_select_only_sdcard),
                        getString(R.string.continue_txt),
                        getString(R.string.cancel),
                        new DialogHelper.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 42);
                            }
                        });
            }
        } else if (resultCode == 7755) {
            // The chooser returns the destination path in the SelectedFolder extra.
            final String folder = intent.getStringExtra("SelectedFolder");
            Logger.i("selected :: " + folder);

            DialogHelper.showSpannedConfirmDialog(this,
                    "Confirm",
                    buildConfirmationMessage(folder, selectedItems.size()),
                    "Do it",
                    "Cancel",
                    new DialogHelper.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // isCopying is read here, when the user confirms, not when the chooser
                            // returned.
                            if (isCopying) {
                                new CopyTask(FileListActivity.this, selectedItems, folder).execute();
                            } else {
                                new MoveTask(FileListActivity.this, selectedItems, folder).execute();
                            }
                        }
                    });
        } else if (resultCode == 7756) { // action mode finish request
            // Finishing runs onDestroyActionMode, which clears the selection and refreshes the
            // list.
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    protected void startSelection() {
        selectedItems.clear();
        selectionMode = true;
        // The action mode exists before the list is redrawn.
        actionMode = startActionMode(actionModeCallback);
        refreshList(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void updateTitle() {
        // Shows the count as selected/total, for example 3/12. Outside action mode nothing
        // changes.
        if (actionMode != null) {
            actionMode.setTitle(selectedItems.size() + "/" + allItems.size());
        }
    }

    protected Spanned buildConfirmationMessage(String folder, int selected) {
        // Placeholders are replaced in the order action, count, folder, so a folder name
        // containing $action or $selected stays literal. String.valueOf turns a null folder into
        // the text null. For example, copy, 3 and /sdcard/Music give "Sure? you want to copy 3
        // items, to /sdcard/Music?" with both spans in blue.
        String prompt = "Sure? you want to <font color='#0000FF'>$action $selected items</font>, to <font color='#0000FF'>$folder?</font>";
        prompt = prompt.replace("$action", isCopying ? "copy" : "move");
        prompt = prompt.replace("$selected", selected + "");
        prompt = prompt.replace("$folder", String.valueOf(folder));
        return Html.fromHtml(prompt);
    }

    protected void clearSelection(boolean refresh) {
        // Also resets each item's flag, so the next redraw shows no checks; refresh is passed
        // straight on to refreshList.
        selectedItems.clear();
        selectionMode = false;
        for (FileInfo n : allItems) {
            n.setSelected(false);
        }
        updateTitle();
        refreshList(refresh);
    }

    /**
     * getIndex holds the row's drawable resource id. The four placeholder ids each pick a Picasso
     * source, and any other id is shown directly as the icon.
     */
    protected void loadThumbnail(FileInfo nitem, ImageView ivThumb, ImageView ivTag) {
        if (nitem.getIndex() == R.drawable.placeholder_photo) {
            // fit waits until the view has a size before loading. RGB_565 stores 2 bytes per pixel
            // instead of 4 and drops alpha.
            MyApplication.picasso
                    .load(new File(nitem.getPath()))
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_photo)
                    .into(ivThumb);
            ivTag.setVisibility(View.GONE);
        } else if (nitem.getIndex() == R.drawable.placeholder_video) {
            // The prefix becomes the URI scheme, which decides which request handler of the
            // Picasso instance makes the bitmap. The tag view is shown only for videos.
            MyApplication.picasso
                    .load(VideoThumbnailHandler.SCHEME + ":" + nitem.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_video)
                    .into(ivThumb);
            ivTag.setVisibility(View.VISIBLE);
        } else if (nitem.getIndex() == R.drawable.placeholder_apk) {
            MyApplication.picasso
                    .load("app-icon-apk:" + nitem.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_apk)
                    .into(ivThumb);
            ivTag.setVisibility(View.GONE);
        } else if (nitem.getIndex() == R.drawable.placeholder_audio) {
            MyApplication.picasso
                    .load("byte:" + nitem.getPath())
                    .fit()
                    .centerCrop()
                    .config(Bitmap.Config.RGB_565)
                    .placeholder(R.drawable.placeholder_audio)
                    .into(ivThumb);
            ivTag.setVisibility(View.GONE);
        } else {
            ivThumb.setImageResource(nitem.getIndex());
            ivTag.setVisibility(View.GONE);
        }
    }

}
