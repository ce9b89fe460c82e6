/*
 * Runs one BLE GATT connection behind RxJava streams. connect opens the link and finishes after
 * service discovery has enabled notifications. write sends a list of packets one at a time, and
 * read, listenRead and listenNotify return reassembled frames. Each public method stores its
 * emitter in a field on subscription, and the GATT callbacks of this same object later feed,
 * complete or fail that emitter, so a later subscription of the same kind replaces the earlier
 * one. connect must run first, because it sets the gatt field that write, read and setNotification
 * use.
 */
package com.syvoro.blelibrary.newble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.syvoro.blelibrary.BleStatusListener;
import com.syvoro.blelibrary.GattWriteCallback;
import com.syvoro.blelibrary.PacketCodec;
import com.syvoro.blelibrary.PacketUtils;
import com.syvoro.blelibrary.config.BleConstants;
import com.syvoro.blelibrary.exception.CRCErrorException;
import com.syvoro.blelibrary.exception.UnPackOutOfSizeException;
import com.syvoro.blelibrary.newble.dto.ConnectRequestTO;
import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;
import com.syvoro.blelibrary.model.CheckedBytes;
import com.syvoro.blelibrary.model.Frame;
import com.syvoro.blelibrary.utils.HexUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Extends BluetoothGattCallback, so the instance passed to connectGatt receives every GATT event
 * of the connection it opened.
 */
public class BleGattManager extends BluetoothGattCallback implements BleStatusListener, BleGattApi {
    private static final String LOG_TAG = "BleForthComplexLock";
    /**
     * Write looks up the service and write characteristic here, and setNotification looks up the
     * service and notify characteristic.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");
    /**
     * Each emitter field holds the emitter of the latest subscription of its kind. Callbacks check
     * isDisposed before emitting, because the subscriber may already have finished, failed or
     * timed out.
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;
    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;
    private ObservableEmitter<WriteRetTO> writeEmitter;
    private ObservableEmitter<ReadRetTO> readEmitter;
    private ObservableEmitter<ReadRetTO> notifyEmitter;
    /**
     * Set by connect and set to null by disconnect or a connect timeout. pollCharacteristic keeps
     * looping while it is non-null.
     */
    private BluetoothGatt gatt;
    /**
     * Packets of the current write that have not been sent yet. write polls the first one, and
     * onCharacteristicWrite polls each later one.
     */
    private Queue<byte[]> writeQueue;
    /**
     * Hand-off from the callback thread to the write loop. onCharacteristicWrite adds the next
     * packet, or an empty array after a failure, and the loop's take() wakes on it.
     */
    private BlockingQueue<byte[]> writeBuffer = new LinkedBlockingQueue<byte[]>();
    private PacketCodec packetCodec;
    /**
     * Frames of the message being reassembled. It is cleared after each join attempt and after any
     * parse error, so a new message always starts from an empty list.
     */
    private List<Frame> receivedPackets = new ArrayList<>();
    private List<Frame> readPackets = new ArrayList<>();
    /**
     * Receives every connection state change reported to onConnectionStateChange.
     */
    private GattWriteCallback listener;

    /**
     * Registers this instance as the codec's BleStatusListener, whose status methods are
     * implemented at the end of this class.
     */
    public BleGattManager() {
        packetCodec = new PacketCodec();
        packetCodec.setListener(this);
    }

