/*
 * Hook that receives the built pre-order request JSON, in place of the module posting it.
 */
package com.dalbelio.module.pay.intf;

import java.io.Serializable;

public interface IPayPreOrder extends Serializable {

    /**
     * 接口预授权结果处理
     *
     * @param jsonResult json格式
     */
    void initPreOrder(String jsonResult);

}
