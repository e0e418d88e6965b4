package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

import com.cyvibex.smartcity.palamos.R;

/**
 * Modal, non-cancelable progress dialog shown while something loads.
 */
public class LoadingDialog {

    private final ProgressDialog dialog;

    private LoadingDialog(ProgressDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Shows the dialog over the activity and returns the handle that dismisses it.
     */
    public static LoadingDialog open(Activity activity) {
        return new LoadingDialog(ProgressDialog.show(activity, null, activity.getString(R.string.app_loading), true, false));
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
