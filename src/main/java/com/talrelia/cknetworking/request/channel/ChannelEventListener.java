/*
 * Callback for channel events named by strings.
 */
package com.talrelia.cknetworking.request.channel;

public interface ChannelEventListener {
	void onChannelEvent(String wsEvent);
}
