/*
 * Handler that routes to an Activity named by a class-name string and builds the Intent from the
 * request's context.
 */
package com.sankuai.waimai.router.activity;

import android.content.Intent;
import android.text.TextUtils;

import com.sankuai.waimai.router.core.Debugger;
import com.sankuai.waimai.router.core.UriRequest;

/**
 * 根据Activity的类名进行跳转的路由Handler。
 */
public class ActivityClassNameHandler extends AbsActivityHandler {

    private final String className;

    /**
     * @param className Activity的类名
     */
    public ActivityClassNameHandler(String className) {
        if (TextUtils.isEmpty(className)) {
            // An empty name is only reported here. Construction still completes and stores that
            // name.
            Debugger.fatal(new NullPointerException("className不应该为空"));
        }
        this.className = className;
    }

    @Override
    protected Intent createIntent(UriRequest request) {
        // setClassName sets a component without checking that the class exists. A wrong name
        // therefore passes the base check and fails only when the Activity is started.
        return new Intent().setClassName(request.getContext(), className);
    }

    @Override
    public String toString() {
        return super.toString() + " (" + className + ')';
    }
}
