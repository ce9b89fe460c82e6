/*
 * Sets up the push client and reports this device's push id and tags. init stores the application
 * and initializes push switched off. initPush can be called again, with isLogin true, to switch
 * push on. uploadClientId reads the id cached in shared preferences through the stored
 * application. uploadTags builds a fresh tag set on each call from a fixed system code, the app
 * version and the last known city.
 */
package com.hb.saas.smartev.helper.push;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;

import com.hb.saas.smartev.helper.SharedPrefsHelper;
import com.cytavel.mapbundle.LocationManager;
import com.cytavel.publicbundle.logger.AppLogger;
import com.cytavel.publicbundle.util.VersionUtils;
import com.cytavel.push.PushClient;
import com.cytavel.push.report.PushReporter;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the application passed to init so later calls can read shared preferences. Until init
 * runs, the cached client id reads as empty.
 */
public class PushManager {
    /**
     * Set only by init. initPush does not store its argument, so calling initPush alone leaves the
     * cached id unreadable.
     */
    private Application application;

    private static PushManager instance;
    /**
     * Tag for the log lines written while tags are built.
     */
    private String logTag = PushManager.class.getSimpleName();

    /**
     * 单例获取
     */
    public static PushManager getInstance() {
        // Lazy creation with no locking. Two threads calling this at the same time before the
        // first call can each create their own instance.
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init(Application application) {
        // Stored before initPush so getCachedClientId can use it afterwards.
        this.application = application;
        // Push starts disabled here. A later initPush call with isLogin true turns it on.
        initPush(application, false);
    }

    /**
     * 消息初始化
     */
    public void initPush(Application application, boolean isLogin) {
        // Collection consent is granted before PushClient.init, so the client starts with it
        // already set.
        JCollectionAuth.setAuth(application, true);
        // Each initPush call runs PushClient.init again, including after the call that init
        // already made.
        PushClient.init(application);
        // Enabled only for a logged-in user; called with false, the client is initialized but
        // stays off.
        PushClient.setEnabled(isLogin);
    }

    /**
     * 上传推送registrationId
     */
    public void uploadClientId() {
        // Sends whatever id is cached, which is an empty string when init has not run.
        PushReporter.uploadClientId(getCachedClientId());
    }

    /**
     * 获取推送registrationId
     */
    private String getCachedClientId() {
        String result = "";
        // Falls back to an empty string rather than null when no application has been set.
        if (application != null) {
            result = SharedPrefsHelper.getString(application, "client_id_cache_key");
        }
        return result;
    }

    /**
     * 上传Tags
     */
    public void uploadTags(Context context) {
        // Example: version 120 with both city and city code known gives four tags: the system
        // code, "120", the city and the code. Before any location is known, only the first two are
        // sent.
        PushReporter.uploadTags(buildTags(context));
    }

    /**
     * 构建推送Tag
     */
    private Set<String> buildTags(Context context) {
        // A set, so a city name equal to its code, or any other repeated value, produces one tag.
        Set<String> tags = new HashSet<>();

        //设置自定义系统tag
        String systemCode = "sazk0002";
        AppLogger.log(logTag, "SYSTEM_CODE:" + systemCode);
        // Always true for this fixed code; the check only matters if the value becomes
        // configurable.
        if (!TextUtils.isEmpty(systemCode)) {
            tags.add(systemCode);
        }

        //设置版本号tag
        int versionCode = VersionUtils.getVersionCode(context);
        AppLogger.log(logTag, "versionCode:" + versionCode);
        // The version is always added, even when it is 0. For example, version 120 becomes the tag
        // "120".
        tags.add(versionCode + "");

        //设置当前城市tag
        String curCity = LocationManager.getInstance().getLastCity();
        AppLogger.log(logTag, "curCity:" + curCity);
        // The city and its code are each skipped when null or empty, for example before any
        // location is known.
        if (!TextUtils.isEmpty(curCity)) {
            tags.add(curCity);
        }

        //设置当前城市Code tag
        String curCityCode = LocationManager.getInstance().getLastCityCode();
        AppLogger.log(logTag, "curCityCode:" + curCityCode);
        if (!TextUtils.isEmpty(curCityCode)) {
            tags.add(curCityCode);
        }

        return tags;
    }
}
