/*
 * Notifies a listener with the latest ad sources bean after a change.
 */
package com.cytavel.ads.base

import com.cytavel.ads.dataservice.model.HBAdSourcesBean

interface IOnAdDataChangedListener {
    fun onAdDataChanged(changedLatest: HBAdSourcesBean)
}
