package com.cytavel.vehicle.ui.widget

import android.app.Activity
import android.app.Application
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cytavel.vehicle.ui.R
import com.cytavel.vehicle.ui.widget.marquee.HMUIMarqueeView
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** The ride UI kit: an itinerary card with its tips and a similar ride, the departure/destination box and the common addresses. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RideCardsTest {

    @Test
    fun itineraryCardShowsItsStateAndASimilarRideAndTheRouteBoxAnswersTaps() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(page)
        val card = HMUIItineraryCardView(activity)
        page.addView(card)
        card.bindState(HMUIItineraryCardView.HMUIItineraryCardViewState(
            title = "Home - Office", subTitle = "Tomorrow 08:30", detailL = "2 seats", detailR = "",
            itemClickListener = View.OnClickListener {}, mainRightTags = listOf("Urgent")))
        assertEquals("Home - Office", card.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(View.GONE, card.findViewById<View>(R.id.detailR).visibility)
        assertEquals(View.GONE, card.findViewById<View>(R.id.dividingLine).visibility)
        assertEquals(View.VISIBLE, card.findViewById<View>(R.id.arrow).visibility)
        val tips = card.findViewById<LinearLayout>(R.id.tipsLayout)
        assertEquals("Urgent", (tips.getChildAt(0) as TextView).text.toString())

        val similar = HMUIItinerarySimilarityCardView(activity)
        similar.setState(HMUIItinerarySimilarityCardView.HMUIItinerarySimilarityCardViewState(
            title = "Similar ride", subTitle = "08:40 from Gate 3", price = "12.5", tags = listOf("Quiet", "No smoking"),
            topRightFlag = "Best match"))
        assertEquals(2, similar.findViewById<LinearLayout>(R.id.tagLayout).childCount)
        assertEquals(View.VISIBLE, similar.findViewById<View>(R.id.topRightFlag).visibility)
        card.showSimilarityCard(similar)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
        assertSame(card, similar.parent.parent)

        val route = HMUIDepartureAndDestinationView(activity)
        page.addView(route)
        val taps = mutableListOf<String>()
        route.setCallback(object : HMUIDepartureAndDestinationView.DepartureDestinationCallback {
            override fun onEndClick() {
                taps.add("end")
            }
        })
        route.setRoute(HMUIDepartureAndDestinationView.RouteAddresses().apply {
            start = HMUIDepartureAndDestinationView.RouteAddresses.Address(
                HMUIDepartureAndDestinationView.RouteAddresses.Address.STATUS_PREFIX, "Gate 3")
            end = HMUIDepartureAndDestinationView.RouteAddresses.Address(0, "Airport")
        })
        assertEquals("Gate 3", route.findViewById<TextView>(R.id.tvStartAddress).text.toString())
        assertEquals(View.VISIBLE, route.findViewById<View>(R.id.tvStartSuffix).visibility)
        assertEquals("Airport", route.findViewById<TextView>(R.id.tvEndAddress).text.toString())
        route.findViewById<View>(R.id.clEndAddress).performClick()
        assertEquals(listOf("end"), taps)
    }

    @Test
    fun trafficContainerTakesAModesNewViewsWhenItsFirstIsDroppedAndOneAppended() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val traffic = HMUITrafficFlexContainerView(activity)
        activity.setContentView(traffic)
        val bike = TextView(activity)
        val scooter = TextView(activity)
        val walk = TextView(activity)
        val taxi = TextView(activity)
        traffic.setState(HMUITrafficFlexContainerView.HMUITrafficFlexContainerViewState(
            components = listOf("Bike" to listOf(bike, scooter), "Taxi" to listOf(taxi))))
        traffic.setState(HMUITrafficFlexContainerView.HMUITrafficFlexContainerViewState(
            components = listOf("Bike" to listOf(scooter, walk), "Taxi" to listOf(taxi))))
        val content = traffic.findViewById<LinearLayout>(R.id.bottomContentLayout)
        assertEquals(listOf<View>(scooter, walk), (0 until content.childCount).map { content.getChildAt(it) })
    }

    @Test
    fun trafficContainerWithNoModesThenTwoShowsAndReportsTheFirst() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val traffic = HMUITrafficFlexContainerView(activity)
        activity.setContentView(traffic)
        val chosen = mutableListOf<String>()
        val listener = object : HMUITrafficFlexContainerView.OnComponentSelectedListener {
            override fun onComponentSelected(view: HMUITrafficFlexContainerView, index: Int, component: Pair<String, List<View>>) {
                chosen.add(component.first)
            }
        }
        traffic.setState(HMUITrafficFlexContainerView.HMUITrafficFlexContainerViewState(selectedListener = listener))
        val bike = TextView(activity)
        traffic.setState(HMUITrafficFlexContainerView.HMUITrafficFlexContainerViewState(
            components = listOf("Bike" to listOf(bike), "Taxi" to listOf(TextView(activity))), selectedListener = listener))
        assertEquals(listOf("Bike"), chosen)
        assertSame(bike, traffic.findViewById<LinearLayout>(R.id.bottomContentLayout).getChildAt(0))
    }

    @Test
    fun trafficContainerShowsTheChosenModesContentAndTheMarqueeTurnsItsLines() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        activity.setContentView(page)
        val traffic = HMUITrafficFlexContainerView(activity)
        page.addView(traffic)
        val marquee = HMUIMarqueeView(activity)
        page.addView(marquee)
        val bike = TextView(activity)
        val taxi = TextView(activity)
        val chosen = mutableListOf<String>()
        traffic.setState(HMUITrafficFlexContainerView.HMUITrafficFlexContainerViewState(
            components = listOf("Bike" to listOf(bike), "Taxi" to listOf(taxi)),
            selectedListener = object : HMUITrafficFlexContainerView.OnComponentSelectedListener {
                override fun onComponentSelected(view: HMUITrafficFlexContainerView, index: Int, component: Pair<String, List<View>>) {
                    chosen.add(component.first)
                }
            }))
        val tabs = traffic.findViewById<TabLayout>(R.id.topTabLayout)
        assertEquals(2, tabs.tabCount)
        assertSame(bike, traffic.findViewById<LinearLayout>(R.id.bottomContentLayout).getChildAt(0))
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listOf("Bike", "Taxi"), chosen)
        assertSame(taxi, traffic.findViewById<LinearLayout>(R.id.bottomContentLayout).getChildAt(0))

        // Each line is shown in a frame of its own.
        marquee.setTexts(listOf("Rain ahead", "Road works"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Rain ahead", ((marquee.currentView as ViewGroup).getChildAt(0) as TextView).text.toString())
        // Robolectric's window never reports itself shown, so the flip that the marquee starts is turned by hand.
        assertTrue(marquee.isFlipping)
        marquee.showNext()
        assertEquals("Road works", ((marquee.currentView as ViewGroup).getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun everyCommonAddressRowTakesTheTextStyleTheHostSets() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val addresses = HMUICommonAddressListView(activity)
        activity.setContentView(addresses)
        addresses.setList(listOf("Home", "Office", "Gym").map { ToastData().apply { text = it } })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

        addresses.onOffsetChanged(14f, Color.RED)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val rows = addresses.getChildAt(0) as RecyclerView
        val colors = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.textView).currentTextColor }
        assertEquals(listOf(Color.RED, Color.RED, Color.RED), colors)
    }
}
