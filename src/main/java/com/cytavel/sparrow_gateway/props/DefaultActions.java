/*
 * Action names; nativeServiceAction makes performAction read the target path from params.
 */
package com.cytavel.sparrow_gateway.props;

public interface DefaultActions {
    public final static String invokeMethod = "invokeMethod";
    public final static String nativeServiceAction = "nativeServiceAction";
}
