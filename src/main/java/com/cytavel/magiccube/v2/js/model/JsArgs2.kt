package com.cytavel.magiccube.v2.js.model

/** An argument list that native code hands to a script function: the one JsArgs type. */
typealias JsArgs2 = JsArgs
