/*
 * Drives one BLE connection through Android's BluetoothGatt and exposes each operation as an
 * RxJava Observable. Each subscription stores its emitter in a field and starts the GATT request,
 * and the matching callback method on this same object later finishes that emitter. A second
 * subscription of the same kind replaces the field, and the earlier emitter receives nothing more.
 * Connect must run first: it sets gatt, and after service discovery enableNotify writes the
 * notification descriptors before the connect result is emitted. A write sends its packets one at
 * a time from a blocking loop on an io thread, and onCharacteristicWrite hands over each next
 * packet.
 */
package com.syvoro.blelibrary.newble.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.syvoro.blelibrary.GattWriteCallback;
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

import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 基于{@link BluetoothGatt}客户端实现
 */

public class GattBleClient extends BluetoothGattCallback implements BleGattApi {

    /**
     * All three UUIDs are looked up on the connected GATT; write and enableNotify both fail their
     * streams when the service or their characteristic is missing.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("0000fee9-0000-1000-8000-00805f9b34fb");

    private static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("000036f5-0000-1000-8000-00805f9b34fb");

    private static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("000036f6-0000-1000-8000-00805f9b34fb");

    private static final String TAG = "BleFifthLock";

    /**
     * 连接观察者
     */
    private ObservableEmitter<ConnectRetTO> connectEmitter;
    /**
     * 写观察者
     */
    private ObservableEmitter<WriteRetTO> writeEmitter;
    /**
     * 写队列
     */
    private BlockingQueue<byte[]> writeQueue = new LinkedBlockingQueue<>();
    /**
     * 待写列表
     */
    private Queue<byte[]> pendingWrites;
    /**
     * 待写描述符
     */
    private Queue<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<>();
    /**
     * 监听器
     */
    private GattWriteCallback listener;
    /**
     * GATT客户端
     */
    private BluetoothGatt gatt;
    /**
     * 通知观察者
     */
    private ObservableEmitter<ReadRetTO> notifyEmitter;
    /**
     * 读观察者
     */
    private ObservableEmitter<ReadRetTO> readEmitter;
    /**
     * 断开连接观察者
     */
    private ObservableEmitter<DisconnectRetTO> disconnectEmitter;

