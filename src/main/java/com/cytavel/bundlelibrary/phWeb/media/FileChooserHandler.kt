/*
 * Answers WebView file-chooser requests by launching the system camera, video camera or file
 * picker through SystemMediaUtils. It then turns the activity result into URIs for the page. Each
 * choose method stores the pending callbacks before launching, because the host activity must
 * later forward onActivityResult here to complete them. A request is answered through the array
 * callback when one is present, otherwise through the single-URI callback. Whichever callback is
 * answered is cleared, so it fires only once.
 */
package com.cytavel.bundlelibrary.phWeb.media

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import com.cytavel.bundlelibrary.util.SystemMediaUtils
import com.cytavel.bundlelibrary.web.client.ProgressChromeClient
import java.io.File

class FileChooserHandler(var activity: Activity) : ProgressChromeClient.FileChooserCallback {

    companion object {
        const val REQUEST_CODE_FILE = 10000
        const val REQUEST_CODE_FILE_ALT = 10001
        const val REQUEST_CODE_VIDEO = 10002
    }

    /**
     * The single-URI callback, used only when no array callback is pending. It is cleared after it
     * receives a value.
     */
    var uploadMessage: ValueCallback<Uri>? = null
    var uploadMessageArray: ValueCallback<Array<Uri>>? = null
    /**
     * Output locations the camera writes to. They are read back when a camera result arrives
     * without intent data.
     */
    var cameraImageUri: Uri? = null
    var cameraVideoUri: Uri? = null

    override fun chooseImage(
        uploadMsg: ValueCallback<Uri>?,
        uploadMsgArray: ValueCallback<Array<Uri>>?
    ) {
        // Both callbacks must be stored before launching, since the launcher's error path and
        // onActivityResult read them.
        this.uploadMessage = uploadMsg
        this.uploadMessageArray = uploadMsgArray
        openImageChooser()
    }

    override fun chooseVideo(uploadMsg: ValueCallback<Uri>?, uploadMessageArray: ValueCallback<Array<Uri>>?) {
        this.uploadMessage = uploadMsg
        this.uploadMessageArray = uploadMessageArray
        openVideoCamera()
    }

    override fun dismissChooser(uploadMsg: ValueCallback<Uri>?, uploadMessageArray: ValueCallback<Array<Uri>>?) {

    }

    override fun captureVideo(uploadMsg: ValueCallback<Uri>?, uploadMessageArray: ValueCallback<Array<Uri>>?) {
        this.uploadMessage = uploadMsg
        this.uploadMessageArray = uploadMessageArray
        openVideoCamera()
    }

    override fun chooseFile(uploadMsg: ValueCallback<Uri>?, uploadMessageArray: ValueCallback<Array<Uri>>?) {
        this.uploadMessage = uploadMsg
        this.uploadMessageArray = uploadMessageArray
        openFilePicker()
    }

    private fun openImageChooser() {
        SystemMediaUtils.startMedia(
            activity,
            SystemMediaUtils.StartMediaType.IMAGE_CAMERA_AND_PICK,
            object : SystemMediaUtils.MediaCallback {
                // Remembered because a capture result may carry no intent data, leaving this URI
                // as the only way to find the photo.
                override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                    cameraImageUri = uri
                    activity.startActivityForResult(intent, REQUEST_CODE_FILE)
                }

                // If the launch fails, the page still gets a null answer, so its chooser request
                // is finished. The array callback wins when both callbacks are set.
                override fun onError(code: Int, msg: String) {
                    uploadMessageArray?.apply {
                        onReceiveValue(null)
                        uploadMessageArray = null
                    } ?: run {
                        uploadMessage?.let {
                            it.onReceiveValue(null)
                            uploadMessage = null
                        }
                    }
                }
            })
    }

    private fun openVideoCamera() {
        SystemMediaUtils.startMedia(
            activity,
            SystemMediaUtils.StartMediaType.VIDEO_CAMERA,
            object : SystemMediaUtils.MediaCallback {
                override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                    cameraVideoUri = uri
                    activity.startActivityForResult(intent, REQUEST_CODE_VIDEO)
                }

                override fun onError(code: Int, msg: String) {
                    uploadMessageArray?.apply {
                        this.onReceiveValue(null)
                        uploadMessageArray = null
                    }
                        ?: run {
                            uploadMessage?.apply {
                                this.onReceiveValue(null)
                                uploadMessage = null
                            }
                        }
                }
            })
    }

    private fun openFilePicker() {
        SystemMediaUtils.startMedia(
            activity,
            SystemMediaUtils.StartMediaType.FILE_PICK,
            object : SystemMediaUtils.MediaCallback {
                // No URI is remembered here; the picker's result intent carries the chosen files.
                override fun onIntentReady(intent: Intent, uri: Uri, file: File) {
                    activity.startActivityForResult(intent, REQUEST_CODE_FILE)
                }

                override fun onError(code: Int, msg: String) {
                    uploadMessageArray?.apply {
                        this.onReceiveValue(null)
                        uploadMessageArray = null
                    }
                        ?: run {
                            uploadMessage?.apply {
                                this.onReceiveValue(null)
                                uploadMessage = null
                            }
                        }
                }
            })
    }

    /**
     * Must be called by the host activity. Results for other request codes are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_FILE, REQUEST_CODE_FILE_ALT, REQUEST_CODE_VIDEO -> {
                // With nothing pending, the request has already been answered, for example by a
                // launcher error.
                if (uploadMessage == null && uploadMessageArray == null)
                    return

                var result: Uri? = null
                // The single-URI path uses only data.data from a successful result; a cancelled
                // result is answered with null.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    result = data.data
                }

                uploadMessageArray?.apply {
                    processFileResult(requestCode, resultCode, data)
                } ?: run {
                    uploadMessage?.let { it.onReceiveValue(result); uploadMessage = null }
                }
            }

            else -> {

            }
        }
    }

    /**
     * Builds the URI array for the array callback. A successful pick of three files with clipData
     * and no dataString yields three URIs. A successful capture with null data yields the stored
     * camera URI, or Uri.EMPTY if none was stored. A cancel yields null.
     */
    private fun processFileResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var results: Array<Uri>? = null

        if (resultCode == Activity.RESULT_OK) {
            if (data == null) {
                val url =
                    if (requestCode == REQUEST_CODE_VIDEO) cameraVideoUri ?: Uri.EMPTY
                    else cameraImageUri ?: Uri.EMPTY

                results = arrayOf<Uri>(url)

            } else {
                val dataString = data.dataString
                val clipData = data.clipData
                // clipData carries a multi-selection; each item's URI fills the array in order.
                if (clipData != null) {
                    results = Array(clipData.itemCount) { Uri.EMPTY }
                    for (i in 0 until clipData.itemCount) {
                        results[i] = clipData.getItemAt(i).uri
                    }
                }
                // A dataString replaces any clipData result, so a result with both set gives one
                // URI.
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                }
            }
        }
        // An empty array, such as clipData with zero items, is answered as null.
        if (results != null && results.isNotEmpty())
            uploadMessageArray?.onReceiveValue(results)
        else
            uploadMessageArray?.onReceiveValue(null)

        // Cleared so a later result cannot answer the same request twice.
        uploadMessageArray = null
    }
}
