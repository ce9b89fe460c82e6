/*
 * Binds a QR code model: after the base binding, its logo and content are filled.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.QRCodeModel

class QrCodeBinder(private val qrCodeModel: QRCodeModel) : ModelBinder(qrCodeModel) {

    override fun applyAll() {
        super.applyAll()
        fillTemplate(qrCodeModel.logo)
        fillTemplate(qrCodeModel.content)
    }

}
