/*
 * Builds login request tasks that share one socket channel and carry factory-wide defaults for
 * timeout and retry count. The timeout is passed through as TcpRequestTask's timeoutMillis, so the
 * default 10000 is ten seconds.
 */
package com.talrelia.cknetworking.request;

import com.talrelia.cknetworking.request.channel.SocketChannelManager;

public class RequestFactory {

	private final SocketChannelManager channel;

	/**
	 * Zero marks "use the factory default", but only newRequestWithTimeoutAndRetry checks for it.
	 */
	private static final int UNSET_VALUE = 0;
	private static final int DEFAULT_TIMEOUT = 10000;

	private long timeout = DEFAULT_TIMEOUT;
	/**
	 * With the default of 0, TcpRequestTask never resends: its check retryCount < maxRetries is 0
	 * < 0, which is false.
	 */
	private int retryCount = UNSET_VALUE;

	public RequestFactory(SocketChannelManager channel) {
		this.channel = channel;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public void setRetryCount(int retry) {
		this.retryCount = retry;
	}

	public SocketChannelManager getChannel() {
		return channel;
	}

	public Request newRequest(String server, String user) {
		return new TcpRequestTask(channel, server, user, timeout, retryCount);
	}

	/**
	 * A timeout of 0 is passed through as given here; it is not replaced by the default.
	 */
	public Request newRequestWithTimeout(String server, String user, long timeout){
		return new TcpRequestTask(channel, server, user, timeout, retryCount);
	}

	public Request newRequestWithRetry(String server, String user, int retry){
		return new TcpRequestTask(channel, server, user, timeout, retry);
	}

	public Request newRequestWithTimeoutAndRetry(String server, String user, long timeout, int retry){
		// For example, with the factory timeout at 10000 and retryCount at 0, the call (timeout 0,
		// retry 3) yields timeout 10000 and retry 3.
		timeout = (timeout == UNSET_VALUE ? this.timeout : timeout);
		retry = (retry == UNSET_VALUE ? this.retryCount : retry);
		return new TcpRequestTask(channel, server, user, timeout, retry);
	}
	
}
