/*
 * Receives a loaded experiment list, or null when loading fails.
 */
package com.cytavel.abtest.core

import com.cytavel.abtest.core.bean.Experiment

interface ExperimentListener {
    fun onExperimentsLoaded(experiments: List<Experiment>?)
}
