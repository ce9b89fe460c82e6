/*
 * Routes a call from Flutter to native code. performAction turns the incoming name into a path of
 * the form action:/service/method, read either from the call's own params (nativeServiceAction) or
 * from the static functionServiceMap, and checks it with isValidPath. handlePath splits the path
 * into service and method names, and invokeNativeAction gets the service instance, calls an
 * annotated method through ServiceInfoCacher, or else hands the call to the
 * ISparrowInvocationService registered under the same name. A route that finds no target ends in
 * callback.notImplemented or CallbackHelper.doNotImplemented.
 */
package com.cytavel.sparrow_gateway.handler;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cytavel.sparrow_gateway.bases.BaseSparrowService;
import com.cytavel.sparrow_gateway.bases.ISparrowInvocationService;
import com.cytavel.sparrow_gateway.bases.SparrowMethodCallback;
import com.cytavel.sparrow_gateway.entity.ServiceEntity;
import com.cytavel.sparrow_gateway.props.Const;
import com.cytavel.sparrow_gateway.props.DefaultActions;
import com.cytavel.sparrow_gateway.props.SparrowCallback;
import com.cytavel.sparrow_gateway.reflections.FlutterServiceManager;
import com.cytavel.sparrow_gateway.reflections.ServiceInfoCacher;
import com.cytavel.sparrow_gateway.utils.CallbackHelper;
import com.cytavel.sparrow_gateway.utils.MapUtils;
import com.cytavel.sparrow_gateway.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 处理flutter逻辑的handler
 */
public class FlutterMethodChannelHandler {

    /**
     * Fixed table from Flutter function name to action path, filled once in the static block;
     * getNetworkType, for example, maps to action:/system/getNetworkType.
     */
    private static Map<String, String> functionServiceMap = new HashMap<String, String>();

    static {
        functionServiceMap.put("getUserInfo", "action:/user/getUserInfo");
        functionServiceMap.put("getPlatformVersion", _packageSystemAction("getPlatformVersion"));
        functionServiceMap.put("sparrowCachesDirectory", _packageSystemAction("sparrowCachesDirectory"));
        functionServiceMap.put("uploadException", "action:/exception/upload");
        functionServiceMap.put("uploadPageView", "action:/exception/uploadPageView");
        functionServiceMap.put("uploadPageLoad", "action:/exception/uploadPageLoad");
        functionServiceMap.put("uploadPageFPS", "action:/exception/uploadPageFPS");
        functionServiceMap.put("uploadPagePerformance", "action:/exception/uploadPagePerformance");
        functionServiceMap.put("getSystemInfo", _packageSystemAction("getSystemInfo"));
        functionServiceMap.put("getNetworkType", _packageSystemAction("getNetworkType"));
        functionServiceMap.put("getImage", _packageMediaAction("getImage"));
        functionServiceMap.put("getVideo", _packageMediaAction("getVideo"));
        functionServiceMap.put("getAppVersion", "action:/system/getAppVersion");
        functionServiceMap.put("isInMultiWindowMode", "action:/system/isInMultiWindowMode");
        functionServiceMap.put("getRealMetrics", "action:/system/getRealMetrics");
    }

    /**
     * For nativeServiceAction the params map must hold the path under "path" and the service
     * arguments under "params", and only that nested map reaches the service; any other name is
     * looked up in functionServiceMap and params pass through unchanged.
     */
    public static void performAction(Context applicationContext,
                                     Activity activity,
                                     String actionOrFunction,
                                     Map params,
                                     SparrowMethodCallback callback) throws Exception {
        // A SparrowCallback built without an ISparrowCallback forwards nothing, so a null caller
        // callback gets no reply, but later code can call the callback without a null check.
        if (callback == null) {
            callback = new SparrowCallback();
        }
        String finalAction;
        Map finalParams = params;
        if (DefaultActions.nativeServiceAction.equals(actionOrFunction)) {
            finalAction = MapUtils.getStringValue(params, Const.PATH);
            finalParams = MapUtils.getMapValue(params, Const.PARAMS);
        } else {
            finalAction = functionServiceMap.get(actionOrFunction);
        }
        if (StringUtils.isNotBlank(finalAction)) {
            if (isValidPath(finalAction)) {
                ServiceEntity serviceEntity = new ServiceEntity();
                serviceEntity.setParams(finalParams);
                serviceEntity.setCallback(callback);
                serviceEntity.setApplicationContext(applicationContext);
                serviceEntity.setActivity(activity);
                handlePath(finalAction, serviceEntity);
                return;
            }
        }
        // Reached when the resolved path is blank or fails isValidPath, for example
        // action:/system, which has only one slash.
        Log.d(Const.TAG, "performAction: NOT FOUND " + actionOrFunction);
        callback.notImplemented();
    }

