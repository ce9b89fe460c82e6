/*
 * Supplies a token string and a ticket string on demand.
 */
package com.dalbelio.module.pay.intf;

public interface IToken {

    /**
     * token
     */
    String getToken();

    String getTicket();

}
