/*
 * Declares an empty internal class with no members or behavior.
 */
package com.cytavel.map.location.impl

internal class LocationPlaceholder
