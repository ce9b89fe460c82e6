/*
 * create ignores case, and null or unknown names also give YOGA.
 */
package com.cytavel.magiccube.parser.engine

/** The layout engine a template node asks for by name ("engine"); Yoga is the one there is. */
enum class Engine {
    YOGA;

    companion object {
        fun create(name: String?): Engine = values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: YOGA
    }
}
