/*
 * Shows three grouping choices and stores the tapped row as sort_order_group 0 to 2 (default 0).
 * It then asks the activity to reload its files and closes itself.
 */
package com.midatec.filemanager.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.midatec.filemanager.R;

public class SortGroupDialog {

    public SortGroupDialog (final FileListActivity activity,final SharedPreferences preferences){
	
	// Initialize GUI.    
	String[] dialogItems = new String[] {
		"By Folder","By new date","By old date"
	};
	// The stored value is the row index itself, so the dialog opens with that row checked.
	int currentSortOrder = preferences.getInt("sort_order_group", 0);
	
	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.Sort));
		// A tap acts at once, with no confirm button. The listener calls reloadFiles rather than
		// refreshList, then dismisses the dialog.
		builder.setSingleChoiceItems(dialogItems, currentSortOrder, new DialogInterface.OnClickListener() {				
			public void onClick(DialogInterface dialog, int which) {
				ListView lv = ((AlertDialog) dialog).getListView();
				switch (lv.getCheckedItemPosition()) {
				case 0:
					preferences.edit().putInt("sort_order_group", 0).commit();
					break;
				case 1:
					preferences.edit().putInt("sort_order_group", 1).commit();
					break;
				case 2:
					preferences.edit().putInt("sort_order_group", 2).commit();
					break;

				}
				activity.reloadFiles();
				dialog.dismiss();
			}
		});				
		
		// Create and show dialog.
        Dialog dialog = builder.create();
        dialog.show();
    }
    	
}
