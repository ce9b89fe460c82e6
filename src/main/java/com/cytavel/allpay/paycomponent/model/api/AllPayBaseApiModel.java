/*
 * Empty subclass of BaseRequest that adds no fields or behaviour.
 */
package com.cytavel.allpay.paycomponent.model.api;

import com.cytavel.networking.http.core.BaseRequest;

public class AllPayBaseApiModel extends BaseRequest {
}
