/*
 * Turns server replies and scheduled events into driver-side state changes on one dedicated
 * HandlerThread. The inner ResponseHandler switches on Message.what and calls one private
 * processor for each kind of result. Most processors first set the matching class loader on the
 * message Bundle, then unpack the Parcelable stored under "p_result". They write the outcome into
 * the DriverParams object taken from the controller at construction, and call back into
 * DriverController to notify status, schedule follow-up tasks or send push replies. Because the
 * handler work runs on the one looper, the params updates made by handled messages happen in
 * sequence.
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
import com.amap.api.navi.model.NaviPoi;
import com.amap.sctx.DriverRouteManager;
import com.amap.sctx.RouteOverlayOptions;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.statistic.Statistics;
import com.amap.sctx.driver.DriverController;
import com.amap.sctx.driver.navi.NaviUtils;
import com.amap.sctx.driver.params.DriverParams;
import com.amap.sctx.driver.waypoint.WaypointManager;
import com.amap.sctx.log.LogCaller;
import com.amap.sctx.log.LogInfo;
import com.amap.sctx.log.LogSource;
import com.amap.sctx.log.SctxLog;
import com.amap.sctx.overlay.RouteOverlay2;
import com.amap.sctx.request.aosUserInfo.AosUserInfoResult;
import com.amap.sctx.request.push.exchange.PushMessageJson;
import com.amap.sctx.request.push.route.PushRouteInfo;
import com.amap.sctx.request.selectroute.query.RouteData;
import com.amap.sctx.request.selectroute.query.RouteQueryResult;
import com.amap.sctx.request.track.upload.TrackUploadResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryResult;
import com.amap.sctx.request.userinfo.query.UserInfoQueryWrapper;
import com.amap.sctx.request.waypoints.query.WaypointsQueryResult;
import com.amap.sctx.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Results reach this class as messages sent to the handler from getHandler(), or as direct calls
 * to the public processAosUserInfoResult; stopThread ends the worker looper.
 */
public final class DriverResponseHandler {
    //当前处理回调消息的线程
    private HandlerThread responseThread = null;
    //回调消息处理Handler
    private ResponseHandler responseHandler = null;
    //DriverParams
    private DriverParams params = null;
    //DriverController
    private DriverController driverController = null;

    /**
     * The controller must be non-null and must already hold its DriverParams, because the params
     * reference is read only once here and shared from then on.
     */
    public DriverResponseHandler(DriverController controller) {
        this.responseThread = new HandlerThread("DriverControllerResponseHandlerThread");
        // The thread has to be started before getLooper is called, because HandlerThread.getLooper
        // returns null for a thread that is not alive.
        this.responseThread.start();
        this.responseHandler = new ResponseHandler(this.responseThread.getLooper());
        this.driverController = controller;
        this.params = this.driverController.getDriverParams();
    }

    /**
     * 返回在工作线程中处理服务器返回消息的Handler
     */
    public final Handler getHandler() {
        // The handler is created in the constructor and stopThread never clears it, so after
        // stopThread this still returns a handler whose looper has quit.
        return this.responseHandler;
    }

    /**
     * 延迟发送覆盖物动画消息，只保留最新的一条
     */
    public final void scheduleAnimation(Bundle buddle, long delayMills) {
        // Posting is skipped only when there is no handler; the bundle is not checked here but in
        // animateRouteOverlay.
        if (null == this.responseHandler) {
            return;
        }
        Message animMsg = Message.obtain();
        animMsg.what = 10001;
        animMsg.setData(buddle);

        // Pending 10001 messages are cleared before sending, so at most one animation stays
        // queued. For example, a call with 500 ms followed within that time by a call with 200 ms
        // drops the first, and only the 200 ms message runs.
        this.responseHandler.removeMessages(10001);
        this.responseHandler.sendMessageDelayed(animMsg, delayMills);
    }

    /**
     * 刷新路线覆盖物动画
     */
    private void animateRouteOverlay(final Bundle bundle) {
        // Runs on the worker thread for what 10001. A missing bundle means no redraw at all.
        if (bundle == null) {
            return;
        }
        RouteOverlay2 routeOverlay = this.driverController.getRouteOverlay();
        // When the keys are absent, the defaults are a 3000 ms animation with animation turned on.
        final int animDuration = bundle.getInt("animationDuration", 3000);
        final boolean needanimation = bundle.getBoolean("isDoAnimate", true);
        if (routeOverlay != null) {
            // Redraws from the controller's current overlay data using the params' routeMode and
            // overlayStyle, so the bundle only controls timing and whether to animate.
            routeOverlay.updateOverlay(this.driverController.getOverlayData(), false,
                    this.params.routeMode, this.params.overlayStyle, false, animDuration, needanimation);
        }
    }

