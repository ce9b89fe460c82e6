/*
 * Builds a RecommendSpotManager with a listener that records every visibility change, then gives
 * it a spot and a request. The constructor is expected to report hidden exactly once. Afterwards
 * the manager must not be attaching, and PickupSpotReader must find no spot items, so an added
 * spot never surfaces while the key check refuses.
 */
package com.cytavel.mapbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.maps.model.LatLng;
import com.amap.pickupspot.RecommendSpotInfo;
import com.amap.pickupspot.RecommendSpotManager;
import com.amap.pickupspot.RecommendSpotOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Recommended pickup spots stay behind AMap's key check, which no server here passes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickupSpotGateTest {

    @Test
    public void spotLayerStaysOffWhenTheKeyCheckRefuses() {
        Application app = RuntimeEnvironment.getApplication();
        final List<Boolean> visibility = new ArrayList<>();
        // The listener appends each visible value in call order, so the singleton-list check also
        // proves it fired only once during construction.
        RecommendSpotManager manager = new RecommendSpotManager(app, null, new RecommendSpotOptions(),
                visible -> visibility.add(visible));

        assertEquals(Collections.singletonList(false), visibility);
        RecommendSpotInfo spot = new RecommendSpotInfo();
        spot.title = "Gate A";
        spot.location = new LatLng(31.2, 121.4);
        // Adding and requesting spots come after the refusal; the checks below show that neither
        // of them starts attaching or yields items.
        manager.addRecommendSpots(Collections.singletonList(spot));
        manager.requestRecommendSpots(spot.location);
        assertFalse(manager.isAttaching());
        assertTrue(com.cytavel.mapbundle.pickupspot.PickupSpotReader.INSTANCE.toSpotItems(manager).isEmpty());
    }
}
