/*
 * Builds the car order check request with method coopbiz.order.check, the caller's URL and system
 * code 62, typed to the generic Model that OrderCheckPresenter reads by key.
 */
package com.cytavel.bundlelibrary.business.ordercheck.model.order;

import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest;
import com.cytavel.ads.dataservice.model.Model;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * 车订单检测
 */
@Data
@ToString(doNotUseGetters = true)
@EqualsAndHashCode(doNotUseGetters = true, callSuper = true)
public class CarOrderCheckRequest extends MustLoginApiRequest<Model> {

    public CarOrderCheckRequest(String url) {
        super("coopbiz.order.check", url);
        this.setSystemCode("62");
    }

    @Override
    public Class<Model> getDataType() {
        return Model.class;
    }
}
