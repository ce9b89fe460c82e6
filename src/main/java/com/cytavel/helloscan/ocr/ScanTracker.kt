/*
 * Sends scan and OCR analytics events through the shared tracking manager, and tags every event
 * with the "platform" category. Each method builds one event, attaches its business fields, and
 * submits it at once. Nothing is buffered or returned.
 */
package com.cytavel.helloscan.ocr

import com.cytavel.hiubt.HiUbtManager
import com.cytavel.hiubt.event.UbtEvent

/**
 * 扫码埋点工具类
 */
object ScanTracker {

    fun trackNoPicture(){
        var ubtEvent: UbtEvent = UbtEvent("scan_nopicture", "platform")
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    fun trackPictureFail(){
        var ubtEvent: UbtEvent = UbtEvent("scan_picturefail", "platform")
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    /**
     * OcrManager passes the recognized text as the second argument on success but the SDK error
     * message on failure, and both are stored under bikeNo.
     */
    fun trackResult(result:String,bikeNo:String?){
        var ubtEvent: UbtEvent = UbtEvent("scan_result", "platform")
        ubtEvent.putBusinessInfo("ocrresult",result)
        ubtEvent.putBusinessInfo("bikeNo",bikeNo)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    fun trackOcrException(msg:String?):Unit{
        var ubtEvent: UbtEvent = UbtEvent("scan-ocr-exception", "platform")
        // The scan-from field tags these OCR events with this module's origin, helloscan.
        ubtEvent.putBusinessInfo("scan-from","helloscan")
        ubtEvent.putBusinessInfo("msg",msg)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    fun trackOcr(msg:String?):Unit{
        var ubtEvent: UbtEvent = UbtEvent("scan-ocr", "platform")
        ubtEvent.putBusinessInfo("scan-from","helloscan")
        ubtEvent.putBusinessInfo("msg",msg)
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }

    fun trackOcrStart():Unit{
        var ubtEvent: UbtEvent = UbtEvent("scan-ocr-start", "platform")
        ubtEvent.putBusinessInfo("scan-from","helloscan")
        HiUbtManager.getInstance().trackEvent(ubtEvent)
    }
}
