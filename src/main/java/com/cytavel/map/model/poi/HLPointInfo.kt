package com.cytavel.map.model.poi

/**
 * A POI's entrance or exit point.
 */
class HLPointInfo(var latitude: Double = 0.0, var longitude: Double = 0.0)
