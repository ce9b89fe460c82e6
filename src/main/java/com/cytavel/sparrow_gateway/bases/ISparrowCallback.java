package com.cytavel.sparrow_gateway.bases;

/**
 * 对应flutter侧sparrowCallback
 */

public interface ISparrowCallback {
    /**
     * flutter侧调用原生成功当相应的调用的时候执行
     *
     * @param successInfo 需要传递给flutter侧的返回数据
     */
    void success(Object successInfo);

    /**
     * flutter侧调用原生失败时执行
     */
    void error(String errorCode, String errorMessage, Object errorDetails);

    /**
     * flutter侧调用未实现的方法时执行
     */
    void notImplemented();
}
