/*
 * Used as a ShareChannel result listener: every result shows one text toast with the success or
 * failure string. The share type is ignored, so every channel gets the same message.
 */
package com.cytavel.bundlelibrary.share.shareView.channel;

import android.content.Context;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.CustomToast;
import com.cytavel.bundlelibrary.share.shareView.ShareChannel;

/**
 * The default share result: a toast that tells the user whether the share went through. Subclasses add what
 * the page needs and call super.
 */
public class ShareResultToast implements ShareChannel.OnShareResultListener {

    private final Context context;

    public ShareResultToast(Context context) {
        this.context = context;
    }

    @Override
    public void OnShareResult(int shareType, boolean isSuccess) {
        // A null context shows nothing; a null toast from createTextToast is skipped as well.
        if (context == null) {
            return;
        }
        CustomToast toast = CustomToast.createTextToast(context,
                context.getString(isSuccess ? R.string.bl_share_success : R.string.bl_share_failed), 0);
        if (toast != null) {
            toast.show();
        }
    }
}
