/*
 * Immutable pair of a version string and an experiment id, both nullable and defaulting to empty.
 */
package com.cytavel.abtest.core.bean

data class ExperimentVersion(val version: String? = "", val experimentId: String? = "")
