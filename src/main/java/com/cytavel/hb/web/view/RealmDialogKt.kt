/*
 * Builds dialogs from one custom layout and theme. createDialog fills in the title, content and
 * button text and returns an AlertDialog that has not been shown. showOutdatedDialog shows a fixed
 * outdated-version message through MyAlertDialogFragment on a FragmentActivity, and otherwise
 * builds and shows an AlertDialog inline. createDialog and the inline path both route the button
 * through DialogClickListener, so the listener itself must close the dialog.
 */
package com.cytavel.hb.web.view

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.cytavel.hb.web.R

/**
 * 空标题常量，用于弹窗标题为空的场景
 */
private const val EMPTY_TITLE = ""

/**
 * 版本过低文案常量
 */
private const val OUTDATED_MESSAGE = "当前版本过低，已完成升级准备，请刷新后重新进入使用，谢谢。"

/**
 * 空按钮文案常量，用于弹窗按钮文本
 */
private const val EMPTY_MESSAGE = ""

/**
 * 创建并返回一个自定义的AlertDialog
 *
 * @param context 上下文环境，用于创建对话框和获取资源
 * @param title 对话框标题
 * @param message 对话框消息内容
 * @param button 确定按钮文本
 * @param action 点击确定按钮时的回调接口
 */
fun createDialog(
    context: Context,
    title: String?,
    message: String?,
    button: String?,
    action: DialogInterface.OnClickListener
): AlertDialog {
    // 加载自定义弹窗布局
    val dialogView = LayoutInflater.from(context).inflate(R.layout.oho_realm_custom_dialog, null)

    // 创建AlertDialog构建器，设置样式
    val builder = AlertDialog.Builder(context, R.style.RealmCustomDialogTheme)
        .apply {
            setView(dialogView)
        }

    // 创建并获取AlertDialog实例
    val mAlertDialog = builder.create()

    // 初始化弹窗视图中的组件
    val tvTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
    // The findViewById results are used without null checks, so the layout must define
    // dialog_title, dialog_content and dialog_button, or the text assignments throw.
    val tvContent = dialogView.findViewById<TextView>(R.id.dialog_content)
    val btnConfirm = dialogView.findViewById<Button>(R.id.dialog_button)

    // 设置弹窗标题、内容和按钮文本
    tvTitle.text = title
    tvContent.text = message
    // Unlike the inline outdated dialog, no cancel or back-key settings are applied here, and the
    // caller must call show().
    btnConfirm.text = button

    // 设置确定按钮的点击事件
    btnConfirm.setOnClickListener(DialogClickListener(action, mAlertDialog))

    // 返回创建的对话框
    return mAlertDialog
}

/**
 * Activity的扩展函数，用于显示升级弹窗
 * 提供两种实现方式：
 * 1. 如果Activity是FragmentActivity，使用DialogFragment实现
 * 2. 如果Activity不是FragmentActivity，使用AlertDialog实现
 *
 * @param confirm 点击确定按钮时的回调函数
 */
fun Activity.showOutdatedDialog(confirm: () -> Unit) {
    // Returns without showing anything, and confirm is never called, when the activity is
    // finishing or destroyed, so no dialog window is attached to an activity that is going away.
    if (isFinishing || isDestroyed) return

    if (this is FragmentActivity) {
        // Uses the same constant texts as the inline branch, so both paths show the same message.
        val dialog = MyAlertDialogFragment.newInstance(EMPTY_TITLE, OUTDATED_MESSAGE, EMPTY_MESSAGE)
        dialog.onConfirm = { confirm() }
        // 获取FragmentManager来管理DialogFragment
        val fragmentManager = supportFragmentManager
        // 开启一个事务并提交，在此过程中显示对话框
        dialog.show(fragmentManager, "RealmAlertDialogFragment")
    } else {
        // Runs confirm before dismissing, so the dialog is still showing while the callback
        // executes.
        val onConfirm = DialogInterface.OnClickListener { dialog, _ ->
            confirm()
            dialog.dismiss()
        }
        // 加载自定义弹窗布局
        val dialogView = LayoutInflater.from(this).inflate(R.layout.oho_realm_custom_dialog, null)

        // 创建AlertDialog构建器，设置样式
        val builder = AlertDialog.Builder(this, R.style.RealmCustomDialogTheme)
            .apply {
                setView(dialogView)
            }

        // 创建并获取AlertDialog实例
        val mAlertDialog = builder.create()

        // 初始化弹窗视图中的组件
        val tvTitle = dialogView.findViewById<TextView>(R.id.dialog_title)
        val tvContent = dialogView.findViewById<TextView>(R.id.dialog_content)
        val btnConfirm = dialogView.findViewById<Button>(R.id.dialog_button)

        // 设置弹窗标题、内容和按钮文本
        tvTitle.text = EMPTY_TITLE
        tvContent.text = OUTDATED_MESSAGE
        btnConfirm.text = EMPTY_MESSAGE

        // 设置确定按钮的点击事件
        btnConfirm.setOnClickListener(DialogClickListener(onConfirm, mAlertDialog))

        // 设置弹窗属性
        mAlertDialog.setCancelable(false)
        // Together with setCancelable(false), this stops outside touches from closing the dialog.
        mAlertDialog.setCanceledOnTouchOutside(false)
        // Returning true for every back-key event, both down and up, consumes it, so among user
        // inputs only the button closes the dialog.
        mAlertDialog.setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        // 显示弹窗
        mAlertDialog.show()
    }
}
