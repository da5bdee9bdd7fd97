package app.ui;

import android.app.Dialog;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.util.DeviceUtils;

import com.midatec.filemanager.R;

/**
 * A progress dialog that cannot be cancelled by Back or by touching outside it. It shows a title,
 * a message and a cancel icon. showWithCancelCallback must run first, because it binds the text
 * views used by the setters. dismissDelayed closes the dialog after a short delay, and only while
 * the owning activity is still alive.
 */
public class LoadingDialog extends Dialog {

    private ImageView cancelButton;
    private TextView titleText, messageText;
    private BaseActivity activity;

    public LoadingDialog(BaseActivity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        setCancelable(false);
        setContentView(R.layout.dialog_loading);
    }

    public void setTitleText(String message) {
        titleText.setText(message);
    }

    private void finishDismiss(CompletionCallback callback) {
        // Before API 17 isDestroyed is not available, so the dialog always dismisses. On later
        // versions a destroyed activity means neither the callback nor dismiss runs. The callback
        // runs before dismiss.
        if (!DeviceUtils.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1) || (activity != null && !activity.isDestroyed())) {
            callback.onComplete();
            dismiss();
        }
    }

    public void showWithCancelCallback(CancelCallback callback) {

        LinearLayout linearlayout = findViewById(R.id.parent_layout);
        RelativeLayout relativeLayout = findViewById(R.id.loading_division);

        cancelButton = findViewById(R.id.cancel_process);
        titleText = findViewById(R.id.title_txt);
        messageText = findViewById(R.id.message_txt);

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();

        // Three quarters of the screen width, for example 1080 − 270 = 810 pixels.
        int newWidth = dm.widthPixels - (dm.widthPixels / 4);

        linearlayout.getLayoutParams().width = newWidth;
        relativeLayout.getLayoutParams().width = newWidth;
        relativeLayout.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;

        messageText.setText("");

        // The cancel icon only reports the tap. Closing the dialog is left to the callback's
        // owner.
        cancelButton.setOnClickListener((View view) -> callback.onCancel());

        show();
    }

    public void setMessageText(String message) {
        messageText.setText(message);
    }

    public void dismissDelayed(CompletionCallback callback) {
        // The Handler binds to the calling thread's looper, so this must be called from a looper
        // thread such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                finishDismiss(callback);
            }
        }, 700);
    }

    public interface CancelCallback {
        void onCancel();
    }

    public interface CompletionCallback {
        void onComplete();
    }
}
