/*
 * Builds the H5 page prefixes for one environment. load must run before any getter, since the four
 * URL fields stay null until then. The root and web URLs start from basePrefix, or from
 * H5_BASE_URL when that is empty, then add an environment segment and the latest tag. Article and
 * activity URLs always start from H5_BASE_URL, whatever the environment. persist does nothing, so
 * nothing is saved.
 */
package com.cytavel.bundlelibrary.server;

import android.text.TextUtils;

import com.cytavel.android.component.prefix.PrefixedName;

public abstract class H5ServerConfig extends PrefixedName {

    private String rootUrl;// 前缀
    private String articleUrl;// 文章前缀
    private String activityUrl;// 活动前缀
    private String webUrl;// webview前缀

    public H5ServerConfig(String environment, String version) {
        super(environment, version);
    }

    @Override
    public void persist() {
    }

    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public String withBasePrefix(String uri) {
        // The uri lands after "index.html#/", so it is read as a route inside the single page.
        return getWebUrl() + uri;
    }

    @Override
    public String prefix() {
        return rootUrl;
    }

    @Override
    public String suffix() {
        return articleUrl;
    }

    /**
     * activityUrl ends in "?", so uri is a query string: "id=5" gives H5_BASE_URL +
     * "latest/activity/common.html#/activity/common?id=5".
     */
    public String buildActivityUrl(String uri) {
        return activityUrl + uri;
    }

    @Override
    public void load() {
        String baseUrl = basePrefix();
        if (TextUtils.isEmpty(baseUrl)) {
            baseUrl = EnvConstants.H5_BASE_URL;
        }
        String suffix;
        // "devTest" maps to the dev segment, and "pro" or any unknown name adds no segment. For
        // "uat" with an empty basePrefix, rootUrl becomes H5_BASE_URL + "uat/latest/".
        switch (name) {
            case EnvConstants.ENV_DEV:
            case "devTest":
                suffix = EnvConstants.ENV_DEV;
                break;
            case EnvConstants.ENV_UAT:
                suffix = EnvConstants.ENV_UAT;
                break;
            case EnvConstants.ENV_VUAT:
                suffix = EnvConstants.ENV_VUAT;
                break;
            case EnvConstants.ENV_FAT:
                suffix = EnvConstants.ENV_FAT;
                break;
            case EnvConstants.ENV_PRE:
                suffix = EnvConstants.ENV_PRE;
                break;
            default:
                suffix = "";
                break;
        }
        if (!TextUtils.isEmpty(suffix)) {
            baseUrl += suffix;
            baseUrl += "/";
        }

        // LATEST_TAG is the non-empty "latest", so this always appends it.
        if (!TextUtils.isEmpty(EnvConstants.LATEST_TAG)) {
            baseUrl += EnvConstants.LATEST_TAG;
        }
        rootUrl = baseUrl + "/";
        webUrl = baseUrl + "/index.html#/";
        initArticleUrl();
        initActivityUrl();
    }

    private void initArticleUrl() {
        String baseUrl;
        if (!TextUtils.isEmpty(EnvConstants.LATEST_TAG)) {
            baseUrl = EnvConstants.H5_BASE_URL + EnvConstants.LATEST_TAG;
        } else {
            baseUrl = EnvConstants.H5_BASE_URL;
        }
        articleUrl = baseUrl + "/article.html?";
    }

    private void initActivityUrl() {
        String baseUrl;
        if (!TextUtils.isEmpty(EnvConstants.LATEST_TAG)) {
            baseUrl = EnvConstants.H5_BASE_URL + EnvConstants.LATEST_TAG;
        } else {
            baseUrl = EnvConstants.H5_BASE_URL;
        }
        activityUrl = baseUrl + "/activity/common.html#" + EnvConstants.ACTIVITY_COMMON_PATH+"?";
    }
}
