/*
 * Progress hooks: BasePreOrder calls onAccessStart before the pre-order request and onAccessEnd
 * when the response arrives.
 */
package com.dalbelio.module.pay.intf;

public interface IPreOrderAccess {

    /**
     * 提交数据
     */
    String onAccessing(String msg);

    /**
     * 开始
     */
    void onAccessStart();

    /**
     * 结束
     */
    void onAccessEnd();

}
