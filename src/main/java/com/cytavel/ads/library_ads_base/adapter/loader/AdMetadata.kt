/*
 * Mutable holder for a result code, message and string extras, all initially null.
 */
package com.cytavel.ads.library_ads_base.adapter.loader

import java.util.HashMap

class AdMetadata {
    var code: Int? = null
    var message: String? = null
    var extras: HashMap<String, String>? = null
}
