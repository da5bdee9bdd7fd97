/*
 * Turns a string resource into a grid column count.
 */
package app.ui.util;

import android.app.Activity;

import com.midatec.filemanager.R;

/**
 * Maps the dpi_indicator resource value to a column count.
 */
public class DpiHelper {

    public static int getColumnCount(Activity activity){
        String columnCountString = activity.getResources().getString(R.string.dpi_indicator);
        if (columnCountString.equals("2") || columnCountString.equals("3")) {
            return 1;
        }else if (columnCountString.equals("4")) {
            return 2;
        }else if (columnCountString.equals("5")) {
            return 3;
        }else {
            return 2;
        }
    }
}
