package com.cytavel.ui.util

import com.cytavel.ui.R

/** Defaults shared by the v2 dialogs. */
object SizeConstants {

    /** The rounded white card behind a v2 dialog. */
    @JvmField
    val DEFAULT_DIALOG_BACKGROUND = R.drawable.hmui_dialog_bg_v2
}
