/*
 * Receives network and push results for the driver side on a dedicated background looper and turns
 * them into changes of the shared DriverState, navigation engine calls and callbacks on the
 * DriverController. Other components post messages to the handler returned by getHandler, and
 * ResponseHandler.handleMessage routes each what code to one process method. The process methods
 * read a parcelable result from the message Bundle under the key p_result and update fields of the
 * DriverState taken from the controller. They report codes through controller.onError and often
 * schedule follow-up controller actions with sendActionMessageDelayed. Every message is handled on
 * the one thread, so these state updates never run concurrently with each other, and stop ends
 * that thread.
 */
package com.amap.sctx.driver.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.ErrorMessages;
import com.amap.sctx.NaviOptions;
import com.amap.sctx.SctxCallbacks;
import com.amap.sctx.SctxConfig;
import com.amap.sctx.core.trace.TraceRecorder;
import com.amap.sctx.core.waypoint.WayPointInfo;
import com.amap.sctx.core.waypoint.WayPointMarker;
import com.amap.sctx.driver.DriverController;
import com.amap.sctx.driver.model.DriverState;
import com.amap.sctx.driver.navi.NaviRouteHelper;
import com.amap.sctx.driver.route.DriverRoute;
import com.amap.sctx.log.LogContext;
import com.amap.sctx.log.LogEntry;
import com.amap.sctx.log.LogEntry2;
import com.amap.sctx.log.Logger2;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.push.exchange.PushMessageBuilder;
import com.amap.sctx.request.push.route.PushRouteResult;
import com.amap.sctx.request.selectroute.query.SelectRouteData;
import com.amap.sctx.request.selectroute.query.SelectRouteQueryResult;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.userinfo.query.UserInfoQuery;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.userinfo.query.UserRouteInfo;
import com.amap.sctx.request.waypoints.query.WaypointsQueryResult;
import com.amap.sctx.route.RouteListener;
import com.amap.sctx.util.SctxUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Each instance starts its own HandlerThread in the constructor, so each one needs a call to stop
 * to end that thread.
 */
public final class DriverResponseHandler {

   /**
    * Thread whose looper runs ResponseHandler; stop sets it to null, so a second stop does
    * nothing.
    */
   private HandlerThread handlerThread;
   private ResponseHandler handler;
   /**
    * State taken once from controller.getDriverState() in the constructor and mutated directly by
    * the process methods below.
    */
   private DriverState driverState;
   private DriverController controller;
   private List<UserInfoQuery> userInfoQueries;

   /**
    * The thread is started before the handler is created because getLooper needs a started thread
    * to return its looper. controller must be non-null, since its getDriverState is called here.
    */
   public DriverResponseHandler(DriverController controller) {
      this.handlerThread = null;
      this.handler = null;
      this.driverState = null;
      this.controller = null;
      this.userInfoQueries = null;
      this.handlerThread = new HandlerThread("DriverControllerResponseHandlerThread");
      this.handlerThread.start();
      this.handler = new DriverResponseHandler.ResponseHandler(this.handlerThread.getLooper());
      this.controller = controller;
      this.driverState = controller.getDriverState();
   }

   /**
    * Handles results for what codes 3002 and 3003. Only for 3003 does a nonzero code add to
    * errorCount. When the incremented count reaches 10, maxDistance is set to 60000, the count is
    * reset, error 1000 is reported and the method returns. Every other case, including a zero
    * code, falls through to the block below.
    */
   private void processRouteUploadResult(Message msg) {
      if(msg != null) {
         Bundle data = msg.getData();
         if(data != null) {
            data.setClassLoader(TrackUploadResult.class.getClassLoader());
            TrackUploadResult resultInfo = (TrackUploadResult)data.getParcelable("p_result");
            if(resultInfo != null) {
               int resultCode = resultInfo.code;
               String resultMsg = resultInfo.message;

               try {
                  if(resultCode != 0 && msg.what == 3003) {
                     ++this.driverState.errorCount;
                     if(this.driverState.errorCount >= 10) {
                        this.driverState.maxDistance = 60000;
                        this.driverState.errorCount = 0;
                        Logger2.logWarning(true, "司机端，连续多次轨迹上传失败", LogEntry2.create(new LogContext(this.driverState.sessionId, this.driverState.routeIndex), new LogEntry(false, "DriverResponseHandler", "processRouteUploadResult")));
                        if(this.controller != null) {
                           this.controller.onError(1000, ErrorMessages.getMessage(1000));
                        }

                        return;
                     }
                  }

                  // maxDistance takes the config's retry delay, or 10000 when no config is
                  // available. errorCount is cleared and retryTime is stamped with the current
                  // wall-clock milliseconds. The result code and message are then forwarded to
                  // controller.onError unchanged.
                  SctxConfig config = this.controller.getNaviConfig();
                  this.driverState.maxDistance = config != null?config.getRetryDelay():10000;
                  this.driverState.errorCount = 0;
                  this.driverState.retryTime = System.currentTimeMillis();
                  if(this.controller != null) {
                     this.controller.onError(resultCode, resultMsg);
                  }

                  return;
               } catch (Throwable throwable) {
                  Logger2.logException(true, "doProcessRouteUploadResult", LogEntry2.create(new LogContext(this.driverState.sessionId, this.driverState.routeIndex), new LogEntry(false, "DriverResponseHandler", "processRouteUploadResult")), throwable);
               }
            }
         }
      }

   }

