/*
 * Reports analytics events by Int code from a Context, optionally with string parameters. Page
 * exits are reported through a separate method.
 */
package com.cytavel.user.service.services.tracker

import android.content.Context

interface EventTracker {

    fun reportEvent(context: Context, code: Int)

    fun reportEventWithParams(context: Context, code: Int, params: MutableMap<String, String>)

    fun reportPageExit(context: Context, code: Int)

}
