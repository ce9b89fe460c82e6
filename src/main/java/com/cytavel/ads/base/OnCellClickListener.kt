package com.cytavel.ads.base

import android.view.View

interface OnCellClickListener {
    /**
     * @param view 直接透传
     * @param position 位置
     * @param data 透传数据
     */
    fun onCellClick(view: View, position: Int, data: Any?=null)
}