    /**
     * Nothing happens until subscription. connectGatt then runs on an io thread, and the result
     * arrives later through onConnectionStateChange and onServicesDiscovered. If neither ends the
     * stream within request.getTimeout() seconds, the fallback source below takes over.
     */
    @Override
    public Observable<ConnectRetTO> connect(final ConnectRequestTO request) {
        return Observable.create(new ObservableOnSubscribe<ConnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectRetTO> e) {
                connectEmitter = e;
                // The connection is opened here, and every later event for it comes back into this
                // object's callback methods.
                gatt = request.getDevice().connectGatt(request.getContext(),
                        request.isAutoConnect(),
                        BleGattManager.this);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(request.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<ConnectRetTO>() {
                    @Override
                    public void subscribe(Observer<? super ConnectRetTO> t) {
                        ConnectRetTO result = new ConnectRetTO();
                        result.setStatus(ConnectRetTO.Status.TIMEOUT);
                        // The TIMEOUT result is emitted to the fallback Observer t, the pending
                        // connection is closed, and connectEmitter is completed if still open.
                        if (gatt != null) {
                            gatt.close();
                            gatt = null;
                        }
                        Observable.just(result).subscribe(t);
                        if (!connectEmitter.isDisposed()) {
                            connectEmitter.onComplete();
                        }
                    }
                });
    }

    /**
     * Closes and releases gatt locally and reports success at once, without waiting for a
     * disconnection callback. When gatt is already null it still emits a result, so calling
     * disconnect twice gives two results.
     */
    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO request) {
        return Observable.create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<DisconnectRetTO> e) {
                disconnectEmitter = e;
                if (gatt != null) {
                    gatt.close();
                    gatt = null;
                }
                Log.i(LOG_TAG, "disconnected");
                e.onNext(new DisconnectRetTO());
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends request.getPackets() in order, with one characteristic write per packet. Each write
     * waits until onCharacteristicWrite has acknowledged the previous one. SUCCESS is emitted from
     * that callback when the queue runs empty; this subscribe method only drives the sending loop.
     */
    @Override
    public Observable<WriteRetTO> write(final WriteTO request) {
        return Observable.create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<WriteRetTO> e) {
                writeEmitter = e;
                // Dereferences gatt directly, so connect must have completed first.
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (service == null) {
                    e.onError(new Throwable("ble write service not found"));
                    return;
                }

                final BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    e.onError(new Throwable("ble write characteristic not found"));
                    return;
                }

                // writeQueue and writeBuffer are replaced on every subscription, so a second write that
                // starts before the first completes will take over the shared queue and writeEmitter.
                writeQueue = new ConcurrentLinkedQueue<>(request.getPackets());
                final BlockingQueue<byte[]> buffer = new LinkedBlockingQueue<byte[]>();
                writeBuffer = buffer;
                // Counts every packet, the first included. For example, three packets give three
                // passes of the loop below.
                int remaining = writeQueue.size();
                byte[] writeBytes = writeQueue.poll();
                // An empty packet list returns without emitting anything, so such a stream ends
                // only through the timeout fallback.
                if (writeBytes == null) return;
                //将第一个元素放进去，这样循环就可以进来了;不然writeBuffer会阻塞
                buffer.add(writeBytes);
                // The loop ends once every packet of this request has been taken, so the thread remains blocked in
                // take() until onCharacteristicWrite has polled the last packet and moved it into
                // writeBuffer. Each pass sends exactly one packet, which means a write never
                // begins before the previous one has been acknowledged.
                while (true) {
                    try {
                        byte[] packet = buffer.take();
                        // A failed packet write ends the stream and wakes this loop to stop it.
                        if (e.isDisposed()) return;
                        characteristic.setValue(packet);
                        gatt.writeCharacteristic(characteristic);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        return;
                    }
                    // After a failure, the empty array added by the callback also wakes take().
                    // The isDisposed check returns before this counter is reached.
                    if (--remaining == 0) {
                        break;
                    }
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .timeout(request.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<WriteRetTO>() {
                    // Fallback used when no write result arrives within request.getTimeout()
                    // seconds. The subscriber receives TIMEOUT, and writeEmitter is completed so
                    // later callbacks skip it.
                    @Override
                    public void subscribe(Observer<? super WriteRetTO> t) {
                        Log.i(LOG_TAG, "write timeout");
                        WriteRetTO result = new WriteRetTO();
                        result.setStatus(WriteRetTO.Status.TIMEOUT);
                        Observable.just(result).subscribe(t);
                        if (!writeEmitter.isDisposed()) {
                            writeEmitter.onComplete();
                        }
                    }
                });
    }

    /**
     * subscribe does not return while connected, because pollCharacteristic loops on the io
     * thread. Results come back through readEmitter from handleReadData and
     * onStatusChangedWithMessage. timeout has no fallback here, so when it fires the stream ends
     * with a TimeoutException.
     */
    @Override
    public Observable<ReadRetTO> read(ReadTO request) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ReadRetTO> e) {
                readEmitter = e;
                pollCharacteristic();
            }
        })
                .timeout(request.getTimeout(), TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    // Reads the characteristic once a second for as long as the connection is open
    private void pollCharacteristic() {
        // The loop stops only when gatt becomes null, for example after disconnect or a connect
        // timeout. An interrupted sleep is logged and the loop continues.
        while (gatt != null) {
            readPackets.clear();
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                // RxJava 2's create emitter replaces a null throwable with a NullPointerException,
                // so subscribers still get a non-null error.
                readEmitter.onError((Throwable) null);
                return;
            }
            // The characteristic is taken from BleConstants. Each requested value arrives
            // asynchronously in onCharacteristicRead.
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(BleConstants.NOTIFY_CHARACTERISTIC_UUID);
            if (characteristic == null) {
                readEmitter.onError((Throwable) null);
                return;
            }
            // One read request is sent per second, and the sleep below sets that pace.
            gatt.readCharacteristic(characteristic);
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Reports status code 12 through this object's own status method once the loop has ended.
        onStatusChanged(12);
    }

    /**
     * Only registers readEmitter. It then receives joined data from reads and notifications alike,
     * plus the results from onStatusChangedWithMessage. Nothing in this method completes it.
     */
    @Override
    public Observable<ReadRetTO> listenRead(ReadTO request) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ReadRetTO> e) {
                readEmitter = e;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Registers notifyEmitter. It receives each joined message and each parse, CRC or join error
     * from handleReadData, as well as the errors from setNotification.
     */
    @Override
    public Observable<ReadRetTO> listenNotify(ReadTO request) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(final ObservableEmitter<ReadRetTO> e) {
                notifyEmitter = e;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setListener(GattWriteCallback listener) {
        this.listener = listener;
    }

    /**
     * Turns notifications on or off locally with setCharacteristicNotification, and on the device
     * by writing the enable or disable value into each non-null descriptor of the notify
     * characteristic. Failures go to whichever of readEmitter and notifyEmitter is live, never to
     * connectEmitter, so connect still reports success after a failure here.
     */
    private void setNotification(final boolean enable) {
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (service == null) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify service not found"));
            }
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("ble notify service not found"));
            }
            return;
        }
        final BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            return;
        }
        if (!gatt.setCharacteristicNotification(characteristic, enable)) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("enable notify failed"));
            }
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("enable notify failed"));
            }
            return;
        }

        // fromIterable has no scheduler here, so it runs synchronously. writeDescriptor has
        // already been called for every descriptor by the time subscribe returns, and dispose()
        // then only releases the subscription.
        Observable.fromIterable(characteristic.getDescriptors())
                .filter(new Predicate<BluetoothGattDescriptor>() {
                    @Override
                    public boolean test(BluetoothGattDescriptor descriptor) {
                        return descriptor != null;
                    }
                })
                .subscribe(new Consumer<BluetoothGattDescriptor>() {
                    @Override
                    public void accept(BluetoothGattDescriptor descriptor) {
                        descriptor.setValue(enable ?
                                BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE :
                                BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(descriptor);
                    }
                })
                .dispose();
    }


    /**
     * On a disconnect with GATT_SUCCESS, only the disconnect stream is notified. With any other
     * status, the gatt argument is closed and both a pending disconnect and a pending connect
     * fail. The gatt field itself stays set in both cases.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DisconnectRetTO disconnectResult = new DisconnectRetTO();
                if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onNext(disconnectResult);
                    disconnectEmitter.onComplete();
                }
            } else {
                gatt.close();
                if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onError(new Throwable("disconnect failure"));
                }
                if (connectEmitter != null && !connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }

        if (newState == BluetoothProfile.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // A successful connection is not reported yet. The connect stream finishes only
                // when onServicesDiscovered runs after this discovery.
                gatt.discoverServices();
            } else {
                gatt.close();
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }
        // Reads the field once, so the null check and the call use the same listener. This call
        // runs for every state change, after whichever branch above.
        GattWriteCallback gattWriteCallback = listener;
        if (gattWriteCallback != null) gattWriteCallback.onWriteResult(gatt, status, newState);
    }

    /**
     * Finishes connect. On success, notifications are enabled first, then a ConnectRetTO carrying
     * the gatt and the status mapped by toStatus is emitted and the stream completes. Any other
     * status closes the gatt and fails connect.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            setNotification(true);
            ConnectRetTO connectResult = new ConnectRetTO();
            connectResult.setGatt(gatt);
            connectResult.setStatus(connectResult.toStatus(status));
            if (!connectEmitter.isDisposed()) {
                connectEmitter.onNext(connectResult);
                connectEmitter.onComplete();
            }
        } else {
            gatt.close();
            if (!connectEmitter.isDisposed()) {
                connectEmitter.onError(new Throwable("connect failure"));
            }
        }
    }

    /**
     * Notified values go through the same frame reassembly as values from polled reads.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i(LOG_TAG, "onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);
        handleReadData(gatt, characteristic);
    }

    /**
     * A failed read is not sent to any emitter directly. It only reports status code 20 through
     * onStatusChanged.
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(LOG_TAG, "onCharacteristicRead");
        super.onCharacteristicRead(gatt, characteristic, status);
        final byte[] data = characteristic.getValue();
        String hexData = HexUtils.bytesToHex(data);
        Log.d(LOG_TAG, gatt.getDevice().getName() + "   recieved " + hexData + " status: " + status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            handleReadData(gatt, characteristic);
        } else {
            onStatusChanged(20);
        }
    }

    /**
     * Each call parses one characteristic value as one Frame and appends it to receivedPackets. If
     * the frame is not the last one, another read is requested on the characteristic that
     * delivered it. For example, a message split over three frames triggers two more reads after
     * frames 1 and 2, and frame 3 triggers the join. The joined bytes go to notifyEmitter and
     * readEmitter as hex content.
     */
    private void handleReadData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        ReadRetTO readRetTO = new ReadRetTO();
        // data holds only this call's raw value. The content set below holds the hex of all the
        // joined frames.
        readRetTO.getData().add(data);
        readRetTO.setStatus(ReadRetTO.Status.SUCCESS);

        Frame frame = new Frame();
        try {
            Log.d(LOG_TAG, "read data");
            // When a frame fails to parse, it is dropped and receivedPackets is cleared, so frames
            // collected earlier are not joined with whatever arrives next.
            frame.parse(characteristic.getValue());
        } catch (CRCErrorException crce) {
            receivedPackets.clear();
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(crce);
            }
            return;
        } catch (UnPackOutOfSizeException upose) {
            receivedPackets.clear();
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(upose);
            }
            return;
        }
        receivedPackets.add(frame);
        if (frame.isLast()) {
            Log.d(LOG_TAG, "read data end---" + receivedPackets.size());
            try {
                // A null join result clears the frames and fails only notifyEmitter; readEmitter
                // is not told.
                CheckedBytes bytes = PacketUtils.join(receivedPackets);
                if (bytes != null) {
                    receivedPackets.clear();
                    readRetTO.setContent(bytes.toHexString());
                    if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                        notifyEmitter.onNext(readRetTO);
                    }
                    if (readEmitter != null && !readEmitter.isDisposed()) {
                        readEmitter.onNext(readRetTO);
                    }
                }else{
                    receivedPackets.clear();
                    if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                        notifyEmitter.onError(new Throwable("read failure"));
                    }
                }
            } catch (CRCErrorException crce) {
                Log.d(LOG_TAG, "read data end error---" + receivedPackets.size());
                receivedPackets.clear();
                if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                    notifyEmitter.onError(crce);
                }
            }
        } else {
            gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Each acknowledged write moves the next packet from writeQueue into writeBuffer, which wakes
     * the write loop. An empty queue means the last packet was acknowledged. For example, with
     * packets A and B: write polls A, the ack of A moves B, and the ack of B finds the queue empty
     * and emits SUCCESS.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(LOG_TAG, "write status" + status);
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] writeBytes = writeQueue.poll();
            Log.i(LOG_TAG, "write bytes size" + writeQueue.size());
            if (writeBytes == null) {
                WriteRetTO writeResult = new WriteRetTO();
                writeResult.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(writeResult);
                    writeEmitter.onComplete();
                }
                Log.i(LOG_TAG, "write success");
            } else {
                Log.i(LOG_TAG, "write ing");
                writeBuffer.add(writeBytes);
            }
        } else {
            Log.i(LOG_TAG, "write fail");
            // A failed write closes the callback's gatt argument and fails the write stream.
            gatt.close();
            if (!writeEmitter.isDisposed()) {
                writeEmitter.onError(new Throwable("write failure"));
            }
            // The empty array only wakes the blocked take(). It is never sent, because the stream
            // was already disposed by onError or by the timeout.
            writeBuffer.add(new byte[0]);
        }

    }

    @Override
    public void onStatusChanged(int stateCode) {

    }

    /**
     * Turns codec status codes into ReadRetTO results on readEmitter, with the message as content.
     * Codes 20, 21 and 24 give FAILURE, 23 gives TIMEOUT, and 3 gives SUCCESS; other codes are
     * ignored. Only code 23 also completes the stream.
     */
    @Override
    public void onStatusChangedWithMessage(int stateCode, String statusMessage) {
        ReadRetTO readResult = new ReadRetTO();
        switch (stateCode) {
            case 20:
            case 21:
            case 24:
                readResult.setStatus(ReadRetTO.Status.FAILURE);
                readResult.setContent(statusMessage);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readResult);
                }
                break;
            case 23:
                readResult.setStatus(ReadRetTO.Status.TIMEOUT);
                readResult.setContent(statusMessage);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readResult);
                    readEmitter.onComplete();
                }
                break;
            case 3:
                readResult.setStatus(ReadRetTO.Status.SUCCESS);
                readResult.setContent(statusMessage);
                if (!readEmitter.isDisposed()) {
                    readEmitter.onNext(readResult);
                }
            default:
                break;
        }
    }
}
