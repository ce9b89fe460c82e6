/*
 * Enumerates five read tactics as plain constants with no data or behavior.
 */
package com.cytavel.ads.dataservice

enum class Tactics {
    ReadCache,
    ReadNet,
    ReadNetAndCache,
    ReadCacheAndNet,
    ReadPartner,
}
