package com.cytavel.mapbundle.map;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.cytavel.mapbundle.map.geocode.RegeocodeController;
import com.cytavel.mapbundle.map.marker.MarkerClickExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseMapControllerTest {

    private final List<String> calls = new ArrayList<>();
    private AMap.OnCameraChangeListener cameraListener;

    @Test
    public void aTrackedCameraThatStopsLooksUpItsNewPosition() throws Exception {
        Constructor<AMap> mapOf = AMap.class.getDeclaredConstructor(IAMap.class);
        mapOf.setAccessible(true);
        AMap map = mapOf.newInstance(recorder(IAMap.class));
        BaseMapController controller = new BaseMapController() {
            @Override
            public RegeocodeController createRegeocodeController() {
                return recorder(RegeocodeController.class);
            }

            @Override
            public MarkerClickExecutor createMarkerClickExecutor() {
                return recorder(MarkerClickExecutor.class);
            }
        };
        controller.init(RuntimeEnvironment.getApplication(), map);
        controller.setCameraTracking(true, "Home");
        calls.clear();

        LatLng target = new LatLng(31.2, 121.4);
        cameraListener.onCameraChangeFinish(new CameraPosition(target, 15f, 0f, 0f));

        assertEquals(Collections.singletonList("update[" + target + ", Home, false]"), calls);
    }

    /** Records each call; the map's camera listener is kept so the test can stop the camera. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().equals("setOnCameraChangeListener")) {
                cameraListener = (AMap.OnCameraChangeListener) args[0];
            }
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            return null;
        }));
    }
}