    /**
     * 处理定位查询的结果
     *
     * @param msg 仅用于获取查询结果
     * @param aos 结果是否直接为查询结果（否则为包装对象）
     */
    private void handleLocationQueryResult(Message msg, boolean aos) {
        // Serves two message kinds: 1102 carries a UserInfoQueryResult directly (aos true), and
        // 3000 carries a UserInfoQueryWrapper whose result field holds it (aos false).
        final RouteOverlayOptions options = this.driverController.getRouteOverlayOptions();
        final RouteOverlay2 routeOverlay = this.driverController.getRouteOverlay();
        // Without overlay options the user location is treated as hidden.
        final boolean show = options == null ? false : options.isUserLocationVisible();
        // Only order states up to 2 are handled. In later states nothing is updated and task 101
        // is not rescheduled, so location polling stops here.
        if (this.params.orderState <= 2) {
            if (null != msg) {
                //解析定位查询结果
                final Bundle db = msg.getData();
                if (null != db) {
                    UserInfoQueryResult queryResult = null;
                    if (aos) {
                        //设置查询结果的类加载器
                        db.setClassLoader(UserInfoQueryResult.class.getClassLoader());
                        queryResult = (UserInfoQueryResult) db.getParcelable("p_result");
                    } else {
                        //设置包装结果的类加载器
                        db.setClassLoader(UserInfoQueryWrapper.class.getClassLoader());
                        UserInfoQueryWrapper queryWrapper = (UserInfoQueryWrapper) db.getParcelable("p_result");
                        queryResult = queryWrapper == null ? null : queryWrapper.result;
                    }
                    // The controller's user info is updated even when the location dot is hidden;
                    // only the drawing depends on the show flag.
                    if (queryResult != null) {
                        //处理定位回掉结果
                        this.driverController.updateUserInfo(queryResult.userInfo);
                        //渲染定位蓝点
                        if (null != routeOverlay) {
                            if (show) {
                                routeOverlay.updateUserLocation(queryResult.userInfo);
                            }
                        }
                    }
                }
            }
            // The next query is scheduled even when the message, bundle or result was missing, so
            // one empty reply does not end polling. The direct-result path waits 30000 ms and the
            // wrapper path waits 10000 ms.
            long intervalCallback = aos ? 30000L : 10000L;
            //延迟后再次查询定位信息
            this.driverController.scheduleTask(101, intervalCallback);
        }
    }

    /**
     * 解析交互后台返回的司机端轨迹上传结果
     */
    private void processRouteUploadResult(final Message message) {
        // Handles both 3002 and 3003 replies, but only a non-zero code on a 3003 message counts as
        // a failed upload.
        if (null == message) {
            return;
        }
        final Bundle db = message.getData();
        if (null == db) {
            return;
        }
        //设置处理返回结果的类加载器
        db.setClassLoader(TrackUploadResult.class.getClassLoader());
        final TrackUploadResult result = (TrackUploadResult) db.getParcelable("p_result");
        if (null == result) {
            return;
        }
        final int resultCode = result.code;
        final String errorMsg = result.message;
        try {
            if (resultCode != 0 && message.what == 3003) {
                //记录连续上传失败的次数
                this.params.uploadFailCount++;
                //上传失败的次数过多，降低上传频率
                if (this.params.uploadFailCount >= 10) {
                    //连续多次上传失败，失败重试间隔设置为60秒
                    this.params.uploadInterval = 60000;
                    this.params.uploadFailCount = 0;
                    SctxLog.warn(true, "司机端，连续多次轨迹上传失败",
                            LogInfo.create(new LogSource(this.params.orderId, this.params.orderState),
                                    new LogCaller(false, "DriverResponseHandler", "processRouteUploadResult")));
                    //对外透出错误信息
                    if (null != this.driverController) {
                        this.driverController.notifyStatus(1000, SCTXConfig.getErrorDetail(1000));
                    }
                    return;
                }
            }
            final RouteOverlayOptions overlayOptions = this.driverController.getRouteOverlayOptions();
            // Every other path sets the interval back to the configured driver-position interval,
            // or 10000 ms when no options exist. This includes the first failure after the 60 s
            // step, which replaces the 60000 ms value again.
            this.params.uploadInterval = overlayOptions == null ? 10000 : overlayOptions.getIntervalUploadDriverPosition();
            //只有未连续失败时才清零失败次数
            if (resultCode == 0 || message.what != 3003) {
                this.params.uploadFailCount = 0;
            }
            // Records the time of the last handled reply. It is not updated on the tenth-failure
            // path, which returned earlier.
            this.params.lastUploadTime = System.currentTimeMillis();
            //处理上传返回结果
            if (null != this.driverController) {
                // The server's own code and message are passed on for failures as well as for
                // success.
                this.driverController.notifyStatus(resultCode, errorMsg);
            }
        } catch (Throwable thr) {
            // Exceptions are logged here and never reach ResponseHandler's catch block.
            SctxLog.error(true, "doProcessRouteUploadResult",
                    LogInfo.create(new LogSource(this.params.orderId, this.params.orderState),
                            new LogCaller(false, "DriverResponseHandler", "processRouteUploadResult")), thr);
        }
    }

