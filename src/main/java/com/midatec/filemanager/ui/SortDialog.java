/*
 * Lets the user pick a sort key (name, date or size) and a direction, storing the result as
 * sort_order 1 to 6. Odd values mean ascending, even values mean descending, and (order − 1) / 2
 * gives the list row. The Ascending and Descending buttons write the value and then call
 * refreshList(false). The static sort method applies a stored value to a list: first the matching
 * comparator, then a stable pass that moves items whose isHidden() is false ahead of the others.
 */
package com.midatec.filemanager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import app.file.model.FileInfo;

import com.midatec.filemanager.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortDialog {

    public SortDialog(final FileListActivity activity, final SharedPreferences preferences) {
	
	// Initialize GUI.
	String[] dialogItems = new String[] {
		activity.getString(R.string.by_name),
		activity.getString(R.string.by_date),
		activity.getString(R.string.by_size)
	};
	// Maps the stored value back to the row that should start checked.
	int currentSortOrder = getSortIndex(preferences);
	
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.Sort));
		// There is no listener; the checked row is read only when a button is pressed.
		builder.setSingleChoiceItems(dialogItems, currentSortOrder,
				null);
		builder.setPositiveButton(activity.getString(R.string.Ascending),
				new DialogInterface.OnClickListener() {				
					public void onClick(DialogInterface dialog, int which) {
						ListView lv = ((AlertDialog) dialog).getListView();
						// The list opens with the stored choice checked, so one of positions 0 to
						// 2 is read. For example, Date plus Ascending stores 3.
						switch (lv.getCheckedItemPosition()) {
						case 0:
							// The preference already holds the new value when refreshList runs
							// just after.
							preferences.edit().putInt("sort_order", 1).commit();
							break;
						case 1:
							preferences.edit().putInt("sort_order", 3).commit();
							break;
						case 2:
							preferences.edit().putInt("sort_order", 5).commit();
							break;
						}
						activity.refreshList(false);
					}
				});
		builder.setNegativeButton(activity.getString(R.string.Descending),
				new DialogInterface.OnClickListener() {					
					public void onClick(DialogInterface dialog, int which) {
						ListView lv = ((AlertDialog) dialog).getListView();
						// Same rows as the positive button, shifted to the even values; for
						// example, Size plus Descending stores 6.
						switch (lv.getCheckedItemPosition()) {
						case 0:
							preferences.edit().putInt("sort_order", 2).commit();
							break;
						case 1:
							preferences.edit().putInt("sort_order", 4).commit();
							break;
						case 2:
							preferences.edit().putInt("sort_order", 6).commit();
							break;
						}
						activity.refreshList(false);
					}
				});
		
		// Create and show dialog.
		Dialog dialog = builder.create();
		dialog.show();
    }
	
	private int getSortIndex(SharedPreferences preferences) {
		// Defaults to 1 (name, ascending), and values outside 1 to 6 also fall back to row 0. For
		// example, a stored 4 gives row 1.
		int sortOrder = preferences.getInt("sort_order", 1);
		switch (sortOrder) {
		case 1:
			return 0;
		case 2:
			return 0;
		case 3:
			return 1;
		case 4:
			return 1;
		case 5:
			return 2;
		case 6:
			return 2;
		}
		return 0;
	}
	
	private static void sortByDateDescending(ArrayList<FileInfo> files) {
		Collections.sort(files, Collections.reverseOrder(new DateComparator()));
	}

	private static void sortFoldersFirst(ArrayList<FileInfo> files) {
		Collections.sort(files, new FolderFirstComparator());
	}

	private static void sortByName(ArrayList<FileInfo> files) {
		Collections.sort(files, new NameComparator());
	}

	private static void sortByNameDescending(ArrayList<FileInfo> files) {
		Collections.sort(files, Collections.reverseOrder(new NameComparator()));
	}

	private static void sortBySize(ArrayList<FileInfo> files) {
		Collections.sort(files, new SizeComparator());
	}

	private static void sortBySizeDescending(ArrayList<FileInfo> files) {
		Collections.sort(files, Collections.reverseOrder(new SizeComparator()));
	}

	/**
	 * A value outside 1 to 6 skips the key sort and runs only the grouping pass.
	 */
	public static void sort(ArrayList<FileInfo> files, int sortOrder) {
		switch (sortOrder) {
		case 1:
			sortByName(files);
			break;
		case 2:
			sortByNameDescending(files);
			break;
		case 3:
			sortByDate(files);
			break;
		case 4:
			sortByDateDescending(files);
			break;
		case 5:
			sortBySize(files);
			break;
		case 6:
			sortBySizeDescending(files);
			break;
		}
		// Runs last and relies on Collections.sort being stable. Items in the same group keep the
		// order the key sort just gave them, so names sorted a, b, c stay a, b, c within each
		// group.
		sortFoldersFirst(files);
	}

	private static void sortByDate(ArrayList<FileInfo> files) {
		Collections.sort(files, new DateComparator());
	}
	
	private static class FolderFirstComparator implements Comparator<FileInfo> {

		/**
		 * Returns -1 when only f1 has isHidden() false and 1 in the reverse case, so those items
		 * come first. Two items of the same kind compare equal.
		 */
		public int compare(FileInfo f1, FileInfo f2) {
			boolean me = f1.isHidden();
			boolean he = f2.isHidden();

            if (me && !he) return 1;

            if (!me && he) return -1;

			return 0;
		}

	}

	private static class NameComparator implements Comparator<FileInfo> {

		public int compare(FileInfo f1, FileInfo f2) {
			// Compares whole paths ignoring case, so the directory part is compared before the
			// file name.
			return f1.getPath().compareToIgnoreCase(f2.getPath());
		}

	}

	private static class SizeComparator implements Comparator<FileInfo> {

		public int compare(FileInfo f1, FileInfo f2) {
			if (f1.getModified() < f2.getModified()) {
				return -1;
			} else if (f1.getModified() > f2.getModified()) {
				return 1;
			} else {
				return 0;
			}
		}

	}

	private static class DateComparator implements Comparator<FileInfo> {

		public int compare(FileInfo f1, FileInfo f2) {
			if (f1.getSize() < f2.getSize()) {
				return -1;
			} else if (f1.getSize() > f2.getSize()) {
				return 1;
			} else {
				return 0;
			}
		}

	}

}
