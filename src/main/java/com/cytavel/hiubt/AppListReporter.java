/*
 * Sends the labels of launcher activities as a CustomUbtEvent through HiUbtManager, but only with
 * user consent, below API 27, between 20:00 and 08:59, and at most once per calendar quarter. A
 * lazily created singleton holds the application context. The quarter last reported is kept in
 * SharedPreferences so reportAppList can skip repeat sends. HiUbtManager must already be
 * initialized; otherwise its getInstance throws, the catch block swallows the exception, and the
 * quarter is not saved.
 */
package com.cytavel.hiubt;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.cytavel.hiubt.event.CustomUbtEvent;

import java.util.Calendar;
import java.util.List;

public class AppListReporter {

    private static AppListReporter instance;

    private Context appContext;

    /**
     * Creates the instance on the first call; later calls ignore the context passed in.
     */
    public static AppListReporter getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    /**
     * A second init is a no-op, so the context from the first call wins.
     */
    public static void init(Context context) {
        if (instance != null) {
            return;
        }

        instance = new AppListReporter(context);
    }

    private AppListReporter(Context appContext) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // referenced by the static instance.
        this.appContext = appContext.getApplicationContext();
    }

    @Deprecated
    public void reportAppList(boolean isUserConsent) {
        if (!isUserConsent || appContext == null) {
            return;
        }

        // API 27 及以上不收集应用列表
        if (Build.VERSION.SDK_INT >= 27 ) {
            return;
        }

        try {
            // Turns month 1–12 into quarter 1–4: for May, (5 + 2) / 3 = 2; for December, 14 / 3 =
            // 4.
            int currentQuarter = (getCurrentQuarter() + 2) / 3;
            if (isReportedInQuarter(currentQuarter)) {
                // 本季度已经上报过，直接返回
                return;
            }

            if (!isReportHour()) {
                //不在上报时间段，直接返回
                return;
            }

            Context context = appContext;
            if (context == null) {
                return;
            }

            final PackageManager pm = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // Launcher activities stand in for installed apps here. A null or empty result sends
            // nothing and leaves the quarter unsaved, so a later call in the time window tries
            // again.
            List<ResolveInfo> resolveInfos = pm.queryIntentActivities(intent, 0);
            if (resolveInfos != null && resolveInfos.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < resolveInfos.size(); i++) {
                    String appName = resolveInfos.get(i).loadLabel(pm).toString();
                    // Joins labels with commas and no trailing comma; three apps give "A,B,C".
                    if (i < resolveInfos.size() - 1) {
                        sb.append(appName + ",");
                    } else {
                        sb.append(appName);
                    }
                }
                CustomUbtEvent event = new CustomUbtEvent("applist", "platform");
                event.putBusinessInfo("appCount", resolveInfos.size());
                event.putBusinessInfo("appNameList", sb.toString());
                HiUbtManager.getInstance().trackEvent(event);

                // 上报过需要记录过
                saveReportedQuarter(currentQuarter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isReportHour() {
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return hour >= 20 || hour <= 8; //每天20:00到次日8:59上报
    }

    /**
     * 本季度是否上报过
     * @param currentQuarter 本季度
     * @return 已上报或无法判断时为 true
     */
    private boolean isReportedInQuarter(int currentQuarter) {
        Context context = appContext;
        if (null == context) {
            return true;
        }

        SharedPreferences sp = context.getSharedPreferences("ui_ubt_app_list", Context.MODE_PRIVATE);
        // Defaults to 0 when nothing has been saved, which never equals a quarter 1–4, so the
        // first run reports. Only the quarter number is stored, not the year.
        int savedQuarter = sp.getInt("ui_ubt_app_list_quarter", 0);
        if (currentQuarter == savedQuarter) {
            return true;
        } else {
            return false;
        }
    }

    private void saveReportedQuarter(int currentQuarter) {
        Context context = appContext;
        if (null == context) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences("ui_ubt_app_list", Context.MODE_PRIVATE).edit();
        editor.putInt("ui_ubt_app_list_quarter", currentQuarter);
        // apply writes to disk asynchronously, but the in-memory value is seen at once by the next
        // isReportedInQuarter.
        editor.apply();
    }

    /**
     * 获取当前月份，由调用方换算为季度
     * @return 月份阿拉伯数字1-12
     */
    public int getCurrentQuarter() {
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1.
        return c.get(Calendar.MONTH) + 1;
    }
}
