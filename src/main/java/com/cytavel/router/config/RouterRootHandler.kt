package com.cytavel.router.config

import android.content.Context
import com.sankuai.waimai.router.common.DefaultRootUriHandler

/**
 * The root handler that [RouterInitializer.createRouter] builds from the app's host and scheme.
 */
class RouterRootHandler(context: Context, host: String, scheme: String) :
    DefaultRootUriHandler(context, scheme, host)
