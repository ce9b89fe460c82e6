/*
 * Checked share-preparation failure that substitutes a default Chinese message when given null.
 */
package com.talrelia.ckshare.exception;

public class NotFoundLegalImageFiled extends ShareEntityPrepareFailed {
    public NotFoundLegalImageFiled(String message) {
        super(message == null ? "未找到合法的图片资源字段" : message);
    }
}
