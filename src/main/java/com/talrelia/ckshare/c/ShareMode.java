/*
 * Five share mode constants, numbered consecutively from 1 to 5.
 */
package com.talrelia.ckshare.c;

public interface ShareMode {
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;
    int MODE_FOURTH = 4;
    int MODE_FIFTH = 5;
}