   /**
    * Applies a waypoint query result in two independent steps, each guarded by its own non-empty
    * timestamp string. The OR-assignment keeps update true if either step changed something.
    * Action 106 is posted with no delay only when at least one step did.
    */
   private void processWaypointsResult(Message msg) {
      boolean update = false;
      if(msg != null) {
         Bundle data = msg.getData();
         if(data != null) {
            data.setClassLoader(WaypointsQueryResult.class.getClassLoader());
            WaypointsQueryResult resultInfo = (WaypointsQueryResult)data.getParcelable("p_result");
            if(resultInfo != null) {
               if(!TextUtils.isEmpty(resultInfo.getWayPointsTime())) {
                  // As written, a non-empty wayPointsTime leads to updateRoutePoints, which
                  // compares wayPoints, and a non-empty routePointsTime leads to updateEndPoints.
                  update |= this.updateRoutePoints(resultInfo);
               }

               if(!TextUtils.isEmpty(resultInfo.getRoutePointsTime())) {
                  update |= this.updateEndPoints(resultInfo);
               }
            }
         }
      }

      if(update) {
         this.controller.sendActionMessageDelayed(106, 0L);
      }

   }

   /**
    * The result is accepted only if its timestamp is newer than driverState.elapsedTime, so stale
    * or repeated results return false. For example, with 1000 stored, an incoming 1000 is rejected
    * and 1001 is processed. Long.parseLong throws on a non-numeric string; handleMessage catches
    * and logs that.
    */
   private boolean updateRoutePoints(WaypointsQueryResult resultInfo) {
      long wayPointsTime = Long.parseLong(resultInfo.wayPointsTime);
      if(wayPointsTime <= this.driverState.elapsedTime) {
         return false;
      } else {
         DriverRoute driverRoute = this.controller.getDriverRoute();
         List<LatLng> wayPoints = resultInfo.wayPoints;
         if(driverRoute != null) {
            // The timestamp is recorded before the comparison, so an identical point list still
            // consumes this timestamp and returns false.
            this.driverState.elapsedTime = wayPointsTime;
            if(SctxUtils.isSamePoints(wayPoints, driverRoute.getWayPoints())) {
               return false;
            }

            // The route's waypoints are replaced, and onRouteChanged is called with 1.
            driverRoute.setWayPoints(wayPoints);
            this.controller.onRouteChanged(1);
         }

         // This point is also reached when the controller has no route. In that case the timestamp
         // is not stored, but error 1004 is still reported and true is returned, so the caller
         // still posts action 106.
         if(this.controller != null) {
            this.controller.onError(1004, ErrorMessages.getMessage(1004));
         }

         return true;
      }
   }

   /**
    * Applies the same newer-than check, this time against driverState.endTime. It then takes the
    * last point of routePoints and, when there are at least two, the first. A one-element list
    * yields only a last point; for [A, B, C] the first point is A and the last is C.
    */
   private boolean updateEndPoints(WaypointsQueryResult resultInfo) {
      long endPointsTime = Long.parseLong(resultInfo.routePointsTime);
      if(endPointsTime <= this.driverState.endTime) {
         return false;
      } else {
         boolean result = false;
         LatLng firstPoint = null;
         LatLng lastPoint = null;
         List<LatLng> routePoints = resultInfo.routePoints;
         if(routePoints != null) {
            int size = routePoints.size();
            if(size > 0) {
               lastPoint = routePoints.get(size - 1);
               // the first point is only taken when it differs from the last one
               if(size > 1) {
                  firstPoint = routePoints.get(0);
               }
            }
         }

         // A changed first point replaces startPoi only while routeIndex is 1 and a startPoi
         // already exists. The new Poi carries the coordinate alone, with a null name and id.
         if(firstPoint != null && this.driverState.routeIndex == 1 && this.driverState.startPoi != null && !firstPoint.equals(this.driverState.startPoi.getCoordinate())) {
            this.driverState.startPoi = new Poi(null, firstPoint, null);
            this.driverState.endTime = endPointsTime;
            this.driverState.hasRoute = true;
            result = true;
            if(this.controller != null) {
               this.controller.onError(1011, ErrorMessages.getMessage(1011));
            }
         }

         // A changed last point replaces endPoi only while routeIndex is 3. endTime advances only
         // when one of these two branches applies, so a newer timestamp whose points match is not
         // recorded and is compared again next time.
         if(lastPoint != null && this.driverState.routeIndex == 3 && this.driverState.endPoi != null && !lastPoint.equals(this.driverState.endPoi.getCoordinate())) {
            this.driverState.endPoi = new Poi(null, lastPoint, null);
            this.driverState.endTime = endPointsTime;
            this.driverState.hasRoute = true;
            result = true;
            if(this.controller != null) {
               this.controller.onError(1005, ErrorMessages.getMessage(1005));
            }
         }

         // onRouteChanged is called once with 3, even when both points changed.
         if(result) {
            this.controller.onRouteChanged(3);
         }

         return result;
      }
   }

