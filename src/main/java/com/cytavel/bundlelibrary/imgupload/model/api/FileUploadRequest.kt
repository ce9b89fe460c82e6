/*
 * Request body for the upload action. Building it chooses a compression size from the image type
 * and, when file is null or empty, fills file with ImageCompressor.compress applied to filePath.
 */
package com.cytavel.bundlelibrary.imgupload.model.api

import com.cytavel.bundlelibrary.util.ImageCompressor
import com.cytavel.networking.http.core.ActionValue
import com.cytavel.networking.http.core.BaseRequest

import java.io.IOException

@ActionValue("user.account.upload")
class FileUploadRequest(var filePath: String? = null, var image: Int = 0, var file: String? = null) : BaseRequest() {

    companion object {
        const val IMAGE_TYPE_FAULT = 1  //故障上报

        const val IMAGE_TYPE_AVATAR = 2 //头像

        const val IMAGE_TYPE_FRONTCARNO = 3//车牌正面

        const val IMAGE_TYPE_HANDCARNO = 4 //手持车牌

        const val IMAGE_TYPE_STUDENT_FRONTCARNO = 5//学生卡正面

        const val IMAGE_TYPE_STUDENT_HANDCARNO = 6//学生卡

        const val IMAGE_TYPE_ABNORMAL_REPORT = 7//异常上报

        private val AVATARSIZE = 400//压缩尺寸

        private val CARNOSIZE = 600//压缩尺寸

        private val FAULTSIZE = 800//压缩尺寸
    }

    var type: Int = 0//上传类型

    /**
     * Passing file as null makes init always compress filePath for this constructor.
     */
    constructor(filePath: String? = null, image: Int = 0) : this(filePath, image, null)

    /*
     * 根据图片类型选择压缩尺寸，file为空时由filePath压缩生成
     */
    init {
        // Set to 1 for every instance, whatever image is.
        type = 1
        // Types not listed below keep 400: image 0 gives 400, 1 gives 800, 2 gives 400, and 3
        // through 7 give 600.
        var size = AVATARSIZE
        when (image) {
            IMAGE_TYPE_AVATAR -> size = AVATARSIZE
            IMAGE_TYPE_HANDCARNO, IMAGE_TYPE_FRONTCARNO -> size = CARNOSIZE
            IMAGE_TYPE_FAULT -> size = FAULTSIZE
            IMAGE_TYPE_STUDENT_FRONTCARNO, IMAGE_TYPE_STUDENT_HANDCARNO -> size = CARNOSIZE
            IMAGE_TYPE_ABNORMAL_REPORT -> size = CARNOSIZE
        }
        try {
            // A file passed in non-empty is kept, and compression is skipped.
            file = if (file.isNullOrEmpty()) ImageCompressor.compress(this.filePath, size) else file
        } catch (e: IOException) {
            // The IOException is printed and swallowed, so file keeps its earlier value and
            // construction still succeeds.
            e.printStackTrace()
        }
    }
}
