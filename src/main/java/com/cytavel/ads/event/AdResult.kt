/*
 * Outcome of an ad request: a numeric code, a success flag and an optional activity code.
 */
package com.cytavel.ads.event

interface AdResult {

    val code: Int

    val isSuccess: Boolean

    val activityCode: String?
}