   /**
    * Shared by what codes 3000 and 1102, which are told apart by routeReport. For order type 1,
    * the extracted route is stored through setRouteSelectResult and reported to the listener. For
    * other order types, it is applied by route id, but only while routeIndex is at most 2.
    * Listener calls also require a config whose isEnabled returns true.
    */
   private void processRouteQueryResult(Message msg, boolean routeReport) {
      SctxConfig naviConfig = this.controller.getNaviConfig();
      RouteListener routeListener = this.controller.getRouteListener();
      boolean reportEnabled = naviConfig != null && naviConfig.isEnabled();
      UserRouteInfo routeInfo;
      if(1 == this.controller.getOrderType()) {
         routeInfo = extractQueryResult(msg, routeReport);
         if(routeInfo != null) {
            this.controller.setRouteSelectResult(routeInfo);
            if(routeListener != null && reportEnabled) {
               this.reportRouteInfo(routeReport, naviConfig, routeListener, routeInfo);
            }
         }
      } else if(this.driverState.routeIndex <= 2) {
         routeInfo = extractQueryResult(msg, routeReport);
         if(routeInfo != null) {
            this.controller.selectRouteById(routeInfo.routeId);
            if(routeListener != null && reportEnabled) {
               routeListener.onRouteSelected(routeInfo.routeId);
            }
         }
      }

      // Action 101 is scheduled whatever the outcome, even when no result was found: 10000 ms
      // after a plain query and 30000 ms after a report.
      long time = 10000L;
      if(routeReport) {
         time = 30000L;
      }

      this.controller.sendActionMessageDelayed(101, time);
   }

   /**
    * The parcel under p_result has a different type for each caller. It is a UserRouteInfo
    * returned directly when routeReport is true; otherwise it is a UserInfoQueryResult whose
    * routeResult is returned. The class loader is set first so the Bundle can unparcel that type.
    * Returns null when the message, bundle or parcel is absent.
    */
   private static UserRouteInfo extractQueryResult(Message msg, boolean routeReport) {
      if(msg != null) {
         Bundle data = msg.getData();
         if(data != null) {
            if(routeReport) {
               data.setClassLoader(UserRouteInfo.class.getClassLoader());
               UserRouteInfo resultInfo = (UserRouteInfo)data.getParcelable("p_result");
               return resultInfo;
            }

            data.setClassLoader(UserInfoQueryResult.class.getClassLoader());
            UserInfoQueryResult resultInfo1 = (UserInfoQueryResult)data.getParcelable("p_result");
            return resultInfo1 != null ? resultInfo1.routeResult : null;
         }
      }

      return null;
   }

   /**
    * Passes the config's route type and the controller's waypoint user ids along with the result.
    * Any Throwable from the listener is swallowed, so a throwing listener does not stop the caller
    * from scheduling the next query.
    */
   private void reportRouteInfo(boolean routeReport, SctxConfig naviConfig, RouteListener routeListener, UserRouteInfo resultInfo) {
      try {
         routeListener.onRouteReport(routeReport, naviConfig.getRouteType(), resultInfo, this.controller.getWayPointUserIds());
      } catch (Throwable ignored) {
         ;
      }

   }

