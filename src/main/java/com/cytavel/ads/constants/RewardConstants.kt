/*
 * Reward constants: remote image URLs for sign-in, coin and light graphics, and string keys for
 * reward counts, title, scene and rebate sections.
 */
package com.cytavel.ads.constants

object RewardConstants {
    const val SIGNIN_RECEIVE_IMAGE_URL = "https://assets.example/reward_signin_need_receive.png"

    const val SIGNIN_RECEIVE2_IMAGE_URL = "https://assets.example/reward_signin_need_receive2.png"

    const val BUSINESS_LIGHT_16_IMAGE_URL = "https://assets.example/hl_business_light_16.png"

    const val SLANT_COIN_IMAGE_URL = "https://assets.example/reward_slant_coin.png"

    /**
     * Holds the same URL string as SIGNIN_RECEIVE2_IMAGE_URL, so both names refer to one image.
     */
    const val SIGNIN_RECEIVE2_ALT_IMAGE_URL = "https://assets.example/reward_signin_need_receive2.png"

    const val BUSINESS_LIGHT_20_IMAGE_URL = "https://assets.example/hl_business_light_20.png"

    const val REWARD_COUNT_KEY = "rewardCount"

    const val REWARD_TOTAL_COUNT_KEY = "rewardTotalCount"

    const val REWARD_TITLE_KEY = "rewardTitle"

    const val SCENE_KEY = "scene"

    /**
     * The three rebate keys differ only in their suffix: home, bonus and game.
     */
    const val REBATE_HOME_KEY = "rebateHome"

    const val REBATE_BONUS_KEY = "rebateBonus"

    const val REBATE_GAME_KEY = "rebateGame"
}
