/*
 * Registers custom JPush notification layouts, choosing them by the push firm code stored in
 * shared preferences. applyNotificationBuilder reads that code once and passes the context to one
 * of two private helpers, each of which registers seven builders under ids 201 to 207. The two
 * helpers use the same ids with different layouts, so only one set is installed per call. An empty
 * or absent firm code registers nothing, and the codes HW, OP and VI also get builder 112.
 */
package com.cytavel.push.notification

import android.content.Context
import android.os.Build
import android.text.TextUtils

import cn.jpush.android.api.CustomPushNotificationBuilder
import cn.jpush.android.api.JPushInterface

import com.cytavel.pushbundle.R
import com.cytavel.publicbundle.preference.PreferenceHelper

object PushNotificationConfigurator {

    /**
     * The numbers passed to setPushNotificationBuilder are JPush builder ids; a notification that
     * names one of them is shown with the layout registered under that id.
     */
    fun applyNotificationBuilder(context: Context?) {
        // A null context ends the call before any preference read or registration.
        context?:return

        // 获取厂商推送信息
        val firm = PreferenceHelper.getInstance(context, "sp_hello_bike_app")
            .getString("key_sp_push_firm", "")

        // 三个推送厂商定制样式
        val builder = if (!TextUtils.isEmpty(firm) && (firm == "HW" || firm == "OP" || firm == "VI")) {
            // Only the firm codes HW, OP and VI reach this branch; the layout binds its icon,
            // title and text views to the builder.
            CustomPushNotificationBuilder(
                context,
                R.layout.jpush_customer_notitfication_layout_xm,
                R.id.icon,
                R.id.title,
                R.id.text
            )
        } else {
            // Any other code, including XM and the empty string, skips builder 112.
            null
        }

        builder?.let {
            it.layoutIconDrawable = R.drawable.jpush_hello_log_light
            // Runs only for the three codes above, setting the layout's icon drawable before
            // registering under id 112; those firms then also continue on to the default set
            // below.
            JPushInterface.setPushNotificationBuilder(112, it)
        }

        // 厂商定制逻辑
        if (TextUtils.isEmpty(firm)) return

        // Example: firm XM on API 29 or higher takes the Xiaomi layouts, XM on API 28 falls to the
        // default set, and so does every other non-empty code, such as HW.
        if (firm == "XM" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android Q上特殊处理
            setupXiaomiBuilders(context)
        } else {
            setupDefaultBuilders(context)
        }
    }

    /**
     * Registers the seven _xm layout variants under ids 201 to 207, in the order 203, 201, 202,
     * 207, 204, 205, 206; every builder shares the same icon, title and text view ids and the same
     * icon drawable.
     */
    private fun setupXiaomiBuilders(context: Context) {
        // Android Q的样式
        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_07c160_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            // Each apply block sets the icon before registering, so the builder already carries it
            // when JPush receives it.
            JPushInterface.setPushNotificationBuilder(203, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_0088ff_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(201, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_fb990f_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(202, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_f72626_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(207, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_984637_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(204, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_2407ff_xm,
            R.id.icon, R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(205, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_7507ff_xm,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(206, this)
        }
    }

    /**
     * Uses the same seven ids and order as setupXiaomiBuilders but with the layouts lacking the
     * _xm suffix, so a call registers either this set or the Xiaomi one, never both.
     */
    private fun setupDefaultBuilders(context: Context) {
        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_07c160,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(203, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_0088ff,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(201, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_fb990f,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(202, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_f72626,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(207, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_984637,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(204, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_2407ff,
            R.id.icon, R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            JPushInterface.setPushNotificationBuilder(205, this)
        }

        CustomPushNotificationBuilder(
            context,
            R.layout.jpush_customer_notitfication_layout_7507ff,
            R.id.icon,
            R.id.title,
            R.id.text
        ).apply {
            layoutIconDrawable = R.drawable.jpush_hello_log_light
            // A new builder needs an id distinct from 112 and from 201 to 207, so that it does not
            // collide with these registrations.
            JPushInterface.setPushNotificationBuilder(206, this)
        }
    }
}
