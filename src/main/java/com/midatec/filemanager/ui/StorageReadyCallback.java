package com.midatec.filemanager.ui;

import app.shared.core.lib.storage.StorageCallback;
import app.file.util.StorageUtils;

class StorageReadyCallback implements StorageCallback {
    final ItemSelectedListener listener;

    StorageReadyCallback(ItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady() {
        String sdCardRoot = StorageUtils.getSdCardRoot(this.listener.activity);
        int i = 0;
        int selection = 0;
        while (true) {
            // Scans every index and keeps the last one not equal to the SD card root, or 0 if none
            // qualify. For example, [SD, A, B] selects 2.
            if (i < this.listener.roots.length) {
                if (!this.listener.roots[i].equals(sdCardRoot)) {
                    selection = i;
                }
                i++;
            } else {
                this.listener.activity.storageSpinner.setSelection(selection);
                return;
            }
        }
    }
}
