/*
 * Top-level accessor returning whichever Application AppContextHolder currently holds.
 */
package com.cytavel.recommend.spotstatus

import android.app.Application

internal fun getApp(): Application = AppContextHolder.application
