/*
 * A share panel that gives the base view share types 1 through 5 and maps type numbers 1 through 7
 * to icon drawables. initView wraps the panel in a ShareDialog whose close button dismisses it.
 * The caller still has to show the dialog that initView returns.
 */
package com.cytavel.bundlelibrary.share.shareView.shareall;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.dialog.ShareDialog;
import com.cytavel.bundlelibrary.share.shareView.BaseShareView;

import java.util.Arrays;

public class ShareAllView extends BaseShareView {

    public ShareAllView(Context context) {
        this(context, null);
    }

    public ShareAllView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so every instance gets the same share type list once
     * the base view is built.
     */
    public ShareAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setShareType(Arrays.asList(1,
                2,
                3,
                4,
                5));
    }

    @Override
    protected void onInitViews() {
        putIconRes(1,R.drawable.icon_wx_session);
        putIconRes(2,R.drawable.icon_wx_timeline);
        putIconRes(3,R.drawable.icon_qq_session);
        putIconRes(4,R.drawable.icon_qq_qzone);
        putIconRes(5,R.drawable.icon_sina);
        putIconRes(6,R.drawable.qrcode_share);
        putIconRes(7,R.drawable.icon_sms);
    }

    @Override
    protected void onShareTypeClick(int type) {
        super.onShareTypeClick(type);
    }

    public Dialog initView() {
        final ShareDialog  dialog = new ShareDialog(getContext());
        dialog.setContentView(this);
        setOnCloseClickListener(new OnCloseClickListener() {
            @Override
            public void onCancel() {
                // The isShowing check makes a close tap on a dialog that is already dismissed do
                // nothing.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
