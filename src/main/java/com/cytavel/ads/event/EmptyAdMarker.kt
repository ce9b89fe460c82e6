/*
 * Implementation of AdMarker with no members.
 */
package com.cytavel.ads.event

class EmptyAdMarker : AdMarker
