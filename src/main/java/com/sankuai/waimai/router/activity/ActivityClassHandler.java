/*
 * Handler that routes every request to one fixed Activity class, given at construction.
 */
package com.sankuai.waimai.router.activity;

import android.app.Activity;
import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

/**
 * 根据Activity类进行跳转的路由Handler。
 */
public class ActivityClassHandler extends AbsActivityHandler {

    protected final Class<? extends Activity> activityClass;

    /**
     * @param activity 希望跳转的Activity类
     */
    public ActivityClassHandler(Class<? extends Activity> activity) {
        activityClass = activity;
    }

    @Override
    protected Intent createIntent(UriRequest request) {
        // The class-based Intent constructor always sets a component, so this Intent passes the
        // base class's explicit-Intent check.
        return new Intent(request.getContext(), activityClass);
    }

    @Override
    public String toString() {
        return super.toString() + " (" + activityClass.getSimpleName() + ')';
    }
}
