/*
 * String tags naming the kinds of target an ad can open.
 */
package com.cytavel.ads.config

object AdConstants {

    const val JUMP = "jump"

    const val ACTIVITY = "activity"

    //跳转应用商店
    const val APP_STORE = "appStore"

    //跳转小程序
    const val APPLET = "applet"

    //深度链接
    const val DEEPLINK = "deeplink"
}