   /**
    * Handles a pushed route selection (what 1101), with behaviour chosen by
    * driverState.routeIndex. Below 2 it only logs and returns. At 2 it returns after posting
    * action 102, but only when routeSelectMode is 1 and the controller allows syncing. Above 2 it
    * reads the PushRouteResult. Only at index 3, with a navigation engine and a route id the
    * engine knows, does it switch the main path.
    */
   private void processPushSelectRoute(Message msg) {
      if(msg != null) {
         Bundle data = msg.getData();
         if(data != null) {
            boolean updateRoute = false;
            String routeId = null;
            LogEntry logEntry = new LogEntry(false, "DriverResponseHandler", "processPushSelectRouteInfo");
            LogEntry2 ctx = LogEntry2.create(new LogContext(this.driverState.sessionId, this.driverState.routeIndex), logEntry);
            if(this.driverState.routeIndex < 2) {
               Logger2.logInfo(true, "司机端，等客状态之前不需要还原乘客选择的路线", ctx);
               return;
            }

            if(this.driverState.routeIndex == 2) {
               if(this.driverState.routeSelectMode == 1 && this.controller.canSyncPassengerRoute()) {
                  Logger2.logInfo(true, "司机端，等客状态下同步乘客端选择路线", ctx);
                  this.controller.sendActionMessageDelayed(102, 0L);
               }

               return;
            }

            AMapNavi naviEngine = this.controller.getNavi();
            SctxCallbacks.RouteSelectCallback naviCallback = this.controller.getRouteSelectCallback();
            data.setClassLoader(PushRouteResult.class.getClassLoader());
            PushRouteResult resultInfo = (PushRouteResult)data.getParcelable("p_result");
            if(resultInfo != null) {
               routeId = resultInfo.getRouteId();
               if(this.driverState.routeIndex == 3 && naviEngine != null) {
                  // getRouteCount keeps the engine from being asked to select an id it does not
                  // hold; a count of zero only logs a warning.
                  int routeSize = NaviRouteHelper.getRouteCount(naviEngine, routeId);
                  if(routeSize > 0) {
                     updateRoute = true;
                     // routeId must be a decimal number here. Otherwise parseLong throws, which
                     // ends this method, and handleMessage logs the exception.
                     naviEngine.selectMainPathID(Long.parseLong(routeId));
                     if(naviCallback != null) {
                        try {
                           // The selected path is reported with index 0. A throwing callback is
                           // printed, and the route update below still goes ahead.
                           naviCallback.onMainPathSelected(routeId, 0);
                        } catch (Throwable throwable) {
                           throwable.printStackTrace();
                        }
                     }

                     // Each update gets a fresh trace id, sent together with the pushed position.
                     String reportTraceId = SctxUtils.newTraceId();
                     this.sendRouteUpdate(routeId, reportTraceId, resultInfo.getPosition());
                  } else {
                     Logger2.logWarning(true, "司机端，收到push选择路线，routeId不存在：" + routeId, ctx);
                  }
               }
            }

            // Past the index checks, the outcome becomes 3007 when the main path was switched and
            // 3008 in every other case.
            int errorCode;
            if(updateRoute) {
               errorCode = 3007;
            } else {
               errorCode = 3008;
            }

            String errorMsg = ErrorMessages.getMessage(errorCode);
            if(errorCode != 3007) {
               Logger2.logWarning(true, "processSelectRouteInfo 失败!" + errorMsg, ctx);
            }

            if(this.controller != null) {
               this.controller.onError(errorCode, errorMsg);
            }

            if(this.controller != null) {
               // The reply carries main path value 1 and the current routeIndex, together with the
               // order id from the pushed result.
               String customBody = PushMessageBuilder.buildPushSelectResult(routeId, resultInfo.getOrderId(), 1, errorCode, errorMsg, this.driverState.routeIndex);
               this.controller.sendCustomMessage(customBody);
            }

         }
      }
   }

   /**
    * Wraps the update from DriverController.createRouteUpdate in a what-105 message and hands it
    * to the controller with a 100 ms delay.
    */
   private void sendRouteUpdate(String routeId, String traceId, LatLng latLng) {
      Message msg = Message.obtain();
      msg.what = 105;
      msg.obj = DriverController.createRouteUpdate(this.driverState, true, routeId, traceId, latLng);
      this.controller.sendActionMessage(msg, 100L, false);
   }

