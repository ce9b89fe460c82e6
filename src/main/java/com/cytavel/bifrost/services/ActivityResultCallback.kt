/*
 * Declares a listener for an activity's request code, result code and intent.
 */
package com.cytavel.bifrost.services

import android.content.Intent

interface ActivityResultCallback {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
}
