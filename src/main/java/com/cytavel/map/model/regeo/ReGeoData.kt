/*
 * Wraps a mutable list of reverse-geocode results, empty by default.
 */
package com.cytavel.map.model.regeo

import java.util.ArrayList

data class ReGeoData(
    var reGeoCodesList: ArrayList<ReGeoCode> = arrayListOf()
)
