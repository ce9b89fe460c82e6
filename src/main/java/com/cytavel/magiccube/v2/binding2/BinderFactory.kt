/*
 * Maps each view model to the binder that fills its templates, choosing by the model's runtime
 * class and, for layout models, also by its type string. The checks run in a fixed order, so a
 * model that is an instance of several listed classes gets the binder of the first branch it
 * matches. A model matching none of the branches gets a plain ModelBinder, which still fills the
 * shared layout, style, action, loop, condition and shadow fields.
 */
package com.cytavel.magiccube.v2.binding2

import com.cytavel.magiccube.model.contractmodel.BannerIndicatorModel
import com.cytavel.magiccube.model.contractmodel.BaseViewModel
import com.cytavel.magiccube.model.contractmodel.CustomerViewModel
import com.cytavel.magiccube.model.contractmodel.DatePickerModel
import com.cytavel.magiccube.model.contractmodel.EditTextModel
import com.cytavel.magiccube.model.contractmodel.ImageViewModel
import com.cytavel.magiccube.model.contractmodel.LayoutViewModel
import com.cytavel.magiccube.model.contractmodel.LineViewModel
import com.cytavel.magiccube.model.contractmodel.LottieViewModel
import com.cytavel.magiccube.model.contractmodel.ProgressViewModel
import com.cytavel.magiccube.model.contractmodel.QRCodeModel
import com.cytavel.magiccube.model.contractmodel.SafeBottomModel
import com.cytavel.magiccube.model.contractmodel.SpanViewModel
import com.cytavel.magiccube.model.contractmodel.TextViewModel

object BinderFactory {

    fun create(baseViewModel: BaseViewModel): ModelBinder {
        if (baseViewModel is LayoutViewModel) {
            // Only the three listed type values get special binders; any other value falls to
            // BackgroundBinder, so a layout with type "grid" yields a BackgroundBinder.
            return when (baseViewModel.type) {
                "counting" -> CountdownBinder(baseViewModel)
                "list" -> LayoutBinder(baseViewModel)
                "banner" -> PlainLayoutBinder(baseViewModel)
                else -> BackgroundBinder(baseViewModel)
            }

        } else if (baseViewModel is SpanViewModel) {
            // SpanViewModel is tested before TextViewModel, so if a span model is also a
            // TextViewModel, swapping these branches would hand it to TextBinder.
            return SpanBinder(baseViewModel)

        } else if (baseViewModel is TextViewModel) {
            return TextBinder(baseViewModel)

        } else if (baseViewModel is ImageViewModel) {
            return ImageBinder(baseViewModel)

        } else if (baseViewModel is LottieViewModel) {
            return LottieBinder(baseViewModel)

        } else if (baseViewModel is ProgressViewModel) {
            return ProgressBinder(baseViewModel)

        } else if (baseViewModel is LineViewModel) {
            return LineBinder(baseViewModel)

        } else if (baseViewModel is SafeBottomModel) {
            return SafeBottomBinder(baseViewModel)

        } else if (baseViewModel is QRCodeModel) {
            return QrCodeBinder(baseViewModel)

        } else if (baseViewModel is DatePickerModel) {
            return DatePickerBinder(baseViewModel)

        } else if (baseViewModel is EditTextModel) {
            return EditTextBinder(baseViewModel)

        } else if (baseViewModel is CustomerViewModel) {
            return CustomAttrsBinder(baseViewModel)

        } else if (baseViewModel is BannerIndicatorModel) {
            return BannerIndicatorBinder(baseViewModel)

        }
        // This is the fallback for any other BaseViewModel, so create never returns null.
        return ModelBinder(baseViewModel)
    }

}
