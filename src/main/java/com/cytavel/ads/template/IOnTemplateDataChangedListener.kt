/*
 * Receives the changed creative object itself, which the container puts in place of the old entry.
 */
package com.cytavel.ads.template

import com.cytavel.ads.dataservice.model.HBAdCreativeBean

/**
 * Told when a template changed its creative's data, so the container can replace the creative in
 * its source list.
 */
interface IOnTemplateDataChangedListener {
    fun updateCreative(creative: HBAdCreativeBean)
}
