/*
 * Supplies a view outline from a five-point path sized by the view plus padding on each side. The
 * outline is set only when that path is convex; otherwise it is left untouched.
 */
package com.cytavel.ads.provider

import android.graphics.Outline
import android.graphics.Path
import android.graphics.Rect
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 裁切出一个折角，路径不是凸多边形时不设置轮廓
 */
class FoldedCornerOutlineProvider(val offset: Float ,val padding :Int) : ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val rect = Rect(-padding, -padding, view.width+padding, view.height+padding)
        val outPath = createFoldedPath(rect)
        if (outPath.isConvex) outline.setConvexPath(outPath)
    }

    private fun createFoldedPath(rect: Rect): Path {
        val width = (rect.right - rect.left).toFloat()
        val height = (rect.bottom - rect.top).toFloat()
        // Only the rect's size is used and the path starts at the origin. A 100x50 view with
        // padding 0 and offset 10 gives (100,0), (110,10), (110,60), (10,60), (0,50).
        return Path().apply {
            moveTo(width, 0f)
            rLineTo(offset, offset)
            rLineTo(0f,height)
            rLineTo(-width,0f)
            rLineTo(-offset,-offset)
            close()
        }
    }

}
