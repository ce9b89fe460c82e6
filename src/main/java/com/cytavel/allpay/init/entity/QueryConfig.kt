/*
 * Query timing defaults: no first delay, a 3000 ms interval, and 3 retries.
 */
package com.cytavel.allpay.init.entity

class QueryConfig {
    var firstQueryDelayMillisecond: Long = 0L
    var intervalMillisecond: Long = 3_000L
    var retryCount: Int = 3
}
