/*
 * Pairs a loaded ad value with the request info that produced it.
 */
package com.cytavel.ads.library_ads_base.core

class AdResult<out T>(val reqInfo: AdRequestInfo, val data: T)
