/*
 * Declares static native functions backed by the native-lib library, which the companion's init
 * block loads. The Kotlin side passes a byte array together with either a flavor flag or an
 * AssetManager. It gets raw bytes back, which callers decode as UTF-8.
 */
package com.cytavel.library.encrypt

import android.content.res.AssetManager

class NativeCrypto {

    companion object {

        // Loads the 'native-lib' library when the class is first used.
        init {
            System.loadLibrary("native-lib")
        }

        /**
         * A native method that is implemented by the 'native-lib' native library,
         * which is packaged with this application.
         */
        @JvmStatic
        external fun d(key: ByteArray, flavor: Int): ByteArray

        @JvmStatic
        external fun m(key: ByteArray, flavor: Int): ByteArray

        @JvmStatic
        external fun s(input: ByteArray, manager: AssetManager): ByteArray
    }
}
