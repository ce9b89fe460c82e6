/*
 * Sends permission analytics events through HiUbtManager under the category platform. The page id
 * separates the app's own guide dialog from the system authorization step. Each event carries an
 * authType string built by buildAuthTypeIds from permission names, plus an isTest value of 1 or 0
 * taken from a Boolean. Callers such as PermissionRequester build the id string once and pass it
 * to the report methods. Each sender returns without tracking when the id string is empty, so
 * permissions outside the mapped set produce no events.
 */
package com.cytavel.bundlelibrary.permission

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.ClickButtonEvent
import com.cytavel.hiubt.event.PageViewEvent
import com.cytavel.hiubt.event.PageViewOutEvent

object PermissionTracker {

    /**
     * 页面浏览
     *
     * @param ids authTypeIds
     * @param isEntry 上报为isTest
     */
    @JvmStatic
    fun reportAuthPageView(ids: String, isEntry: Boolean) {
        // The guide-page reporters all use PAGE_ID and send the isEntry argument as isTest 1 or 0.
        if (ids.isEmpty()) return
        val event = PageViewEvent(PAGE_CATEGORY, PAGE_ID)
        event.putBusinessInfo(KEY_AUTH_TYPE, ids)
        event.putBusinessInfo("isTest", if (isEntry) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 页面浏览离开
     *
     * @param ids authTypeIds
     * @param isEntry 上报为isTest
     */
    @JvmStatic
    fun reportAuthPageViewOut(ids: String, isEntry: Boolean) {
        if (ids.isEmpty()) return
        val event = PageViewOutEvent(PAGE_CATEGORY, PAGE_ID)
        event.putBusinessInfo(KEY_AUTH_TYPE, ids)
        event.putBusinessInfo("isTest", if (isEntry) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 弹框拒绝点击
     *
     * @param ids authTypeIds
     * @param isEntry 上报为isTest
     */
    @JvmStatic
    fun reportRejectClick(ids: String, isEntry: Boolean) {
        // Reject and agree clicks on the guide page differ only in the button id given to
        // ClickButtonEvent.
        if (ids.isEmpty()) return
        val event = ClickButtonEvent(PAGE_CATEGORY, PAGE_ID, PAGE_ID_REJECT)
        event.putBusinessInfo(KEY_AUTH_TYPE, ids)
        event.putBusinessInfo("isTest", if (isEntry) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 弹框同意点击
     *
     * @param ids authTypeIds
     * @param isEntry 上报为isTest
     */
    @JvmStatic
    fun reportAgreeClick(ids: String, isEntry: Boolean) {
        if (ids.isEmpty()) return
        val event = ClickButtonEvent(PAGE_CATEGORY, PAGE_ID, PAGE_ID_AGREE)
        event.putBusinessInfo(KEY_AUTH_TYPE, ids)
        event.putBusinessInfo("isTest", if (isEntry) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 权限request设置预埋上报(授权成功)
     *
     * @param authTypeId 多个权限用,号隔开
     */
    @JvmStatic
    fun reportAuth(authTypeId: String, authorize: Boolean) {
        // A granted result is recorded as leaving the authorization page and then an agree click,
        // both under the same id string.
        reportAuthOut(authTypeId, authorize)
        reportAuthAgree(authTypeId, authorize)
    }

    private fun reportAuthOut(authTypeId: String?, authorize: Boolean) {
        if (authTypeId.isNullOrEmpty()) return
        val event = PageViewOutEvent(PAGE_CATEGORY, PAGE_ID_AUTH)
        event.putBusinessInfo(KEY_AUTH_TYPE, authTypeId)
        event.putBusinessInfo("isTest", if (authorize) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    private fun reportAuthAgree(authTypeId: String?, authorize: Boolean) {
        if (authTypeId.isNullOrEmpty()) return

        val event = ClickButtonEvent(PAGE_CATEGORY, PAGE_ID_AUTH, PAGE_ENM_AETH_AGREE)
        event.putBusinessInfo(KEY_AUTH_TYPE, authTypeId)
        event.putBusinessInfo("isTest", if (authorize) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 权限request设置预埋上报(部分授权失败)
     *
     * @param deniedPermissions 授权失败的权限组合
     * @param requestPermissions 进行request动作时的权限组合
     */
    @JvmStatic
    fun reportDeniedPermissions(
        authTypeId: String,
        requestPermissions: Array<String>,
        deniedPermissions: MutableList<String>,
        authorize: Boolean
    ) {
        // Converts the array to a list and delegates, so both entry points report the same way.
        reportPermissionResult(authTypeId, requestPermissions.toList(), deniedPermissions, authorize)
    }


    /**
     * 请求权限，最终授权结果的上报
     *
     * @param authTypeId 全部权限的拼接组成，用,号隔开
     * @param requestPermissions 请求的权限
     * @param deniedPermissions 拒绝授权的权限列表
     *
     */
    @JvmStatic
    fun reportPermissionResult(
        authTypeId: String,
        requestPermissions: List<String>,
        deniedPermissions: MutableList<String>,
        authorize: Boolean
    ) {

        // 浏览离开上报
        reportAuthOut(authTypeId, authorize)

        // The page-out event above is sent even when nothing was requested; only the click events
        // are skipped.
        if (requestPermissions.isEmpty()) return

        // 无拒绝授权
        if (deniedPermissions.isEmpty()) {
            // With no denials, the full id string is reported as agreed.
            reportAuthAgree(authTypeId, authorize) // 授权
        } else {
            // 拒绝授权拼接, 并完成上报
            reportAuthReject(buildAuthTypeIds(deniedPermissions))

            // 授权权限拼装, 并完成上报, requestPermissions 与 deniedPermissions 取差集完成上报
            val authPermissions = ArrayList<String>()
            // This is requested minus denied. For example, requesting READ_EXTERNAL_STORAGE and
            // WRITE_EXTERNAL_STORAGE with only WRITE denied reports reject 2 and also agree 2,
            // because both names map to the same id. If everything was denied, the difference
            // gives an empty id string and no agree click.
            for (per in requestPermissions) {
                if (!deniedPermissions.contains(per)) {
                    authPermissions.add(per)
                }
            }
            reportAuthAgree(buildAuthTypeIds(authPermissions), authorize) // 授权
        }
    }

    /**
     * The default leaves isTest at 0, and reportPermissionResult does not pass its authorize value
     * here.
     */
    private fun reportAuthReject(authTypeId: String?, authorize: Boolean = false) {
        if (authTypeId.isNullOrEmpty()) return
        val event = ClickButtonEvent(PAGE_CATEGORY, PAGE_ID_AUTH, PAGE_ENM_AETH_REJECT)
        event.putBusinessInfo(KEY_AUTH_TYPE, authTypeId)
        event.putBusinessInfo("isTest", if (authorize) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    /**
     * 权限申请弹框机制的page上报
     * 在调用方确认进行权限request动作的时候埋入
     *
     * @param requestPermissions 即将进行request动作的权限组合
     */
    @JvmStatic
    fun reportPermissions(requestPermissions: List<String>) {
        // Relies on the default authorize of false, so the page view carries isTest 0.
        reportAuthPage(buildAuthTypeIds(requestPermissions))
    }

    /**
     * 权限申请弹框机制的page上报
     * 在调用方确认进行权限request动作的时候埋入
     *
     * @param requestPermissions 即将进行request动作的权限组合
     */
    @JvmStatic
    fun reportPermissionsAuth(requestPermissions: List<String>, authorize: Boolean = false) {
        // 未授权， 页面浏览
        reportAuthPage(buildAuthTypeIds(requestPermissions), authorize)
    }

    // 页面浏览上报
    private fun reportAuthPage(authTypeId: String?, authorize: Boolean = false) {
        // System-authorization page views use PAGE_ID_AUTH instead of the guide page id.
        if (authTypeId.isNullOrEmpty()) return
        val event = PageViewEvent(PAGE_CATEGORY, PAGE_ID_AUTH)
        event.putBusinessInfo(KEY_AUTH_TYPE, authTypeId)
        event.putBusinessInfo("isTest", if (authorize) 1 else 0)
        HiUbtManager.getInstance().trackEvent(event)
    }

    @JvmStatic
    fun getAuthTypeIds(requestPermissions: Array<String>): String {
        return buildAuthTypeIds(requestPermissions.toList())
    }

    @JvmStatic
    fun buildAuthTypeIds(requestPermissions: List<String>): String {
        // A set, so the two storage permissions collapse into the single id 2; names not listed
        // here add nothing.
        val set = HashSet<Int>()
        if (requestPermissions.contains("android.permission.READ_EXTERNAL_STORAGE")) {
            set.add(2)
        }
        if (requestPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
            set.add(2)
        }
        if (requestPermissions.contains("android.permission.CAMERA")) {
            set.add(4)
        }
        if (requestPermissions.contains("android.permission.ACCESS_FINE_LOCATION")) {
            set.add(1)
        }
        if (requestPermissions.contains("android.permission.READ_PHONE_STATE")) {
            set.add(3)
        }

        // The order of ids follows HashSet iteration, not the order of the input list.
        val iterator = set.iterator()
        val sb = StringBuilder()
        while (iterator.hasNext()) {
            val i = iterator.next()
            sb.append(i)
            sb.append(" ")
        }

        // Each id is followed by a space, and trim removes the final one.
        var idsStr = sb.toString().trim()

        // Every id is a single digit, so a length above 1 means several ids. Spaces become commas,
        // as 1 4 turns into 1,4, while a lone 2 stays 2 and an empty set gives an empty string.
        if (idsStr.length > 1) {
            idsStr = idsStr.replace(" ", ",")
        }

        return idsStr
    }

    // 事件常量
    private const val PAGE_CATEGORY = "platform"

    /**
     * PAGE_ID and its reject and agree ids describe the guide dialog; PAGE_ID_AUTH and its two ids
     * describe the system authorization step.
     */
    private const val PAGE_ID = "platform_AUTH_guide"

    private const val PAGE_ID_REJECT = "platform_AUTH_guide_reject"

    private const val PAGE_ID_AGREE = "platform_AUTH_guide_agree"

    private const val PAGE_ID_AUTH = "platform_AUTH"

    private const val PAGE_ENM_AETH_REJECT = "platform_AUTH_reject"

    private const val PAGE_ENM_AETH_AGREE = "platform_AUTH_agree"

    /**
     * 权限类型 1-用户位置 2-手机存储 3-手机状态 4-相机
     */
    private const val KEY_AUTH_TYPE = "authType"
}
