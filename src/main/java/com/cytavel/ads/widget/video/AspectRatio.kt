package com.cytavel.ads.widget.video

/** How RenderTextureView sizes the video in its parent. */
enum class AspectRatio {
    /** the whole video shows, keeping its ratio, inside the parent */
    AspectRatio_FIT_PARENT,

    /** the video is stretched to the parent's size */
    AspectRatio_MATCH_PARENT
}
