/*
 * Contract for a platform share backend: setShareInfo supplies the content, and shareByType
 * selects one of six type codes, each with a matching share method for text, image, music,
 * webpage, video or mini program.
 */
package com.talrelia.ckshare.d;

import com.talrelia.ckshare.ShareInfo;

public interface ShareHandler {
    void setShareInfo(ShareInfo info);

    void shareByType(boolean isTimeline, int shareType);

    void shareText(boolean isTimeline);

    void shareImage(boolean isTimeline);

    void shareMusic(boolean isTimeline);

    void shareWebpage(boolean isTimeline);

    void shareVideo(boolean isTimeline);

    void shareMiniProgram(boolean isTimeline);

    int TYPE_ONE = 1;
    int TYPE_TWO = 2;
    int TYPE_THREE = 3;
    int TYPE_FOUR = 4;
    int TYPE_FIVE = 5;
    int TYPE_SIX = 6;
}