    /**
     * 根据轮询的结果刷新订单的上客、送客点
     */
    private boolean updateRouteEndpoints(WaypointsQueryResult result) {
        // Returns true only when a start or end POI was actually replaced; the caller uses that to
        // decide whether task 106 must run.
        boolean changed = false;
        // The timestamp string must parse as a long. A bad value throws NumberFormatException,
        // which is caught in handleMessage, so processWaypointsResult then skips its follow-up
        // task.
        final long startTime = Long.parseLong(result.endpointsTime);
        // Replies whose timestamp is not newer than the stored one are ignored, which also drops
        // duplicates of the same reply.
        if (startTime <= this.params.endpointsUpdateTime) {
            return changed;
        }
        LatLng startPoint = null, endPoint = null;
        // The last point is the end point, and a start point exists only when there are two or
        // more points. For example, [A] gives only end A, while [A, B, C] gives start A and end C.
        final List<LatLng> routePoints = result.endpoints;
        if (null != routePoints) {
            final int len = routePoints.size();
            if (len > 0) {
                endPoint = routePoints.get(len - 1);
                if (len > 1) {
                    startPoint = routePoints.get(0);
                }
            }
        }
        //需要增加的坐标点是否和原始坐标点一致
        if (null != startPoint && this.params.orderState == 1 && null != this.params.startPoi) {
            if (!startPoint.equals(this.params.startPoi.getCoordinate())) {
                //司机侧需要更新起点
                this.params.startPoi = new Poi(null, startPoint, null);
                // The timestamp is stored only when something changed. A newer reply with
                // identical points is therefore compared again on the next poll.
                this.params.endpointsUpdateTime = startTime;
                this.params.endpointsChanged = true;
                changed = true;
                if (null != this.driverController) {
                    this.driverController.notifyStatus(1011, SCTXConfig.getErrorDetail(1011));
                }
            }
        }
        // The drop-off point follows the same rule, but only while orderState is 3, and it reports
        // code 1005 instead of 1011.
        if (null != endPoint && this.params.orderState == 3 && null != this.params.endPoi) {
            if (!endPoint.equals(this.params.endPoi.getCoordinate())) {
                //司机侧需要更新终点
                this.params.endPoi = new Poi(null, endPoint, null);
                this.params.endpointsUpdateTime = startTime;
                this.params.endpointsChanged = true;
                changed = true;
                if (null != this.driverController) {
                    this.driverController.notifyStatus(1005, SCTXConfig.getErrorDetail(1005));
                }
            }
        }
        // A single route-change notice of kind 3 covers a change to either endpoint or both.
        if (changed) {
            //通知控制器路线端点已变更
            this.driverController.notifyRouteChanged(3);
        }
        return changed;
    }

    /**
     * 根据轮询结果更新途经点
     */
    private boolean updateWaypoints(WaypointsQueryResult result) {
        // Parses waypointsTime the same way as the endpoints timestamp, and fails the same way if
        // it is not numeric.
        final long startTime = Long.parseLong(result.waypointsTime);
        if (startTime <= this.params.waypointsUpdateTime) {
            return false;
        }
        final WaypointManager wayPointManager = this.driverController.getWaypointManager();
        final List<LatLng> wayPoints = result.waypoints;
        if (null != wayPointManager) {
            // Unlike the endpoints, the timestamp is stored before the comparison. A newer reply
            // with the same list is therefore accepted once and not checked again.
            this.params.waypointsUpdateTime = startTime;
            // An unchanged list returns false without any notification, so no follow-up task runs.
            if (CommonUtils.isSameLatLngList(wayPoints, wayPointManager.getWaypoints())) {
                return false;
            }
            //更新当前司机端SDK内部的途经点坐标
            wayPointManager.setWaypoints(wayPoints);
            this.driverController.notifyRouteChanged(1);
        }
        //对外通知途经点更新
        if (null != this.driverController) {
            this.driverController.notifyStatus(1004, SCTXConfig.getErrorDetail(1004));
        }
        return true;
    }

