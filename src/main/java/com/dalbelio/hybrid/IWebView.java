package com.dalbelio.hybrid;

import com.alibaba.fastjson.JSONObject;

/**
 * A page's web view as the share handler sees it: it runs script in the page and, where it has a title bar,
 * shows a right-hand menu item ({"title": …}) that runs the action when tapped.
 */
public interface IWebView {
    void loadUrl(String url);

    void setOptionMenu(JSONObject menu, Runnable action);
}
