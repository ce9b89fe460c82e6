/*
 * Holds the substrings that classify accept types as image or video.
 */
package com.cytavel.hb.web.view.webclient

internal object MediaTypes {
    const val IMAGE_TYPE: String = "image";

    const val VIDEO_TYPE: String = "video";
}
