/*
 * Groups optional query settings for compose pay and pre-auth freeze.
 */
package com.cytavel.allpay.init.entity

class ChannelQueryConfig {
    var composePay: QueryConfig? = null
    var preAuthFreeze: QueryConfig? = null
}
