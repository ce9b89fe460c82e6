/*
 * Empty marker interface that supplies a type but declares no methods.
 */
package com.cytavel.user.service.services.alipay.provider;

public interface AuthProviderMarker {
}
