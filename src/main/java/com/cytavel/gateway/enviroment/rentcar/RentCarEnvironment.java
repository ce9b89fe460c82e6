/*
 * The car-rental environment keeps the platform host and endpoints and changes only its package
 * name and biz type. It therefore registers in EnvironmentFactory under a key of its own while
 * pointing at the same addresses.
 */
package com.cytavel.gateway.enviroment.rentcar;

import com.cytavel.gateway.enviroment.BizTypeEnum;
import com.cytavel.gateway.enviroment.common.H5Environment;
import com.cytavel.gateway.enviroment.platform.PlatformEnvironment;

/**
 * Car-rental line: its requests go through the platform gateway under the "rent" tag (see BizUrls).
 */
public class RentCarEnvironment extends PlatformEnvironment {

    public RentCarEnvironment(String environment) {
        super("com.cytavel.rentcar", environment, new H5Environment(environment));
    }

    @Override
    protected String getBizType() {
        return BizTypeEnum.RENTCAR.getBizType();
    }
}
