package com.cytavel.bundlelibrary.h.a

import android.app.Application
import com.cytavel.hiubt.UbtTestSetup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The priority queue of app-wide dialogs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogManagerTest {

    @Test
    fun aBusinessLineShowsDialogsAgainAfterReleaseAll() {
        val context = RuntimeEnvironment.getApplication()
        UbtTestSetup.ensureInit(context)
        val shown = mutableListOf<Int>()
        fun task(priority: Int) = object : DialogTask {
            override fun show() { shown.add(priority) }
            override fun dismiss() {}
            override fun onRejected() {}
        }
        val top = task(2000)
        DialogManager.enqueueBusinessTask(context, 2000, top, "ride")
        DialogManager.releaseTask(top)
        DialogManager.releaseAll()

        DialogManager.enqueueBusinessTask(context, 1500, task(1500), "ride")
        DialogManager.releaseAll()
        assertEquals(listOf(2000, 1500), shown)
    }
}
