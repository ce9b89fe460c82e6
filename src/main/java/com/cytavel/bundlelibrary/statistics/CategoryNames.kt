package com.cytavel.bundlelibrary.statistics

/**
 * UBT分类名称
 *
 */
public object CategoryNames{
    //扫码
    public const val SCAN = "扫码";

    //单车
    public const val BIKE = "单车";
}
