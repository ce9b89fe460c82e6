/*
 * Contract for a share controller. It is attached to a view, given a share type and a ShareInfo,
 * and then asked to share to a channel, with or without retry. setShareType and both share methods
 * may throw NullAppIdException, and 150 by 150 thumbnail constants are fixed here.
 */
package com.talrelia.ckshare.c;

import android.view.View;

import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.exception.NullAppIdException;

public interface ShareController {
    void attachView(View context);

    void reset();

    void release();

    void dismiss();

    void setShareType(int shareType) throws NullAppIdException;

    void setShareInfo(ShareInfo entity);

    ShareInfo getShareInfo();

    /**
     * @param isTimeline  is send to wechat timeline
     * @param shareChannel channel id
     * @throws NullAppIdException
     */
    void share(boolean isTimeline, int shareChannel) throws NullAppIdException;

    void shareWithRetry(boolean isTimeline, int shareChannel) throws NullAppIdException;

    int THUMB_WIDTH = 150;

    int THUMB_HEIGHT = 150;
}
