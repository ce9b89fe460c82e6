/*
 * Sends one login packet, built from the two strings, through a shared socket channel and reports
 * its outcome to a callback. execute registers the task as a data, connection and error listener,
 * queues the packet and starts a watchdog timer. When a watchdog fires or the socket fails to
 * connect, the task either resends while retries remain or fails with ERROR_TIMEOUT. An
 * AuthResponse that matches the packet ends in success, and a channel close ends in cancel. finish
 * sets the finished flag that later events check, unregisters the listeners, unqueues the packet
 * and cancels the timers.
 */
package com.talrelia.cknetworking.request;

import com.talrelia.cknetworking.scheduler.SchedulerProvider;
import com.talrelia.cknetworking.log.Logger;
import com.talrelia.cknetworking.protocol.AuthRequest;
import com.talrelia.cknetworking.protocol.AuthResponse;
import com.talrelia.cknetworking.protocol.BaseProtocol;
import com.talrelia.cknetworking.protocol.ProtocolFactory;
import com.talrelia.cknetworking.request.channel.ChannelEventListener;
import com.talrelia.cknetworking.request.channel.SocketChannelManager;
import com.talrelia.cknetworking.request.channel.SocketErrorListener;
import com.talrelia.cknetworking.request.channel.SocketMessageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TcpRequestTask implements ChannelEventListener, SocketErrorListener, SocketMessageListener, Request {

	private static final String TAG = "TcpRequestTask";

	public static final int ERROR_TIMEOUT = -1;
	public static final int ERROR_NETWORK_FAILED = -2;
	public static final int ERROR_NO_NETWORK = -3;

	private final SocketChannelManager channel;
	private final AuthRequest packet;

	private Request.Callback callback;
	/**
	 * Set only in finish; every reporting path checks it first, so later timer firings, messages
	 * or a cancel report nothing.
	 */
	private volatile boolean finished = false;
	private volatile boolean cancelled = false;

	/**
	 * Counts resends. With maxRetries 2: the first timeout resends (0<2, becomes 1), the second
	 * resends (1<2, becomes 2), and the third fails (2<2), so about three timeout periods pass
	 * before ERROR_TIMEOUT.
	 */
	private volatile int retryCount = 0;
	private long timeoutMillis;
	private int maxRetries;

	/**
	 * Each send adds one future here, so a retried request holds several; finish cancels every one
	 * still pending.
	 */
	private List<ScheduledFuture> watchdogs = new ArrayList<>();

	public TcpRequestTask(SocketChannelManager channel, String userId, String accessToken, long timeoutMillis, int retry) {
		this.channel = channel;
		this.timeoutMillis = timeoutMillis;
		this.maxRetries = retry;
		packet = ProtocolFactory.createLoginProtocol(userId,accessToken);
	}

	@Override
	public void execute(Request.Callback callback) {
		this.callback = callback;
		// The check comes before any registration, so this early failure needs no cleanup and
		// skips finish.
		if (!channel.isNetworkAvailable()){
			Logger.debug(TAG, "network is not work!");
			callback.onFailure(ERROR_NO_NETWORK, errorMessage(ERROR_NO_NETWORK));
			return;
		}
		// ChannelManager.dispatchData looks listeners up by the packet's commandCode, so this
		// registration receives only packets whose code is "0002".
		channel.addDataListener("0002", this);

		channel.addConnectionListener(this);
		channel.addListener(this);
		postRequest();
	}

	@Override
	public void cancel(){
		if(cancelled || finished) return;
		Logger.debug(TAG, "cancel seq: " + packet.getSequenceNumber());
		cancelled = true;
		callback.onCancel();
		finish();
	}

	private void postRequest() {
		// The watchdog starts when the packet is queued, not when it is written, so time spent
		// waiting in the queue counts toward the timeout.
		channel.enqueue(packet);
		scheduleWatchdog();
	}

	private void finish() {
		if(finished) return;
		Logger.debug(TAG, "finish seq: " + packet.getSequenceNumber());
		finished = true;
		// Drops the packet if it is still queued, so a finished request is not written later.
		channel.removeData(packet);
		channel.removeDataListener(this);
		channel.removeConnectionListener(this);
		channel.removeListener(this);
		cancelWatchdogs();
	}

	private boolean retry() {
		if (retryCount < maxRetries) {
			// Resend happens before the increment; once the task is finished, resend does nothing,
			// but the attempt is still counted.
			resend();
			retryCount += 1;
			Logger.debug(TAG, "retry to send request: " + retryCount + " seq: " + packet.getSequenceNumber());
			return true;
		}
		return false;
	}

	private void resend() {
		if (!finished) {
		    Logger.debug(TAG, "post request seq: " + packet.getSequenceNumber());
			postRequest();
		}
	}

	private void scheduleWatchdog() {
		Logger.debug(TAG, "add watch dog seq: " + packet.getSequenceNumber());
		ScheduledFuture watchdog = SchedulerProvider.getInstance().getScheduler().schedule(new Runnable() {
			@Override
			public void run() {
				onTimeout();
			}
		}, timeoutMillis, TimeUnit.MILLISECONDS);
		watchdogs.add(watchdog);
	}

	/**
	 * The finished check must come first, because retry() resends as a side effect; only when no
	 * retries remain does the task fail.
	 */
	private void onTimeout() {
		/* 需要重发，则直接返回*/
		if (finished || retry()) return;
		Logger.debug(TAG, "timeout seq: " + packet.getSequenceNumber());
		onFailure(ERROR_TIMEOUT);
	}

	private void cancelWatchdogs() {
		for (ScheduledFuture watchdog :  watchdogs) {
			// cancel(true) may interrupt the scheduler thread if this watchdog is running at that
			// moment.
			if(!watchdog.isDone() && !watchdog.isCancelled()){
				watchdog.cancel(true);
			}
		}
	}

	@Override
	public void onMessage(BaseProtocol protobuf) {
		if (protobuf instanceof AuthResponse) {
			AuthResponse authResp = (AuthResponse)protobuf;
			// Other responses with the same command code reach this listener too, so both the
			// service code and the sequence number must match.
			if(authResp.getServiceCode().equals(packet.getServiceCode()) &&
					authResp.getSequenceNumber() == packet.getSequenceNumber()){
				Logger.debug(TAG, "data receive seq: " + packet.getSequenceNumber());
				if (!finished) {
					// Status 0 means authenticated; any other status still goes to onSuccess, with
					// false, not to onFailure.
					onSuccess(authResp.getStatusCode() == 0, authResp.getPayload());
				}
			}
		}
	}

	@Override
	public void onSocketError(String err) {
		if ("socket_connect_err".equals(err)) {
			Logger.debug(TAG, "connection error");
			// Pending watchdogs are cancelled so the old timer does not also fire; onTimeout then
			// resends at once, which starts a new watchdog, or fails.
			cancelWatchdogs();
			onTimeout();
		}
	}

	@Override
	public void onChannelEvent(String eventType) {
		if ("channel_manager_close".equals(eventType)) {
			// A channel close counts as a cancel, so the callback gets onCancel rather than a
			// failure.
			cancel();
		}
	}

	private void onSuccess(boolean authSuccess, String data) {
		if(finished) return;
		Logger.debug(TAG, "success seq: " + packet.getSequenceNumber());
		callback.onSuccess(authSuccess, data);
		finish();
	}

	private void onFailure(int code) {
		if(finished) return;
		Logger.debug(TAG, "failed seq: " + packet.getSequenceNumber());
		callback.onFailure(code, errorMessage(code) );
		finish();
	}

	private String errorMessage(int code) {
		// ERROR_NETWORK_FAILED and ERROR_NO_NETWORK share one message; any other code gets "unknow
		// error".
		switch (code) {
		case ERROR_TIMEOUT:
			return "timeout";
		case ERROR_NETWORK_FAILED:
		case ERROR_NO_NETWORK:
			return "network failed!";
		default:
			return "unknow error";
		}
	}
}
