package com.cytavel.hb.web.view

import android.view.View

/**
 * 空字符串常量
 */
const val EMPTY = ""

/**
 * 将dp值转换为px值的私有扩展函数
 *
 * @receiver 视图实例，用于获取上下文和密度
 * @param dpValue 要转换的dp值
 * @return 转换后的px值
 */
private fun View.dpToPx(dpValue: Int): Int {
    // 计算转换后的px值，0.5f用于四舍五入
    return (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
