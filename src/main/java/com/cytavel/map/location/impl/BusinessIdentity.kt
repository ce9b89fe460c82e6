/*
 * Pairs a business type with a scene as one value-compared key.
 */
package com.cytavel.map.location.impl

import com.cytavel.map.location.HLLocationHandler

data class BusinessIdentity(
    val type: HLLocationHandler.BusinessType,
    val scene: String
)
