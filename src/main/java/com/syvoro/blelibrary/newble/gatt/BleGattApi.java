package com.syvoro.blelibrary.newble.gatt;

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

/**
 * Gatt client.
 */

public interface BleGattApi {
    /**
     * Connect device
     * @param request connection request
     * @return connection result
     */
    Observable<ConnectRetTO> connect(ConnectRequestTO request);

    /**
     * Disconnect device
     * @param request disconnection request
     * @return disconnection result
     */
    Observable<DisconnectRetTO> disconnect(DisconnectTO request);

    /**
     * Write data
     * @param request write request
     * @return write result
     */
    Observable<WriteRetTO> write(WriteTO request);

    /**
     * Read data
     * @param request read request
     * @return read result
     */
    Observable<ReadRetTO> read(ReadTO request);

    /**
     * listen for read data
     * @param request read request
     * @return read result
     */
    Observable<ReadRetTO> listenRead(ReadTO request);

    /**
     * listen for notified data
     * @param request read request
     * @return read result
     */
    Observable<ReadRetTO> listenNotify(ReadTO request);

    /**
     * Registers a callback for connection state changes. Each implementation forwards it
     * differently.
     */
    void setListener(GattWriteCallback listener);
}
