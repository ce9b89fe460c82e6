/*
 * Only the three share methods are abstract; every other method has an empty default, so a host
 * overrides just the ones it supports.
 */
package com.cytavel.bundlelibrary.web.callback;

import android.webkit.WebView;

import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;

/**
 * What a web page fragment does for its page: the shares every host makes, and the top-bar, back
 * and title calls that a host answers when it has them (the others do nothing).
 */
public interface WebHostCallback {
    void shareRide(RideSharePro pro);

    void shareEvent(EventSharePro pro);

    void shareDirect(DirectSharePro pro);

    /**
     * Empty by default, unlike shareDirect, which every host must implement.
     */
    default void sendDirectShare(DirectSharePro pro) {
    }

    default void dismissShare() {
    }

    default void setTopBarVisible(boolean isVisible) {
    }

    default void onTopContainerToggle(boolean isVisible) {
    }

    default void onBackRequested() {
    }

    default void setTitleFromJs(String title) {
    }

    default void onShareRefresh() {
    }

    /**
     * Defaults to null, so a caller must handle a host that offers no WebView.
     */
    default WebView getHostWebView() {
        return null;
    }
}
