/*
 * Constants for sharing. sharedWechatAppId is written by ShareHandler.dismiss() when it builds a
 * WeChat sharer.
 */
package com.talrelia.ckshare;

/**
 * 类描述：分享所需的静态常量
 */
public abstract class ShareConstants {

    public static String ACTION_RECEIVER = "ckshare.action.receiver";

	public static String sharedWechatAppId;

	public static final String CACHE_DIR_NAME = "ck_share";
	public static final String SHARE_IMAGE_FILE_NAME = "cytaVel_share_image"
			+ ".jpg";
}
