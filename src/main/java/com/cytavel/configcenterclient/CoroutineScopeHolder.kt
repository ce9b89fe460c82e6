/*
 * One shared coroutine scope running on the Default dispatcher.
 */
package com.cytavel.configcenterclient

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

object CoroutineScopeHolder {

    val scope = CoroutineScope(Dispatchers.Default)
}
