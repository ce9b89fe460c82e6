/*
 * Talks to a BLE peripheral directly through Android's BluetoothGatt, acting as its own GATT
 * callback and exposing results as RxJava streams. Connecting opens the GATT link, then
 * onConnectionStateChange starts service discovery, and onServicesDiscovered enables notifications
 * and emits the connect result. Write and the notification setup use the gatt field, so they
 * depend on a completed connect. Writes send one packet at a time: onCharacteristicWrite hands
 * each next packet to the blocked writer loop through writeQueue. Incoming notifications are
 * parsed into frames, buffered until the last one, joined, and pushed as hex to the listenRead and
 * listenNotify streams.
 */
package com.syvoro.blelibrary.newble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.syvoro.blelibrary.GattWriteCallback;
import com.syvoro.blelibrary.PacketUtils;
import com.syvoro.blelibrary.model.CheckedBytes;
import com.syvoro.blelibrary.model.Frame;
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

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposables;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class BleGattClient extends BluetoothGattCallback
        implements BleGattApi {

    private static final String TAG = "BleForthNotifyOpenLock";

    /**
     * Service and characteristic UUIDs used by write and setNotify. Writes go to one
     * characteristic and notifications are enabled on the other, both under the same service.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee8-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");
    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    private BluetoothGatt gatt;
    /**
     * Emitters of the latest subscription to each stream, shared between the subscribe methods and
     * the GATT callbacks; a new subscription replaces the previous emitter.
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;
    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;
    private ObservableEmitter<WriteRetTO> writeEmitter;
    private ObservableEmitter<ReadRetTO> readEmitter;
    private ObservableEmitter<ReadRetTO> notifyEmitter;

    /**
     * Packets of the current write not yet handed to the writer loop; onCharacteristicWrite polls
     * the next one from here.
     */
    private Queue<byte[]> pendingWrites;
    /**
     * Hand-off between the GATT write callback and the writer loop in write. The loop blocks on
     * take until the callback adds the next packet, or adds an empty array after a failure.
     */
    private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    private GattWriteCallback listener;
    /**
     * Frames of the notified message being assembled. They are kept across handleData calls and
     * cleared once the last frame has been joined or the join fails.
     */
    private List<Frame> packets = new ArrayList<>();

    @Override
    public Observable<ConnectRetTO> connect(final ConnectRequestTO request) {
        return Observable.<ConnectRetTO>create(new ObservableOnSubscribe<ConnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectRetTO> s) throws Exception {
                connectEmitter = s;
                // The result is not emitted here. It comes from onServicesDiscovered on success,
                // or from an onError in the GATT callbacks on failure.
                gatt = request.getDevice().connectGatt(request.getContext(),
                        request.isAutoConnect(), BleGattClient.this);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .timeout(request.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<ConnectRetTO>() {
                    @Override
                    public void subscribe(Observer<? super ConnectRetTO> e) {
                        // On timeout a TIMEOUT result is sent straight to the subscriber.
                        ConnectRetTO result = new ConnectRetTO();
                        result.setStatus(ConnectRetTO.Status.TIMEOUT);
                        // Completing the stored emitter marks it disposed, so a late
                        // onServicesDiscovered or connection callback no longer emits into it.
                        if (!connectEmitter.isDisposed()) {
                            connectEmitter.onComplete();
                        }
                        // Under the Rx protocol the fallback observer must receive onSubscribe
                        // before any onNext, hence the empty disposable.
                        e.onSubscribe(Disposables.empty());
                        e.onNext(result);
                        e.onComplete();
                    }
                });
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO request) {
        return Observable.<DisconnectRetTO>create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<DisconnectRetTO> s) throws Exception {
                disconnectEmitter = s;

                // Closing releases the GATT client, and clearing the field means the next connect
                // creates a new one. Success is emitted right away, even when there was no gatt,
                // rather than waiting for onConnectionStateChange.
                if (gatt != null) {
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
                Log.i(TAG, "disconnected");
                s.onNext(new DisconnectRetTO());
                s.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> write(final WriteTO request) {
        return Observable.<WriteRetTO>create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<WriteRetTO> s) throws Exception {
                writeEmitter = s;
                // The lookup uses the gatt set by connect. A missing service or characteristic
                // ends the stream with an error before anything is written.
                BluetoothGattService service = gatt.getService(SERVICE_UUID);
                if (service == null) {
                    s.onError(new Throwable("ble write service not found"));
                    return;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
                if (characteristic == null) {
                    s.onError(new Throwable("ble write characteristic not found"));
                    return;
                }

                // Worked example with three packets a, b, c: remaining is 3 and a is queued. The
                // loop writes a, waits until onCharacteristicWrite polls b into writeQueue, writes
                // b, then c, and exits when remaining reaches 0. The callback after c polls null
                // and emits SUCCESS, so only one characteristic write is outstanding at a time.
                pendingWrites = new LinkedList<>(request.getPackets());
                int remaining = pendingWrites.size();
                byte[] pac = pendingWrites.poll();
                // With no packets nothing is written and nothing is emitted, so only the timeout
                // below ends the stream.
                if (pac == null) {
                    return;
                }
                // Drops anything left from an earlier write, such as the empty wake-up array
                // queued after a failed write.
                writeQueue.clear();
                writeQueue.add(pac);
                // the next packet is queued by onCharacteristicWrite once the previous one was written
                do {
                    try {
                        byte[] data = writeQueue.take();
                        // A failed packet write ends the stream and wakes this loop to stop it.
                        if (s.isDisposed()) {
                            return;
                        }
                        characteristic.setValue(data);
                        gatt.writeCharacteristic(characteristic);
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and stops writing; no result is emitted from
                        // here.
                        e.printStackTrace();
                        Thread.currentThread().interrupt();
                        return;
                    }
                } while (--remaining > 0);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .timeout(request.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<WriteRetTO>() {
                    @Override
                    public void subscribe(Observer<? super WriteRetTO> e) {
                        WriteRetTO result = new WriteRetTO();
                        result.setStatus(WriteRetTO.Status.TIMEOUT);
                        // On timeout a TIMEOUT result goes straight to the downstream observer.
                        e.onSubscribe(Disposables.empty());
                        e.onNext(result);
                        e.onComplete();
                        // Completing the stored emitter marks it disposed. The writer loop then
                        // returns on its next wake-up, and a late onCharacteristicWrite does not
                        // emit into it.
                        if (!writeEmitter.isDisposed()) {
                            writeEmitter.onComplete();
                        }
                    }
                });
    }

    @Override
    public Observable<ReadRetTO> read(ReadTO request) {
        return null;
    }

    @Override
    public Observable<ReadRetTO> listenRead(ReadTO request) {
        return Observable.<ReadRetTO>create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> s) throws Exception {
                // Only stores the emitter. Data arrives from handleData through emitRead, and the
                // stream never completes on its own; it only ends with an error through
                // emitReadError or setNotify.
                readEmitter = s;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> listenNotify(ReadTO request) {
        return Observable.<ReadRetTO>create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> s) throws Exception {
                // Works like listenRead, and both streams receive the same results and errors.
                notifyEmitter = s;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setListener(GattWriteCallback listener) {
        // Receives every connection state change from onConnectionStateChange, with the raw status
        // and the new state.
        this.listener = listener;
    }

    /**
     * Enables or disables notifications on the notify characteristic. A missing service or
     * characteristic, or a failed local enable, is reported as an error to both listen streams.
     * Otherwise the client configuration value is written to each non-null descriptor.
     */
    private void setNotify(final boolean enable) {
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
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        if (characteristic == null) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            return;
        }
        boolean success = gatt.setCharacteristicNotification(characteristic, enable);
        if (!success) {
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("enable notify failed"));
            }
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("enable notify failed"));
            }
            return;
        }
        // fromIterable without a scheduler runs synchronously on this thread, so writeDescriptor
        // has been called for every descriptor before dispose runs.
        Observable.fromIterable(characteristic.getDescriptors())
                .filter(new Predicate<BluetoothGattDescriptor>() {
                    @Override
                    public boolean test(BluetoothGattDescriptor descriptor) throws Exception {
                        return descriptor != null;
                    }
                }).subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                enableDescriptor((BluetoothGattDescriptor) o);
            }

            public void enableDescriptor(BluetoothGattDescriptor descriptor) {
                descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
        }).dispose();
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // In this callback, only a disconnect with GATT_SUCCESS completes the disconnect stream. Any other status
        // closes the gatt and reports an error.
        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                DisconnectRetTO result = new DisconnectRetTO();
                if (disconnectEmitter != null && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onNext(result);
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
        // A successful connect only starts service discovery; the connect result is emitted later
        // by onServicesDiscovered.
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else {
                gatt.close();
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }
        // The listener hears about every state change, including the ones already reported to the
        // emitters above.
        if (listener != null) {
            listener.onWriteResult(gatt, status, newState);
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Notification setup is started before the connect result is emitted, and the emitted
            // result carries the gatt for the caller.
            setNotify(true);
            ConnectRetTO result = new ConnectRetTO();
            result.setGatt(gatt);
            result.setStatus(result.toStatus(status));
            if (!connectEmitter.isDisposed()) {
                connectEmitter.onNext(result);
                connectEmitter.onComplete();
            }
        } else {
            // A discovery failure closes the link and fails the connect stream.
            gatt.close();
            if (!connectEmitter.isDisposed()) {
                connectEmitter.onError(new Throwable("connect failure"));
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);
        // Every notification goes through handleData, which assembles multi-frame messages.
        handleData(gatt, characteristic);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        Log.i(TAG, "onCharacteristicRead");
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    /**
     * Parses one notified frame and buffers it until the last frame arrives. The buffered frames
     * are then joined and emitted as hex content on the read and notify emitters. An empty value triggers a read of
     * the characteristic instead of parsing.
     */
    private void handleData(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        final ReadRetTO result = new ReadRetTO();
        // The raw value is added before any checks. Only the last frame's result is ever emitted,
        // so the emitted data holds just that last value, while content holds the joined message.
        result.getData().add(value);

        result.setStatus(ReadRetTO.Status.SUCCESS);
        // An empty notification carries no frame, so a read of the characteristic is requested
        // instead and nothing is buffered.
        if (characteristic.getValue().length == 0) {
            gatt.readCharacteristic(characteristic);
            return;
        }

        Frame frame = new Frame();
        try {
            Log.d(TAG, "read data");
            frame.parse(characteristic.getValue());
        } catch (CRCErrorException e) {
            // A frame that fails parsing is not buffered, but frames buffered earlier stay in
            // packets.
            emitReadError(e);
            return;
        } catch (UnPackOutOfSizeException e) {
            emitReadError(e);
            return;
        }

        // For example, with a message in two frames, the first is not last, so it is buffered and
        // a read is requested. The second is last, so both are joined and their hex string is
        // emitted as content.
        packets.add(frame);
        if (frame.isLast()) {
            try {
                CheckedBytes bytes = PacketUtils.join(packets);
                // Every outcome of joining clears the buffer, so the next message starts from an
                // empty list.
                if (bytes == null) {
                    packets.clear();
                    emitReadError(new Throwable("read failure"));
                } else {
                    packets.clear();
                    result.setContent(bytes.toHexString());
                    emitRead(result);
                }
            } catch (CRCErrorException e) {
                packets.clear();
                emitReadError(e);
            }
        } else {
            gatt.readCharacteristic(characteristic);
        }
    }

    private void emitRead(ReadRetTO result) {
        if (readEmitter != null && !readEmitter.isDisposed()) {
            // onNext without onComplete keeps both streams open for later messages.
            readEmitter.onNext(result);
        }
        if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
            notifyEmitter.onNext(result);
        }
    }

    private void emitReadError(Throwable error) {
        if (readEmitter != null && !readEmitter.isDisposed()) {
            // onError ends both streams, so a new listenRead or listenNotify subscription is
            // needed to receive data again.
            readEmitter.onError(error);
        }
        if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
            notifyEmitter.onError(error);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // Success hands the next pending packet to the writer loop or, when none is left,
            // reports SUCCESS for the whole write.
            byte[] pac = pendingWrites.poll();
            if (pac == null) {
                WriteRetTO result = new WriteRetTO();
                result.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeEmitter.isDisposed()) {
                    writeEmitter.onNext(result);
                    writeEmitter.onComplete();
                }
            } else {
                writeQueue.add(pac);
            }
        } else {
            gatt.close();
            // The error is emitted before the empty array is queued. When the writer loop wakes,
            // its isDisposed check already sees the terminated emitter, and it returns without
            // writing the empty array.
            if (!writeEmitter.isDisposed()) {
                writeEmitter.onError(new Throwable("write failure"));
            }
            writeQueue.add(new byte[0]);
        }
    }
}
