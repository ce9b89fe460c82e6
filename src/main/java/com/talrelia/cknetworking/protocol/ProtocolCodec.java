package com.talrelia.cknetworking.protocol;

/**
 * 协议编解码器接口
 *
 */
public interface ProtocolCodec {

    /**
     * 获取命令代码
     *
     * @return 命令代码
     */
    String commandCode();

    /**
     * 编码
     *
     * @return 编码的字节数组
     */
    byte[] encode();

    /**
     * 解码
     *
     * @param buffer 字节流
     * @return 返回解码的有效长度
     */
    int decode(byte[] buffer) throws ProtocolException;
}
