/*
 * Handles the driver side's network traffic for one order. It builds order-info, event,
 * route-track, vehicle-position, user-info and route queries from the shared DriverSession and the
 * DriverRouteController, sends them, and reports outcomes to BaseNetManager through postResult
 * with numeric result codes. Order-info, user-info and vehicle uploads are handed to TaskExecutor.
 * queryRouteByOrderId, queryAosUserInfo, requestHistoryPoints and uploadTrack run their requests
 * on the caller's thread. uploadTrack throttles itself to one upload per second and keeps its
 * progress in session flags. Incoming push messages are mapped from their type string to a
 * command, then either posted as results or forwarded to the controller as handler messages.
 */
package com.amap.sctx.driver.net;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.amap.api.col._3nslscp.nj;
import com.amap.api.col._3nslscp.oz;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.maps.utils.SpatialRelationUtil;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.CarInfo;
import com.amap.sctx.EventNames;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.SctxConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.core.routeinfo.NaviRoutePortion;
import com.amap.sctx.core.routeinfo.RouteInfo;
import com.amap.sctx.core.waypoint.CarpoolWayPoint;
import com.amap.sctx.core.waypoint.WayPoint;
import com.amap.sctx.core.waypoint.WayPointCollection;
import com.amap.sctx.driver.DriverRouteController;
import com.amap.sctx.driver.session.DriverSession;
import com.amap.sctx.driver.waypoint.WayPointManager;
import com.amap.sctx.log.AppLogCommand;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogEntry2;
import com.amap.sctx.log.Logger2;
import com.amap.sctx.request.BaseNetManager;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResponse;
import com.amap.sctx.request.aosUserInfo.AosUserInfoTask;
import com.amap.sctx.request.orderinfo.OrderInfoPayload;
import com.amap.sctx.request.orderinfo.OrderInfoRequest;
import com.amap.sctx.request.orderinfo.OrderInfoUploader;
import com.amap.sctx.request.push.PushMessage;
import com.amap.sctx.request.push.exchange.ExchangeRequests;
import com.amap.sctx.request.selectroute.query.RouteQueryParams;
import com.amap.sctx.request.selectroute.query.RouteQueryResponse;
import com.amap.sctx.request.selectroute.query.RouteQueryTask;
import com.amap.sctx.request.track.upload.TrackUploadInfo;
import com.amap.sctx.request.track.upload.TrackUploadRequest;
import com.amap.sctx.request.track.upload.TrackUploadResponse;
import com.amap.sctx.request.track.upload.TrackUploadTask;
import com.amap.sctx.request.trsearch.TraceSearchResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryParams;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResponse;
import com.amap.sctx.request.userinfo.query.UserInfoQueryTask;
import com.amap.sctx.request.vehicle.VehicleInfo;
import com.amap.sctx.request.vehicle.VehicleUploadParams;
import com.amap.sctx.request.vehicle.VehicleUploadRequest;
import com.amap.sctx.request.vehicle.VehicleUploadResponse;
import com.amap.sctx.request.vehicle.VehicleUploadTask;
import com.amap.sctx.trace.SCTXTraceLocation;
import com.amap.sctx.trace.SCTXTraceResult;
import com.amap.sctx.util.GeoUtils;
import com.amap.sctx.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Driver-side subclass of BaseNetManager. The fields orderId, context, carInfoProvider and
 * logEnabled, and the helpers postResult, postResultWithExtras, sendExchange, sendOverLongLink and
 * isLongLinkEnabled, are not declared here, so they come from BaseNetManager.
 */
public final class DriverNetManager extends BaseNetManager {
    /**
     * The what code of the handler message that carries an AppLogCommand, built from a dt_applog
     * push, to the controller.
     */
    private static final int PUSH_AUTO_EVENT = 20003;

    /**
     * Set once in the constructor. It supplies route, navigation, way-point and order-state data,
     * and it receives the messages forwarded from push handling.
     */
    private DriverRouteController driverManager = null;
    /**
     * Session taken from the controller at construction and used for request fields and log
     * context. uploadTrack reads the session again through getOrderProperty and writes its upload
     * flags there.
     */
    private final DriverSession driverState;

    public DriverNetManager(DriverRouteController driverManager, Context context) {
        super(context);
        this.logEnabled = true;
        // Turns on the inherited logEnabled flag, which most Logger2 calls below pass, so this
        // manager's logging is on from the start.
        this.driverManager = driverManager;
        // The session is cached only here. If the controller later returns a different order
        // property, this field keeps the first one, while uploadTrack uses whatever
        // getOrderProperty returns at call time.
        this.driverState = driverManager.getOrderProperty();
    }


