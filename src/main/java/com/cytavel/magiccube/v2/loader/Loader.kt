/*
 * Suspending contract for preloading the resource that one StateModel describes, resolved through
 * a PreloadDispatcher.
 */
package com.cytavel.magiccube.v2.loader

import android.content.Context
import com.cytavel.magiccube.model.ApiResult
import com.cytavel.magiccube.model.contractmodel.StateModel

interface Loader {
    suspend fun load(context: Context, dispatcher: PreloadDispatcher, item: StateModel):ApiResult<Any>
}
