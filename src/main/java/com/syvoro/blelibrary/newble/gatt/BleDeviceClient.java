/*
 * Bridges the callback-based PacketCodec to RxJava streams for connect, disconnect, write and
 * read. Each operation stores its emitter in a field when subscribed and then starts the matching
 * codec call. The codec later reports an integer status to onStatusChangedWithMessage, which
 * routes it to the emitter of the matching operation. Only one emitter per operation is held, so a
 * new subscription replaces the previous one. Work is subscribed on the io scheduler and results
 * are delivered on the Android main thread.
 */
package com.syvoro.blelibrary.newble.gatt;

import com.syvoro.blelibrary.BleStatusListener;
import com.syvoro.blelibrary.GattWriteCallback;
import com.syvoro.blelibrary.PacketCodec;
import com.syvoro.blelibrary.model.FrameList;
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
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class BleDeviceClient implements BleStatusListener, BleGattApi {

    private PacketCodec protocol;

    /**
     * Emitters of the latest subscription to each operation, read by onStatusChangedWithMessage.
     * Every emit there is guarded by isDisposed, so a stream that already timed out or was
     * disposed receives nothing more.
     */
    private ObservableEmitter<ConnectRetTO> connectSubscriber;
    private ObservableEmitter<DisconnectRetTO> disconnectSubscriber;
    private ObservableEmitter<WriteRetTO> writeSubscriber;
    private ObservableEmitter<ReadRetTO> readSubscriber;

    public BleDeviceClient() {
        protocol = new PacketCodec();
        // Registering this instance as the codec's status listener is what routes codec results
        // back into the stored emitters.
        protocol.setListener(this);
    }

    @Override
    public Observable<ConnectRetTO> connect(final ConnectRequestTO request) {
        return Observable.<ConnectRetTO>create(new ObservableOnSubscribe<ConnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ConnectRetTO> s) throws Exception {
                connectSubscriber = s;
                // The request timeout is in seconds. The codec receives it in milliseconds (10
                // becomes 10000), while the Rx timeout below uses the same 10 seconds; if that
                // fires first, it errors the stream with a TimeoutException and disposes the
                // emitter.
                protocol.connectWithOptions(request.getContext(),
                        request.getDevice(),
                        request.getTimeout() * 1000,
                        request.isAutoConnect());
            }
        }).timeout(request.getTimeout(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(DisconnectTO request) {
        return Observable.<DisconnectRetTO>create(new ObservableOnSubscribe<DisconnectRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<DisconnectRetTO> s) throws Exception {
                disconnectSubscriber = s;
                protocol.disconnect();
                // The result is not tied to a codec callback. After asking the codec to
                // disconnect, the io thread waits a fixed two seconds and then reports success. An
                // interrupt only prints its stack trace, and the result is still emitted.
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Skips emitting if the subscriber disposed during the wait.
                if (!disconnectSubscriber.isDisposed()) {
                    s.onNext(new DisconnectRetTO());
                    s.onComplete();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<WriteRetTO> write(final WriteTO request) {
        return Observable.<WriteRetTO>create(new ObservableOnSubscribe<WriteRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<WriteRetTO> s) throws Exception {
                writeSubscriber = s;

                // Packets are wrapped in a FrameList for the codec, and the outcome arrives later
                // through status codes 2, 30 and 31.
                FrameList packets = new FrameList(request.getPackets());
                protocol.writeCommand(packets);
            }
        }).timeout(request.getTimeout(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> read(ReadTO request) {
        return Observable.<ReadRetTO>create(new ObservableOnSubscribe<ReadRetTO>() {
            @Override
            public void subscribe(ObservableEmitter<ReadRetTO> s) throws Exception {
                readSubscriber = s;

                // The read outcome, including its content string, arrives later through status
                // codes 3, 20, 21, 23 and 24.
                protocol.readDefault();
            }
        }).timeout(request.getTimeout(), TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<ReadRetTO> listenRead(ReadTO request) {
        return null;
    }

    @Override
    public Observable<ReadRetTO> listenNotify(ReadTO request) {
        return null;
    }

    @Override
    public void setListener(GattWriteCallback listener) {
        // This goes to the codec's connection listener; the codec's status listener stays this
        // instance, as set in the constructor.
        protocol.setConnectionListener(listener);
    }

    @Override
    public void onStatusChangedWithMessage(int message, String content) {
        // The three switches are tried in order and every matched case returns, so a code reaches
        // at most one operation's emitter, and codes matched by none are ignored. For example, 11
        // reports TIMEOUT to the connect stream and then disconnects the codec, while 24 reports
        // FAILURE with the content to the read stream.
        ConnectRetTO cType = new ConnectRetTO();
        // connection status codes
        switch (message) {
            case 1:
                cType.setStatus(ConnectRetTO.Status.SUCCESS);
                if (!connectSubscriber.isDisposed()) {
                    connectSubscriber.onNext(cType);
                    connectSubscriber.onComplete();
                }
                return;
            case 10:
            case 12:
                cType.setStatus(ConnectRetTO.Status.FAILURE);
                if (!connectSubscriber.isDisposed()) {
                    connectSubscriber.onNext(cType);
                    connectSubscriber.onComplete();
                }
                // After a failed or timed-out connect the codec is also told to disconnect,
                // whereas success leaves the link up.
                protocol.disconnect();
                return;
            case 11:
                cType.setStatus(ConnectRetTO.Status.TIMEOUT);
                if (!connectSubscriber.isDisposed()) {
                    connectSubscriber.onNext(cType);
                    connectSubscriber.onComplete();
                }
                protocol.disconnect();
                return;
        }
        WriteRetTO wType = new WriteRetTO();
        // write status codes
        switch (message) {
            case 2:
                wType.setStatus(WriteRetTO.Status.SUCCESS);
                if (!writeSubscriber.isDisposed()) {
                    writeSubscriber.onNext(wType);
                    writeSubscriber.onComplete();
                }
                return;
            case 30:
                wType.setStatus(WriteRetTO.Status.FAILURE);
                if (!writeSubscriber.isDisposed()) {
                    writeSubscriber.onNext(wType);
                    writeSubscriber.onComplete();
                }
                return;
            case 31:
                wType.setStatus(WriteRetTO.Status.TIMEOUT);
                if (!writeSubscriber.isDisposed()) {
                    writeSubscriber.onNext(wType);
                    writeSubscriber.onComplete();
                }
                return;
        }
        ReadRetTO type = new ReadRetTO();
        // read status codes
        switch (message) {
            case 20:
            case 21:
            case 24:
                type.setStatus(ReadRetTO.Status.FAILURE);
                // Read results carry the codec's content string for failures and timeouts as well
                // as for success.
                type.setContent(content);
                if (!readSubscriber.isDisposed()) {
                    readSubscriber.onNext(type);
                    readSubscriber.onComplete();
                }
                return;
            case 3:
                type.setStatus(ReadRetTO.Status.SUCCESS);
                type.setContent(content);
                if (!readSubscriber.isDisposed()) {
                    readSubscriber.onNext(type);
                    readSubscriber.onComplete();
                }
                return;
            case 23:
                type.setStatus(ReadRetTO.Status.TIMEOUT);
                type.setContent(content);
                if (!readSubscriber.isDisposed()) {
                    readSubscriber.onNext(type);
                    readSubscriber.onComplete();
                }
                return;
        }
    }

    @Override
    public void onStatusChanged(int message) {
        // Any status arriving through this callback, whatever its value, disconnects the codec.
        protocol.disconnect();
    }
}
