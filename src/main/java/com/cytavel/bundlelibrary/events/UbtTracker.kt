/*
 * Sends statistics events. Each function builds one hiubt event, copies the optional business map
 * onto it when it is not null, and hands it to the HiUbtManager singleton. The platform variants
 * fix the category, and the others take it from the caller. Two different constants act as the
 * platform category: PLATFORM_NAME for click and page-view events, and PLATFORM_CATEGORY for
 * expose and custom events. A null map adds no business info and is not an error.
 */
package com.cytavel.bundlelibrary.events

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.CustomUbtEvent
import com.cytavel.hiubt.event.ExposeEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

import java.util.HashMap

/**
 * UBT打点上报
 */
object UbtTracker {
    //平台
    const val PLATFORM_NAME = "平台"
    //平台分类
    const val PLATFORM_CATEGORY = "platform"

    /**
     * 指定分类上报，曝光统计
     */
    @JvmStatic
    fun trackExposeEvent(categoryId: String, pageId: String, moduleId: String, contentId: String, map: HashMap<String, String>? = null) {
        // The count is always 1 here, and this variant offers no way to pass another.
        val event = ExposeEvent(categoryId, pageId, moduleId, contentId, 1)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 平台大分类上报，暴光统计
     */
    @JvmStatic
    fun trackExposePlatform(pageID: String, moduleId: String, contentId: String, count: Int = 1) {
        // The default count of 1 matches trackExposeEvent; a caller-supplied count is passed through as is.
        val event = ExposeEvent(PLATFORM_CATEGORY, pageID, moduleId, contentId, count)

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 平台大分类上报，点击统计
     */
    @JvmStatic
    fun trackPlatformExpose(pageID: String, buttonName: String, map: HashMap<String, String>? = null) {
        // This builds a click event under PLATFORM_NAME, not an expose event.
        val event = ClickButtonEvent(PLATFORM_NAME, pageID, buttonName)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 指定分类上报，点击统计
     */
    @JvmStatic
    fun trackClickEvent(pageID: String, buttonName: String, categoryId: String, map: HashMap<String, String>? = null) {
        val event = ClickButtonEvent(categoryId, pageID, buttonName)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 平台大分类上报，变量上报，需要在暴光和点击事件中添加
     */
    @JvmStatic
    fun trackPlatformVariable(eventID: String, map: HashMap<String, String>? = null) {
        // This uses PLATFORM_CATEGORY, whereas the platform click and page-view functions use
        // PLATFORM_NAME.
        val event = CustomUbtEvent(eventID, PLATFORM_CATEGORY)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 指定分类上报，自定义事件
     */
    @JvmStatic
    fun trackCustomEvent(eventID: String, categoryId: String, map: HashMap<String, String>? = null) {
        val event = CustomUbtEvent(eventID, categoryId)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }

        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 平台大分类上报，进入页面统计
     */
    @JvmStatic
    fun trackPagePlatformViewEvent(pageID: String, map: HashMap<String, String>? = null) {
        // The event takes the category first and the page id second, the reverse of this
        // function's parameters.
        val event = PageViewEvent(PLATFORM_NAME, pageID)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 指定分类上报，进入页面统计
     */
    @JvmStatic
    fun trackPageViewEvent(pageID: String, categoryId: String, map: HashMap<String, String>? = null) {
        val event = PageViewEvent(categoryId, pageID)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 平台大分类上报，即将离开页面统计
     */
    @JvmStatic
    fun trackPagePlatformViewOutEvent(pageID: String, map: HashMap<String, String>? = null) {
        // This pairs with trackPagePlatformViewEvent, using the same category and page id when the
        // page is left.
        val event = PageViewOutEvent(PLATFORM_NAME, pageID)
        if (map != null) {
            event.putAllBusinessInfo(map)
        }
        HiUbtManager.getInstance().trackEvent(event)
    }
}
