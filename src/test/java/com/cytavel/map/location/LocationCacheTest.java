/*
 * Checks LocationCache.pickLocation on three fixes added oldest first: 80 m at 3 s old, 50 m at 2
 * s old and 300 m at 1 s old. Only the first two pass the 100 m filter. Of those, the 50 m fix is
 * newer, so assertSame expects that very object back.
 */
package com.cytavel.map.location;

import static org.junit.Assert.assertSame;

import android.app.Application;

import com.cytavel.map.location.cache.LocationCache;
import com.cytavel.map.location.report.model.LocationRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The location report picks the newest fix whose accuracy passes the distance filter (100 m). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationCacheTest {

    /**
     * The fix's time is set ageMs before now, so a smaller age means a newer fix.
     */
    private static LocationRecord fix(float accuracy, long ageMs) {
        LocationRecord record = new LocationRecord();
        record.setAccuracy(accuracy);
        record.setTime(System.currentTimeMillis() - ageMs);
        return record;
    }

    @Test
    public void newestPreciseFixIsPickedOverANewerCoarseOne() {
        LocationRecord olderPrecise = fix(80f, 3000);
        LocationRecord precise = fix(50f, 2000);
        LocationCache.INSTANCE.addLocation(olderPrecise);
        LocationCache.INSTANCE.addLocation(precise);
        LocationCache.INSTANCE.addLocation(fix(300f, 1000));

        assertSame(precise, LocationCache.INSTANCE.pickLocation());
    }
}
