/*
 * Builds a MagicLink from a URL and a CubeConfig, preferring the config's scene and subScene and
 * reading each from the URL's query string only when the config value is blank.
 */
package com.cytavel.magiccube.v2

import android.net.Uri
import com.cytavel.magiccube.util.runSafely
import com.cytavel.magiccube.v2.config.CubeConfig

class MagicLink {

    var url = ""
    var scene = ""
    var subScene = ""

    companion object Factory {

        fun create(url: String, magicInfo: CubeConfig): MagicLink {

            var scene = magicInfo.scene
            var subScene = magicInfo.subScene

            // A blank url, or any Throwable while parsing, gives a null uri, so both fallbacks are
            // skipped and blank config values stay blank.
            val uri: Uri? =
                try {
                    if (url.isNotBlank()) {
                        Uri.parse(url)
                    } else {
                        null
                    }
                } catch (exception: Throwable) {
                    exception.printStackTrace()
                    null
                }

            // Fall back to the link's query parameters when the config leaves them blank
            if (scene.isBlank() && uri != null) {
                // An absent query parameter yields an empty string.
                runSafely { scene = uri.getQueryParameter("scene") ?: "" }
            }

            if (subScene.isBlank() && uri != null) {
                runSafely { subScene = uri.getQueryParameter("subScene") ?: "" }
            }

            return MagicLink().apply {
                this.url = url
                this.scene = scene
                this.subScene = subScene
            }
        }
    }
}
