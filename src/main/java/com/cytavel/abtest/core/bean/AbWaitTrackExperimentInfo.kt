/*
 * Pairs an experiment with its custom metrics map, serializable as one unit.
 */
package com.cytavel.abtest.core.bean

import java.io.Serializable

data class AbWaitTrackExperimentInfo(
    var experiment: Experiment,
    var customMetrics: Map<String, String?>?
) : Serializable
