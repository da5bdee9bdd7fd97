package com.midatec.filemanager.ui;

import app.shared.core.lib.storage.StorageCallback;
import app.file.util.StorageUtils;

class StorageReadyCallback implements StorageCallback {
    final ItemSelectedListener listener;

    StorageReadyCallback(ItemSelectedListener itemSelectedListener) {
        this.listener = itemSelectedListener;
    }

    @Override
    public void onReady() {
        String sdCardRoot = StorageUtils.getSdCardRoot(this.listener.activity);
        int i2 = 0;
        int i3 = 0;
        while (true) {
            ItemSelectedListener itemSelectedListener = this.listener;
            String[] strArr = itemSelectedListener.roots;
            // Scans every index and keeps the last one not equal to the SD card root, or 0 if none
            // qualify. For example, [SD, A, B] selects 2.
            if (i2 < strArr.length) {
                if (!strArr[i2].equals(sdCardRoot)) {
                    i3 = i2;
                }
                i2++;
            } else {
                itemSelectedListener.activity.storageSpinner.setSelection(i3);
                return;
            }
        }
    }
}
