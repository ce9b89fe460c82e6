/*
 * Looks up string and layout ids from several hand-written R classes through the test
 * application's resources.
 */
package com.hb.ride.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The hand-written R classes keep their numeric ids: res/values/public.xml fixes each at its id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FixedResourceIdsTest {

    @Test
    public void handWrittenIdsResolveToTheirResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("OK", app.getString(com.hb.ride.permission.R.string.ok));
        // Two different R classes give the same text for app_name, so their ids point at one
        // resource.
        assertEquals(app.getString(com.phoenix.smartev.R.string.app_name),
                app.getString(com.cytavel.libencrypt.R.string.app_name));
        // Inflating without a parent is enough to find the id inside the layout.
        View view = LayoutInflater.from(app).inflate(R.layout.hehe_ac_recog, null);
        assertNotNull(view.findViewById(R.id.res_tv));
    }
}
