package com.cytavel.mapbundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.amap.api.col._3nslscp.ns;
import com.amap.api.maps.model.LatLng;
import com.amap.pickupspot.DebugConfig;
import com.amap.pickupspot.RecommendSpotInfo;
import com.amap.pickupspot.RecommendSpotManager;
import com.amap.pickupspot.RecommendSpotOptions;
import com.cytavel.publicbundle.util.DeviceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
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
        RecommendSpotManager manager = new RecommendSpotManager(app, null, new RecommendSpotOptions(),
                visible -> visibility.add(visible));

        assertEquals(Collections.singletonList(false), visibility);
        RecommendSpotInfo spot = new RecommendSpotInfo();
        spot.title = "Gate A";
        spot.location = new LatLng(31.2, 121.4);
        manager.addRecommendSpots(Collections.singletonList(spot));
        manager.requestRecommendSpots(spot.location);
        assertFalse(manager.isAttaching());
        assertTrue(com.cytavel.mapbundle.pickupspot.PickupSpotReader.INSTANCE.toSpotItems(manager).isEmpty());
    }

    @Test
    public void releaseBuildLeavesPrivacyUnagreedWithoutTheUsersConsent() throws Exception {
        Field prefs = DeviceUtils.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        Object earlierPrefs = prefs.get(null);
        prefs.set(null, null); // read this test's preferences, which hold no consent
        DebugConfig.enabled = false;
        try {
            new RecommendSpotManager(RuntimeEnvironment.getApplication(), null, new RecommendSpotOptions(), null);
        } finally {
            DebugConfig.enabled = true;
            prefs.set(null, earlierPrefs);
        }
        for (String flag : new String[] {"privacyShown", "privacyAgreed"}) {
            Field field = ns.class.getDeclaredField(flag);
            field.setAccessible(true);
            assertFalse(flag, field.getBoolean(null));
        }
    }
}
