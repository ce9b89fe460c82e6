package com.talrelia.cknetworking.request;

public interface Request2 {

	/**
	 * Results arrive through the callback passed here.
	 */
	void execute(Callback2 callback);

	void cancel();

	interface Callback2 {
		
		/**
		 * authSuccess can be false while data still holds the payload.
		 */
		void onSuccess(boolean authSuccess, String data);

		void onFailure(int code, String message);

		void onCancel();
	}
}