    /**
     * 处理途经点轮询后的交互后台返回结果
     */
    private void processWaypointsResult(Message message) {
        // Handles what 1100, where one reply may carry new waypoints, new endpoints, or both.
        boolean changed = false;
        if (null != message) {
            final Bundle db = message.getData();
            if (null != db) {
                //设置当前轮询结果的类加载器
                db.setClassLoader(WaypointsQueryResult.class.getClassLoader());
                final WaypointsQueryResult result = (WaypointsQueryResult) db.getParcelable("p_result");
                if (null != result) {
                    // Each part is checked only when its info string is non-empty. The |= keeps a
                    // true from the first call, so a change in either part triggers the follow-up.
                    if (!TextUtils.isEmpty(result.getWaypointsInfo())) {
                        changed |= updateWaypoints(result);
                    }
                    if (!TextUtils.isEmpty(result.getEndpointsInfo())) {
                        changed |= updateRouteEndpoints(result);
                    }
                }
            }
        }
        if (changed) {
            // Task 106 runs at once and only when at least one update reported a change.
            this.driverController.scheduleTask(106, 0L);
        }
    }

    /**
     * 处理乘客端当前选择的路线ID回传
     */
    private void processPushSelectRouteInfo(final Message message) {
        if (null == message) {
            return;
        }
        final Bundle db = message.getData();
        if (null == db) {
            return;
        }
        // orderId holds the identifier taken from the push and is used as the route id below. It
        // stays null when the push could not be parsed, and is then sent back as null.
        String orderId = null;
        boolean findRouteId = false;
        final LogCaller caller = new LogCaller(false, "DriverResponseHandler", "processPushSelectRouteInfo");
        final LogInfo logInfo = LogInfo.create(new LogSource(this.params.orderId, this.params.orderState), caller);
        // Before state 2 the push is only logged, and no status or reply is sent.
        if (this.params.orderState < 2) {
            SctxLog.info(true, "司机端，等客状态之前不需要还原乘客选择的路线", logInfo);
        } else if (this.params.orderState == 2) {
            // In state 2, the only action is to schedule task 102 right away, and only in
            // routeMode 1 when the controller says a route request is needed. This branch sends no
            // status or push reply.
            if (this.params.routeMode == 1 && this.driverController.shouldRequestRoute()) {
                SctxLog.info(true, "", logInfo);
                this.driverController.scheduleTask(102, 0L);
            }
        } else {
            //解析当前的路线信息
            db.setClassLoader(PushRouteInfo.class.getClassLoader());
            final PushRouteInfo pushRouteInfo = (PushRouteInfo) db.getParcelable("p_result");
            //获取当前导航需要使用的AMapNavi
            final AMapNavi mAMapNavi = this.driverController.getAMapNavi();
            final DriverRouteManager.OnSelectRouteListener listener = this.driverController.getOnSelectRouteListener();
            if (null != pushRouteInfo) {
                //司机端需要校验当前传递的RouteId
                orderId = pushRouteInfo.getOrderId();
                // Selection is attempted only in state 3 and only with a navigation instance; in
                // other states the reply below is code 3008.
                if (this.params.orderState == 3 && null != mAMapNavi) {
                    //查找对应的导航路线
                    final long routeID = NaviUtils.findPathId(mAMapNavi, orderId);
                    if (routeID > 0) {
                        //DOS路线选择成功
                        findRouteId = true;
                        // The id string is parsed as a long here. A non-numeric id throws before
                        // the listener, the position sync and the reply, and the exception is
                        // logged in handleMessage.
                        mAMapNavi.selectMainPathID(Long.parseLong(orderId));
                        //通知路线选择结果
                        if (null != listener) {
                            // Listener exceptions are caught and printed, so a failing listener
                            // cannot stop the position sync and the reply that follow.
                            try {
                                listener.onSelectRouteId(orderId, 0);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        //选择路线成功后，同步当前的司机位置给终端
                        sendPositionUpdate(orderId, CommonUtils.createRequestId(), pushRouteInfo.getPosition());
                    } else {
                        SctxLog.warn(true, "司机端，收到push选择路线，routeId不存在：" + orderId, logInfo);
                    }
                }
            }
            // Code 3007 means the route was found and selected. Every other case in this branch
            // gives 3008: no push info, state above 3, no navigation instance, or an unknown path.
            int resultCode = findRouteId ? 3007 : 3008;
            final String errorMsg = SCTXConfig.getErrorDetail(resultCode);
            if (resultCode != 3007) {
                SctxLog.warn(true, "processSelectRouteInfo 失败!" + errorMsg, logInfo);
            }
            //回传服务端当前是否设置路线成功
            if (null != this.driverController) {
                this.driverController.notifyStatus(resultCode, errorMsg);
            }
            //填充回传信息
            if (null != this.driverController) {
                //回传push结果给终端
                final String pushMessage = PushMessageJson.buildRouteJson(orderId, null == pushRouteInfo ? null : pushRouteInfo.getUserId(), 1, resultCode, errorMsg, null, false);
                this.driverController.sendPushMessage(pushMessage);
            }
        }
    }

    /**
     * 根据OrderID查询到的routeID，进行导航路线数据还原
     */
    private void processRouteRestoreResult(Message msg) {
        // Stays false unless pushRouteGuideWithData succeeds. The check at the end uses it to
        // decide whether task 106 still has to run.
        boolean isRestored = false;
        String errorMsg = "";
        final LogCaller caller = new LogCaller(false, "DriverResponseHandler", "processQueryRouteIDByOrderIDResult");
        final LogInfo logInfo = LogInfo.create(this.params == null ? null : new LogSource(this.params.orderId, this.params.orderState), caller);
        // With no message, the restore step is marked handled and task 106 runs right away.
        if (null == msg) {
            SctxLog.warn(true, errorMsg, logInfo);
            this.driverController.scheduleTask(106, 0L);
            this.params.routeRestoreHandled = true;
            return;
        }
        //进行路线还原的数据处理
        final Bundle db = msg.getData();
        if (null != db) {
            //设置当前结果的类加载器
            db.setClassLoader(RouteQueryResult.class.getClassLoader());
            final RouteQueryResult result = (RouteQueryResult) db.getParcelable("p_result");
            //获取需要使用的AMapNavi对象
            final AMapNavi navi = this.driverController.getAMapNavi();
            final DriverRouteManager.OnSelectRouteListener listener = this.driverController.getOnSelectRouteListener();
            final WaypointManager wayPointManager = this.driverController.getWaypointManager();
            if (null != result) {
                final int status = result.errcode;
                final RouteData data = result.data;
                // Status 10000 and 0 both mean success. Any other status leaves
                // routeRestoreHandled unchanged and only reaches the task 106 scheduling at the
                // end.
                if (status == 10000 || status == 0) {
                    //查询路线信息请求成功，准备还原路线信息
                    if (null != data) {
                        String routeID = data.requestId;
                        int carType = data.carType;
                        // Restoring for carType 2 requires routeRestoreAllowed. Without it, the
                        // step is marked handled and task 106 runs without restoring.
                        if (!this.params.routeRestoreAllowed && carType == 2) {
                            //当前不满足还原条件，不进行路线还原
                            SctxLog.warn(true, errorMsg, logInfo);
                            this.driverController.scheduleTask(106, 0L);
                            this.params.routeRestoreHandled = true;
                            return;
                        }
                        // For route type 1 or 2, the route id is written into the online
                        // car-hailing XML and handed to navigation before any restore, even if the
                        // restore is later skipped.
                        if ((data.routeType == 1 || data.routeType == 2)
                                && navi != null && this.params.onlineCarHailingXml != null) {
                            this.params.onlineCarHailingXml.setRouteId(data.routeId);
                            navi.setOnlineCarHailingXML(this.params.onlineCarHailingXml.toString());
                        }
                        // An empty routeData skips restoring but still reaches the handled flag
                        // below, and task 106 is scheduled at the end.
                        if (!TextUtils.isEmpty(data.routeData)) {
                            //上报统计信息
                            final boolean isMain = data.routeType == 1;
                            Statistics.reportRouteRestore(driverController.getContext(), this.params.orderId, this.params.orderState,
                                    this.params.businessType, data.routeId, data.routeType);
                            // Restoring goes ahead for a main route, for carType 2, or for an
                            // alternative route only when restoreAlternativeRoute is set. Other
                            // cases fall through unrestored to task 106.
                            if ((this.params.restoreAlternativeRoute && !isMain) || isMain || carType == 2) {
                                //存在途经点时无法还原路线
                                if (null != wayPointManager) {
                                    // Any current waypoint blocks the restore. carType 2 reports
                                    // 3015 with the route and request ids and the push flag set;
                                    // other types report 3010 with empty ids and message type 0.
                                    final List<?> wayPoints = wayPointManager.getCurrentWaypoints();
                                    if (null != wayPoints && wayPoints.size() > 0) {
                                        if (carType == 2) {
                                            errorMsg = "路线还原失败！！有途经点情况下无法还原路线！需要重新算路！";
                                            SctxLog.warn(true, errorMsg, logInfo);
                                            //对外通知路线还原错误
                                            this.sendErrorResponse(
                                                    3015, data.routeId, true,
                                                    1, routeID);
                                            this.driverController.scheduleTask(106, 0L);
                                            this.params.routeRestoreHandled = true;
                                            return;
                                        } else {
                                            errorMsg = "路线还原失败！！有途经点情况下无法行程前选路！需要重新算路！";
                                            SctxLog.warn(true, errorMsg, logInfo);
                                            //对外通知行程前选路错误
                                            this.sendErrorResponse(
                                                    3010, "", false,
                                                    0, null);
                                            this.driverController.scheduleTask(106, 0L);
                                            this.params.routeRestoreHandled = true;
                                            return;
                                        }
                                    }
                                }
                                //目的地发生变更的情况的结果
                                boolean endPointChanged = data.endPoint != null && this.params.endPoi != null
                                        && !CommonUtils.isSamePosition(data.endPoint, this.params.endPoi.getCoordinate());
                                // A changed destination aborts with 3016 for carType 2 or 3012
                                // otherwise, then marks the step handled and runs task 106, like
                                // the waypoint case.
                                if (endPointChanged) {
                                    if (carType == 2) {
                                        errorMsg = "路线还原失败！！目的地有变更！无法进行路线还原！需要重新算路！";
                                        SctxLog.warn(true, errorMsg, logInfo);
                                        this.sendErrorResponse(
                                                3016, data.routeId, true,
                                                1, routeID);
                                        this.driverController.scheduleTask(106, 0L);
                                        this.params.routeRestoreHandled = true;
                                        return;
                                    } else {
                                        errorMsg = "路线还原失败！！目的地有变更！乘客端无法行程前选路！需要重新算路！";
                                        SctxLog.warn(true, errorMsg, logInfo);
                                        this.sendErrorResponse(
                                                3012, "", false,
                                                0, null);
                                        this.driverController.scheduleTask(106, 0L);
                                        this.params.routeRestoreHandled = true;
                                        return;
                                    }
                                }
                                //构建起点
                                NaviPoi startPosi = null;
                                // The start and end are built from the order's current POIs, not
                                // from the stored route, and stay null when a POI is missing.
                                if (null != this.params.startPoi) {
                                    startPosi = new NaviPoi(this.params.startPoi.getName(), this.params.startPoi.getCoordinate(), this.params.startPoi.getPoiId());
                                }
                                //构建终点
                                NaviPoi endPosi = null;
                                if (null != this.params.endPoi) {
                                    endPosi = new NaviPoi(this.params.endPoi.getName(), this.params.endPoi.getCoordinate(), this.params.endPoi.getPoiId());
                                }
                                //构建途经点
                                final List<NaviPoi> naviWayPoints = new ArrayList<>();

                                //路线还原
                                if (null != navi) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(data.routeData);
                                    } catch (Throwable thr) {
                                        SctxLog.error(true, "解析路线还原数据出错，无法进行路线数据还原！", logInfo, thr);
                                        if (carType == 2) {
                                            this.sendErrorResponse(
                                                    3014, data.routeId, true,
                                                    1, routeID);
                                        } else {
                                            this.sendErrorResponse(
                                                    3006, "", false,
                                                    0, null);
                                        }
                                    }
                                    if (null != jsonObject) {
                                        //进行路线还原
                                        navi.stopNavi();
                                        isRestored = navi.pushRouteGuideWithData(jsonObject,
                                                startPosi, endPosi, naviWayPoints, this.params.naviStrategy);
                                        // On success, isRestored stays true, so task 106 is not
                                        // scheduled at the end.
                                        if (isRestored) {
                                            //还原成功
                                            if (null != listener) {
                                                try {
                                                    // The listener gets 1 for a main route and 0
                                                    // otherwise, and any exception it throws is ignored.
                                                    listener.onSelectRouteId(data.routeId, isMain ? 1 : 0);
                                                } catch (Throwable thr) {
                                                    //忽略回调中的异常
                                                }
                                            }
                                            //记录已还原的路线
                                            if (carType == 2) {
                                                this.params.routeRestored = true;
                                                this.params.restoredRequestId = data.requestId;
                                            }
                                        } else {
                                            SctxLog.warn(true, "路线还原失败！！", logInfo);
                                            if (carType == 2) {
                                                this.sendErrorResponse(
                                                        3014, data.routeId, true,
                                                        1, routeID);
                                            } else {
                                                this.sendErrorResponse(
                                                        3006, "", false,
                                                        0, null);
                                            }
                                        }
                                    } else {
                                        SctxLog.warn(true, "解析路线还原数据失败！无还原数据", logInfo);
                                        if (carType == 2) {
                                            this.sendErrorResponse(
                                                    3014, data.routeId, true,
                                                    1, routeID);
                                        } else {
                                            this.sendErrorResponse(
                                                    3006, "", false,
                                                    0, null);
                                        }
                                    }
                                }
                            }
                        } else {
                            //无需还原
                            SctxLog.info(true, "无路线还原数据，不需要还原！", logInfo);
                        }
                    }
                    // Every success-status reply that gets this far is marked handled, whether or
                    // not a route was actually restored.
                    this.params.routeRestoreHandled = true;
                }
            } else {
                // An empty result is logged but not marked handled; task 106 is still scheduled at
                // the end.
                SctxLog.info(true, "请求行前选路数据返回内容为空，不进行还原操作！", logInfo);
            }
        } else {
            // A message without a bundle is treated like a missing message.
            SctxLog.warn(true, errorMsg, logInfo);
            this.driverController.scheduleTask(106, 0L);
            this.params.routeRestoreHandled = true;
            return;
        }
        // Task 106 runs for every outcome that did not restore a route and did not return earlier.
        if (!isRestored) {
            //路线未还原，继续后续流程
            this.driverController.scheduleTask(106, 0L);
        }
    }

