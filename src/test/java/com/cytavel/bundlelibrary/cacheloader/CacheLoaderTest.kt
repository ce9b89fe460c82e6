package com.cytavel.bundlelibrary.cacheloader

import com.cytavel.dbbundle.model.bus.BusSearchHistory
import com.cytavel.hiubt.HiUbtManager
import com.hb.saas.smartev.SaaSEVAppStartTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The cache of a time-keyed history table: its time cursors and its trim. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SaaSEVAppStartTest.NoInternet::class], instrumentedPackages = ["com.hb.saas.smartev.SaaSEVApp"])
class CacheLoaderTest {

    class Item(private val at: Long) : CacheItem {
        override fun getTime() = at
        override fun getId() = at
    }

    @After
    fun tearDown() {
        HiUbtManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun earliestAndLatestAreTheOldestAndNewestTimesAndTrimDropsTheOldest() {
        val cache = CacheLoader(BusSearchHistory::class.java, Item::class.java, 2)
        cache.clear()
        for (time in 1L..3L) BusSearchHistory().apply { setTime(time); setData("{}") }.save()
        assertEquals(1L, cache.earliestTime)
        assertEquals(3L, cache.latestTime)

        cache.trim()
        assertEquals(2L, cache.earliestTime)
        assertEquals(3L, cache.latestTime)
    }
}
