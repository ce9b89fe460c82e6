/*
 * Uploads an image through the login-requiring request base under the "user.account.upload"
 * method. Before the request runs, the image type picks one of three compression sizes. If file is
 * empty, the image at filePath is compressed to that size and the result is stored in file, which
 * the base request then sends. If compression throws IOException, a failed command goes back to
 * the caller and no network request is made. FileUploadResult is the data type the request
 * declares.
 */
package com.cytavel.bundlelibrary.imgupload.model.api;

import android.content.Context;
import android.text.TextUtils;

import com.cytavel.bundlelibrary.business.command.ApiCallback;
import com.cytavel.bundlelibrary.business.command.impl.FailedCommand;
import com.cytavel.bundlelibrary.business.command.model.request.MustLoginApiRequest;
import com.cytavel.bundlelibrary.imgupload.model.entity.FileUploadResult;
import com.cytavel.bundlelibrary.util.ImageCompressor;
import com.cytavel.net.contract.Task;

import java.io.IOException;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.experimental.Accessors;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
public class FileUploadApi extends MustLoginApiRequest<FileUploadResult> {

    /**
     * 图片压缩大小
     */
    private static final int SIZE_SMALL = 400;

    /**
     * Second of the three sizes passed to ImageCompressor.compress, used for image types 3 to 7.
     */
    private static final int SIZE_MEDIUM = 600;

    /**
     * Largest size, used only for image type 1; SIZE_SMALL covers type 2 and any unlisted value.
     */
    private static final int SIZE_LARGE = 800;

    /**
     * 上传的文件
     */
    private String file;

    /**
     * 图片类型
     */
    private int image;

    /**
     * 1.积分商城商品兑换图片
     */
    public static final int IMAGE_TYPE_1 = 1;

    /**
     * 2.头像
     */
    public static final int IMAGE_TYPE_2 = 2;

    /**
     * 3.单车问题详情
     */
    public static final int IMAGE_TYPE_3 = 3;

    /**
     * 4.管家反馈
     */
    public static final int IMAGE_TYPE_4 = 4;

    /**
     * 5.结算反馈
     */
    public static final int IMAGE_TYPE_5 = 5;

    /**
     * 6.帮助详情反馈
     */
    public static final int IMAGE_TYPE_6 = 6;

    /**
     * 7.反馈选项（违章挪车、车篮脱落、车辆无法开锁）
     */
    public static final int IMAGE_TYPE_7 = 7;

    /**
     * 类型
     */
    private int type = 1;

    /**
     * 上传的文件路径，file 为空时压缩该路径的图片
     */
    private String filePath;

    /**
     * Passes the method name and the caller's version to the base, then fixes the system code for
     * every upload.
     */
    public FileUploadApi(String version) {
        super("user.account.upload", version);

        setSystemCode("62");
    }

    @Override
    public Task executeWithOptions(Context context, boolean showLoading, ApiCallback<FileUploadResult> result) {
        // Chooses the size from image: for example, image 3 gives 600, image 1 gives 800, and an
        // image never set (0) falls to the default and gives 400.
        int compressSize;
        switch (image) {
            case IMAGE_TYPE_2:
                compressSize = SIZE_SMALL;
                break;
            case IMAGE_TYPE_3:
            case IMAGE_TYPE_4:
                compressSize = SIZE_MEDIUM;
                break;
            case IMAGE_TYPE_1:
                compressSize = SIZE_LARGE;
                break;
            case IMAGE_TYPE_5:
            case IMAGE_TYPE_6:
            case IMAGE_TYPE_7:
                compressSize = SIZE_MEDIUM;
                break;
            default:
                compressSize = SIZE_SMALL;
        }
        try {
            // An empty file means the caller gave only a path, so the compressed output replaces
            // file before the base builds the request.
            if (TextUtils.isEmpty(file)) {
                setFile(ImageCompressor.compress(filePath, compressSize));
            } else {
                setFile(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Compression failed: the stack trace is printed and a FailedCommand with code -1 and
            // an empty message is returned to the same callback, so the caller still receives a
            // result.
            return new FailedCommand(context, -1, "", result);
        }
        // Reached only when file holds content, either supplied or freshly compressed.
        return super.executeWithOptions(context, showLoading, result);
    }

    @Override
    public Class<FileUploadResult> getDataType() {
        return FileUploadResult.class;
    }
}
