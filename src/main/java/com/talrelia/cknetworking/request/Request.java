/*
 * An asynchronous request that reports through its Callback: success, failure with a code, or
 * cancel.
 */
package com.talrelia.cknetworking.request;

public interface Request {

	/**
	 * Results arrive through the callback passed here.
	 */
	void execute(Callback callback);

	void cancel();

	interface Callback {
		
		/**
		 * authSuccess can be false while data still holds the payload.
		 */
		void onSuccess(boolean authSuccess, String data);

		void onFailure(int code, String message);

		void onCancel();
	}
}
