package com.midatec.filemanager.ui;

import app.file.model.FileInfo;
import app.file.pair.FilePair;
import app.file.util.FileUtils;
import app.ui.BaseActivity;
import app.ui.DetailsDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Shows name, path, size, a folder's contents and the last-modified date of each item. The rows
 * are read from the item's path, as the FileInfo fields differ between the grids and the browser.
 */
public class PropertiesDialog {

    public PropertiesDialog(BaseActivity activity, ArrayList<FileInfo> items) {
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.getDefault());
        ArrayList<FilePair> pairs = new ArrayList<>();
        for (FileInfo item : items) {
            File file = new File(item.getPath());
            pairs.add(new FilePair("Name", file.getName()));
            pairs.add(new FilePair("Path", file.getPath()));
            pairs.add(new FilePair("Size", FileUtils.formatSize(file.getPath(), activity)));
            if (file.isDirectory()) {
                int[] counts = FileUtils.countChildren(file.getPath());
                pairs.add(new FilePair("Contents", counts[0] + " files, " + counts[1] + " folders"));
            }
            pairs.add(new FilePair("Modified", format.format(new Date(file.lastModified()))));
        }
        new DetailsDialog(activity, pairs, "Properties");
    }
}
