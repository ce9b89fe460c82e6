/*
 * Hosts a plain BaseWebFragment in http_root_view and passes the launch intent's extras as its
 * arguments, after setting the status bar from those extras. initViews looks up a fragment by
 * FRAGMENT_TAG and makes one if none is found, then swaps it into the container at once with
 * commitNowAllowingStateLoss. Back presses go to the fragment first; default back runs only when
 * there is no fragment or it returns false. onDestroy resets the status bar.
 */
package com.cytavel.bundlelibrary.web;

import android.os.Bundle;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.activity.BaseBackActivity;
import com.cytavel.bundlelibrary.web.image.StatusBarHelper;

public class WebHttpActivity extends BaseBackActivity {
    private BaseWebFragment fragment;
    private static final String FRAGMENT_TAG = "TAG_WEB_HTTP_FRAGMENT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        super.initViews();
        StatusBarHelper.applyStatusBar(getIntent().getExtras(), this);
        fragment = (BaseWebFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new BaseWebFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.http_root_view, fragment).commitNowAllowingStateLoss();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bl_activity_webhttp;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StatusBarHelper.resetStatusBar(this);
    }
}
