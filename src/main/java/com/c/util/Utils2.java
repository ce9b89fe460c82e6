package com.c.util;

public final class Utils2 {

    private Utils2() {
    }
}
