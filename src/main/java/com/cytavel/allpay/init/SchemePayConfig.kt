/*
 * Serializable holder of two scheme path strings, both empty by default.
 */
package com.cytavel.allpay.init

import java.io.Serializable

class SchemePayConfig : Serializable {

    var schemePath: String = ""

    var bocSchemePath: String = ""

}
