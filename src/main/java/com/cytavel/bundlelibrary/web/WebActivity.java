/*
 * Hosts one WebFragment that loads a web page described by the intent extras. initViews applies
 * status-bar settings, reuses a fragment found under WEB_FRAGMENT_TAG or creates a new one, and
 * commits it into http_root_view immediately. New intents and back presses are passed on to that
 * fragment, and onDestroy restores the status bar.
 */
package com.cytavel.bundlelibrary.web;

import android.content.Intent;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.activity.BaseActivity;
import com.cytavel.bundlelibrary.web.image.StatusBarHelper;

/**
 * h5 web 加载类
 */

public class WebActivity extends BaseActivity {

    private static final String TAG = "WebActivity";

    private static final String WEB_FRAGMENT_TAG = "TAG_WEB_HTTP_FRAGMENT";

    private WebFragment webFragment;

    public static int MODE_NONE = 0;
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;

    @Override
    protected int getLayoutId() {
        return R.layout.bl_activity_webhttp;
    }


    @Override
    protected void initViews() {
        super.initViews();
        StatusBarHelper.applyStatusBar(getIntent().getExtras(),this);
        // A fragment found here is reloaded with the current extras rather than a second one being
        // created.
        webFragment = (WebFragment) getSupportFragmentManager().findFragmentByTag(WEB_FRAGMENT_TAG);
        if (webFragment == null) {
            webFragment = WebFragment.newInstance(getIntent().getExtras());
        } else {
            webFragment.reloadWithArguments(getIntent().getExtras());
        }
        // commitNow attaches the fragment before initViews returns. Allowing state loss avoids an
        // exception when the state has already been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.http_root_view, webFragment)
                .commitNowAllowingStateLoss();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // webFragment is null until initViews has run. The new intent's extras replace those of
        // the original.
        if (webFragment != null) {
            webFragment.reloadWithArguments(intent.getExtras());
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs when there is no attached fragment or when goBackOrFinish
        // returns false.
        if (webFragment == null || !webFragment.isAdded() || !webFragment.goBackOrFinish()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatusBarHelper.resetStatusBar(this);
    }

    /**
     * Returns the hosted fragment, which is null before initViews.
     */
    public WebFragment setupImmersiveStatusBar() {
        return webFragment;
    }
}
