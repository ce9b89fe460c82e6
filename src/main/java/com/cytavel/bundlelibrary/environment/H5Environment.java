/*
 * Singleton that turns an environment name into base page URLs and prefixes caller paths with
 * them. setEnvironment stores the name and calls load, which rebuilds the root, index, article and
 * activity URLs from EnvUrls. The build methods concatenate onto these cached values, so
 * setEnvironment must run first. persist does nothing.
 */
package com.cytavel.bundlelibrary.environment;

import android.text.TextUtils;

import com.cytavel.android.component.environment2.EnvironmentConfig;

@Deprecated
public class H5Environment implements EnvironmentConfig {

    private static final String TAG = "LibH5Environment";

    private static H5Environment INSTANCE;

    public static H5Environment getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new H5Environment();
        }
        return INSTANCE;
    }

    private H5Environment() {
    }

    private String environment;

    private String rootUrl;
    private String indexUrl;
    private String articleUrl;
    private String activityUrl;

    public void setEnvironment(String environment) {
        this.environment = environment;
        load();
    }

    public String buildIndexUrl(String templateUrl) {
        return getIndexUrl() + templateUrl;
    }

    public String buildActivityUrl(String url) {
        return getActivityUrl() + url;
    }

    public String buildRootUrl(String templateUrl) {
        return getRootUrl() + templateUrl;
    }

    public String buildArticleUrl(String articleUrl) {
        return getArticleUrl() + articleUrl;
    }

    public String getRootUrl() {
        return rootUrl;
    }

    private String getIndexUrl() {
        return indexUrl;
    }

    private String getActivityUrl() {
        return activityUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }


    @Override
    public void persist() {
    }

    @Override
    public void load() {
        String h5Domain = null;

        // A null environment makes this switch throw NullPointerException; an unknown name leaves
        // h5Domain null, so no segment is added.
        switch (environment) {
            case "dev":
            case "devTest":
                h5Domain = EnvUrls.DEV;
                break;
            case "fat":
                h5Domain = EnvUrls.FAT;
                break;
            case "uat":
                h5Domain = EnvUrls.UAT;
                break;
            case "vuat":
                h5Domain = EnvUrls.VUAT;
                break;
            case "pro":
                h5Domain = EnvUrls.PRO;
                break;
        }

        // Example: "uat" gives root BASE_URL + "uat/latest/" and index BASE_URL +
        // "uat/latest/index.html#/".
        String rootUrl = EnvUrls.BASE_URL;

        if (!TextUtils.isEmpty(h5Domain)) {
            rootUrl += h5Domain;
            rootUrl += "/";
        }

        if (!TextUtils.isEmpty(EnvUrls.LATEST)) {
            rootUrl += EnvUrls.LATEST;
        }

        // The local rootUrl has no trailing slash, so each field appends its own.
        this.rootUrl = rootUrl + "/";
        this.indexUrl = rootUrl + "/index.html#/";
        updateArticleUrl();
        updateActivityUrl();

    }


    /**
     * Article and activity URLs skip the environment segment; e.g. the article URL is BASE_URL +
     * "latest/article.html?".
     */
    private void updateArticleUrl() {
        articleUrl = EnvUrls.BASE_URL;
        if (!TextUtils.isEmpty(EnvUrls.LATEST)) {
            articleUrl += EnvUrls.LATEST;
        }

        articleUrl += "/article.html?";
    }

    private void updateActivityUrl() {
        activityUrl = EnvUrls.BASE_URL;
        if (!TextUtils.isEmpty(EnvUrls.LATEST)) {
            activityUrl += EnvUrls.LATEST;
        }
        // Gives BASE_URL + "latest/activity/common.html#/activity/common?", ready for query text.
        activityUrl += "/activity/common.html#" + EnvUrls.COMMON_PATH + "?";
    }

}
