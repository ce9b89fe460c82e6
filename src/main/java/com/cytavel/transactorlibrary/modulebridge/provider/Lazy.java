package com.cytavel.transactorlibrary.modulebridge.provider;

import java.util.Objects;

/**
 * 对实例创建过程的工厂类，负责生成实例
 * Objects that are proxies to instances and facilitate lazy construction of the instances.
 */
public abstract class Lazy<T> implements Provider<T> {
    private volatile T instance;

    /**
     * 获得实例对象
     * Returns an instance, possibly constructing one and retaining a reference to it for future
     * calls to {@link #get}.
     */
    @Override
    public T get() throws NullPointerException {
        // Double-checked locking: the unlocked read avoids taking the monitor once an instance
        // exists; the second read inside the lock stops two threads from both calling create().
        T toReturn = instance;
        if (toReturn == null) {
            synchronized (this) {
                toReturn = instance;
                if (toReturn == null) {
                    T created = create();

                    // A null from create() is never stored, so a later get() calls create() again
                    // instead of caching null.
                    if (created == null) {
                        throw new NullPointerException("Instance cannot be null");
                    }

                    toReturn = instance = created;
                }
            }
        }
        return toReturn;
    }

    /**
     * 通过Provider来构建实例
     * Returns a Lazy from a specified provider.
     */
    public static <T> Lazy<T> of(final Provider<T> provider) throws NullPointerException {
        // Each call wraps the provider in a new Lazy, so two Lazy objects from the same provider
        // each create their own instance.
        return new ProviderLazy<T>(provider);
    }

    /**
     * 创建实例的方法，延迟实例化
     */
    protected abstract T create();

    /**
     * 使用Provider所构建的Lazy对象
     * Wraps provider of an instance with a {@code Lazy}.
     */
    private static class ProviderLazy<T> extends Lazy<T> {
        private final Provider<T> provider;

        ProviderLazy(Provider<T> provider) throws NullPointerException {
            // Fails at construction rather than on the first get().
            Objects.requireNonNull(provider, "Provider cannot be null");
            this.provider = provider;
        }

        @Override
        protected T create() {
            return provider.get();
        }
    }
}
