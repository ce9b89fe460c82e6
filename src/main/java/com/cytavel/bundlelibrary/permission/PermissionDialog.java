/*
 * Shows a modal alert with cancel and confirm buttons, built through HMUIAlertDialogs, and passes
 * the user's choice to a DialogListener. showPermissionDialog returns early on a null context or
 * on an Activity that is finishing, and reports a tracking event in the finishing case. Otherwise
 * it builds one button config per choice, and each click handler dismisses the dialog before
 * calling the listener. Any exception raised while building or showing the dialog is printed and
 * reported through HiUbtManager. It is not rethrown, so the caller only learns of the failure
 * because no listener method is ever called.
 */
package com.cytavel.bundlelibrary.permission;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.cytavel.bundlelibrary.R;
import com.cytavel.hiubt.HiUbtManager;
import com.cytavel.hiubt.event.CustomUbtEvent;
import com.cytavel.ui.app.dialog.ContentProviderDialog;
import com.cytavel.ui.app.dialog.HMUIAlertDialogs;
import com.cytavel.ui.app.dialog.IDialogContentProvider;

public class PermissionDialog {
    public static void showPermissionDialog(Context context, String title, String message, final DialogListener listener) {
        // A null context returns without tracking and without calling the listener.
        if (context == null) {
            return;
        }
        try {
            // A context that is not an Activity skips the finishing check and goes straight to
            // building the dialog.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    // The event records the canonical class name of the finishing activity, and
                    // the early return keeps a window from being attached to an activity that is
                    // being torn down.
                    HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("null_act_for_permission", "platform")
                                    .putBusinessInfo("activity", activity.getClass().getCanonicalName()));
                    return;
                }
            }
            HMUIAlertDialogs.PlainMessageDialogBuilder builder = new HMUIAlertDialogs.PlainMessageDialogBuilder(context)
                    .setMessage(title)
                    .setTitle(message);
            IDialogContentProvider.ContentConfig cancelConfig = new IDialogContentProvider.ContentConfig();
            cancelConfig.setText(context.getString(R.string.cancel));
            cancelConfig.setButtonType(1);
            cancelConfig.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed first, so by the time the listener runs the dialog
                    // is already gone.
                    HMUIAlertDialogs.dismissDialog(view);
                    // A null listener is allowed, and then either button only closes the dialog.
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });

            IDialogContentProvider.ContentConfig confirmConfig = new IDialogContentProvider.ContentConfig();
            confirmConfig.setText(context.getString(R.string.ok));
            confirmConfig.setButtonType(0);
            confirmConfig.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HMUIAlertDialogs.dismissDialog(view);
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            builder.addButton(cancelConfig);
            builder.addButton(confirmConfig);

            ContentProviderDialog dialog = builder.build();
            // Turning off back-press and outside-touch cancelling leaves the two buttons as the
            // only way to close the dialog, so every shown dialog ends in onConfirm or onCancel
            // when a listener is given.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            // Failures from resource lookup, build or show end here and reuse the same event name
            // as the finishing case, this time carrying the exception message.
            e.printStackTrace();
            HiUbtManager.getInstance().trackEvent(new CustomUbtEvent("null_act_for_permission", "platform")
                    .putBusinessInfo("msg", e.getMessage()));
        }
    }

    /**
     * Exactly one of these methods is called per button click.
     */
    public interface DialogListener {
        void onConfirm();
        void onCancel();
    }
}
