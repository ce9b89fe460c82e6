/*
 * A full-width loading dialog that shows an optional message and loops a frame animation while
 * visible. Configure it with setMessage and the two cancelable setters, then call build. build
 * inflates the layout, applies the cancel flags (later setter calls no longer affect them) and
 * creates the FrameAnimator. build must come before show, since show animates the views that build
 * creates.
 */
package com.cytavel.bundlelibrary.business.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytavel.bundlelibrary.R;
import com.cytavel.publicbundle.util.DensityUtils;

@SuppressWarnings({"unused", "WeakerAccess"})
public class LoadingDialog extends Dialog {

    private FrameAnimator frameAnimator;
    private ImageView loadingImage;
    private String message;
    private TextView messageView;
    private boolean touchOutsideCancelable;
    private boolean cancelable = true;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingdialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    // Before build the text is only stored and build applies it; afterwards the shown view is
    // updated at once.
    public LoadingDialog setMessage(String msg) {
        this.message = msg;
        if (messageView != null) {
            messageView.setText(msg);
        }
        return this;
    }

    public LoadingDialog setTouchOutsideCancelable(boolean cancelable) {
        this.touchOutsideCancelable = cancelable;
        return this;
    }

    public LoadingDialog setBackCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LoadingDialog build() {
        final LayoutInflater inflater = (LayoutInflater) getContext().getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View contentView = inflater.inflate(R.layout.view_loading_dialog, null);

        // The minimum width is 120 pixels less than the x of DensityUtils.getScreenSize; for
        // example, 1080 gives 960.
        contentView.setMinimumWidth(DensityUtils.getScreenSize(getContext()).x - 120);
        addContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(touchOutsideCancelable);

        frameAnimator = new FrameAnimator();
        loadingImage = (ImageView) contentView.findViewById(R.id.loading_img);
        messageView = (TextView) contentView.findViewById(R.id.loading_msg_tv);
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
        return this;
    }

    private void startAnimation() {
        // onEnd calls back into this method, so each finished pass re-parses the resource and
        // plays again. dismiss sets the cancel flag, which stops both the frames and the restart.
        frameAnimator.start(R.drawable.anim_loading, loadingImage, null, new Runnable() {
            @Override
            public void run() {
                startAnimation();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        startAnimation();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (frameAnimator != null) {
            frameAnimator.cancel();
        }
    }
}
