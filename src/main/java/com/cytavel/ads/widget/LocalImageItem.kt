package com.cytavel.ads.widget

/**
 * showItems sends these items to the Lottie cache together with localPath instead of loading them
 * as images.
 */
class LocalImageItem : ImageItem() {
    /**
     * Lottie JSON Complete File.
     */
    var localPath: String? = null
}
