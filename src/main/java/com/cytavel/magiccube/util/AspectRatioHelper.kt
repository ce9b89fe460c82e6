/*
 * Sets a Yoga node's aspect ratio from the width and height query parameters of an image URL. It
 * does so only when the view model has no aspect ratio of its own and does not set both width and
 * height.
 */
package com.cytavel.magiccube.util

import android.net.Uri
import com.facebook.yoga.YogaNode
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel

object AspectRatioHelper {

    /**
     * 根据图片 URL 和显式尺寸信息为布局节点设置宽高比。
     *
     * @param node        Yoga 布局节点
     * @param imageUrl    图片 URL
     * @param viewModel   LayoutViewModel，用于判断是否已显式设置尺寸和 aspectRatio
     */
    fun applyAspectRatio(
        node: YogaNode?,
        imageUrl: String?,
        viewModel: LayoutViewModel?
    ) {
        if (viewModel == null) return
        if (imageUrl.isNullOrBlank() || node == null) return

        if (isNotBlank(viewModel.aspectRatio)) {
            return
        }

        // With only one explicit dimension, the ratio lets Yoga derive the other one.
        val hasExplicitWidth = !viewModel.width.isNullOrBlank()
        val hasExplicitHeight = !viewModel.height.isNullOrBlank()
        if (hasExplicitWidth && hasExplicitHeight) {
            // 已显式设置宽高，不再使用比例推导
            return
        }

        runSafely {
            val uri = Uri.parse(imageUrl)
            // A missing or non-numeric parameter becomes 0, and the positivity check below rejects
            // it; for example mc_width=750&mc_height=300 gives a ratio of 2.5.
            val width = uri.getQueryParameter("mc_width")?.toIntOrNull() ?: 0
            val height = uri.getQueryParameter("mc_height")?.toIntOrNull() ?: 0
            if (width > 0 && height > 0) {
                val ratio = width * 1.0f / height
                node.setAspectRatio(ratio)
            }
        }
    }
}
