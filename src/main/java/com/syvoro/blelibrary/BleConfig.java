/*
 * Process-wide timeout settings that the BLE classes read each time they start a scan, connection,
 * read or write. The holder idiom creates the single instance on the first getInstance call. A
 * setter affects only operations started after it, since each operation copies the value when it
 * starts.
 */
package com.syvoro.blelibrary;

public class BleConfig {

    private long scanTimeout;
    private long connectTimeout;
    private long readTimeout;
    private long writeTimeout;

    private static class SingletonHolder {
        private static final BleConfig INSTANCE = new BleConfig();
    }

    /**
     * The defaults are 10 * 1000 for scanning and 3500 each for connect, read and write, in
     * whatever unit TimeoutTimer takes.
     */
    private BleConfig() {
        scanTimeout = 10 * 1000;//扫描超时
        connectTimeout = 3500;//连接超时
        readTimeout = 3500;//读取超时
        writeTimeout = 3500;//写入超时
    }

    public static BleConfig getInstance() {
        return BleConfig.SingletonHolder.INSTANCE;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public void setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(long writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
