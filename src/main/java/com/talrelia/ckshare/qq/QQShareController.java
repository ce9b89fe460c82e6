/*
 * Declares the QQ share operations: a ShareInfo and a callback are set first, then one share
 * method runs, either called directly or chosen by shareByType from the five TYPE constants.
 */
package com.talrelia.ckshare.qq;

import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.c.ActionCallback;

public interface QQShareController {

    int TYPE_TEXT = 1;
    int TYPE_IMAGE = 2;
    int TYPE_AUDIO = 3;
    int TYPE_VIDEO = 4;
    int TYPE_NEWS = 5;

    void setShareInfo(ShareInfo shareInfo);

    void setCallback(ActionCallback callback);

    /**
     * @param isQZone 是否分享到空间
     */
    void shareText(boolean isQZone);

    /**
     * @param isQZone 是否分享到空间
     */
    void shareImage(boolean isQZone);

    /**
     * @param isQZone 是否分享到空间
     */
    void shareAudio(boolean isQZone);

    /**
     * @param isQZone 是否分享到空间
     */
    void shareVideo(boolean isQZone);

    /**
     * @param isQZone 是否分享到空间
     */
    void shareNews(boolean isQZone);

    /**
     * Takes one of the TYPE constants above; isQZone selects QZone instead of a QQ chat as target.
     */
    void shareByType(boolean isQZone, int type);
}
