package com.cytavel.networking.http.core;

/**
 * Base of the API request beans: the common parameters of RequestParams, filled when the bean is
 * built; the action comes from the subclass's ActionValue.
 */
public class BaseRequest extends RequestParams {
}
