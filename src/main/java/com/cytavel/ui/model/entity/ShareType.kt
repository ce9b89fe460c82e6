/*
 * Enumerates the share targets; each pairs a display name, a three-digit code string and the
 * drawable resource used as its icon.
 */
package com.cytavel.ui.model.entity

import androidx.annotation.DrawableRes
import com.cytavel.ui.R

enum class ShareType(val shareTypeName: String, val shareTypeCode: String, @DrawableRes val iconRes: Int) {
    WECHAT("微信", "001", R.drawable.hmui_share_view_wechat),
    WECHAT_MOMENT("微信朋友圈","002", R.drawable.hmui_share_view_moment),
    QQ("QQ", "003", R.drawable.hmui_share_view_qq),
    QQ_ZONE("QQ空间", "004", R.drawable.hmui_share_view_qq_zone),
    WEIBO("微博", "005", R.drawable.hmui_share_view_weibo),
    QR_CODE("二维码", "006", R.drawable.hmui_share_view_qr_code);
}
