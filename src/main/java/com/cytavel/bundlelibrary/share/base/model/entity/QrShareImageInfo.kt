package com.cytavel.bundlelibrary.share.base.model.entity

/**
 * What QrShareImageBuilder composes: the background image (loaded at bgWidth x bgHeight, or its own size when
 * either is 0) and the QR code content drawn qrCodeWidth wide at qrBitmapLeft/qrBitmapTop (0 or less centres it).
 */
class QrShareImageInfo(
    var bgImgUrl: String? = null,
    var qrCode: String? = null,
    var qrCodeWidth: Int = 0,
    var qrBitmapLeft: Int = 0,
    var qrBitmapTop: Int = 0,
    var bgWidth: Int = 0,
    var bgHeight: Int = 0
)
