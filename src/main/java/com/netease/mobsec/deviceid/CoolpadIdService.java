/*
 * Binder client that asks a remote service for an identifier tied to a package name. Proxy2 wraps
 * a caller-supplied IBinder and sends the name in one blocking transaction, returning the string
 * from the reply. Stub is abstract and only holds the zero constant that the proxy reads on a
 * false transact.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CoolpadIdService extends IInterface {
    String getIdForPackage(String pkgName) throws RemoteException;

    static abstract class Stub extends Binder implements CoolpadIdService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy2 implements CoolpadIdService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getIdForPackage(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    // The package name is the only argument and is written after the interface
                    // token, in the order the remote side reads it.
                    data.writeString(pkgName);
                    // Code 4, blocking. A false return is ignored and the reply is parsed anyway.
                    if (!this.remote.transact(4, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Pooled parcels are recycled in finally, even when the remote call or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
