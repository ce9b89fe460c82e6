/*
 * Callback for socket errors given as string codes.
 */
package com.talrelia.cknetworking.request.channel;

public interface SocketErrorListener {
	void onSocketError(String err);
}
