package com.cytavel.magiccube.v2.js.model

/** The argument object of a bridge call, with its callbacks: a script object as BridgeArgs holds it. */
typealias JsCallParams = BridgeArgs
