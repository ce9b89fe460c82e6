/*
 * A releasable that other releasables can be registered with and unregistered from.
 */
package com.cytavel.ads.base.view

import com.cytavel.ads.base.IReleasable

interface IReleasableContainer : IReleasable{
    fun register(releasable: IReleasable?)
    fun unregister(releasable: IReleasable?)
}
