/*
 * Supplied through LogOracleConfig.pageIdParse; the result must not be null.
 */
package com.cytavel.hb.logoracle.service

import android.app.Activity

/**
 * The page id that lifecycle events of an activity carry.
 */
interface PageIdParser {
    fun parsePageId(activity: Activity): String
}
