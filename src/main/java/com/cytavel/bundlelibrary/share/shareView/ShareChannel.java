/*
 * Base for the channels a share sheet holds: BaseShareView calls canShare before share. A subclass
 * reports each outcome through notifyResult, which reaches the one listener set last, or is
 * dropped when none is set.
 */
package com.cytavel.bundlelibrary.share.shareView;

import android.content.Context;

/**
 * One way of sharing that a share sheet offers (the social apps through ckshare, the QR poster): it takes the
 * channel types it can handle and reports each share's result to its listener.
 */
public abstract class ShareChannel {

    public interface OnShareResultListener {
        void OnShareResult(int shareType, boolean isSuccess);
    }

    protected final Context context;
    private OnShareResultListener resultListener;

    protected ShareChannel(Context context) {
        this.context = context;
    }

    public void setResultListener(OnShareResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public abstract boolean canShare(int shareType);

    public abstract void share(int shareType);

    /**
     * Does nothing here; a channel that registers something, such as CkShareChannel's receiver,
     * overrides it to undo that.
     */
    public void release() {
    }

    protected void notifyResult(int shareType, boolean isSuccess) {
        if (resultListener != null) {
            resultListener.OnShareResult(shareType, isSuccess);
        }
    }
}
