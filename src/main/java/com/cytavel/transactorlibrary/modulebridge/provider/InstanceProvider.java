package com.cytavel.transactorlibrary.modulebridge.provider;

import java.util.Objects;

/**
 * 通过一个实例对象进行构造
 * Creates a Provider from an existing instance. The same instance is always returned from get().
 */
public class InstanceProvider<T> implements Provider<T> {
    private final T instance;

    /**
     * 构造方法
     * @param instance 一个实例
     * @throws NullPointerException 当这个实例为空时，不允许
     */
    public InstanceProvider(T instance) throws NullPointerException {
        // Rejecting null here keeps get() from ever returning null.
        Objects.requireNonNull(instance, "Instance cannot be null");
        this.instance = instance;
    }

    /**
     * 返回实例
     * @return 返回实例
     */
    @Override
    public T get() {
        return instance;
    }
}
