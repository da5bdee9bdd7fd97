/*
 * Relays spinner selections to DirectoryChooserActivity by storing the chosen root and listing it.
 * When a storage-test root is known, SD card access is supported, the chosen root lies under that
 * root and no permission is recorded yet, it shows the SD card access dialog. StorageReadyCallback
 * then resets the spinner selection.
 */
package com.midatec.filemanager.ui;

import android.view.View;
import android.widget.AdapterView;

import app.file.util.StoragePrefs;
import app.file.util.StorageUtils;
import app.ui.util.DeviceUtils;

import java.io.File;

class ItemSelectedListener implements AdapterView.OnItemSelectedListener {
    final DirectoryChooserActivity activity;
    final String[] roots;

    ItemSelectedListener(DirectoryChooserActivity activity, String[] roots) {
        this.activity = activity;
        this.roots = roots;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on roots being the same array that backs the spinner, so the position indexes it
        // directly.
        this.activity.rootPath = this.roots[position];
        this.activity.listFolders(new File(this.activity.rootPath));

        // This is a string prefix check, so any root whose path begins with the storage-test root
        // qualifies.
        if (StoragePrefs.hasStorageTestRoot(this.activity) && DeviceUtils.supportsSdCardAccess() && this.activity.rootPath.startsWith(StoragePrefs.getStorageTestRoot(this.activity))) {
            if (!StoragePrefs.hasStorageTestExternalPermission(this.activity)) {
                StorageUtils.showSdCardAccessDialog(this.activity, new StorageReadyCallback(this));
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
