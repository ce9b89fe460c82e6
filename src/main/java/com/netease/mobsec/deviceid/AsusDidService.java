/*
 * Client side of a Binder interface that returns one string identifier. Proxy2 wraps an IBinder
 * supplied by the caller and turns each getDid call into one blocking transaction. Stub is
 * abstract and here only supplies the zero constant that the proxy reads when transact returns
 * false.
 */
package com.netease.mobsec.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface AsusDidService extends IInterface {
    String getDid() throws RemoteException;

    static abstract class Stub extends Binder implements AsusDidService {
        public static final int zero;

        static {
            zero = 0;
        }

        public static class Proxy2 implements AsusDidService {
            public IBinder remote;

            public Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }


            @Override
            public String getDid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                String result;
                try {
                    data.writeInterfaceToken("com.asus.msa.SupplementaryDID.IDidAidlInterface");
                    // Code 3 with flags 0 is a two-way call that waits for the reply. A false
                    // return is not treated as an error, so the reply is still read and the caller
                    // may get null instead of an exception.
                    if (!this.remote.transact(3, data, reply, 0)) {
                        int ignored = Stub.zero;
                    }

                    reply.readException();
                    result = reply.readString();
                } finally {
                    // Both parcels come from a pool, so they are recycled in finally even when
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