    /**
     * 发送出错的Push消息给到调用层
     *
     * @param errCode     错误码
     * @param origOrderId 回传的路线ID
     * @param isSendPush  写入回传消息的标识
     * @param pushMsgType 回传消息类型
     * @param routeId     回传的请求ID，为空时随机生成
     */
    private void sendErrorResponse(
            int errCode,
            String origOrderId,
            boolean isSendPush,
            int pushMsgType,
            String routeId) {
        // The same code is first reported to the controller, then sent as a push reply with the
        // detail text looked up from the code.
        final String errorMsg = SCTXConfig.getErrorDetail(errCode);
        //对外透出错误信息
        if (null != this.driverController) {
            this.driverController.notifyStatus(errCode, errorMsg);
        }
        //填充回传信息
        if (null != this.driverController) {
            final String orderId = origOrderId;
            // A null or empty routeId becomes a random UUID. For example, the 3010, 3012 and 3006
            // paths pass null and get a new UUID each time.
            String requestID = TextUtils.isEmpty(routeId) ? UUID.randomUUID().toString() : routeId;
            final String pushMessage = PushMessageJson.buildRouteJson(orderId, requestID, pushMsgType, errCode, errorMsg, null, isSendPush);
            this.driverController.sendPushMessage(pushMessage);
        }
    }

