/*
 * Collects the usage-scenario strings that identify ad placements. isDSL decides whether a
 * scenario uses one of the DSL template styles. It matches only three of these constants exactly,
 * so every other scenario returns false, including the _NEW and live feed variants.
 */
package com.cytavel.ads.dataservice.model

/**
 * UsageScenario 常量
 */
object HBUsageScenarioConstants {

    /**
     * The _NEW variant is a separate key, so code matching on one of these two values does not
     * match the other.
     */
    const val SCENE_HOME_BANNER_ADS = "home_banner_adv_ads"
    const val SCENE_HOME_BANNER_ADS_NEW = "home_banner_adv_ads_new"

    //夹在问答流中的广告
    const val SCENE_MOMENT_FEED_ADS = "community_feeds"
    const val SCENE_MOMENT_FEED_ADS_NEW = "community_feeds_new"

    //回答直播间
    const val SCENE_MOMENT_FEED_ADS_LIVE = "community_feeds_live"

    //猫劲猫语的第一个流广告
    const val SCENE_CAT_LIVE_ADS = "jm_fs_feeds"

    // DSL 样式的意思
    const val SCENE_NATIVE_DSL_ADS = "temp_style"

    // DSL 样式 并且跟活动结合
    const val SCENE_NATIVE_DSL_ACTIVITY_ADS = "temp_activity"

    // 支持跟活动结合并且支持点击事件
    const val SCENE_NATIVE_MULTI_CLICK_ADS = "temp_multi_click"

    // 搜索没结果，兜底广告位
    const val SCENE_REWARD_SEARCH_NO_GOODS = "reward_search_no_goods"

    // 签到横幅广告位
    const val SCENE_REWARD_SIGNIN_BANNER = "reward_signin_banner"

    // 购物结果流广告位
    const val SCENE_REWARD_SHOPPING_RESULT = "reward_shopping_result"

    // 购物结果页 横幅广告
    const val SCENE_REWARD_RESULT_BANNER = "reward_result_banner"

    // 购物结果页 可滑动 横幅广告
    const val SCENE_REWARD_RESULT_BANNER_WITHNEXT = "reward_result_banner_withNext"

    // 好单库兜底全屏, 无结果搜索页
    const val SCENE_REWARD_FALLBACK_PAGE = "reward_video_fallback"

    /**
     * 判断使用场景是否为 DSL 样式的广告
     */
    fun isDSL(usageScenario: String?): Boolean {
        // Null or empty returns false at once; the equality checks below would also give false for
        // these.
        if (usageScenario.isNullOrEmpty()) return false
        // Comparison is exact and case-sensitive: "temp_multi_click" gives true, while
        // "Temp_Style" gives false.
        return usageScenario == SCENE_NATIVE_DSL_ADS || usageScenario ==
                SCENE_NATIVE_DSL_ACTIVITY_ADS || usageScenario == SCENE_NATIVE_MULTI_CLICK_ADS

    }
}
