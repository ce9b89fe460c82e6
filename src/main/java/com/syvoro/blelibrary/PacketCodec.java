/*
 * Drives one GATT connection and frames the data sent and received over it. connect calls
 * connectGatt with this object as the callback; once connected it discovers services, stores the
 * gatt and reports result 1. A write splits data into frames through PacketUtils and sends one
 * frame per onCharacteristicWrite. Reads and notifications collect frames into separate buffers
 * until a last frame arrives, then join them and report result 3 with the hex string. One timer is
 * shared: each operation restarts it, each result or posted error cancels it, and onTimeout maps
 * the current state to an error code.
 */
package com.syvoro.blelibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.syvoro.blelibrary.config.BleConstants;
import com.syvoro.blelibrary.model.CheckedBytes;
import com.syvoro.blelibrary.model.Frame;
import com.syvoro.blelibrary.model.FrameList;
import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.utils.HexUtils;
import com.syvoro.blelibrary.utils.TimeoutTimer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 通过Gatt协议交互和数据打包/解包
 */
public class PacketCodec extends BluetoothGattCallback implements TimeoutTimer.TimeoutListener {

    private static final String TAG = "BleOperator";

    /**
     * Values of state, which tell onTimeout which operation the shared timer is guarding.
     */
    private static final int STATE_CONNECT = 1;
    private static final int STATE_WRITE = 2;
    private static final int STATE_READ = 3;

    private BleStatusListener listener;
    /**
     * Receives every connection state change that arrives with GATT_SUCCESS, disconnects included.
     */
    private GattWriteCallback connectionListener;

    private UUID serviceUuid = BleConstants.SERVICE_UUID;
    private UUID writeCharUuid = BleConstants.WRITE_CHARACTERISTIC_UUID;
    private UUID readCharUuid = BleConstants.NOTIFY_CHARACTERISTIC_UUID;
    private UUID notifyCharUuid = BleConstants.READ_CHARACTERISTIC_UUID;
    // 计时器
    private TimeoutTimer timer;

    private BluetoothGatt gatt;
    // channel
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set when a connect, write or read starts and never cleared, so a late timeout is reported
     * against the last operation started.
     */
    private int state;
    // 当前写到第几个包
    private int sendIndex = 0;
    // 拆分后的写数据
    private List<Frame> sendQueue = new ArrayList<>();
    // 缓存读取的circle包
    private List<Frame> readBuffer = new ArrayList<>();
    // 缓存读取的notify circle包
    private List<Frame> notifyBuffer = new ArrayList<>();

    /**
     * When true, notifications are enabled right after service discovery and disabled again in
     * disconnect.
     */
    private boolean keepNotify = false;

    public PacketCodec() {
        initTimer();
    }

    public PacketCodec(BleStatusListener listener) {
        this.listener = listener;
        initTimer();
    }

    private void initTimer() {
        this.timer = new TimeoutTimer(this);
    }

    public void setListener(BleStatusListener listener) {
        this.listener = listener;
    }

    public void setKeepNotify(boolean keepNotify) {
        this.keepNotify = keepNotify;
    }

    public void connect(Context context, BluetoothDevice device) {
        connectWithTimeout(context, device, BleConfig.getInstance().getConnectTimeout());
    }

    public void connectWithTimeout(Context context, BluetoothDevice device, long timeout) {
        connectWithOptions(context, device, timeout, true);
    }

    public void connectWithOptions(Context context, BluetoothDevice device,
                                   long timeout, boolean autoConnect) {
        state = STATE_CONNECT;
        device.connectGatt(context.getApplicationContext(), autoConnect, this);
        // The timer starts after connectGatt and covers connection plus discovery, since on
        // success only notifyResult(1) in onServicesDiscovered cancels it.
        timer.start(timeout);
    }

