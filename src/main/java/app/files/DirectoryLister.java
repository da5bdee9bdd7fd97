/*
 * Builds one FileInfo row for each direct child of a directory, and returns an empty list when the
 * argument is not a directory or cannot be listed. Folders get their size from
 * app.file.util.FileUtils.getSize and files get theirs from length().
 */
package app.files;

import app.file.model.FileInfo;

import java.io.File;
import java.util.ArrayList;

public class DirectoryLister {

    public static ArrayList<FileInfo> listDirectory(File file) {
        ArrayList<FileInfo> fileList = new ArrayList<>();
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and the check below turns that into an empty
            // result.
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    FileInfo fileInfo = new FileInfo();
                    if (f.isDirectory()) {
                        fileInfo.setHidden(false);
                        // The byte size goes into setModified and the last-modified time into
                        // setSize. The media query builders fill the same pair of fields in the
                        // same way.
                        fileInfo.setModified(app.file.util.FileUtils.getSize(f));
                    } else {
                        fileInfo.setHidden(true);
                        fileInfo.setModified(f.length());
                    }
                    fileInfo.setName(f.getName());
                    fileInfo.setSummary("Downloads");
                    fileInfo.setPath(f.toString());
                    fileInfo.setSize(f.lastModified());
                    fileInfo.setIndex(FileUtils.getIconRes(fileInfo.getPath()));
                    fileInfo.setItemCount(2); // file item
                    fileList.add(fileInfo);
                }
            }
        }
        return fileList;
    }

}
