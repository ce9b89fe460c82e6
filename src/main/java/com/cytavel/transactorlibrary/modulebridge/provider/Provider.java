package com.cytavel.transactorlibrary.modulebridge.provider;

/**
 * 可以获取实例的类
 * Type that is always able to provide an instance.
 */
public interface Provider<T> {
    /**
     * 返回实例
     * Returns an instance of type {@code T}.
     *
     */
    T get();
}