   /**
    * Restores a route fetched by order id (what 3001) into the navigation engine. p_dataType
    * selects the flavour. With 0_6 the option, waypoint and destination checks are skipped, the
    * route starts from the current location, and the fallback at the end is not posted. With 0_5
    * the failure replies and the success flag are marked as chosen by the passenger. A missing
    * message or bundle posts action 106 and sets offRoute without reporting any code.
    */
   private void processRouteByOrderResult(Message msg) {
      LogEntry2 logEntry = LogEntry2.create(this.driverState != null?new LogContext(this.driverState.sessionId, this.driverState.routeIndex):null, new LogEntry(false, "DriverResponseHandler", "processQueryRouteIDByOrderIDResult"));
      if(msg == null) {
         Logger2.logWarning(true, "根据订单id请求路线返回结果的msg为空，进行重新算路！", logEntry);
         this.controller.sendActionMessageDelayed(106, 0L);
         this.driverState.offRoute = true;
      } else {
         Bundle data = msg.getData();
         if(data == null) {
            Logger2.logWarning(true, "根据订单id请求路线返回结果的bundle为空，进行重新算路！", logEntry);
            this.controller.sendActionMessageDelayed(106, 0L);
            this.driverState.offRoute = true;
         } else {
            data.setClassLoader(SelectRouteQueryResult.class.getClassLoader());
            SelectRouteQueryResult rpa = (SelectRouteQueryResult)data.getParcelable("p_result");
            String doCommonType = data.getString("p_dataType");
            boolean updateRoute = false;
            AMapNavi naviEngine = this.controller.getNavi();
            SctxCallbacks.RouteSelectCallback naviCallback = this.controller.getRouteSelectCallback();
            SctxCallbacks.NaviStateListener naviStateListener = this.controller.getNaviStateListener();
            DriverRoute driverRoute = this.controller.getDriverRoute();
            if(rpa != null) {
               int code = rpa.code;
               SelectRouteData routePoints = rpa.data;
               // Both 10000 and 0 count as success. Any other code just leaves updateRoute false,
               // so the fallback at the end posts action 106 unless the type is 0_6.
               if(code == 10000 || code == 0) {
                  if(routePoints != null) {
                     String orderId = routePoints.orderId;
                     int routeType = routePoints.routeSource;
                     // Outside 0_6, a route whose source is 2 is accepted only when the state is
                     // closed. Otherwise it is rejected with 3017, recalculation is posted and
                     // offRoute is set.
                     if(!this.driverState.closed && routeType == 2 && !"0_6".equals(doCommonType)) {
                        Logger2.logWarning(true, "根据订单id请求路线，返回结果，路线来自于共享服务绑路，但是不是来自于共享的订单，不处理！", logEntry);
                        this.sendSelectRouteFailure(3017, routePoints.routeId, true, 1, orderId, false);
                        this.controller.sendActionMessageDelayed(106, 0L);
                        this.driverState.offRoute = true;
                        return;
                     }

                     // For select types 1 and 2, the route id is written into driverState.route,
                     // and its string form is passed to the engine before any restore is
                     // attempted.
                     if(!"0_6".equals(doCommonType) && (routePoints.selectType == 1 || routePoints.selectType == 2) && naviEngine != null && this.driverState.route != null) {
                        this.driverState.route.setRouteId(routePoints.routeId);
                        naviEngine.setOnlineCarHailingXML(this.driverState.route.toString());
                     }

                     // An empty routeData means there is nothing to restore. The method then only
                     // sets offRoute and, outside 0_6, posts 106 at the end.
                     if(!TextUtils.isEmpty(routePoints.routeData)) {
                        int selectMainPath = 0;
                        // selectMainPath is 1 only for select type 1, and it is later reported to
                        // the main-path callback.
                        if(routePoints.selectType == 1) {
                           selectMainPath = 1;
                        }

                        TraceRecorder.record(this.controller.getContext(), this.driverState.sessionId, this.driverState.routeIndex, this.driverState.userId, routePoints.routeId, routePoints.selectType);
                        // Since && binds tighter than ||, restoring is allowed when the driver has
                        // arrived and selectMainPath is 0, or selectMainPath is 1, or the source
                        // is 2. For example, select type 2 from source 1 before arrival gives
                        // false, and the method skips to offRoute and the fallback without
                        // reporting a code.
                        boolean canRestore = this.driverState.arrived && selectMainPath == 0 || selectMainPath == 1 || routeType == 2;

                        if(canRestore) {
                           if(!"0_6".equals(doCommonType)) {
                              if(naviStateListener != null) {
                                 NaviOptions naviOptions = this.controller.getNaviOptions();
                                 // each entry holds the local value and the value from the server
                                 HashMap wayPointPois = new HashMap();
                                 // Each option is compared only when the server sent a value other
                                 // than -1. Local booleans are mapped to 1 and 0, both for the
                                 // comparison and for the stored strings.
                                 if(routePoints.disableFerry != -1 && routePoints.disableFerry != (naviOptions.isDisableFerry()?1:0)) {
                                    wayPointPois.put("disableFerry", new String[]{String.valueOf(naviOptions.isDisableFerry()?1:0), String.valueOf(routePoints.disableFerry)});
                                 }

                                 if(routePoints.routeUserType != -1 && routePoints.routeUserType != naviOptions.getRouteUserType()) {
                                    wayPointPois.put("routeUserType", new String[]{String.valueOf(naviOptions.getRouteUserType()), String.valueOf(routePoints.routeUserType)});
                                 }

                                 if(routePoints.disableEndDispatch != -1 && routePoints.disableEndDispatch != (naviOptions.isDisableEndDispatch()?1:0)) {
                                    wayPointPois.put("disableEndDispatch", new String[]{String.valueOf(naviOptions.isDisableEndDispatch()?1:0), String.valueOf(routePoints.disableEndDispatch)});
                                 }

                                 // bizScene counts as changed in two cases: the local flag is set
                                 // and the server sent 0, or the flag is clear and the server sent
                                 // anything non-zero. The server side is reported normalized to 0
                                 // or 1.
                                 if(routePoints.bizScene != -1 && (naviOptions.isBizScene() && routePoints.bizScene == 0 || !naviOptions.isBizScene() && routePoints.bizScene != 0)) {
                                    wayPointPois.put("bizScene", new String[]{String.valueOf(naviOptions.isBizScene()?1:0), String.valueOf(routePoints.bizScene == 0?0:1)});
                                 }

                                 // The listener is called once with all differing options, and not
                                 // at all when none differ.
                                 if(wayPointPois.size() > 0) {
                                    naviStateListener.onStateChanged(wayPointPois);
                                 }
                              }

                              // Waypoints from the local route markers and from the server are
                              // compared as coordinate lists. With no local route the local list
                              // is empty, and a null server list is passed on as null.
                              List<WayPointMarker> wayPointMarkers = new ArrayList<>();
                              if(driverRoute != null) {
                                 wayPointMarkers = driverRoute.getWayPointMarkers();
                              }

                              List<LatLng> routePoiList = new ArrayList<>(wayPointMarkers.size());
                              for(WayPointMarker wayPoint : wayPointMarkers) {
                                 routePoiList.add(wayPoint.getPosition());
                              }

                              List<LatLng> remoteWayPoints = null;
                              if(routePoints.wayPoints != null) {
                                 remoteWayPoints = new ArrayList<>(routePoints.wayPoints.size());
                                 for(WayPointInfo wayPointPoi : routePoints.wayPoints) {
                                    remoteWayPoints.add(wayPointPoi.getLatLng());
                                 }
                              }

                              // Any mismatch aborts the restore with 3023. The accept flag, main
                              // path value and passenger flag differ between shared-source routes
                              // and the rest.
                              if(!SctxUtils.isSamePoints(routePoiList, remoteWayPoints)) {
                                 Logger2.logWarning(true, "司机端还原行前选路失败！！途经点不一致！需要重新算路！", logEntry);
                                 if(routeType == 2) {
                                    this.sendSelectRouteFailure(3023, routePoints.routeId, true, 1, orderId, false);
                                 } else {
                                    this.sendSelectRouteFailure(3023, routePoints.routeId, false, 0, orderId, "0_5".equals(doCommonType));
                                 }

                                 this.controller.sendActionMessageDelayed(106, 0L);
                                 this.driverState.offRoute = true;
                                 return;
                              }

                              // A destination sent by the server must match the coordinate of
                              // endPoi. The failure code depends on the source and data type: 3016
                              // for source 2, 3021 for 0_5, and otherwise 3012 with an empty route
                              // id and no order id.
                              if(routePoints.destination != null && !SctxUtils.isSamePoint(routePoints.destination, this.driverState.endPoi.getCoordinate())) {
                                 if(routeType == 2) {
                                    Logger2.logWarning(true, "路线还原失败！！目的地有变更！无法进行路线还原！需要重新算路！", logEntry);
                                    this.sendSelectRouteFailure(3016, routePoints.routeId, true, 1, orderId, false);
                                 } else if("0_5".equals(doCommonType)) {
                                    Logger2.logWarning(true, "乘客端自主选路-路线还原失败！！目的地有变更！乘客端无法行程中选路！需要重新算路！", logEntry);
                                    this.sendSelectRouteFailure(3021, routePoints.routeId, false, 0, orderId, true);
                                 } else {
                                    Logger2.logWarning(true, "路线还原失败！！目的地有变更！乘客端无法行程前选路！需要重新算路！", logEntry);
                                    this.sendSelectRouteFailure(3012, "", false, 0, null, false);
                                 }

                                 this.controller.sendActionMessageDelayed(106, 0L);
                                 this.driverState.offRoute = true;
                                 return;
                              }
                           }

                           // Start and end NaviPois are built from driverState, and each stays
                           // null when the matching Poi is absent.
                           NaviPoi naviPoiList = null;
                           NaviPoi endNaviPoi = null;
                           List<NaviPoi> wayNaviPois = null;
                           if(this.driverState.startPoi != null) {
                              naviPoiList = new NaviPoi(this.driverState.startPoi.getName(), this.driverState.startPoi.getCoordinate(), this.driverState.startPoi.getPoiId());
                           }

                           if(this.driverState.endPoi != null) {
                              endNaviPoi = new NaviPoi(this.driverState.endPoi.getName(), this.driverState.endPoi.getCoordinate(), this.driverState.endPoi.getPoiId());
                           }

                           // Waypoints are passed to the engine only outside 0_6. There, a null
                           // server list becomes an empty list, while 0_6 leaves wayNaviPois null.
                           if(!"0_6".equals(doCommonType)) {
                              if(routePoints.wayPoints != null) {
                                 wayNaviPois = new ArrayList<>(routePoints.wayPoints.size());
                                 if(routePoints.wayPoints.size() > 0) {
                                    for(WayPointInfo wayPointInfo : routePoints.wayPoints) {
                                       wayNaviPois.add(new NaviPoi(wayPointInfo.getName(), wayPointInfo.getLatLng(), wayPointInfo.getPoiId()));
                                    }
                                 }
                              } else {
                                 wayNaviPois = new ArrayList<>();
                              }
                           }

                           if(naviEngine != null) {
                              String routeBytes = routePoints.routeData;
                              JSONObject jsonObj = null;

                              // The route data is parsed as JSON. On failure the code is chosen
                              // this way: source 2 gives 3027 for 0_6 and 3014 otherwise, 0_5
                              // gives 3019, and everything else gives 3006. The same mapping is
                              // repeated below for a rejected push and for a missing object.
                              try {
                                 jsonObj = new JSONObject(routeBytes);
                              } catch (Throwable throwable) {
                                 Logger2.logException(true, "解析路线还原数据出错，无法进行路线数据还原！", logEntry, throwable);
                                 if(routeType == 2) {
                                    if("0_6".equals(doCommonType)) {
                                       this.sendSelectRouteFailure(3027, routePoints.routeId, true, 1, orderId, false);
                                    } else {
                                       this.sendSelectRouteFailure(3014, routePoints.routeId, true, 1, orderId, false);
                                    }
                                 } else if("0_5".equals(doCommonType)) {
                                    this.sendSelectRouteFailure(3019, routePoints.routeId, false, 0, orderId, true);
                                 } else {
                                    this.sendSelectRouteFailure(3006, "", false, 0, null, false);
                                 }
                              }

                              if(jsonObj != null) {
                                 // Navigation is stopped before the restored route is pushed.
                                 naviEngine.stopNavi();
                                 if("0_6".equals(doCommonType)) {
                                    // start from the current location
                                    NaviLatLng coord = this.controller.getCurrentLocation().getCoord();
                                    // In 0_6 the end point is the server destination when present;
                                    // otherwise it falls back to the start Poi. No waypoints are
                                    // passed.
                                    updateRoute = naviEngine.pushRouteGuideWithData(jsonObj, new NaviPoi("", new LatLng(coord.getLatitude(), coord.getLongitude()), ""), routePoints.destination == null ? naviPoiList : new NaviPoi("", routePoints.destination, ""), null, this.driverState.naviStrategy);
                                 } else {
                                    updateRoute = naviEngine.pushRouteGuideWithData(jsonObj, naviPoiList, endNaviPoi, wayNaviPois, this.driverState.naviStrategy);
                                 }

                                 if(!updateRoute) {
                                    Logger2.logWarning(true, "路线还原失败！！", logEntry);
                                    if(routeType == 2) {
                                       if("0_6".equals(doCommonType)) {
                                          this.sendSelectRouteFailure(3027, routePoints.routeId, true, 1, orderId, false);
                                       } else {
                                          this.sendSelectRouteFailure(3014, routePoints.routeId, true, 1, orderId, false);
                                       }
                                    } else if("0_5".equals(doCommonType)) {
                                       this.sendSelectRouteFailure(3019, routePoints.routeId, false, 0, orderId, true);
                                    } else {
                                       this.sendSelectRouteFailure(3006, "", false, 0, null, false);
                                    }
                                 } else {
                                    // The main-path callback receives the route id and
                                    // selectMainPath; any Throwable it throws is ignored.
                                    if(naviCallback != null) {
                                       try {
                                          naviCallback.onMainPathSelected(routePoints.routeId, selectMainPath);
                                       } catch (Throwable ignored) {
                                          ;
                                       }
                                    }

                                    // On success, a flag records which kind of restore happened:
                                    // sharedRouteRestored for source 2 with 0_6, pushStarted for
                                    // source 2 otherwise, and passengerRouteRestored for 0_5.
                                    // restoredOrderId is set in every successful case.
                                    if(routeType == 2) {
                                       if("0_6".equals(doCommonType)) {
                                          this.driverState.sharedRouteRestored = true;
                                       } else {
                                          this.driverState.pushStarted = true;
                                       }
                                    } else if("0_5".equals(doCommonType)) {
                                       this.driverState.passengerRouteRestored = true;
                                    }

                                    this.driverState.restoredOrderId = routePoints.orderId;
                                 }
                              } else {
                                 Logger2.logWarning(true, "解析路线还原数据失败！无还原数据", logEntry);
                                 if(routeType == 2) {
                                    if("0_6".equals(doCommonType)) {
                                       this.sendSelectRouteFailure(3027, routePoints.routeId, true, 1, orderId, false);
                                    } else {
                                       this.sendSelectRouteFailure(3014, routePoints.routeId, true, 1, orderId, false);
                                    }
                                 } else if("0_5".equals(doCommonType)) {
                                    this.sendSelectRouteFailure(3019, routePoints.routeId, false, 0, orderId, true);
                                 } else {
                                    this.sendSelectRouteFailure(3006, "", false, 0, null, false);
                                 }
                              }
                           }
                        }
                     } else {
                        Logger2.logInfo(true, "无路线还原数据，不需要还原！", logEntry);
                     }
                  }

                  // offRoute is set for every successful-code response that reaches this point,
                  // whether or not a restore happened.
                  this.driverState.offRoute = true;
               } else {
                  updateRoute = false;
               }
            } else {
               Logger2.logInfo(true, "请求行前选路数据返回内容为空，不进行还原操作！", logEntry);
            }

            // Posts recalculation whenever no route was pushed, except for 0_6. Paths that
            // returned early have already posted 106 themselves.
            if(!"0_6".equals(doCommonType) && !updateRoute) {
               this.controller.sendActionMessageDelayed(106, 0L);
            }

         }
      }
   }

