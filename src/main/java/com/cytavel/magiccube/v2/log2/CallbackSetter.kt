/*
 * Lets a node receive a NodeCallback that it stores and later calls.
 */
package com.cytavel.magiccube.v2.log2

interface CallbackSetter{
    fun setCallback(callback: NodeCallback)
}
