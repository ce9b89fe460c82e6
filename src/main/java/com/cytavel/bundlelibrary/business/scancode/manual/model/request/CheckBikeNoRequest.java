/*
 * A login-requiring API request for the "user.ride.bikeInfo" method, whose response data type is
 * CheckBikeNo. The constructor passes the method name and bike number to the parent and fixes the
 * system code at "62". The remaining fields are filled afterwards through chained setters.
 */
package com.cytavel.bundlelibrary.business.scancode.manual.model.request;

import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest;
import com.cytavel.bundlelibrary.business.scancode.manual.model.entity.CheckBikeNo;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class CheckBikeNoRequest extends MustLoginApiRequest<CheckBikeNo> {

    /**
     * With Lombok's chain accessors, each setter returns this, so city and area codes can be set
     * in one expression after construction.
     */
    private String bikeNo;

    private String cityCode;

    private String adCode;

    public CheckBikeNoRequest(String bikeNo) {
        super("user.ride.bikeInfo", bikeNo);
        setSystemCode("62");
    }


    @Override
    public Class<CheckBikeNo> getDataType() {
        // Matches the generic argument CheckBikeNo, so the declared data type and the returned
        // class object agree.
        return CheckBikeNo.class;
    }
}
