/*
 * Declares how a host supplies the drawable resource id used as the icon.
 */
package com.cytavel.bundlelibrary.business.d.a

interface AppResource {
    fun getIconResId(): Int
}
