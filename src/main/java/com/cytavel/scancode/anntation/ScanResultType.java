/*
 * Source-only annotation holding the int codes that choose single or multi-code decoding.
 */
package com.cytavel.scancode.anntation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanResultType {

    int SINGLE = 0, SINGLE_WITH_CENTER_POINT = 1, MULTI_WITH_CENTER_POINT = 2;
}
