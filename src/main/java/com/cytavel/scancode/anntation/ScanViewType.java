/*
 * Source-only annotation holding the int codes for a normal or a full-screen scan view.
 */
package com.cytavel.scancode.anntation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ScanViewType {
    int NORMAL = 0, FULL_SCREEN = 1;
}