    public void disconnect() {
        // Does nothing until onServicesDiscovered has stored the gatt. Notifications are turned
        // off before close, because close ends the connection.
        if (gatt != null) {
            if (keepNotify) {
                disableNotify();
            }
            gatt.close();
            gatt = null;
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // A non-success status posts error 10 and skips the connection listener.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Log.e(TAG, "Cannot connect device with error status: " + status);
            // 连接失败
            postError(10);
            return;
        }
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            // Services are discovered on every connect. The gatt is stored only when discovery
            // finishes, so writes and reads made before then report 12.
            gatt.discoverServices();
        } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            // A disconnect stops the timer without reporting an error.
            cancelTimeout();
        }
        if (connectionListener != null) {
            connectionListener.onWriteResult(gatt,status,newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // The gatt is stored even when discovery failed; in that case no result is reported, and
        // the connect timeout later posts 11.
        this.gatt = gatt;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            if (keepNotify) {
                enableNotify();
            }
            // 连接成功
            notifyResult(1, null);
        }
    }

    /**
     * 写数据
     */
    public void writeData(CheckedBytes data) {
        writeDataWithTimeout(data, BleConfig.getInstance().getWriteTimeout());
    }

    /**
     * 写数据
     */
    public void writeDataWithTimeout(CheckedBytes data, long timeout) {
        // data to be sent
        if (gatt == null) {
            // 未连接
            postError(12);
            return;
        }
        // 2 equals STATE_WRITE. sendIndex is reset so that sending begins at the first frame.
        state = 2;
        sendIndex = 0;
        // Replaces any frames an earlier write had not sent yet.
        sendQueue = PacketUtils.split(data);
        // try to start send until send queue is empty
        BluetoothGattService service = gatt.getService(getServiceUuid());
        if (service == null) {
            // notifyError calls the listener at once on the calling thread, unlike postError, and
            // does not touch the timer.
            notifyError(30);
            return;
        }
        BluetoothGattCharacteristic writeCharact = service.getCharacteristic(getWriteCharUuid());
        if (writeCharact == null) {
            notifyError(30);
            return;
        }
        // Only the first frame is sent here; the rest follow from onCharacteristicWrite. The timer
        // started next covers the whole queue.
        writeNext(gatt, writeCharact);
        timer.start(timeout);
    }

    private void notifyError(int code) {
        if (listener != null) {
            listener.onStatusChanged(code);
        }
    }

    /**
     * 写数据
     */
    public void writeCommand(FrameList command) {
        writeCommandWithTimeout(command, BleConfig.getInstance().getWriteTimeout());
    }

    /**
     * 写数据
     */
    public void writeCommandWithTimeout(FrameList command, long timeout) {
        if (gatt == null) {
            postError(12);
            return;
        }
        state = 2;
        sendIndex = 0;
        // Follows the same flow as writeDataWithTimeout, but builds the frames from an already
        // framed command.
        sendQueue = PacketUtils.toFrames(command);
        // try to start send until send queue is empty
        BluetoothGattService service = gatt.getService(getServiceUuid());
        if (service == null) {
            notifyError(30);
            return;
        }
        BluetoothGattCharacteristic writeCharact = service.getCharacteristic(getWriteCharUuid());
        if (writeCharact == null) {
            notifyError(30);
            return;
        }
        writeNext(gatt, writeCharact);
        timer.start(timeout);
    }

    private void writeNext(BluetoothGatt gatt, BluetoothGattCharacteristic writeCharact) {
        // Trace with three frames: writes of index 0, 1 and 2 each advance sendIndex. The callback
        // after the third write sees 3 >= 3, so it reports result 2.
        if (sendIndex >= sendQueue.size()) {
            cancelTimeout();
            // 写入完成
            notifyResult(2, null);
            return;
        }
        if (writeCharact == null) {
            notifyError(30);
            return;
        }
        Frame frame = sendQueue.get(sendIndex);
        Log.d(TAG, "write value: " + HexUtils.toHex(frame.toBytes()));
        writeCharact.setValue(frame.toBytes());
        // sendIndex advances only when Android accepts the write request; a refused request posts
        // 30 and the queue stops there.
        if (gatt.writeCharacteristic(writeCharact)) {
            sendIndex++;
        } else {
            postError(30);
        }
    }

    @Override
    public void onCharacteristicWrite(
            BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        super.onCharacteristicWrite(gatt, characteristic, status);
        // Each acknowledged write triggers the next frame, so only one frame write is outstanding
        // at a time.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            writeNext(gatt, characteristic);
        } else {
            postError(30);
        }
    }

    /**
     * 读取数据
     */
    public void readDefault() {
        readWithTimeout(BleConfig.getInstance().getReadTimeout());
    }

    /**
     * 读取数据
     */
    public void readWithTimeout(long timeout) {
        if (gatt == null) {
            postError(12);
            return;
        }
        state = STATE_READ;
        // Drops frames left from an earlier read, so the new response is assembled from scratch.
        readBuffer.clear();

        BluetoothGattService service = gatt.getService(getServiceUuid());
        if (service == null) {
            notifyError(20);
            return;
        }
        BluetoothGattCharacteristic glockChar = service.getCharacteristic(getReadCharUuid());
        if (glockChar == null) {
            notifyError(20);
            return;
        }
        // The return value is ignored; a refused read is noticed only when the timer fires, which
        // reports 23.
        gatt.readCharacteristic(glockChar);
        timer.start(timeout);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        String value = HexUtils.toHex(characteristic.getValue());
        Log.d(TAG, gatt.getDevice().getName() + "   recieved " + value + " status: " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // passive = true sends these frames to readBuffer.
            handleReceived(characteristic, true);
        } else {
            postError(20);
        }
    }

    /**
     * Drops the frames of a partly assembled read response, so the next frame starts a new
     * message.
     */
    public void clearReadBuffer() {
        readBuffer.clear();
    }

    // 读取通知
    private void enableNotify() {
        Log.d(TAG, "start notifyRead");
        BluetoothGattCharacteristic notifyCharacteristic = gatt.getService(getServiceUuid()).
                getCharacteristic(getNotifyCharUuid());
        setNotification(gatt, true, notifyCharacteristic);
    }

    private void disableNotify() {
        Log.d(TAG, "stop notifyRead");
        BluetoothGattCharacteristic notifyCharacteristic = gatt.getService(getServiceUuid()).
                getCharacteristic(getNotifyCharUuid());
        setNotification(gatt, false, notifyCharacteristic);
    }

    /**
     * Drops the frames of a partly assembled notification, so the next frame starts a new message.
     */
    public void clearNotifyBuffer() {
        notifyBuffer.clear();
    }

    private static void setNotification(BluetoothGatt bleGatt, boolean enable, BluetoothGattCharacteristic characteristic) {

        if (bleGatt == null || characteristic == null) {
            return;
        }
        // Notifications must be registered locally before the descriptors are written. Each
        // non-null descriptor then gets the enable or disable value, so the remote side starts or
        // stops sending.
        if (!bleGatt.setCharacteristicNotification(characteristic, enable)) {
            return;
        }
        List<BluetoothGattDescriptor> clientConfig = characteristic.getDescriptors();
        if (clientConfig == null || clientConfig.isEmpty()) {
            return;
        }
        for (BluetoothGattDescriptor descriptor : clientConfig) {
            if (descriptor == null) {
                continue;
            }
            if (enable) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            } else {
                descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            bleGatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications go to notifyBuffer, so they do not mix with a read response being
        // assembled.
        handleReceived(characteristic, false);
    }

    private void handleReceived(BluetoothGattCharacteristic characteristic, boolean passive) {
        // An empty read value triggers another read of the same characteristic instead of being
        // parsed.
        if (passive && characteristic.getValue().length == 0) {
            gatt.readCharacteristic(characteristic);
            return;
        }
        List<Frame> buffer = passive ? readBuffer : notifyBuffer;
        Frame frame = new Frame();
        try {
            Log.d(TAG, "read data");
            // A CRC failure reports 21 and a size failure reports 22. The bad frame is dropped,
            // but frames already in the buffer stay.
            frame.parse(characteristic.getValue());
        } catch (CRCErrorException exce) {
            postError(21);
            return;
        } catch (UnPackOutOfSizeException exce) {
            postError(22);
            return;
        }

        buffer.add(frame);
        // Frames accumulate until one is marked last, and join then merges them. A null result
        // reports 24 and a CRC failure reports 21. The buffer is cleared in every outcome, so the
        // next message starts empty.
        if (frame.isLast()) {
            // all received, join
            try {
                CheckedBytes value = PacketUtils.join(buffer);
                if (value != null) {
                    buffer.clear();
                    // join success, notify fetch success
                    notifyResult(3, value.toHexString());
                } else {
                    buffer.clear();
                    postError(24);
                }
            } catch (CRCErrorException CRCEExce) {
                buffer.clear();
                postError(21);
            }
        } else {
            // A frame that is not the last requests another read of the same characteristic, on
            // both the read path and the notify path.
            gatt.readCharacteristic(characteristic);
        }

    }

    @Override
    public void onTimeout() {
        // The mapping is connect to 11, write to 31 and read to 23. Any other state, such as 0
        // before the first operation, only cancels the timer.
        if (state == STATE_CONNECT) {
            postError(11);
        } else if (state == STATE_WRITE) {
            postError(31);
        } else if (state == STATE_READ) {
            postError(23);
        } else {
            cancelTimeout();
        }
    }

    /**
     * Cancels the timer first so that a timeout cannot follow a result. The listener is checked
     * again inside the runnable, since setListener may have replaced it before the post runs on
     * the main thread.
     */
    private void notifyResult(final int code, final String msg) {
        cancelTimeout();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onStatusChangedWithMessage(code, msg);
                    }
                }
            });
        }
    }

    /**
     * The error counterpart of notifyResult: notifyError runs on the main thread after the post
     * and checks the listener there.
     */
    private void postError(final int errCode) {
        cancelTimeout();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyError(errCode);
                }
            });
        }
    }

    private void cancelTimeout() {
        timer.cancel();
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public void setServiceUuid(String serviceUuid) {
        // UUID.fromString throws IllegalArgumentException on malformed text. Each setter affects
        // only service and characteristic lookups made after it is called.
        this.serviceUuid = UUID.fromString(serviceUuid);
    }

    public UUID getWriteCharUuid() {
        return writeCharUuid;
    }

    public void setWriteCharUuid(String writeCharUuid) {
        this.writeCharUuid = UUID.fromString(writeCharUuid);
    }

    public UUID getReadCharUuid() {
        return readCharUuid;
    }

    public void setReadCharUuid(String readCharUuid) {
        this.readCharUuid = UUID.fromString(readCharUuid);
    }

    public UUID getNotifyCharUuid() {
        return notifyCharUuid;
    }

    public void setNotifyCharUuid(String notifyCharUuid) {
        this.notifyCharUuid = UUID.fromString(notifyCharUuid);
    }

    public void setConnectionListener(GattWriteCallback connectionListener) {
        this.connectionListener = connectionListener;
    }
}
