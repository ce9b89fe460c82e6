/*
 * Fallback dispatcher used when the requested method has no annotated match; it receives the
 * service instance, method name and call entity.
 */
package com.cytavel.sparrow_gateway.bases;

import com.cytavel.sparrow_gateway.entity.ServiceEntity;

public interface ISparrowInvocationService {
    /**
     * flutter侧调用原生相应的methodName方法
     *
     * @param methodName 方法名
     * @param serviceEntity flutter侧传递给native侧的参数和Callback回调
     */
    void invoke(Object baseSparrowService, String methodName, ServiceEntity serviceEntity);
}
