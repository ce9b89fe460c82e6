/*
 * Groups several location feature and sensor reports into one serializable batch.
 */
package com.cytavel.mapbundle

import java.io.Serializable

/**
 * userFeatures defaults to null, not to an empty list.
 */
data class HLLocationUserFeatureList (
    var userFeatures:List<HLLocationUserFeature>? = null
) : Serializable
