/*
 * String keys for homepage marketing data: the event key, plus keys for a promotion flag, top
 * colour, view height and background image.
 */
package com.cytavel.ads.constants

object HomepageConstants {
    // 营销事件Key
    const val MARKETING_EVENT_KEY = "homepage_marketing_event"

    // 带营销标识
    const val WITH_PROMOTION_KEY = "withPromotion"

    // 顶部颜色
    const val TOP_COLOR_KEY = "topColor"

    // 视图高度
    const val VIEW_HEIGHT_KEY = "viewHeight"

    // 背景图
    const val BG_IMAGE_KEY = "bgImage"
}
