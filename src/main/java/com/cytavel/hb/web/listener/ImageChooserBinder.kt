/*
 * Takes a nullable handler, so callers may pass null.
 */
package com.cytavel.hb.web.listener

/**
 * A chrome client that hands the page's file requests to an ImageChooserListener.
 */
interface ImageChooserBinder {
    fun setFileChooserHandler(handler: ImageChooserListener?)
}
