/*
 * Serializable pair of default channel and scheme strings, both empty by default.
 */
package com.cytavel.allpay.paycomponent.model.entity

import java.io.Serializable

data class PayDefaultChannelInfo(
    var defaultChannel: String? = "",
    var defaultScheme: String? = ""
) : Serializable
