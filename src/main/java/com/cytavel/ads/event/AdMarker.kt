/*
 * Marker interface with no members.
 */
package com.cytavel.ads.event

interface AdMarker {
}