    @Override
    public Observable<ConnectRetTO> connect(final ConnectRequestTO request) {
        // Results arrive on the main thread; if no ConnectRetTO arrives within
        // request.getTimeout() seconds, the fallback source below replaces the stream.
        return
                Observable.create(new ObservableOnSubscribe<ConnectRetTO>() {
                    @Override
                    public void subscribe(ObservableEmitter<ConnectRetTO> emitter) {
                        // The emitter is stored before connectGatt so that callbacks arriving
                        // right after the call find it; onConnectionStateChange,
                        // onServicesDiscovered and onDescriptorWrite read connectEmitter without a
                        // null check, so connect must be subscribed before any of them run.
                        GattBleClient.this.connectEmitter = emitter;
                        // Passing this object as the callback routes every GATT event for this
                        // connection to the overrides below; the returned handle is kept for
                        // write, disconnect and enableNotify.
                        gatt = request.getDevice().connectGatt(request.getContext(), request.isAutoConnect(), GattBleClient.this);
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .timeout(request.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<ConnectRetTO>() {
                            @Override
                            public void subscribe(Observer<? super ConnectRetTO> observer) {
                                // On timeout a TIMEOUT result is sent straight to the subscriber.
                                ConnectRetTO result = new ConnectRetTO();
                                result.setStatus(ConnectRetTO.Status.TIMEOUT);
                                observer.onSubscribe(Disposables.empty());
                                observer.onNext(result);
                                observer.onComplete();
                                // Completing the stored emitter disposes it, so a connection that
                                // finishes after the timeout emits nothing through it.
                                if (!connectEmitter.isDisposed()) {
                                    connectEmitter.onComplete();
                                }
                            }
                        });
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(final DisconnectTO disconnectTO) {
        return Observable.create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<DisconnectRetTO> emitter) {
                // The result is emitted by onConnectionStateChange; with no open GATT no callback
                // follows, and this stream receives nothing.
                disconnectEmitter = emitter;
                if (gatt != null) {
                    // The GATT is closed once onConnectionStateChange reports the disconnect.
                    gatt.disconnect();
                    // Clearing the field here means a later connect must set it again before write
                    // can use it.
                    gatt = null;
                }
                Log.i(TAG, "disconnected");
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> write(final WriteTO writeTO) {
        return Observable.create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(final ObservableEmitter<WriteRetTO> emitter) {
                // Stored so onCharacteristicWrite and the timeout fallback can finish this stream;
                // gatt must already have been set by a successful connect.
                writeEmitter = emitter;
                // The lookups search what service discovery found, so a missing service or
                // characteristic fails the stream at once.
                BluetoothGattService service = gatt
                        .getService(SERVICE_UUID);
                if (service == null) {
                    emitter.onError(new Throwable("ble write service not found"));
                    return;
                }
                final BluetoothGattCharacteristic characteristic = service
                        .getCharacteristic(WRITE_CHARACTERISTIC_UUID);

                if (characteristic == null) {
                    emitter.onError(new Throwable("ble write characteristic not found"));
                    return;
                }
                // The copy is shared with onCharacteristicWrite, which polls the next packet from
                // it after each confirmed write.
                pendingWrites = new LinkedList<>(writeTO.getPackets());

                byte[] bytes = pendingWrites.poll();
                // An empty packet list emits nothing here, so only the timeout ends the stream,
                // with a TIMEOUT result.
                if (bytes == null)
                    return;
                // Clearing drops anything an earlier write left in the queue, so the first take
                // returns this call's first packet.
                writeQueue.clear();
                writeQueue.add(bytes);
                // remaining counts every packet, including the one just polled: with three
                // packets, pendingWrites holds two after the poll, so remaining is 3 and the loop
                // ends after the third take.
                int remaining = pendingWrites.size() + 1;

                // 每次写完成后 onCharacteristicWrite 才放入下一个包
                while (true) {
                    try {
                        // take blocks this io thread until the first packet, or the next one added
                        // by onCharacteristicWrite, is available; this keeps one characteristic
                        // write outstanding at a time.
                        byte[] packet = writeQueue.take();
                        // A failed packet write ends the stream and wakes this loop to stop it.
                        if (emitter.isDisposed())
                            return;
                        characteristic.setValue(packet);
                        gatt.writeCharacteristic(characteristic);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                    // The loop stops once every packet has been taken and written.
                    if (--remaining == 0)
                        break;
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .timeout(writeTO.getTimeout(), TimeUnit.SECONDS, AndroidSchedulers.mainThread(), new ObservableSource<WriteRetTO>() {
                    @Override
                    public void subscribe(Observer<? super WriteRetTO> observer) {
                        WriteRetTO result = new WriteRetTO();
                        result.setStatus(WriteRetTO.Status.TIMEOUT);
                        // On timeout a TIMEOUT result is sent straight to the subscriber.
                        observer.onSubscribe(Disposables.empty());
                        observer.onNext(result);
                        observer.onComplete();
                        // As in connect, completing writeEmitter disposes it, so a late
                        // onCharacteristicWrite emits nothing through it.
                        if (!writeEmitter.isDisposed()) {
                            writeEmitter.onComplete();
                        }
                    }
                });
    }

    @Override
    public Observable<ReadRetTO> read(ReadTO readTO) {
        return null;
    }

    @Override
    public Observable<ReadRetTO> listenRead(ReadTO readTO) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) {
                // The stream that subscribes here gets only the first notification:
                // onCharacteristicChanged calls onComplete on notifyEmitter right after onNext.
                notifyEmitter = emitter;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> listenNotify(final ReadTO readTO) {
        return Observable.create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> emitter) {
                // onCharacteristicChanged never completes this emitter, so it receives every
                // notification until it is disposed or failed by enableNotify.
                readEmitter = emitter;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void setListener(GattWriteCallback listener) {
        this.listener = listener;
    }

    /**
     * 启用通知
     *
     * @param enable true 启用 false 禁用
     */
    private void enableNotify(
            final boolean enable) {
        // Clearing first drops descriptors left from an earlier call, so the queue holds only this
        // call's descriptors.
        pendingDescriptors.clear();
        BluetoothGattService service = gatt
                .getService(SERVICE_UUID);

        // Failures go to whichever listen streams are open; the queue stays empty, so
        // onServicesDiscovered still emits a successful connect result.
        if (service == null) {
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("ble notify service not found"));
            }
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify service not found"));
            }
            return;
        }

        final BluetoothGattCharacteristic characteristic = service
                .getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);

        if (characteristic == null) {
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("ble notify characteristic not found"));
            }
            return;
        }

        // setCharacteristicNotification only turns on local delivery of notifications; the
        // peripheral starts sending them once the descriptor writes below reach it.
        boolean success = gatt.setCharacteristicNotification(
                characteristic, enable);
        if (!success) {
            if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
                notifyEmitter.onError(new Throwable("enable notify failed"));
            }
            if (readEmitter != null && !readEmitter.isDisposed()) {
                readEmitter.onError(new Throwable("enable notify failed"));
            }
            return;
        }

        // Every non-null descriptor is queued and written one at a time, each after the previous
        // write is confirmed.
        Observable.fromIterable(characteristic.getDescriptors())
                .filter(new Predicate<BluetoothGattDescriptor>() {
                    @Override
                    public boolean test(BluetoothGattDescriptor descriptor)
                            throws Exception {
                        return descriptor != null;
                    }
                }).subscribe(new Consumer<BluetoothGattDescriptor>() {
            @Override
            public void accept(
                    BluetoothGattDescriptor descriptor)
                    throws Exception {
                writeNotifyDescriptor(descriptor);
            }

            public void writeNotifyDescriptor(
                    BluetoothGattDescriptor descriptor) {
                // Only the value is set here; the writes are started one at a time, first below
                // and then from onDescriptorWrite.
                descriptor
                        .setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                pendingDescriptors.add(descriptor);
            }
        }).dispose();
        // fromIterable without a scheduler emits during subscribe, so the queue is complete by
        // now. The head stays queued until onDescriptorWrite confirms it, which keeps the queue
        // non-empty for the check in onServicesDiscovered.
        BluetoothGattDescriptor first = pendingDescriptors.peek();
        // If the first write cannot start, clearing the queue lets onServicesDiscovered emit the
        // connect result at once instead of waiting on onDescriptorWrite.
        if (first != null && !gatt.writeDescriptor(first))
            pendingDescriptors.clear();
    }


    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        super.onConnectionStateChange(gatt, status, newState);
        // A disconnect with GATT_SUCCESS answers disconnect; any other status fails both a pending
        // disconnect and a pending connect. The GATT is closed in both cases.
        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                gatt.close();
                DisconnectRetTO result = new DisconnectRetTO();

                if (disconnectEmitter != null
                        && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onNext(result);
                    disconnectEmitter.onComplete();
                }
            } else {
                gatt.close();
                if (disconnectEmitter != null
                        && !disconnectEmitter.isDisposed()) {
                    disconnectEmitter.onError(new Throwable("disconnect failure"));
                }
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }
        if (newState == BluetoothGatt.STATE_CONNECTED) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // The connect result is not emitted yet: it follows from onServicesDiscovered or,
                // when there are notification descriptors to write, from onDescriptorWrite.
                gatt.discoverServices();
            } else {
                gatt.close();
                if (!connectEmitter.isDisposed()) {
                    connectEmitter.onError(new Throwable("connect failure"));
                }
            }
        }

        // The listener gets every connection state change with the raw status and new state; a
        // null listener is skipped.
        if (listener != null)
            listener.onWriteResult(gatt, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            // enableNotify works on the gatt field set by connect, not on this callback's
            // parameter.
            enableNotify(true);
            // With descriptor writes pending, success is reported from onDescriptorWrite.
            if (!pendingDescriptors.isEmpty())
                return;

            ConnectRetTO result = new ConnectRetTO();
            result.setGatt(gatt);
            // toStatus receives GATT_SUCCESS here, because this branch runs only for that status.
            result.setStatus(result.toStatus(status));
            if (!connectEmitter.isDisposed()) {
                connectEmitter.onNext(result);
                connectEmitter.onComplete();
            }
        } else {
            gatt.close();

            if (!connectEmitter.isDisposed()) {
                connectEmitter.onError(new Throwable("connect failure"));
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        Log.i(TAG, "onCharacteristicChanged");
        super.onCharacteristicChanged(gatt, characteristic);

        // The value used below is the one already held in the characteristic.
        final byte[] value = characteristic.getValue();

        ReadRetTO result = new ReadRetTO();
        result.getData().add(value);
        result.setStatus(ReadRetTO.Status.SUCCESS);

        // new String decodes with the platform default charset; the raw bytes stay in the data
        // list. The same result object goes to both streams.
        result.setContent(new String(value));

        if (notifyEmitter != null && !notifyEmitter.isDisposed()) {
            notifyEmitter.onNext(result);
            notifyEmitter.onComplete();
        }

        if (readEmitter != null && !readEmitter.isDisposed())
            readEmitter.onNext(result);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        // The empty array added below is never written: it only releases take in write, whose loop
        // then finds the failed emitter disposed.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            gatt.close();
            if (!writeEmitter.isDisposed()) {
                writeEmitter.onError(new Throwable("write failure"));
            }
            writeQueue.add(new byte[0]);
            return;
        }
        // Each confirmed write polls the next packet; when none are left, the confirmed write was
        // the last and SUCCESS is emitted. For example, with packets A and B, A's confirmation
        // hands B to the loop, and B's confirmation finds the list empty.
        final byte[] packet = pendingWrites.poll();
        if (packet == null) {
            WriteRetTO result = new WriteRetTO();
            result.setStatus(WriteRetTO.Status.SUCCESS);

            if (!writeEmitter.isDisposed()) {
                writeEmitter.onNext(result);
                writeEmitter.onComplete();
            }
        } else {
            writeQueue.add(packet);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        // The confirmed descriptor is still the head, so poll removes it and peek gives the next
        // one to write.
        pendingDescriptors.poll();
        BluetoothGattDescriptor next = pendingDescriptors.peek();
        // The status argument is not checked: after the last descriptor, or when the next write
        // cannot start, the queue is cleared and the connect result is emitted with a success
        // status.
        if (next != null && gatt.writeDescriptor(next))
            return;
        pendingDescriptors.clear();

        ConnectRetTO result = new ConnectRetTO();
        result.setGatt(gatt);
        result.setStatus(result.toStatus(BluetoothGatt.GATT_SUCCESS));
        if (!connectEmitter.isDisposed()) {
            connectEmitter.onNext(result);
            connectEmitter.onComplete();
        }
    }


}