    /**
     * 在工作线程中分发处理服务器返回的消息
     */
    private final class ResponseHandler extends Handler {
        final String tag = "DriverResponseHandler$ResponseHandler";

        /**
         * Bound to the worker thread's looper, so every case below runs on that thread, one at a
         * time.
         */
        ResponseHandler(Looper looper) {
            super(looper);
        }

        /**
         * Codes not listed are ignored. Each case hands the whole message to one processor, which
         * reads its own bundle.
         */
        @Override
        public final void handleMessage(Message msg) {
            // Any exception from a processor is logged here, so the looper thread keeps running
            // for later messages.
            try{
                final int txmsgType = msg.what;
                switch (txmsgType) {
                    case 10001:
                        //刷新路线覆盖物动画
                        DriverResponseHandler.this.animateRouteOverlay(msg.getData());
                        break;
                    case 1102:
                        //定位查询返回结果
                        DriverResponseHandler.this.handleLocationQueryResult(msg, true);
                        break;
                    case 3005:
                        //Aos定位查询结果
                        DriverResponseHandler.this.processAosUserInfoResult(msg);
                        break;
                    case 3000:
                        //定位查询返回结果（包装对象）
                        DriverResponseHandler.this.handleLocationQueryResult(msg, false);
                        break;
                    case 3002:
                    // Both upload reply kinds share one processor, which tells them apart through
                    // msg.what.
                    case 3003:
                        //轨迹上传结果
                        DriverResponseHandler.this.processRouteUploadResult(msg);
                        break;
                    case 1100:
                        //途经点及起终点变更
                        DriverResponseHandler.this.processWaypointsResult(msg);
                        break;
                    case 3001:
                        //路线还原
                        DriverResponseHandler.this.processRouteRestoreResult(msg);
                        break;
                    case 1101:
                        //乘客端下发的RouteId信息
                        DriverResponseHandler.this.processPushSelectRouteInfo(msg);
                        break;
                    default:
                        break;
                }
            } catch (Throwable thr) {
                SctxLog.error(true, "handleMessage 异常！", LogInfo.create(new LogSource(params.orderId, params.orderState),
                        new LogCaller(false, "DriverResponseHandler", "handleMessage")), thr);
            }
        }
    }

