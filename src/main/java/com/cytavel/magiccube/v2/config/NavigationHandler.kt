/*
 * Host navigation for CubeConstants actions, with string success and error callbacks, plus a
 * reset.
 */
package com.cytavel.magiccube.v2.config

import android.app.Activity

interface NavigationHandler {

    fun navigate(context: Activity, action: CubeConstants, callBack: (obj: String) -> Unit,
                 error: (msg: String) -> Unit)

    fun reset()
}
