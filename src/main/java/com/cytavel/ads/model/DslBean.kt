/*
 * Serializable holder for a style id, data and ext models, default image and URL, and a style URL.
 */
package com.cytavel.ads.model

import com.cytavel.ads.dataservice.model.Model
import java.io.Serializable

data class DslBean(
    var _styleId: String? = null,
    var data: Model? = null,
    var defaultImg: String? = null,
    var defaultUrl: String? = null,
    var ext: Model? = null,
    var styleUrl: String? = null
) : Serializable
