package com.cytavel.bundlelibrary.util;

import android.content.Context;

import com.cytavel.publicbundle.preference.PreferenceHelper;

/**
 * Simple utility for saving and retrieving client ID.
 * 
 * This class provides a simple API for saving and retrieving client ID
 */
public class ClientIdStore {

	/**
	 * Saves a client ID to SharedPreferences.
	 * 
	 * @param context The application or activity context
	 * @param clientId The client ID string to save
	 */
	public static void saveClientId(Context context, String clientId) {
		// The file name and key must match getClientId, or saved values will not be found.
		PreferenceHelper.getInstance(
			context,
			"sp_hello_bike_app"
		).putString("sp_hello_bike_app_key_client_id", clientId);
	}

	/**
	 * Gets the saved client ID from SharedPreferences.
	 * 
	 * @param context The application or activity context
	 * @return The saved client ID string, or an empty string if not set
	 */
	public static String getClientId(Context context) {
		// Returns an empty string when nothing has been saved.
		return PreferenceHelper.getInstance(context, "sp_hello_bike_app").getString("sp_hello_bike_app_key_client_id", "");
	}


}
