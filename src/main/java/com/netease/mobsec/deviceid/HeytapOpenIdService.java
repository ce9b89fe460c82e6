/*
 * Binder client that asks a remote service for an identifier scoped to an app. Proxy2 wraps a
 * caller-supplied IBinder, sends packageName, appId and key in one blocking transaction and
 * returns the reply string. Stub is abstract and only holds the zero constant read on a false
 * transact.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HeytapOpenIdService extends IInterface {
    String getOpenIdForApp(String packageName, String appId, String key) throws RemoteException;

    static abstract class Stub extends Binder implements HeytapOpenIdService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy2 implements HeytapOpenIdService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public String getOpenIdForApp(String packageName, String appId, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The three arguments are written in this order after the interface token.
                    // Reordering them would change what the remote side reads for each one.
                    data.writeString(packageName);
                    data.writeString(appId);
                    data.writeString(key);
                    // Code 1, two-way. A false return is ignored and the reply is parsed anyway.
                    if (!this.remote.transact(1, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Recycling in finally returns both pooled parcels even if the call throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
