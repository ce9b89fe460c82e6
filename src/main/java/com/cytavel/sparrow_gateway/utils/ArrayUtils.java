/*
 * Reports whether a list is empty, counting null as empty.
 */
package com.cytavel.sparrow_gateway.utils;

import java.util.List;

public class ArrayUtils {
    public static boolean isEmpty(List list) {
        if(list instanceof List){
            return list.size() == 0;
        }
        return true;
    }
}