   /**
    * Reports the code to the controller and sends a select-route result as a custom message. A
    * null or empty order id is replaced by a random UUID, so the message always carries one.
    * onBoardByPassengerSelf travels in a Bundle under the key selectRouteOnBoardByPassengerSelf.
    */
   private void sendSelectRouteFailure(int errorCode, String routeId, boolean accept, int mainPathId, String orderId, boolean onBoardByPassengerSelf) {
      String errorMsg = ErrorMessages.getMessage(errorCode);
      if(this.controller != null) {
         this.controller.onError(errorCode, errorMsg);
      }

      if(this.controller != null) {
         String tempOrderId = orderId;
         if(TextUtils.isEmpty(orderId)) {
            tempOrderId = UUID.randomUUID().toString();
         }

         Bundle resultBundle = new Bundle();
         resultBundle.putBoolean("selectRouteOnBoardByPassengerSelf", onBoardByPassengerSelf);
         String customBody = PushMessageBuilder.buildSelectRouteResult(routeId, tempOrderId, mainPathId, errorCode, errorMsg, null, accept, this.driverState.routeIndex, resultBundle);
         this.controller.sendCustomMessage(customBody);
      }

   }

   /**
    * Draws the controller's current route through the listener, using the driver's select mode and
    * route style. A bundle without the keys gives a 3000 ms animation with animation enabled.
    */
   private void playRouteAnimation(Bundle data) {
      if(data != null) {
         RouteListener routeListener = this.controller.getRouteListener();
         int animationDuration = data.getInt("animationDuration", 3000);
         boolean doAnimate = data.getBoolean("isDoAnimate", true);
         if(routeListener != null) {
            routeListener.drawRoute(this.controller.getRouteInfo(), false, this.driverState.routeSelectMode, this.driverState.routeStyle, false, animationDuration, doAnimate);
         }

      }
   }

