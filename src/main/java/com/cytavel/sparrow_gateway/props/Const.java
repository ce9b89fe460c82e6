/*
 * Shared string keys: the log tag and the keys nativeServiceAction calls read.
 */
package com.cytavel.sparrow_gateway.props;

public class Const {
    public final static String TAG = "SPARROW";
    public final static String PATH = "path";
    public final static String PARAMS = "params";
    public final static String METHOD = "method";
}
