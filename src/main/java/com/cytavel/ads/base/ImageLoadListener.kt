/*
 * Reports an image load outcome: success without data, or failure with a message.
 */
package com.cytavel.ads.base

interface ImageLoadListener {
    fun onImageLoaded()
    fun onImageLoadError(errMessage: String)

}
