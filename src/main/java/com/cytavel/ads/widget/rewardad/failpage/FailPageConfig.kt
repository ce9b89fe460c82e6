/*
 * Holds the name string of the reward video fallback config.
 */
package com.cytavel.ads.widget.rewardad.failpage

object FailPageConfig {
    const val CONFIG_NAME = "ads_reward_video_fallback_config"
}
