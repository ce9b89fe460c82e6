/*
 * Every method takes two nullable callbacks. The single-Uri form matches the older single-file
 * WebView request, and the array form matches WebChromeClient.onShowFileChooser. An implementation
 * answers through whichever callback the request supplied.
 */
package com.cytavel.hb.web.listener

import android.net.Uri
import android.webkit.ValueCallback

/**
 * The page asks for a file: the host picks it and answers through one of the two callbacks.
 */
interface ImageChooserListener {
    fun openImageChooser(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?)

    fun openCameraChooser(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?)

    fun openVideoChooser(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?)

    fun openAudioChooser(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?)

    fun openFileChooserWithCapture(valueCallback: ValueCallback<Uri>?, filePathCallback: ValueCallback<Array<Uri>>?)
}
