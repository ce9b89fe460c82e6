package com.talrelia.ckshare.sina;

import com.talrelia.ckshare.ShareInfo;
import com.talrelia.ckshare.c.ActionCallback;

/**
 * These type codes must match the "shareType" extra that SinaShareWindow reads. Any other value is
 * ignored by shareByType.
 */
public interface SinaShareController {

    int TYPE_TEXT = 1;
    int TYPE_IMAGE = 2;
    int TYPE_AUDIO = 3;
    int TYPE_VIDEO = 4;
    int TYPE_WEBPAGE = 5;

    void setCallback(ActionCallback callback);

    @Deprecated
    void setShareInfo(ShareInfo shareInfo);

    void shareText();

    void shareImage();

    void shareAudio();

    void shareVideo();

    void shareWebpage();

    void shareByType(int type);
}