    /**
     * 准备上传订单信息内容
     *
     * @param loginSpmType 不同spmValue上传不同订单信息
     */
    public void prepareOrderInfo(int loginSpmType) {
        // loginSpmType chooses which fields fill the request. 4 sends the relay order's start. 0
        // sends start, end and way points. 1 sends only way points. 2 sends location data while
        // the order state is 3. 3 sends start and end. Any other value sends only id, type and
        // state, plus the common fields set after the branches.
        OrderInfoRequest orderInfoRequest = new OrderInfoRequest();
        // Relay case: the request describes the next order, with orderType 0 and orderState 1
        // fixed, rather than the current session. Without a controller, route or relay info the
        // method returns and nothing is uploaded.
        if (loginSpmType == 4) {
            // 接力订单，上传下一订单的起点
            if (driverManager == null || driverManager.getRouteInfo() == null
                    || driverManager.getRouteInfo().getRelayOrderInfo() == null) {
                return;
            }
            SCTXRelayOrderInfo relayOrderInfo = driverManager.getRouteInfo().getRelayOrderInfo();
            orderInfoRequest.orderId = relayOrderInfo.getOrderId();
            orderInfoRequest.orderType = 0;
            orderInfoRequest.orderState = 1;
            // Only a coordinate is known for the relay start, so the Poi is built with null name
            // and null id.
            orderInfoRequest.startPoi = new Poi(null, relayOrderInfo.getStartPosition(), null);
        } else {
            // orderId is the inherited current order id, while type and state come from the
            // session.
            orderInfoRequest.orderId = orderId;
            orderInfoRequest.orderType = driverState.orderType;
            orderInfoRequest.orderState = driverState.orderState;
            if (loginSpmType == 0) {
                orderInfoRequest.startPoi = driverState.startPoi;
                orderInfoRequest.endPoi = driverState.endPoi;
                orderInfoRequest.wayPoints = driverManager.getWayPointManager().getWayPoints();
            } else if (loginSpmType == 1) {
                orderInfoRequest.wayPoints = driverManager.getWayPointManager().getWayPoints();
            } else if (loginSpmType == 2) {
                // Location details go out only in order state 3. In other states a type-2 call
                // sends just the id, type, state and the common fields.
                if (driverState.orderState == 3) {
                    AMapNaviLocation aMapNaviLocation = driverManager.getNaviLocation();
                    if (aMapNaviLocation != null) {
                        orderInfoRequest.bearing = aMapNaviLocation.getBearing();
                        orderInfoRequest.accuracy = aMapNaviLocation.getAccuracy();
                        // Navigation speed is divided by 3.6, converting km/h to m/s; for example,
                        // 36 km/h becomes 10 m/s. The raw speed below is copied without
                        // conversion.
                        orderInfoRequest.speed = aMapNaviLocation.getSpeed() / 3.6F;
                        orderInfoRequest.locationType = aMapNaviLocation.getLocationType();
                    }
                    // The raw fields come from the last fix stored in the session and are sent
                    // alongside the navigation-matched values above. Either group may be missing
                    // on its own.
                    if (driverState.lastLocation != null) {
                        orderInfoRequest.rawPosition = new LatLng(driverState.lastLocation.getLatitude(),
                                driverState.lastLocation.getLongitude());
                        orderInfoRequest.rawBearing = driverState.lastLocation.getBearing();
                        orderInfoRequest.rawAccuracy = driverState.lastLocation.getAccuracy();
                        orderInfoRequest.rawSpeed = driverState.lastLocation.getSpeed();
                        orderInfoRequest.rawLocationType = driverState.lastLocation.getLocationType();
                    }
                }
            } else if (loginSpmType == 3) {
                orderInfoRequest.startPoi = driverState.startPoi;
                orderInfoRequest.endPoi = driverState.endPoi;
            }
        }

        // Set after all branches, so every request that reaches here carries the driver id and
        // client time, whichever loginSpmType was given.
        orderInfoRequest.driverId = driverState.driverId;
        orderInfoRequest.clientTime = GeoUtils.currentTime();
        // uploadOrderInfo only schedules the network work, so this method returns before the
        // upload finishes.
        uploadOrderInfo(orderInfoRequest);
    }

    /**
     * 上传订单事件
     */
    public void sendOrderEvent(int event, String requestId, int localTip, boolean destPointRemindText,
                               boolean isTakeOverByDriver) {

        // The controller is told about the event synchronously, before the exchange is handed to
        // sendExchange.
        String extra = EventNames.getEventName(event);
        if (driverManager != null) {
            driverManager.onOrderEvent(event, extra);
        }

        String requestIdTmp;
        int fromLocalTip = 0;
        // An empty or null requestId gets a fresh UUID and leaves fromLocalTip at 0. A supplied id
        // is kept and sets fromLocalTip to 1, so the flag records whether the caller passed an id.
        if (TextUtils.isEmpty(requestId)) {
            requestIdTmp = UUID.randomUUID().toString();
        } else {
            requestIdTmp = requestId;
            fromLocalTip = 1;
        }
        Bundle bundle = new Bundle();
        // isTakeOverByDriver is sent under the key selectRouteOnBoardByPassengerSelf, so a change
        // to either name must be made on the receiving side too.
        bundle.putBoolean("selectRouteOnBoardByPassengerSelf", isTakeOverByDriver);
        // The first argument is passed as an empty string, here and in sendEvent.
        sendExchange(ExchangeRequests.createWithOptions("", requestIdTmp, fromLocalTip, event, extra, null,
                destPointRemindText, localTip, bundle));
    }


    /**
     * 单独上传事件
     */
    public void sendEvent(int event, int localTip) {
        String extra = EventNames.getEventName(event);
        if (driverManager != null) {
            driverManager.onOrderEvent(event, extra);
        }
        // Unlike sendOrderEvent, this always uses a new UUID with fromLocalTip 0 and carries no
        // remind flag or option bundle.
        sendExchange(ExchangeRequests.create("", UUID.randomUUID().toString(), 0, event, extra, localTip));
    }

