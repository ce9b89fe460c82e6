/*
 * Holds one process-wide IToken, set by init and read by getToken; the nested holder class creates
 * the single instance when getInstance first loads it.
 */
package com.dalbelio.module.pay;

import com.dalbelio.module.pay.intf.IToken;

public final class CKPayment {

    private IToken token;

    private CKPayment() {

    }

    /**
    * 获取单例
    */
    public static CKPayment getInstance() {
        return CKPayHolder.INSTANCE;
    }

    /**
     * 初始化
     *
     */
    public void init(IToken token) {
        this.token = token;
    }


    public IToken getToken() {
        return token;
    }

    private static class CKPayHolder {
        private static CKPayment INSTANCE = new CKPayment();
    }
}
