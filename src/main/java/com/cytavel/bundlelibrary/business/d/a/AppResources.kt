/*
 * Gives Java callers static access to the AppResource that the registry currently holds.
 */
package com.cytavel.bundlelibrary.business.d.a

object AppResources {
    @JvmStatic
    fun getResource(): AppResource {
        return AppResourceRegistry.resource
    }
}
