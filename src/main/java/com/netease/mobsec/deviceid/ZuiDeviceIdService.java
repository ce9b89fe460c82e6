/*
 * Binder client for a remote service that returns a device identifier value. Proxy, unlike the
 * other clients' Proxy2, wraps a caller-supplied IBinder and turns each getDeviceIdValue call into
 * one blocking transaction. Stub is abstract and only holds the zero constant read on a false
 * transact.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ZuiDeviceIdService extends IInterface {
    String getDeviceIdValue() throws RemoteException;

    static abstract class Stub extends Binder implements ZuiDeviceIdService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy implements ZuiDeviceIdService {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceIdValue() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.zui.deviceidservice.IDeviceidInterface");
                    // Code 1 with flags 0 waits for the reply. A false return is not treated as
                    // failure, so the reply is parsed anyway.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    // Rethrows any exception the remote side wrote into the reply header.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both pooled parcels are recycled in finally, even when the call throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
