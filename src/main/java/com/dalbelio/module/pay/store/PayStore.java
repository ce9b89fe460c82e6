/*
 * Holds three callbacks (a pre-order handler, a payment callback and a pre-order access hook) in
 * one process-wide instance, so separate parts of the payment flow can share them. Setters
 * overwrite the previous value, close clears all three, and every getter may return null before it
 * is set or after close.
 */
package com.dalbelio.module.pay.store;

import com.dalbelio.module.pay.intf.IPayCallback;
import com.dalbelio.module.pay.intf.IPayPreOrder;
import com.dalbelio.module.pay.intf.IPreOrderAccess;

public class PayStore {

    private IPayPreOrder iPayPreOrder;

    private IPayCallback iPayCallback;

    private IPreOrderAccess iPreOrderAccess;

    public static PayStore getInstance() {
        // The nested holder class is initialised on the first call, and JVM class initialisation
        // creates exactly one instance.
        return PayStore.Singleton.INSTANCE;
    }

    public static class Singleton {
        private static final PayStore INSTANCE = new PayStore();
    }

    public IPayPreOrder getiPayPreOrder() {
        return iPayPreOrder;
    }

    public void setiPayPreOrder(IPayPreOrder iPayPreOrder) {
        this.iPayPreOrder = iPayPreOrder;
    }

    public IPayCallback getiPayCallback() {
        return iPayCallback;
    }

    public void setiPayCallback(IPayCallback iPayCallback) {
        this.iPayCallback = iPayCallback;
    }

    public IPreOrderAccess getiPreOrderAccess() {
        return iPreOrderAccess;
    }

    public void setiPreOrderAccess(IPreOrderAccess iPreOrderAccess) {
        this.iPreOrderAccess = iPreOrderAccess;
    }

    /**
     * After this every getter returns null until its setter is called again, so callers must check
     * for null.
     */
    public void close() {
        iPayPreOrder = null;
        iPayCallback = null;
        iPreOrderAccess = null;
    }
}
