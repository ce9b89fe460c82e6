/*
 * Subtype of ViewRenderer that adds no members of its own.
 */
package com.cytavel.magiccube.v2.contract

interface ExtendedRenderer<View> : ViewRenderer<View>
