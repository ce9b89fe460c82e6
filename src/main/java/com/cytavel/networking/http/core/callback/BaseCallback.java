package com.cytavel.networking.http.core.callback;

/**
 * 所有的 callback 都要继承这个接口 以便获得 Callback 类型判断
 */
public interface BaseCallback {

}
