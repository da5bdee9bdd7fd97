/*
 * Builds and immediately shows an alert dialog with a title and a vertical list of key/value rows,
 * one per FilePair.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.file.pair.FilePair;

import com.midatec.filemanager.R;

import java.util.ArrayList;

public class DetailsDialog {

    /**
     * The dialog is shown as soon as the constructor runs, so creating the object is the whole
     * use. An empty list gives a dialog with only the title and the button.
     */
    public DetailsDialog(BaseActivity activity, ArrayList<FilePair> filePairs, String title) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);

        LinearLayout linearLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Each row is inflated from details_dialog_items and filled with the pair's key and value,
        // keeping the list order.
        for (FilePair filePair : filePairs) {
            LinearLayout row = (LinearLayout) LinearLayout.inflate(activity,
                    R.layout.details_dialog_items, null);
            TextView keyTxt = row.findViewById(R.id.nameTxt);
            TextView valueTxt = row.findViewById(R.id.valueTxt);
            keyTxt.setText(filePair.getKey());
            valueTxt.setText(filePair.getValue());
            linearLayout.addView(row);
        }

        builder.setView(linearLayout);
        // The listener is empty because AlertDialog buttons dismiss the dialog by themselves.
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