    /**
     * 上传订单信息
     *
     * @param request
     */
    public void uploadOrderInfo(final OrderInfoRequest request) {
        // The log context is taken from the request before scheduling, so log lines refer to the
        // order the request was built for even if the session changes before the task runs.
        final LogContext logContext = new LogContext(request.orderId, request.orderState);
        final LogEntry logEntry = new LogEntry(false, "DriverNetManager", "uploadOrderInfo");
        try {
            // The outer catch covers only a failure to schedule the task. The inner catches cover
            // failures of the upload itself, and each is reported only in the log.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        logEntry.setMessage(request.toString());
                        Logger2.logInfo(logEnabled, "上传订单信息", LogEntry2.of(logContext, logEntry));
                        OrderInfoPayload payload = new OrderInfoPayload(request);
                        // The uploader's result is not kept, and no postResult is made. Success or
                        // failure of an order-info upload shows only in the log.
                        new OrderInfoUploader(context, payload).execute();
                    } catch (SctxException e) {
                        // A SctxException and any other Throwable are logged with different
                        // messages so the two failure kinds can be told apart.
                        Logger2.logException(logEnabled, "上传订单信息, 失败！！", LogEntry2.of(logContext, logEntry), e);
                    } catch (Throwable t) {
                        Logger2.logException(logEnabled, "上传订单信息, 出现异常！！", LogEntry2.of(logContext, logEntry), t);
                    }
                }
            });
        } catch (Throwable t2) {
            Logger2.logException(logEnabled, "uploadOrderInfo Exception!!!", LogEntry2.of(logContext, logEntry), t2);

        }
    }


    /**
     * 查询乘客信息
     */
    public void queryUserInfo() {

        try {
            UserInfoQueryParams request = null;
            // Carpool type 1 queries only when an order id exists and at least one passed way
            // point carries a user id, and it sends those ids. Other types query only while the
            // order state is 2 or lower.
            if (1 == driverManager.getCarpoolType()) {
                if (!(driverManager == null || (TextUtils.isEmpty(orderId) ||
                        (!TextUtils.isEmpty(orderId) && (driverManager.getPassedWayPointUserIds() == null || driverManager.getPassedWayPointUserIds().size() <= 0))))) {
                    request = new UserInfoQueryParams(orderId);
                    fillOrderIdList(request);
                    queryUserInfoAsync("queryUserInfo", request);
                }
            } else {
                if (!(driverManager == null || (TextUtils.isEmpty(orderId) ||
                        (!TextUtils.isEmpty(orderId) && driverManager.getOrderState() > 2)))) {
                    request = new UserInfoQueryParams(orderId);
                    queryUserInfoAsync("queryUserInfo", request);
                }
            }

        } catch (Throwable t) {
            // Any failure while deciding or scheduling the query lands here. It is logged, and no
            // result is posted.
            Logger2.logException(logEnabled, "queryUserInfo 异常！", buildLogInfo("queryUserInfo", null), t);
        }
    }

    /**
     * Runs the query on TaskExecutor and posts code 3000 from finally, so a result is always
     * posted. A successful query posts its response. A SctxException posts a built response
     * holding the error code and message. Any other Throwable posts null.
     */
    private void queryUserInfoAsync(final String command, final UserInfoQueryParams request) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfoQueryResponse response = null;
                try {
                    UserInfoQueryTask task = new UserInfoQueryTask(context, request);
                    response = (UserInfoQueryResponse) task.execute();

                } catch (SctxException e) {

                    response = new UserInfoQueryResponse();
                    response.errorCode = e.getErrorCode();
                    response.errorMessage = e.getErrorMessage();
                    Logger2.logError(logEnabled, "司机端，请求乘客位置失败，错误码：" + e.getErrorCode(), buildLogInfo(command, null));

                } catch (Throwable t) {
                    Logger2.logError(logEnabled, "司机端，请求乘客位置失败， 异常信息：" + t.getMessage(), buildLogInfo(command, null));
                } finally {
                    postResult(3000, response, false, 0L);
                }
            }
        });

    }

    /**
     * Joins the passed way-point user ids with commas, so [a, b, c] becomes "a,b,c". The list must
     * be non-null, which the caller in queryUserInfo checks first.
     */
    private void fillOrderIdList(UserInfoQueryParams request) {
        StringBuilder stringBuilder = new StringBuilder();
        List<String> passedList = driverManager.getPassedWayPointUserIds();
        int size = passedList.size();
        for (int i = 0; i < size; i++) {
            // The separator is written before every element except the first, so the string has no
            // leading or trailing comma.
            if (i != 0) {
                stringBuilder.append(",");
            }
            stringBuilder.append(passedList.get(i));
        }
        request.setUserIds(stringBuilder.toString());
    }


    /**
     * 根据订单号查询路线
     *
     * @param command
     * @param version
     */
    public void queryRouteByOrderId(String command, int version) {
        // Runs the request synchronously on the caller's thread. Version 112 also sends the
        // current order state. Versions 111 and 112 each add a p_dataType extra to the posted
        // result.
        try {
            if (driverManager == null) {
                return;
            }
            RouteQueryParams request = new RouteQueryParams();
            request.setOrderId(orderId);// 订单号
            if (version == 112) {
                request.setOrderState(String.valueOf(driverManager.getOrderState()));
            }

            AMapNavi nav = driverManager.getNaviInstance();
            // Without a navigation instance the method returns without posting, unlike a failed
            // request, which still reaches the finally block.
            if (nav == null) {
                return;
            }
            request.setRouteSdkVersion(nav.getRouteSdkVersion());
            request.setRouteVersion(nav.getRouteVersion());
            request.setCommand(command);
            request.setPushDataNaviVersion(nav.getPushDataNaviVersion());

            // 订单状态在请求期间发生变化时不回调结果
            final int startStateCode = driverManager.getOrderState();
            LogEntry2 logInfo = buildLogInfo("queryRouteBinByOrderId", null);
            RouteQueryResponse response = null;
            try {
                Logger2.logInfo(logEnabled, "根据订单号查询路线", logInfo);
                RouteQueryTask routeRequest = new RouteQueryTask(context, request);
                response = (RouteQueryResponse) routeRequest.execute();
            } catch (SctxException e) {

                // A SctxException becomes a response object carrying the error code and message,
                // so the listener still receives a 3001 result describing the failure.
                response = new RouteQueryResponse();
                response.errorCode = e.getErrorCode();
                response.errorMessage = e.getErrorMessage();
                Logger2.logError(logEnabled, "根据订单号查询路线失败，错误码：" + e.getErrorCode(), logInfo);
            } catch (Throwable t) {
                Logger2.logError(logEnabled, "根据订单号查询路线失败，异常信息：" + t.getMessage(), logInfo);
            } finally {
                // finally makes the state comparison happen on success and on both failure paths.
                // After a non-SctxException throwable the posted response is null.
                final RouteQueryResponse finalResponse = response;
                final int endStateCode = driverManager.getOrderState();

                if (startStateCode == endStateCode) {
                    Bundle bundle = new Bundle();
                    // Versions other than 111 and 112 post with an empty bundle.
                    if (version == 111) {
                        bundle.putString("p_dataType", "0_5");
                    } else if (version == 112) {
                        bundle.putString("p_dataType", "0_6");
                    }
                    postResultWithExtras(3001, finalResponse, false, 0L, bundle);
                }
            }
        } catch (Throwable throwable) {
            // Failures outside the inner request, such as reading the navigation versions, end
            // here without posting a result.
            oz.c(throwable, "DriverNetManager", "queryRouteBinByOrderId");
        }
    }

    /**
     * 查询行程中用户共享adiu
     */
    public void queryAosUserInfo() {
        // Synchronous. It queries shared user info for the current order and, once the controller
        // is non-null, always posts code 3005 from finally. A SctxException yields a built error
        // response, and any other Throwable yields null.
        try {
            if (driverManager == null) {
                return;
            }
            LogEntry2 logInfo = buildLogInfo("queryAosUserInfoSync", null);
            AosUserInfoResponse response = null;
            try {
                Logger2.logInfo(logEnabled, "查询共享乘客adiu", logInfo);
                AosUserInfoTask routeRequest = new AosUserInfoTask(context, orderId);
                response = (AosUserInfoResponse) routeRequest.execute();
            } catch (SctxException e) {
                response = new AosUserInfoResponse();
                response.errorCode = e.getErrorCode();
                response.errorMessage = e.getErrorMessage();
                Logger2.logError(logEnabled, "查询共享乘客adiu失败，错误码：" + e.getErrorCode(), logInfo);
            } catch (Throwable t) {
                Logger2.logError(logEnabled, "查询共享乘客adiu出现异常，异常信息：" + t.getMessage(), logInfo);
            } finally {
                postResult(3005, response, false, 0L);
            }

        } catch (Throwable throwable) {
            oz.c(throwable, "DriverNetManager", "queryRouteBinByOrderId");
        }
    }

    /**
     * 上传司机轨迹
     */
    private void uploadRouteTrack(TrackUploadRequest trackRequest) {
        // Used by uploadTrack for navigation-start uploads that are neither a route selection nor
        // a relay arrival. It tries the long link first when enabled and falls back to a
        // short-link request.
        TrackUploadTask request = new TrackUploadTask(context, trackRequest);
        // 司机轨迹上传支持长短链接接口
        if (isLongLinkEnabled()) {
            // 优先走长链接,失败时改走短链接
            if (Logger2.debugEnabled) {
                Logger2.logDebug(this.logEnabled, "通过长链接上传司机位置", buildLogInfo("uploadDriverPosition", null));
            }
            // 设置为长链接方式
            request.useLongLink = true;
            // A true return from sendOverLongLink ends the method with no postResult. Only the
            // short-link path posts code 3002.
            if (sendOverLongLink(request.toLongLinkData())) {
                return;
            }
            Logger2.logError(this.logEnabled, "通过长链接上传司机位置失败", buildLogInfo("uploadDriverPosition", null));
        }
        // error starts at 1000, so an exception or a null response is treated as a failure by the
        // check below.
        int error = 1000;
        TrackUploadResponse response = null;
        try {
            // 走短链接
            request.useLongLink = false;
            response = (TrackUploadResponse) request.execute();
            if (response != null) {
                error = response.errorCode;
            }
        } catch (SctxException e) {
            response = new TrackUploadResponse();
            response.errorCode = 1000;
            response.errorMessage = e.getErrorMessage();
            Logger2.logError(logEnabled, "上传司机位置，失败！错误码：" + e.getErrorCode(), buildLogInfo("uploadDriverPosition", null));
        } catch (Throwable t) {
            oz.c(t, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            // Posted on every short-link path, including with a null response after a
            // non-SctxException throwable.
            postResult(3002, response, false, 0L);
        }
        if (error != 0) {
            Logger2.logError(true, "上传司机位置，失败！错误码：" + error,
                    buildLogInfo("uploadDriverPosition", null));
        }
    }

    /**
     * Executes a track upload on the caller's thread and returns true only when the response error
     * code is 0. uploadTrack uses this result to decide whether to mark the route uploaded and
     * clear the relay-accepted flag.
     */
    private boolean uploadRouteTrackSync(TrackUploadRequest trackRequest) {
        LogContext logContext = null;
        LogEntry logEntry = new LogEntry(false, "DriverNetManager", "uploadRouteTrackSync");
        String msg = "";
        TrackUploadResponse response = null;
        int error = 1000;
        // The posted code depends on content. It is 3003 when route points are present, 3004 when
        // only traffic info is present, and 3002 otherwise.
        int nameID = 3002;
        try {
            if (trackRequest.getInfo() != null) {
                logContext = new LogContext(trackRequest.getInfo().orderId, trackRequest.getInfo().orderState);
            }
            //判断类型，记录后续的异常提示
            if (trackRequest.getInfo().routePoints != null && trackRequest.getInfo().routePoints.size() > 0) {
                nameID = 3003;
                msg = "上传轨迹数据";
            } else if (trackRequest.getInfo().trafficInfo != null) {
                nameID = 3004;
                msg = "上传路况数据";
            }
            // msg stays empty for uploads with neither route points nor traffic, so no info line
            // is logged for them, and failure lines start with just the error text.
            if (!TextUtils.isEmpty(msg)) {
                Logger2.logInfo(logEnabled, msg, LogEntry2.of(logContext, logEntry));
            }
            TrackUploadTask request = new TrackUploadTask(context, trackRequest);
            response = (TrackUploadResponse) request.execute();
            if (response != null) {
                error = response.errorCode;
            }
        } catch (SctxException e) {
            response = new TrackUploadResponse();
            response.errorCode = 1000;
            response.errorMessage = e.getErrorMessage();
            Logger2.logError(logEnabled, msg + "失败！错误码：" + e.getErrorCode(), LogEntry2.of(logContext, logEntry));
        } catch (Throwable t) {
            oz.c(t, "DriverNetManager", "uploadRouteTrackSync");
        } finally {
            // Posted on every path with the code chosen above. After a non-SctxException throwable
            // the response is null.
            postResult(nameID, response, false, 0L);
        }
        if (error == 0) {
            return true;
        }
        Logger2.logError(logEnabled, msg + "失败！错误码：" + error, LogEntry2.of(logContext, logEntry));
        return false;
    }


    /**
     * 上传司机位置点
     *
     * @param nlocation
     */
    public void onLocation(final Location nlocation) {

        // Schedules the position upload on TaskExecutor. Nothing is sent without a car info
        // provider, and any failure is only printed to the stack trace.
        try {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (carInfoProvider == null) {
                            return;
                        }

                        uploadDriverPosition(nlocation);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            });
        } catch (Throwable t2) {
            t2.printStackTrace();
        }

    }

    /**
     * Builds a single-vehicle upload from the fix and the provider's car info. It returns early
     * when the location, service id, car info or vehicle id is missing.
     */
    private void uploadDriverPosition(Location nlocation) {
        CarInfo carInfo = carInfoProvider.getCarInfo();
        Location location = nlocation;
        // 检验条件是否满足
        if (location == null || TextUtils.isEmpty(carInfoProvider.getServiceId())
                || carInfo == null || TextUtils.isEmpty(carInfo.getVehicleID())) {
            return;
        }
        VehicleUploadParams request = new VehicleUploadParams();
        request.apiKey = nj.f(context);
        // A non-empty SctxConfig.apiKey overrides the key obtained from the context.
        if (!TextUtils.isEmpty(SctxConfig.apiKey)) {
            request.apiKey = SctxConfig.apiKey;
        }
        request.requestId = UUID.randomUUID().toString();
        request.timestamp = System.currentTimeMillis();
        request.type = "vehicles";
        List<VehicleInfo> list = new ArrayList<VehicleInfo>();
        VehicleInfo uploadCarInfo = new VehicleInfo();
        // An empty city falls back to "010".
        uploadCarInfo.city = TextUtils.isEmpty(carInfo.getCity()) ? "010" : carInfo.getCity();
        uploadCarInfo.vehicleId = carInfo.getVehicleID();
        // 经纬度截取到小数点后 6 位
        uploadCarInfo.position = new LatLng((double) ((int) (location.getLatitude() * 1E6)) / 1E6,
                (double) ((int) (location.getLongitude() * 1E6)) / 1E6);
        uploadCarInfo.serviceId = carInfoProvider.getServiceId();
        uploadCarInfo.accuracy = location.getAccuracy();
        uploadCarInfo.speed = location.getSpeed();
        uploadCarInfo.bearing = location.getBearing();
        uploadCarInfo.source = 1;
        uploadCarInfo.locationTime = location.getTime();
        uploadCarInfo.vehicleType = carInfo.getVehicleType();
        list.add(uploadCarInfo);
        request.vehicles = list;
        VehicleUploadRequest vehicleRequest = new VehicleUploadRequest(request);
        try {
            sendVehicleInfo(vehicleRequest);
        } catch (SctxException e) {

        }
    }

    /**
     * Executes the vehicle upload synchronously on the calling thread, which is the executor
     * thread when reached from onLocation.
     */
    private VehicleUploadResponse sendVehicleInfo(VehicleUploadRequest vehicleRequest) throws SctxException {

        VehicleUploadTask vehicleInfoRequest = new VehicleUploadTask(context, vehicleRequest);
        return (VehicleUploadResponse) vehicleInfoRequest.execute();
    }

    /**
     * 请求已经走过的轨迹 同步方法
     */
    public List<LatLng> requestHistoryPoints() {
        // Synchronous trace query. It returns a list only in order state 3 with history trace
        // enabled, a car info provider, an order id, a terminal id, and a trace whose first track
        // has points. Every other case returns null.
        if (driverManager.getNaviInstance() == null) {
            return null;
        }
        AMapNaviPath path = driverManager.getNaviInstance().getNaviPath();
        if (path == null) {
            return null;
        }
        // The query window runs from the order start time to this moment.
        long tsStart = System.currentTimeMillis();
        if (driverManager.getOrderState() == 3) {
            if (driverManager.getNaviConfig().isHistoryTraceEnabled()) {
                if (carInfoProvider == null) {
                    return null;
                }
                try {
                    if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(carInfoProvider.getTerminalId())) {
                        return null;
                    }
                    TraceSearchResult result = GeoUtils.queryTrace(context, orderId, driverManager.getOrderState(),
                            carInfoProvider.getTerminalId(), driverManager.getOrderStartTime(), tsStart, true);
                    if (result != null) {
                        SCTXTraceResult traceResult = result.traceResult;
                        if (traceResult != null && traceResult.tracks != null && traceResult.tracks.size() > 0) {
                            // Only the first track of the result is used.
                            List<SCTXTraceLocation> points = traceResult.tracks.get(0).getPoints();
                            if (points != null && points.size() > 0) {
                                List<LatLng> latLngList = GeoUtils.toLatLngList(points);
                                // The first two route coordinates give the route's start point and
                                // its initial bearing, which are used to match the trace.
                                NaviLatLng first = path.getCoordList().get(0);
                                NaviLatLng second = path.getCoordList().get(1);
                                LatLng startPoint = new LatLng(first.getLatitude(), first.getLongitude());
                                // 截取到距路线起点最近的轨迹点为止
                                Pair pair = SpatialRelationUtil.calShortestDistancePoint(latLngList, startPoint,
                                        GeoUtils.calculateBearing(startPoint,
                                                new LatLng(second.getLatitude(), second.getLongitude())), 2.0D);
                                // pair.first is the index of the trace point matched to the route
                                // start. With index 4 in a 10-point trace, index becomes 5 and
                                // subList(0, 5) returns points 0 to 4. The min with size minus 1
                                // keeps the end within range.
                                if (pair != null) {
                                    int index = Math.min(((Integer) pair.first) + 1, latLngList.size() - 1);
                                    return latLngList.subList(0, index);
                                } else {
                                    // When no point matches, the whole trace is returned.
                                    return latLngList;
                                }
                            } else {
                                Logger2.logError(true, "司机端, 查询历史轨迹，轨迹中没有位置点！！",
                                        buildLogInfo("requestHistoryPointsAsync", null));
                            }
                        } else {
                            Logger2.logError(true, "司机端, 查询历史轨迹，没有轨迹数据！！",
                                    buildLogInfo("requestHistoryPointsAsync", null));
                        }
                    }
                    // A null result, or a result without tracks or points, ends here with null,
                    // after a log line when tracks or points are missing.
                    return null;
                } catch (Throwable e) {
                    Logger2.logException(true, "查询历史轨迹 异常！",
                            buildLogInfo("requestHistoryPointsAsync", null), e);
                }
            }
        }
        return null;
    }


    /**
     * 上传路线及轨迹信息
     */
    public void uploadTrack(boolean fromNaviStart, boolean isSelectRoute) {
        // Gathers route, traffic, way-point, position and relay data into one TrackUploadInfo. It
        // then sends it either through the long-link capable path or through the synchronous path
        // that updates session flags.
        try {
            int orderState = driverManager.getOrderState();
            RouteInfo currentRoute = driverManager.getRouteInfo();
            DriverSession driverInfo = driverManager.getOrderProperty();
            if (orderState == 0) {
                Logger2.logInfo(logEnabled, "订单状态为 0， 不上传路线", buildLogInfo("uploadTrack", null));
                return;
            }
            // These flags feed the skip log. isPositionTrue is also true when the route is null,
            // so both show true in that case.
            boolean isOrderIdTrue = GeoUtils.isEmptyOrderId(orderId);
            boolean isRouteTrue = currentRoute == null;
            boolean isPositionTrue = isRouteTrue || currentRoute.getCarPosition() == null;
            if (isOrderIdTrue || isRouteTrue || isPositionTrue) {
                StringBuffer sb = new StringBuffer();
                sb.append("mOrderId isEmpty :" + isOrderIdTrue);
                sb.append(", routeIsNull :" + isRouteTrue);
                sb.append(", carPositionIsNull :" + isPositionTrue);
                Logger2.logInfo(logEnabled, "有信息为空， 不上传路线", buildLogInfo("uploadTrack", sb.toString()));
                return;
            }
            long curTime = System.currentTimeMillis();
            // Periodic uploads are throttled. For example, a call 300 ms after the previous upload
            // schedules command 104 for 700 ms later and returns without sending.
            if (!fromNaviStart) {
                long interval = curTime - driverInfo.lastTrackUploadTime;
                if (interval < 1000) {
                    // 距上次上传不足 1 秒，延后再传
                    driverManager.sendCommandDelayed(104, 1000 - interval);
                    return;
                }
            }
            // Route geometry is left out only when this is a navigation-start call and the route
            // was already uploaded. Every periodic call includes it.
            boolean hasRoute = !(driverInfo.routeUploaded && fromNaviStart);

            TrackUploadInfo uploadRouteInfo = new TrackUploadInfo();
            uploadRouteInfo.orderId = orderId;
            uploadRouteInfo.orderState = orderState;

            boolean hasWayPoint;
            // In order state 2 with the pickup route hidden, route points, id and portions are
            // withheld. Traffic, way points and position are still sent.
            if (orderState == 2 && driverInfo.hidePickupRoute) {
                hasWayPoint = false;
            } else {
                hasWayPoint = true;
            }
            List<NaviRoutePortion> portionList = currentRoute.getPortions();
            if (hasRoute && hasWayPoint) {
                uploadRouteInfo.routeId = String.valueOf(currentRoute.getRouteId());
                uploadRouteInfo.routePoints = currentRoute.getRoutePoints();
                uploadRouteInfo.portions = portionList;
            }

            // Traffic is sent whenever the route is, and also on a route selection even when the
            // geometry is skipped.
            if ((hasRoute || isSelectRoute) && currentRoute.getTrafficStatus() != null
                    && currentRoute.getTrafficStatus().size() > 0) {
                uploadRouteInfo.trafficInfo = GeoUtils.buildTrafficInfo(currentRoute.getTrafficStatus());
            }

            // 添加多端拼车订单和单端订单的途经点信息
            int carPoolerType = driverManager.getCarpoolType();
            // Carpool type 1 sends the controller's carpool way points. All other types build a
            // collection from the way-point manager.
            if (1 == carPoolerType) {
                // 筛选出拼车订单途经点
                List<CarpoolWayPoint> carpoolLocations = driverManager.getCarpoolWayPoints();
                if (carpoolLocations != null && carpoolLocations.size() > 0) {
                    uploadRouteInfo.wayPoints = GeoUtils.buildCarpoolWayPoints(carpoolLocations);
                    Logger2.logInfo(true, "拼接拼车单途经点信息：" + uploadRouteInfo.wayPoints, buildLogInfo("uploadTrack", null));
                }
            } else {
                // 筛选出单端订单途经点
                List<WayPoint> wayPoints = null;
                WayPointManager waypointManager = driverManager.getWayPointManager();
                if (waypointManager != null) {
                    wayPoints = waypointManager.getWayPoints();
                }
                WayPointCollection wayPointCollection = new WayPointCollection();
                boolean hasAdd = false;
                if (wayPoints != null && wayPoints.size() > 0) {
                    hasAdd = true;
                    wayPointCollection.addWayPoints(wayPoints);
                }

                // Start and end points are added only when the session allows it and there are way
                // points or the route is being sent.
                if (driverInfo.uploadStartEndPoints && (hasAdd || hasRoute)) {
                    wayPointCollection.setStartPoint(driverManager.getStartPoint());
                    wayPointCollection.setEndPoint(driverManager.getEndPoint());
                }

                // An empty collection leaves wayPoints unset rather than sending an empty list.
                if (wayPointCollection.hasData()) {
                    uploadRouteInfo.wayPoints = GeoUtils.buildWayPoints(wayPointCollection);
                }
            }
            uploadRouteInfo.carPosition = currentRoute.getCarPosition();
            uploadRouteInfo.remainingDistance = currentRoute.getRemainingDistance();
            // Traveled distance is filled only in order state 3 and otherwise keeps its default.
            if (driverManager.getOrderState() == 3) {
                uploadRouteInfo.traveledDistance = driverManager.getTraveledDistance();
            }
            uploadRouteInfo.remainingTime = currentRoute.getRemainingTime();

            uploadRouteInfo.rerouted = currentRoute.isRerouted() ? 1 : 0;
            uploadRouteInfo.routeTag = currentRoute.getRouteTag();

            uploadRouteInfo.simplifiedPortions = GeoUtils.simplifyPortions(portionList);

            uploadRouteInfo.carLinkIndex = currentRoute.getCarLinkIndex();
            uploadRouteInfo.carPointIndex = currentRoute.getCarPointIndex();

            uploadRouteInfo.totalDistance = currentRoute.getTotalDistance();
            uploadRouteInfo.totalTime = currentRoute.getTotalTime();
            // The raw location is set to null explicitly when location upload is disabled.
            if (driverManager.isUploadLocationEnabled()) {
                uploadRouteInfo.rawLocation = driverInfo.lastLocation;
            } else {
                uploadRouteInfo.rawLocation = null;
            }
            // 接力订单
            boolean isSwitchOrder = false;
            SCTXRelayOrderInfo relayOrderInfo = currentRoute.getRelayOrderInfo();
            // A relay order marks this upload as a switch. relayArrived is set to 1 once the
            // session records the relay order as accepted.
            if (relayOrderInfo != null) {
                isSwitchOrder = true;
                uploadRouteInfo.relayOrderInfo = relayOrderInfo;
                if (driverInfo.relayOrderAccepted) {
                    uploadRouteInfo.relayArrived = 1;
                }
            }
            TrackUploadRequest tracker = new TrackUploadRequest(uploadRouteInfo);
            // routeUploaded is cleared before sending, so a failed upload leaves it false and the
            // next navigation-start call sends the route again.
            if (hasRoute) {
                driverInfo.routeUploaded = false;
            }
            // Navigation-start uploads go through the long-link capable path, which neither stamps
            // lastTrackUploadTime nor sets routeUploaded. Route selections and relay arrivals go
            // through the synchronous path so their success can be checked.
            if (fromNaviStart && !isSelectRoute && uploadRouteInfo.relayArrived != 1) {
                uploadRouteTrack(tracker);
                return;
            }
            // Stamped before sending, so the one-second throttle also counts failed attempts.
            driverInfo.lastTrackUploadTime = curTime;
            // On success the route is recorded as uploaded and the relay-accepted flag is cleared,
            // so relayArrived 1 goes out only until one upload succeeds.
            if (uploadRouteTrackSync(tracker)) {
                if (hasRoute) {
                    driverInfo.routeUploaded = true;
                }
                if (isSwitchOrder) {
                    driverInfo.relayOrderAccepted = false;
                }
            }
        } catch (Throwable t) {
            // The log context comes from driverState, the session cached at construction, not from
            // driverInfo.
            Logger2.logException(logEnabled, "uploadTrack 异常！", LogEntry2.of(new LogContext(driverState.orderId, driverState.orderState),
                    new LogEntry(false, "DriverNetManager", "uploadTrack")), t);
        }

    }


    @Override
    protected void onPushMessage(PushMessage message) {
        // Maps the push type string to an internal command. Unknown types keep -1 and are ignored.
        int command = -1;
        if (message == null) {
            return;
        }
        String key = message.getType();
        LogEntry2 logInfo = buildLogInfo("onReceiveAPushMessage", null);
        if ("0_0".equals(key)) {
            // 更新途经点信息
            command = 1100;
            Logger2.logInfo(logEnabled, "司机端，收到途经点push消息", logInfo);
        } else if ("dt_selectpath".equals(key)) {
            command = 1101;
            Logger2.logInfo(logEnabled, "司机端，收到选路push消息", logInfo);
        } else if ("0_3".equals(key)) {
            // 服务端 UserInfo拉取 消息
            command = 1102;
            Logger2.logInfo(logEnabled, "司机端，收到push的UserInfo消息", logInfo);
        } else if ("0_4".equals(key)) {
            // 服务端 算路 消息
            command = 1103;
            Logger2.logInfo(logEnabled, "司机端，收到push乘客通过服务端选路消息", logInfo);
        } else if ("0_5".equals(key)) {
            // 行中进行服务端算路
            command = 1104;
            Logger2.logInfo(logEnabled, "司机端，收到push 乘客自主（行中算路选路而非依赖司机端的备选路）选路消息", logInfo);
        } else if ("0_6".equals(key)) {
            // 行前进行服务端算路
            command = 1105;
            Logger2.logInfo(logEnabled, "司机端，收到push行前通过服务算路进行接驾路线选路", logInfo);
        } else if ("dt_applog".equals(key)) {
            command = 1106;
            Logger2.logInfo(logEnabled, "司机端，收到APPLOG消息", logInfo);
        }
        if (command != -1) {
            // Command 1100 is posted with a 100 ms delay. Commands 1103, 1104 and 1105 go to the
            // controller as handler messages with what 110, 111 and 112 and the raw content. 111
            // and 112 match the version values queryRouteByOrderId checks. The remaining 1101 and
            // 1102 are posted with the third argument true.
            if (command == 1100) {
                postResult(command, message.getPayload(), false, 100L);
            } else if (command == 1103) {
                if (driverManager != null) {
                    Message np = Message.obtain();
                    np.what = 110;
                    np.obj = message.getContent();
                    driverManager.sendMessageDelayed(np, 0L, true);
                }
            } else if (command == 1104) {
                if (driverManager != null) {
                    Message np = Message.obtain();
                    np.what = 111;
                    np.obj = message.getContent();
                    driverManager.sendMessageDelayed(np, 0L, true);
                }
            } else if (command == 1105) {
                // 行前进行服务端算路
                if (driverManager != null) {
                    Message np = Message.obtain();
                    np.what = 112;
                    np.obj = message.getContent();
                    driverManager.sendMessageDelayed(np, 0L, true);
                }
            } else if (command == 1106) {// app-log
                if (driverManager != null) {
                    try {
                        Message np = Message.obtain();
                        np.what = PUSH_AUTO_EVENT;
                        // The cast requires a dt_applog payload to be an AppLogCommand. Any other
                        // type throws ClassCastException, which is caught and printed, so nothing
                        // is forwarded.
                        AppLogCommand autoPushInfo = (AppLogCommand) message.getPayload();
                        autoPushInfo.setContent(message.getContent());
                        np.obj = autoPushInfo;
                        // Uses postMessageDelayed, not the sendMessageDelayed call used for the
                        // route pushes.
                        driverManager.postMessageDelayed(np, 0L);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                postResult(command, message.getPayload(), true, 100L);
            }
        }
    }

    @Override
    protected void onError(int command, String code, String error) {
        // Every error reported here becomes a 3002 result. The command number goes into errorCode,
        // the code string into errorMessage, and the text into errorDetail.
        TrackUploadResponse response = new TrackUploadResponse();
        response.errorCode = command;
        response.errorMessage = code;
        response.errorDetail = error;
        postResult(3002, response, false, 0L);
    }

    /**
     * Takes the log context from driverState, or null when there is no session. An empty msg
     * leaves the entry's message unset.
     */
    private LogEntry2 buildLogInfo(String what, String msg) {
        LogContext logContext = null;
        if (driverState != null) {
            logContext = new LogContext(driverState.orderId, driverState.orderState);
        }
        LogEntry logEntry = new LogEntry(false, "DriverNetManager", what);
        if (!TextUtils.isEmpty(msg)) {
            logEntry.setMessage(msg);
        }
        return LogEntry2.of(logContext, logEntry);
    }

}