    /**
     * Splits on the first and last slash: action:/system/getNetworkType gives indices 7 and 14, so
     * serviceName is system and methodName is getNetworkType; action:/a/b/c gives service a/b and
     * method c.
     */
    private static void handlePath(String finalAction, ServiceEntity serviceEntity) throws Exception {
        int firstSlash = finalAction.indexOf("/");
        int lastSlash = finalAction.lastIndexOf("/");
        String serviceName = finalAction.substring(firstSlash + 1, lastSlash);
        String methodName = finalAction.substring(lastSlash + 1);
        if (StringUtils.isNotBlank(serviceName) &&
                StringUtils.isNotBlank(methodName)) {
            invokeNativeAction(serviceName, methodName, serviceEntity);
        } else {
            CallbackHelper.doNotImplemented(serviceEntity.getCallback());
        }
    }

    /**
     * Tries two dispatch styles in order: a method known to ServiceInfoCacher for this service,
     * then, if the method name is not among those, the invocation service registered under the
     * same service name.
     */
    private static void invokeNativeAction(String serviceName, String methodName, ServiceEntity serviceEntity) throws Exception {
        BaseSparrowService baseSparrowService = FlutterServiceManager.getService(serviceName);
        if (baseSparrowService != null) {
            Log.d(Const.TAG, "获取到flutter service " + serviceName);
            ServiceInfoCacher.ServiceMethodInfo serviceMethodInfo = ServiceInfoCacher.defaultInstance().getServiceInfo(baseSparrowService);
            if (serviceMethodInfo != null) {
                if (serviceMethodInfo.isValidMethod(methodName)) {
                    Log.d(Const.TAG, "调起flutter service " + serviceName + " " + methodName);
                    Log.d(Const.TAG, String.valueOf(serviceEntity.getParams()));
                    serviceMethodInfo.invokeService(methodName, baseSparrowService, serviceEntity);
                    return;
                } else {//当前调用方式没有使用注解，使用调用原生InvocationService的方法
                    // Only reached when a BaseSparrowService exists for this name and has cached
                    // method info; a name with only an invocation service ends in not-implemented.
                    ISparrowInvocationService invocationService = FlutterServiceManager.getInvocationService(serviceName);
                    if (invocationService != null) {
                        Log.d(Const.TAG, "调起flutter invocation" + serviceName);
                        invocationService.invoke(baseSparrowService, methodName, serviceEntity);
                        return;
                    }
                }
            }
        }
        CallbackHelper.doNotImplemented(serviceEntity.getCallback());
    }

    /**
     * action:/system/getNetworkType
     * 验证是否正确
     */
    private static boolean isValidPath(String path) throws Exception {
        // Accepts a non-blank string starting with action: that has at least two slashes at
        // different positions; the prefix need not be followed directly by a slash.
        if (StringUtils.isBlank(path)) {
            return false;
        }
        if (!path.startsWith("action:")) {
            return false;
        }
        if (path.lastIndexOf("/") == path.indexOf("/")) {
            return false;
        }
        return true;
    }

    private static String _packageSystemAction(String action) {
        return "action:/system/" + action;
    }

    private static String _packageMediaAction(String action) {
        return "action:/media/" + action;
    }

}