   /**
    * Pending 10001 messages are removed first, so only the latest request is drawn. For example, a
    * call at 0 ms with a 500 ms delay followed by one at 200 ms with a 500 ms delay draws once,
    * with the second bundle, near 700 ms.
    */
   public final void sendDelayedBundle(Bundle bundle, long delayMillis) {
      if(this.handler != null) {
         Message msg = Message.obtain();
         msg.what = 10001;
         msg.setData(bundle);
         this.handler.removeMessages(10001);
         this.handler.sendMessageDelayed(msg, delayMillis);
      }
   }

   /**
    * Producers post result messages here. What codes without a case in handleMessage are accepted
    * but have no effect.
    */
   public final Handler getHandler() {
      return this.handler;
   }

   /**
    * quit discards undelivered messages, including delayed ones. The handler reference is kept,
    * but messages sent to it afterwards are no longer delivered.
    */
   public final void stop() {
      if(this.handlerThread != null) {
         this.handlerThread.quit();
         this.handlerThread = null;
      }
   }

   /**
    * Handles what code 3005. Success needs code 10000 or 0 and a non-empty adiu; it passes the
    * adiu to the engine and clears the retry count.
    */
   public final void processAosUserInfoResult(Message msg) {
      LogEntry2 logEntry = LogEntry2.create(new LogContext(this.driverState.sessionId, this.driverState.routeIndex), new LogEntry(false, "DriverResponseHandler", "processQueryAosUserInfoResult"));
      if(msg != null) {
         Bundle data = msg.getData();
         if(data != null) {
            data.setClassLoader(AosUserInfoResult.class.getClassLoader());
            AosUserInfoResult resultInfo = (AosUserInfoResult)data.getParcelable("p_result");
            if(resultInfo != null) {
               StringBuffer infoBuffer = new StringBuffer();
               infoBuffer.append("获取共享乘客Adiu");
               if((resultInfo.code == 10000 || resultInfo.code == 0) && !TextUtils.isEmpty(resultInfo.adiu)) {
                  this.driverState.adiuRetryCount = 0;
                  this.driverState.adiuQueried = true;
                  String adiu = resultInfo.adiu;
                  AMapNavi naviEngine = this.controller.getNavi();
                  if(naviEngine != null) {
                     Logger2.logError(true, "设置是否共享adiu！" + adiu, logEntry);
                     naviEngine.setSCTXPassangerAdiu(adiu);
                  }

                  infoBuffer.append("成功！");
                  Logger2.logInfo(true, infoBuffer.toString(), logEntry);
               } else {
                  infoBuffer.append(", 失败！");
                  // retry up to three times before giving up
                  if(this.driverState.adiuRetryCount < 3) {
                     this.controller.sendActionMessageDelayed(108, 5000L);
                     infoBuffer.append("5秒后重新尝试一次。");
                     Logger2.logInfo(true, infoBuffer.toString(), logEntry);
                     ++this.driverState.adiuRetryCount;
                  } else {
                     Logger2.logInfo(true, infoBuffer.toString(), logEntry);
                     this.driverState.adiuQueried = true;
                     AMapNavi naviEngine1 = this.controller.getNavi();
                     if(naviEngine1 != null) {
                        naviEngine1.setSCTXPassangerAdiu(null);
                     }
                  }

               }
            }
         }
      }
   }

