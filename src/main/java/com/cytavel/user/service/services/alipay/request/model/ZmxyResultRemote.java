/*
 * Three boolean flags from requestZmxyResult, each false until set.
 */
package com.cytavel.user.service.services.alipay.request.model;

import lombok.Data;

@Data
public class ZmxyResultRemote {

    private boolean needCert;
    private boolean zmxyFreeResult;
    private boolean zmxyNotOpen;
}
