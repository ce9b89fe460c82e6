/*
 * Rate-limits tips by keeping, per caller-chosen keys, a shown count and a last-shown time in the
 * TIP_PREF_NAME preferences via PreferenceHelper. The shouldShow and tryShow methods only decide.
 * Some of them write the count back, resetting it to 0 when the window has passed, but none stamps
 * the time. Callers are therefore expected to call recordTipShown after actually showing a tip, so
 * the next check sees the new count and date. Day comparisons format both times as yyyyMMdd in the
 * default time zone, and a stored time of 0 means never shown.
 */
package com.cytavel.publicbundle.util;

import android.content.Context;

import com.cytavel.publicbundle.preference.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 提示类通用处理模块，可以根据展示次数和时间间隔等规则控制提示消息的展示
 */

public class TipManager {

    public static final String TIP_PREF_NAME = "sp_hellbike_tip";

    /**
     * 根据提示消息主键({@code shown_count}参数)和时间信息键值({@code shown_time}参数)来判断提示信息是否需要展现。
     *
     * @param shownCountKey 存储提示信息展示次数的SP主键
     * @param shownTimeKey  存储提示信息展示时间的SP主键
     * @param repeatCount   提示信息展示重复次数
     * @return 是否需要提示
     */
    public static boolean shouldShowTip(Context context, String shownCountKey, String shownTimeKey, int repeatCount) {
        return shouldShowTipOnce(context, shownCountKey, shownTimeKey, repeatCount, false);
    }

    /**
     * Hidden once the count reaches repeatCount; when once is false, also hidden if already shown
     * on the same calendar day. For example, with repeatCount 3 and a count of 1 stamped earlier
     * today it returns false, and the next day true.
     */
    public static boolean shouldShowTipOnce(Context context, String shownCountKey, String shownTimeKey,
                                            int repeatCount, boolean once) {
        boolean shouldShow = true;
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        if (shownCount >= repeatCount) {
            //提示展示次数大于阈值，不展示
            shouldShow = false;
        } else if (!once) {
            long lastShownTime = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getLong(shownTimeKey, 0L);
            if (lastShownTime > 0L) {
                //每天展示一次，判断是否在同一天之内
                long currentTime = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String lastShownDate = sdf.format(lastShownTime);
                String currentDate = sdf.format(currentTime);
                if (lastShownDate.equalsIgnoreCase(currentDate)) {
                    //最后展示的日期和当前日期相同，不展示
                    shouldShow = false;
                }
            }
        }
        return shouldShow;
    }

    /**
     * Both keys are written in one chained call, so the count and the time move together; reading
     * the count first makes a missing key start from 0.
     */
    public static void recordTipShown(Context context, String shownCountKey, String shownTimeKey) {
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        PreferenceHelper.getInstance(context, TIP_PREF_NAME)
                .putInt(shownCountKey, shownCount + 1)
                .putLong(shownTimeKey, System.currentTimeMillis());
    }

