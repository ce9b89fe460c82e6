package com.cytavel.networking.http.core;

/**
 * A request bean that sets its action itself; the common parameters come from RequestParams.
 */
public class ActionRequest extends RequestParams {
}
