/*
 * Raises the app with nativeLibraryDir set to its cache folder before the normal start runs.
 */
package com.hb.saas.smartev

/**
 * Robolectric starts this in place of the manifest's SaaSEVApp (its "Test" + application name rule): the same start,
 * with the native library folder that a device sets and Robolectric leaves empty (SoLoader reads it when the ads SDK
 * starts the card engine).
 */
class TestSaaSEVApp : SaaSEVApp() {
    override fun onCreate() {
        // This must be set before super.onCreate(), because that start is what reads the folder.
        applicationInfo.nativeLibraryDir = cacheDir.path
        super.onCreate()
    }
}
