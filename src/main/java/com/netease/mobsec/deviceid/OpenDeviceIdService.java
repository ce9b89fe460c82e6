/*
 * Binder client for a remote service with two calls that share one interface token: getOaid
 * returns an identifier string and isSupported returns a flag. Proxy2 wraps a caller-supplied
 * IBinder and makes one blocking transaction per call, with code 1 for the string and code 2 for
 * the flag. Stub is abstract and only holds the zero constant read on a false transact.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenDeviceIdService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    static abstract class Stub extends Binder implements OpenDeviceIdService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy2 implements OpenDeviceIdService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 1, two-way. A false return is ignored and the reply is still read.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    // Rethrows a remote exception before the payload is read.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;

                try {
                    data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
                    // Code 2 selects the support query on the same interface token.
                    if (!this.remote.transact(2, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    reply.readException();
                    // The flag travels as an int: any non-zero value means true and 0 means false.
                    result = reply.readInt() != 0;
                } finally {
                    // Recycled in finally so both pooled parcels are released even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