    /**
     * 处理定位信息查询的结果
     */
    public final void processAosUserInfoResult(Message msg) {
        // Handles what 3005 on the worker thread. As a public method it can also be called
        // directly, and it then changes the shared params on the caller's thread.
        final LogInfo logInfo = LogInfo.create(new LogSource(this.params.orderId, this.params.orderState),
                new LogCaller(false, "DriverResponseHandler", "processQueryAosUserInfoResult"));
        if (null == msg) {
            return;
        }
        final Bundle db = msg.getData();
        if (null == db) {
            return;
        }
        db.setClassLoader(AosUserInfoResult.class.getClassLoader());
        AosUserInfoResult result = (AosUserInfoResult) db.getParcelable("p_result");
        if (null == result) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        sb.append("");
        // Success needs code 10000 or 0 and a non-empty adiu. The retry counter is then cleared,
        // the query is marked done, and the adiu is given to navigation when there is an instance.
        if ((result.code == 10000 || result.code == 0) && !TextUtils.isEmpty(result.adiu)) {
            this.params.aosUserInfoRetryCount = 0;
            this.params.aosUserInfoQueried = true;
            String passengerAdiu = result.adiu;
            AMapNavi mAMapNavi = this.driverController.getAMapNavi();
            if (null != mAMapNavi) {
                SctxLog.debug(true, "" + passengerAdiu, logInfo);
                mAMapNavi.setSCTXPassangerAdiu(passengerAdiu);
            }
            SctxLog.info(true, sb.append("").toString(), logInfo);
        } else {
            sb.append("");
            // A failed query is retried after 5000 ms through task 108 while the counter is below
            // 3. With counts 0, 1 and 2 it retries, so the third failure after the first attempt
            // gives up.
            if (this.params.aosUserInfoRetryCount < 3) {
                //查询失败后，5秒后再次发送请求
                this.driverController.scheduleTask(108, 5000L);
                SctxLog.info(true, sb.append("5秒后重新尝试一次。").toString(), logInfo);
                this.params.aosUserInfoRetryCount += 1;
            } else {
                //不再进行查询
                this.params.aosUserInfoQueried = true;
                SctxLog.info(true, sb.toString(), logInfo);
                AMapNavi mAMapNavi = this.driverController.getAMapNavi();
                if (null != mAMapNavi) {
                    mAMapNavi.setSCTXPassangerAdiu(null);
                }
            }
        }
    }

    /**
     * 通知司机端同步当前最新的位置给到Push客户端
     *
     * @param routeID     路线ID
     * @param requestID   请求ID
     * @param curPosition 当前位置
     */
    private void sendPositionUpdate(final String routeID, final String requestID,
                                    final LatLng curPosition) {
        // The sync payload is built by the controller's static helper with its flag set to true.
        // Delivery is left to the controller's postMessage, not to this handler.
        final Message message = Message.obtain();
        message.what = 105;
        message.obj = DriverController.buildPositionSyncData(this.params, true, routeID, requestID, curPosition);
        this.driverController.postMessage(message, 100L, false);
    }

    /**
     * 停止工作线程
     */
    public final void stopThread() {
        // Quitting drops messages still queued, including a delayed animation. Clearing the field
        // makes repeated calls do nothing.
        if (null != this.responseThread) {
            this.responseThread.quit();
            this.responseThread = null;
        }
    }
}
