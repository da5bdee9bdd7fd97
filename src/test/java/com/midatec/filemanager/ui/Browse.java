package com.midatec.filemanager.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midatec.filemanager.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Makes files in the emulated storage and starts the browser as the home screen does. */
final class Browse {

    static File make(String path, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        if (text == null) {
            f.mkdirs();
        } else {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(text.getBytes());
            }
        }
        return f;
    }

    static FileViewerActivity start() {
        return start("phone_memory");
    }

    static FileViewerActivity start(String rootPath) {
        return start(new Intent(RuntimeEnvironment.getApplication(), FileViewerActivity.class)
                .putExtra("rootPath", rootPath));
    }

    /** Starts the browser with the intent another screen sent. */
    static FileViewerActivity start(Intent i) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The media store takes the deletes of DeleteTask and MoveTask.
        stubs.MediaStoreProvider.register();
        FileViewerActivity a = Robolectric.buildActivity(FileViewerActivity.class, i).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** Titles of the rows shown in a list, e.g. names(a, R.id.list, R.id.titleText). */
    static List<String> names(Activity a, int list, int title) {
        ViewGroup rv = a.findViewById(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(title)).getText().toString());
        }
        return out;
    }

    static List<String> names(Activity a) {
        return names(a, R.id.list, R.id.titleText);
    }

    static View row(Activity a, int list, int title, String name) {
        ViewGroup rv = a.findViewById(list);
        return rv.getChildAt(names(a, list, title).indexOf(name));
    }

    static View row(Activity a, String name) {
        return row(a, R.id.list, R.id.titleText, name);
    }

    /** Clicks a contextual action of the open action mode through its real menu item. */
    static void act(FileViewerActivity a, int id) {
        a.actionModeCallback.onActionItemClicked(a.actionMode, a.actionMode.getMenu().findItem(id));
        idle();
    }

    /** Clicks an item of the popup menu shown last. */
    static void popup(int id) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] roots = g.getViewRootNames();
        ListView lv = listIn(g.getRootView(roots[roots.length - 1]));
        for (int i = 0; i < lv.getCount(); i++) {
            if (((MenuItem) lv.getItemAtPosition(i)).getItemId() == id) lv.performItemClick(null, i, 0);
        }
        idle();
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listIn(((ViewGroup) v).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }

    /** The latest android.app dialog, with its button pressed after putting text in its field. */
    static void answer(String text, int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(text);
        d.getButton(button).performClick();
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
