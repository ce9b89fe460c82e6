/*
 * Binder client for a remote service that returns a device identifier string. Proxy2 wraps a
 * caller-supplied IBinder and performs one blocking transaction per getDeviceId call. Stub is
 * abstract and only supplies the zero constant that the proxy reads when transact returns false.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface SamsungIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    static abstract class Stub extends Binder implements SamsungIdService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy2 implements SamsungIdService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getDeviceId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.samsung.android.deviceidservice.IDeviceIdService");
                    // Code 1 with flags 0 blocks until the reply arrives. A false return is
                    // ignored, so the caller may receive null.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    // Rethrows any exception the remote side recorded before the string is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Pooled parcels are recycled in finally on every path.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
