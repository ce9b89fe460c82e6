/*
 * Declares a class with parameterless onStart and onStop methods that return nothing.
 */
package com.cytavel.networking.callback

class Callbacks {
    fun onStart() {

    }

    fun onStop() {

    }
}
