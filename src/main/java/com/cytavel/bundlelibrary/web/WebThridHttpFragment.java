/*
 * A WebFragment for third-party pages. It adds a close button that finishes the activity and a
 * left button that steps back in web history or finishes a WebThirdHttpActivity host. Each URL
 * with a valid page id is logged as an "appWebTracking" event, both on setup and on every URL
 * change. Its reportEnter, updateLoadingState, updateLabelPoint and checkWhiteScreenConfig have
 * the same names as WebFragment's private methods but do not override them. WebFragment's own
 * calls still reach its versions, so login registration and hybrid setup still run in
 * super.initViews.
 */
package com.cytavel.bundlelibrary.web;

import android.os.Bundle;
import android.view.View;

import com.cytavel.bundlelibrary.business.view.TopBar;
import com.cytavel.bundlelibrary.events.UbtTracker;
import com.cytavel.publicbundle.util.PageIdUtils;

import java.util.HashMap;

public class WebThridHttpFragment extends WebFragment {
    @Override
    protected void initViews(final View rootView) {
        super.initViews(rootView);
        topBar.setLeftCloseVisible(true);
        topBar.setOnLeftCloseClickListener(new TopBar.OnLeftCloseClickListener() {
            @Override
            public void onClick() {
                updateLabelPoint();
            }
        });
        topBar.setOnLeftClickListener(new TopBar.OnLeftClickListener() {
            @Override
            public void onAction() {
                updateLoadingState();
            }
        });

        Bundle data = getArguments();
        if (data != null) {
            String url = data.getString("url");
            reportEnter(url);
        }
    }

    /**
     * URLs without a valid page id are not tracked; otherwise the URL is the only event parameter.
     */
    private void reportEnter(String url) {
        if (!PageIdUtils.isValidPageId(url)) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("url", url);
        UbtTracker.trackCustomEvent("appWebTracking", UbtTracker.PLATFORM_CATEGORY, params);
    }

    @Override
    public void launchImageCameraAndPick() {
        updateLoadingState();
    }

    @Override
    public boolean goBackOrFinish() {
        return updateLoadingState();
    }

    /**
     * Returns true after a history step. Otherwise it finishes only a WebThirdHttpActivity host
     * and returns false.
     */
    protected boolean updateLoadingState() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (getActivity() instanceof WebThirdHttpActivity) {
                getActivity().finish();
            }
            return false;
        }
    }

    private void updateLabelPoint() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void setTitle2(String title) {
        setTitle(title);
    }

    @Override
    public void onUrlChanged(String url) {
        reportEnter(url);
    }

    @Override
    public boolean handleBackPressed() {
        return checkWhiteScreenConfig();
    }

    /**
     * Unlike updateLoadingState, finishing the host counts as handled and returns true. False
     * comes back only when there is no history and the host is another activity, so that host's
     * own back handling runs.
     */
    private boolean checkWhiteScreenConfig() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            if (getActivity() instanceof WebThirdHttpActivity) {
                getActivity().finish();
                return true;
            } else {
                return false;
            }
        }
    }

}
