/*
 * Extends BaseActivity's initViews hook to wire the top bar's left action to onBackPressed; the
 * bar is looked up again on every use.
 */
package com.cytavel.bundlelibrary.business.activity;

import android.view.View;

import com.cytavel.bundlelibrary.R;
import com.cytavel.bundlelibrary.business.view.TopBar;

/**
 * A page with a top bar whose back arrow closes the page; the top bar is the view getTopBarId names in
 * the page's layout.
 */
public abstract class BaseBackActivity extends BaseActivity {

    public int getTopBarId() {
        return R.id.top_bar;
    }

    protected TopBar getTopBar() {
        View view = findViewById(getTopBarId());
        // Null when the layout lacks the id or the id names a view that is not a TopBar; the back
        // wiring and setTopBarTitle then do nothing.
        return view instanceof TopBar ? (TopBar) view : null;
    }

    @Override
    protected void initViews() {
        // Calls super first, so base setup runs before the bar is wired.
        super.initViews();
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setOnLeftClickListener(new TopBar.OnLeftClickListener() {
                @Override
                public void onAction() {
                    // Goes through onBackPressed rather than finish, so a page that overrides back
                    // handling keeps it for the arrow too.
                    onBackPressed();
                }
            });
        }
    }

    public void setTopBarTitle(String title) {
        TopBar topBar = getTopBar();
        if (topBar != null) {
            topBar.setTitle(title);
        }
    }
}
