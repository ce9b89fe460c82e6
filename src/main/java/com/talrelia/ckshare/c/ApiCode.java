/*
 * Holds seven int constants, each a four-digit value from 1001 to 1111.
 */
package com.talrelia.ckshare.c;

public interface ApiCode {

    int CODE_1100 = 1100;

    int CODE_1110 = 1110;

    int CODE_1101 = 1101;

    int CODE_1111 = 1111;

    int CODE_1010 = 1010;

    int CODE_1011 = 1011;

    int CODE_1001 = 1001;
}
