/*
 * Holds the AppResource in use; it can be replaced at runtime and starts as DefaultAppResource.
 */
package com.cytavel.bundlelibrary.business.d.a

object AppResourceRegistry {
    var resource: AppResource = DefaultAppResource()
}
