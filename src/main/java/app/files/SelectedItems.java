/*
 * Holds one process-wide, mutable list of FileInfo entries in a public static field.
 */
package app.files;

import app.file.model.FileInfo;

import java.util.ArrayList;

public class SelectedItems {
    public static ArrayList<FileInfo> items = new ArrayList<>();
}