    public static void incrementTipCount(Context context, String shownCountKey) {
        // Only the count changes; the stored time is left as is, so day-based checks still see the
        // earlier date.
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).putInt(shownCountKey, shownCount + 1);
    }

    public static void clearTipRecords(Context context, String shownCountKey, String shownTimeKey) {
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).remove(shownCountKey);
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).remove(shownTimeKey);
    }

    /**
     * 每天最多展示{@code repeatCount}次，跨天后重新计数
     */
    public static boolean tryShowTipDaily(Context context, String shownCountKey, String shownTimeKey, int repeatCount) {
        // Allows up to repeatCount showings per calendar day. A stamp from an earlier day resets
        // the count to 0. For example, with repeatCount 2, a count of 2 stamped yesterday becomes
        // 0 today and the result is true.
        boolean shouldShow = true;
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        long shownTime = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getLong(shownTimeKey, 0L);
        if (shownTime > 0L) {
            long currentTime = System.currentTimeMillis();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String lastShownDate = sdf.format(shownTime);
            String currentDate = sdf.format(currentTime);
            if (lastShownDate.equalsIgnoreCase(currentDate)) {
                if (shownCount >= repeatCount) {
                    shouldShow = false;
                }
            } else {
                shownCount = 0;
            }
        }
        // The count is always written back, which persists a reset; nothing here increments it.
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).putInt(shownCountKey, shownCount);
        return shouldShow;
    }

    /**
     * @param repeatCount           一天内展示次数最大值
     * @param secondRepeatCount     间隔天数内展示次数最大值
     * @param secondInterval        间隔天数
     */
    public static boolean tryShowTipWithinDays(Context context, String shownCountKey, String shownTimeKey, int repeatCount,
                                               int secondRepeatCount, int secondInterval) {
        // Same-day showings are capped by repeatCount. After that, while no more than
        // secondInterval whole days have passed, the cap is secondRepeatCount, and older stamps
        // reset the count to 0.
        boolean shouldShow = true;
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        long shownTime = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getLong(shownTimeKey, 0L);
        if (shownTime > 0L) {
            long currentTime = System.currentTimeMillis();
            //判断是否在同一天之内
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String lastShownDate = sdf.format(shownTime);
            String currentDate = sdf.format(currentTime);
            if (lastShownDate.equalsIgnoreCase(currentDate)) {
                //最后展示的日期和当前日期相同
                if (shownCount >= repeatCount) {
                    //一天展示达到上限，不再展示
                    shouldShow = false;
                }
            } else {
                // Milliseconds per day, 86,400,000, fits in an int; integer division truncates, so
                // 30 hours ago counts as 1 day. With secondInterval 3 and secondRepeatCount 5, a
                // count of 5 then returns false.
                long interval = (currentTime - shownTime) / (1000 * 60 * 60 * 24);
                if (interval <= secondInterval) {
                    if (shownCount >= secondRepeatCount) {
                        shouldShow = false;
                    }
                } else {
                    //超过时间范围，重新计数
                    shownCount = 0;
                }
            }
        }
        // Writing the possibly reset count persists it even when the tip is then not shown.
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).putInt(shownCountKey, shownCount);
        return shouldShow;
    }

    /**
     * 一周内最多展示{@code repeatCount}次
     */
    public static boolean tryShowTipWeekly(Context context, String shownCountKey, String shownTimeKey, int repeatCount,
                                           int secondRepeatCount, int secondInterval) {
        // Works like tryShowTipWithinDays except that the first window is a gap under 7 in the
        // yyyyMMdd integers rather than the same day.
        boolean shouldShow = true;
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        long shownTime = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getLong(shownTimeKey, 0L);
        if (shownTime > 0L) {
            long currentTime = System.currentTimeMillis();
            //判断是否在同一周之内
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            String lastShownDate = sdf.format(shownTime);
            String currentDate = sdf.format(currentTime);
            // Both dates are parsed as yyyyMMdd integers, and the result is the current date minus
            // the last date.
            int nextWeekendDate = Integer.parseInt(currentDate) - Integer.parseInt(lastShownDate);
            // Inside that gap repeatCount caps the count; otherwise the elapsed-day window with
            // secondRepeatCount and secondInterval applies.
            if (nextWeekendDate < 7) {
                if (shownCount >= repeatCount) {
                    //展示达到上限，不再展示
                    shouldShow = false;
                }
            } else {
                long interval = (currentTime - shownTime) / (1000 * 60 * 60 * 24);
                if (interval <= secondInterval) {
                    if (shownCount >= secondRepeatCount) {
                        shouldShow = false;
                    }
                } else {
                    //超过时间范围，重新计数
                    shownCount = 0;
                }
            }
        }
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).putInt(shownCountKey, shownCount);
        return shouldShow;
    }

    public static boolean isTipCountBelow(Context context, String shownCountKey, int max) {
        int shownCount = PreferenceHelper.getInstance(context, TIP_PREF_NAME).getInt(shownCountKey, 0);
        // A missing key counts as 0, so any positive max gives true for a new tip.
        return shownCount < max;
    }

    public static void clearAllTips(Context context) {
        // Empties the whole tip preferences file, dropping counts and times for every key at once.
        PreferenceHelper.getInstance(context, TIP_PREF_NAME).clear();
    }
}
