/*
 * The builder's params are a CustomViewConfig from createParams; build hands those same params to
 * a new provider, whose createView returns the stored view.
 */
package com.cytavel.ui.app.dialog

import android.content.Context
import android.view.View

/**
 * Dialog content that is a view the caller hands in.
 */
open class CustomViewProvider : AbstractDialogContent() {

    override fun createView(context: Context): View? {
        // Null when withCustomView was never called; ContentProviderDialog then adds no content
        // view.
        return (params as CustomViewConfig).customView
    }

    class CustomViewConfig : AlertParams() {
        var customView: View? = null
    }

    open class CustomViewBuilder(context: Context) : BaseBuilder(context) {

        override fun createParams(): AlertParams {
            return CustomViewConfig()
        }

        /**
         * The cast relies on createParams having produced the params; the builder is returned for
         * chaining.
         */
        fun withCustomView(customView: View): CustomViewBuilder {
            (params as CustomViewConfig).customView = customView
            return this
        }

        override fun build(): ContentProviderDialog {
            val customViewProvider = CustomViewProvider()
            customViewProvider.params = params
            return ContentProviderDialog(context, customViewProvider)
        }
    }
}
