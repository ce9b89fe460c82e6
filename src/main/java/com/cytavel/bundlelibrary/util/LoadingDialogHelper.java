/*
 * Manages one LoadingDialog per helper. Showing again while the dialog is visible only updates its
 * message. Dismissing clears the reference, so the next show builds a new dialog.
 */
package com.cytavel.bundlelibrary.util;

import android.content.Context;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.LoadingDialog;

public class LoadingDialogHelper {

    private Context context;
    private LoadingDialog dialog;

    public LoadingDialogHelper(Context context) {
        this.context = context;
    }

    public void showLoading(String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.setMessage(message);
            return;
        }
        dialog = new LoadingDialog(context);
        dialog.setMessage(message);
        dialog.build();
        dialog.show();
    }

    public void showDefaultLoading() {
        // The default message comes from a string resource and is resolved through the stored
        // context.
        showLoading(context.getString(R.string.loading_msg));
    }

    public void dismissLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
