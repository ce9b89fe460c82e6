/*
 * Shows a two-button confirm dialog built with HMUIAlertDialogs and reports the user's choice
 * through DialogCallback. Nothing is shown when the context is null or is an Activity that is
 * finishing. Otherwise the dialog is built and shown in a Runnable posted to the main looper, so
 * callers need not be on the UI thread. Each button dismisses the dialog before calling back, and
 * neither the back key nor a touch outside closes it.
 */
package com.hb.ride.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cytavel.ui.app.dialog.ContentProviderDialog;
import com.cytavel.ui.app.dialog.HMUIAlertDialogs;
import com.cytavel.ui.app.dialog.IDialogContentProvider;

public class PermissionDialog {

    public static void showConfirmDialog(final Context context, final String message, final String title, final DialogCallback callback) {
        if (context == null) {
            return;
        }
        if(context instanceof Activity){
            if(((Activity) context).isFinishing()){
                return;
            }
        }
        try {
            // The Handler is tied to the main looper, so the Runnable runs on the UI thread even
            // when this is called from a background thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    HMUIAlertDialogs.PlainMessageDialogBuilder messageDialogBuilder = new HMUIAlertDialogs.PlainMessageDialogBuilder(context).setMessage(message).setTitle(title);
                    IDialogContentProvider.ContentConfig normalConfig = new IDialogContentProvider.ContentConfig();
                    normalConfig.setText(context.getString(R.string.cancel));
                    // The cancel button is type 1 and the confirm button type 0; each type is
                    // passed as-is to the dialog library.
                    normalConfig.setButtonType(1);
                    normalConfig.setClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The dialog is dismissed first, so the callback runs after it has
                            // closed.
                            HMUIAlertDialogs.dismissDialog(v);
                            if(callback!=null){
                                callback.onCancel();
                            }
                        }
                    });
                    IDialogContentProvider.ContentConfig unlockConfig = new IDialogContentProvider.ContentConfig();
                    unlockConfig.setText(context.getString(R.string.ok));
                    unlockConfig.setButtonType(0);
                    unlockConfig.setClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            HMUIAlertDialogs.dismissDialog(v);
                            if(callback!=null){
                                callback.onConfirm();
                            }
                        }
                    });
                    // Cancel is added before confirm, which sets the order the two buttons are
                    // passed to the builder.
                    messageDialogBuilder.addButton(normalConfig);
                    messageDialogBuilder.addButton(unlockConfig);
                    ContentProviderDialog dialog = messageDialogBuilder.build();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
            });
        } catch (Exception e) {
            // This catch covers only creating the Handler and posting; an exception thrown later
            // inside run() is not caught here.
            e.printStackTrace();
        }
    }

    /**
     * Gets exactly one call per button press: onCancel for the cancel button, onConfirm for the
     * confirm button. Passing a null callback is allowed and just closes the dialog.
     */
    public interface DialogCallback{
         void onCancel();
         void onConfirm();
    }
}
