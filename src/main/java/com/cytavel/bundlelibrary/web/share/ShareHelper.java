/*
 * Declares what a web fragment can ask of its share helper and what the helper asks back. Because
 * this interface extends ClientListener, an implementation also receives the page's load events.
 * ShareCallback runs the other way and lets the helper reach the fragment's WebView, title and
 * top-bar controls.
 */
package com.cytavel.bundlelibrary.web.share;

import android.webkit.WebView;

import com.cytavel.bundlelibrary.share.base.model.entity.DirectSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.EventSharePro;
import com.cytavel.bundlelibrary.share.base.model.entity.RideSharePro;
import com.cytavel.bundlelibrary.web.client.BusinessWebViewClient;

/**
 * The share side of a web page fragment: it hears the page's loads as a client listener and shares
 * what the page asks for; the fragment answers it through ShareCallback.
 */
public interface ShareHelper extends BusinessWebViewClient.ClientListener {

    /**
     * Sets up sharing ahead of the first share; the implementation below also sets up on first
     * use, so this call is optional.
     */
    void init();

    void shareRide(RideSharePro pro);

    void shareEvent(EventSharePro pro);

    void shareEvent(EventSharePro pro, boolean override);

    void shareDirect(DirectSharePro pro);

    void sharePreviewDirect(DirectSharePro pro);

    /**
     * Starts the system camera; the result goes to the hosting activity, not to this helper.
     */
    void launchImageCamera();

    void launchVideoCamera();

    /**
     * Handed to the fragment through setRightActionCallback; when onAction runs is up to the
     * fragment.
     */
    interface RightActionCallback {
        void onAction();
    }

    /**
     * What the hosting fragment does for the helper.
     */
    interface ShareCallback {
        void sharePreviewDirect(DirectSharePro pro);

        void isHiddenNavigationBar(String title);

        void setRightActionCallback(RightActionCallback callback);

        void launchImageCamera();

        void launchVideoCamera();

        /**
         * The page's WebView.
         */
        WebView launchImageVideoPick();

        void launchImageCameraAndPick();

        void setTitle2(String title);

        void setProgressVisible(boolean visible);

        void setLoadingVisible(boolean show);

        void setRightActionVisible(boolean visible);
    }
}
