package com.talrelia.cknetworking.request.channel;

import com.talrelia.cknetworking.protocol.BaseProtocol;

/**
 * Queue-based sending plus listeners keyed by data type; null arguments are ignored by the
 * implementation shown.
 */
public interface ChannelController {
    /**
     * 将请求包放入发送队列，待发送
     * @param protobuf - 请求包
     */
    void enqueue(BaseProtocol protobuf);

    /**
     * 从发送队列移除请求包
     * @param protobuf - 请求包
     * @return result = true -- 移除成功
     */
    boolean removeData(BaseProtocol protobuf);

    /**
     * 发送请求
     * @param data - 请求包
     * @return result = true -- 发送成功
     * @throws Exception 网络异常
     */
    boolean sendData(BaseProtocol data) throws Exception;

    /**
     * 添加数据监听
     * @param dataType 数据类型
     * @param listener 数据监听器
     */
    void addDataListener(String dataType, SocketMessageListener listener);

    /**
     * 从所有的监听器中移除
     * @param listener 数据监听器
     */
    void removeDataListener(SocketMessageListener listener);

    /**
     * 移除某一类型的监听器
     * @param dataType 数据类型
     */
    void removeListeners(String dataType);
}
