/*
 * Keeps a list of IReleasable objects registered with it and, when it is released, releases each
 * of them in registration order. Null registrations are ignored, and errors are printed, not
 * thrown.
 */
package com.cytavel.ads.base.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cytavel.ads.base.IReleasable
import com.cytavel.ads.ext.AdDebugger

class HBReleasableFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr), IReleasableContainer{
    /**
     * Duplicates are allowed, so an object registered twice is released twice and needs two
     * unregister calls.
     */
    private val releasables = mutableListOf<IReleasable>()

    override fun register(releasable: IReleasable?) {
        releasable ?: return
        try {
            AdDebugger()
            releasables.add(releasable)
        } catch (t : Throwable){
            t.printStackTrace()
        }
    }

    override fun unregister(releasable: IReleasable?) {
        releasable ?: return
        try {
            AdDebugger()
            releasables.remove(releasable)
        } catch (t : Throwable){
            t.printStackTrace()
        }
    }

    override fun release() {
        try {
            AdDebugger()
            // The list is not cleared, so objects stay registered after release, and one failing
            // release stops the rest.
            releasables.forEach {
                it.release()
            }
        } catch (t : Throwable){
            t.printStackTrace()
        }
    }
}
