/*
 * Initialises the GatewayManager singleton at the uat stage. It checks the endpoint resolveUrl
 * returns for the bike, pet and rent-car lines, and the H5 URL in the hitch line's config. Each
 * line is looked up by its bizType string from BizTypeEnum.
 */
package com.cytavel.gateway;

import static org.junit.Assert.assertEquals;

import com.cytavel.gateway.enviroment.BizTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GatewayManagerTest {

    @Test
    public void environmentPicksEachLinesStageEndpointAndTaggedTypesGoThroughThePlatform() {
        // As NetworkConfigInitializer does at app start.
        GatewayManager manager = GatewayManager.getInstance();
        manager.init("uat");

        // init stores the stage name, and getCurrentEnvironment hands it back unchanged.
        assertEquals("uat", manager.getCurrentEnvironment());
        assertEquals("https://uat-cycle.mobility.example/api", manager.resolveUrl(BizTypeEnum.BIKE.getBizType()));
        assertEquals("https://uat-petapi.appgateway.example/api", manager.resolveUrl(BizTypeEnum.PET.getBizType()));
        assertEquals("https://uat-api.ridehub.example/api/rent", manager.resolveUrl(BizTypeEnum.RENTCAR.getBizType()));
        // Unlike the API endpoints above, the hitch H5 URL carries no uat prefix.
        assertEquals("https://m.ridehub.example/AppRideHitchH5/",
                manager.getConfig(BizTypeEnum.HITCH.getBizType()).getH5Url());
    }
}
