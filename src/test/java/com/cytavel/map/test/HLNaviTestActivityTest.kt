/*
 * Opens HLNaviTestActivity, adds MapSettingsFragment.newInstance(1) over its content, and lays out
 * the fragment's list so that rows are bound. It then clicks the label of the row at position 1.
 * It expects that click to start HLNaviTestActivity again with the int extra type set to 1.
 */
package com.cytavel.map.test

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.map.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HLNaviTestActivityTest {

    @Test
    fun settingsListOpensTheTestScreenForTheTappedRow() {
        val activity = Robolectric.buildActivity(HLNaviTestActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, MapSettingsFragment.newInstance(1)).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.list)
        // Measuring with zero specs means unspecified size. The tall 4000 px layout then lets all
        // eleven rows bind, so position 1 has a view holder.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)

        assertEquals(11, list.adapter!!.itemCount)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("逆地理测试", row.findViewById<TextView>(R.id.content).text.toString())
        row.findViewById<TextView>(R.id.content).performClick()

        val started = shadowOf(activity).nextStartedActivity
        assertEquals(HLNaviTestActivity::class.java.name, started.component!!.className)
        assertEquals(1, started.getIntExtra("type", -1))
    }
}
