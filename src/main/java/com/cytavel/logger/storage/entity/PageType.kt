/*
 * String constants naming page kinds; TYPE_ANDROID matches PageBean.type's default.
 */
package com.cytavel.logger.storage.entity

class PageType{
    companion object{
        const val TYPE_ANDROID = "Android"
        const val TYPE_FLUTTER = "flutter"
        const val TYPE_H5 = "webview"
    }
}
