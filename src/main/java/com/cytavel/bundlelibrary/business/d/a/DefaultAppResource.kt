/*
 * Fallback AppResource that always returns the library's bundled default_launcher drawable.
 */
package com.cytavel.bundlelibrary.business.d.a

import com.cytavel.bundlelibrary.R

class DefaultAppResource : AppResource {

    override fun getIconResId(): Int {
        return R.drawable.default_launcher
    }
}
