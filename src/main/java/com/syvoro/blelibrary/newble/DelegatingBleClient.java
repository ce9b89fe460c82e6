/*
 * Wraps another BleGattApi and forwards each of its seven operations to it unchanged. The returned
 * Observables are the delegate's own, so threading, timeouts and error handling all come from the
 * delegate. setListener installs the listener on the delegate rather than keeping it here. The
 * class holds no state besides the delegate.
 */
package com.syvoro.blelibrary.newble;

import com.syvoro.blelibrary.GattWriteCallback;
import com.syvoro.blelibrary.newble.dto.ConnectRequestTO;
import com.syvoro.blelibrary.newble.dto.ConnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectRetTO;
import com.syvoro.blelibrary.newble.dto.DisconnectTO;
import com.syvoro.blelibrary.newble.dto.ReadRetTO;
import com.syvoro.blelibrary.newble.dto.ReadTO;
import com.syvoro.blelibrary.newble.dto.WriteRetTO;
import com.syvoro.blelibrary.newble.dto.WriteTO;
import com.syvoro.blelibrary.newble.gatt.BleGattApi;

import io.reactivex.Observable;


/**
 * 委托蓝牙客户端
 */
public class DelegatingBleClient implements BleGattApi {


    /**
     * Set only by the constructor and never checked for null; every method dereferences it, so a
     * null delegate makes each call throw NullPointerException.
     */
    private BleGattApi delegate;

    public DelegatingBleClient(BleGattApi delegate) {
        this.delegate = delegate;
    }

    @Override
    public Observable<ConnectRetTO> connect(final ConnectRequestTO request) {
        return delegate.connect(request);
    }

    @Override
    public Observable<DisconnectRetTO> disconnect(final DisconnectTO disconnectTO) {
        return delegate.disconnect(disconnectTO);
    }

    @Override
    public Observable<WriteRetTO> write(WriteTO writeTO) {
        return delegate.write(writeTO);
    }

    @Override
    public Observable<ReadRetTO> read(ReadTO readTO) {
        return delegate.read(readTO);
    }


    @Override
    public Observable<ReadRetTO> listenRead(ReadTO readTO) {
        return delegate.listenRead(readTO);
    }

    @Override
    public Observable<ReadRetTO> listenNotify(ReadTO readTO) {
        return delegate.listenNotify(readTO);
    }

    @Override
    public void setListener(GattWriteCallback listener) {
        delegate.setListener(listener);
    }
}