   /**
    * Runs on the background looper. Each case returns after one call.
    */
   private final class ResponseHandler extends Handler {
      final String tag = "DriverResponseHandler$ResponseHandler";


      ResponseHandler(Looper looper) {
         super(looper);
      }

      @Override
      public final void handleMessage(Message msg) {
         // The single try around all cases keeps any exception, such as a failed number parse,
         // from reaching the looper. The exception is logged with the session id and route index
         // instead.
         try {
            switch(msg.what) {
            case 3000:
               DriverResponseHandler.this.processRouteQueryResult(msg, false);
               return;
            case 3001:
               DriverResponseHandler.this.processRouteByOrderResult(msg);
               return;
            case 3002:
            case 3003:
               DriverResponseHandler.this.processRouteUploadResult(msg);
               return;
            case 3005:
               DriverResponseHandler.this.processAosUserInfoResult(msg);
               return;
            case 1100:
               DriverResponseHandler.this.processWaypointsResult(msg);
               return;
            case 1101:
               DriverResponseHandler.this.processPushSelectRoute(msg);
               return;
            case 1102:
               DriverResponseHandler.this.processRouteQueryResult(msg, true);
               return;
            case 10001:
               DriverResponseHandler.this.playRouteAnimation(msg.getData());
               return;
            }
         } catch (Throwable throwable) {
            Logger2.logException(true, "handleMessage 异常！", LogEntry2.create(new LogContext(DriverResponseHandler.this.driverState.sessionId, DriverResponseHandler.this.driverState.routeIndex), new LogEntry(false, "DriverResponseHandler", "handleMessage")), throwable);
         }

      }
   }
}
