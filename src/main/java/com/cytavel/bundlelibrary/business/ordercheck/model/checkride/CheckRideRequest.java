/*
 * Builds the ride order check request, a MustLoginApiRequest with method name
 * client.init.checkRide, the caller's URL and system code 62; getDataType names CheckRide as the
 * response data type, and unknown JSON properties are ignored.
 */
package com.cytavel.bundlelibrary.business.ordercheck.model.checkride;

import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest;
import com.cytavel.bundlelibrary.business.ordercheck.model.entity.bike.CheckRide;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 骑行订单检测
 */
@Data
@ToString(doNotUseGetters = true)
@EqualsAndHashCode(doNotUseGetters = true, callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)

public class CheckRideRequest extends MustLoginApiRequest<CheckRide> {
    public CheckRideRequest(String url) {
        super("client.init.checkRide", url);
        this.setSystemCode("62");
    }


    @Override
    public Class<CheckRide> getDataType() {
        return CheckRide.class;
    }

}
