/*
 * The load callback itself returns a Boolean to its caller. What that value means is left to the
 * registered implementation.
 */
package com.cytavel.dynamic.service

/**
 * The dynamic-component service looked up through the router: whether a downloaded component is
 * ready, and loading it (the callback gets whether it loaded). No implementation is in the tree;
 * the component loader registers one.
 */
interface ICytaVelDynamic {

    fun isReady(componentName: String): Boolean

    fun load(componentName: String, callback: (Boolean) -> Boolean)
}
