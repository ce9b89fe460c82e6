/*
 * Launches something from the Context that is passed in.
 */
package com.cytavel.user.service.services.launch

import android.content.Context

interface LaunchHandler {
    fun launch(context: Context)

}
