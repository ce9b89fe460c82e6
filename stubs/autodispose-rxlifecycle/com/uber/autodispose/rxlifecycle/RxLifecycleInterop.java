// Stand-in for AutoDispose's RxLifecycle interop (autodispose-rxlifecycle, not served): turns an
// RxLifecycle LifecycleProvider into an AutoDispose ScopeProvider whose scope ends with the provider's
// lifecycle (or at the given event).
package com.uber.autodispose.rxlifecycle;

import com.trello.rxlifecycle3.LifecycleProvider;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.CompletableSource;

public final class RxLifecycleInterop {

    private RxLifecycleInterop() {
    }

    /**
     * The scope completes when the provider's lifecycle reaches the event that ends the current one.
     */
    public static <E> ScopeProvider from(final LifecycleProvider<E> provider) {
        return new ScopeProvider() {
            @Override
            public CompletableSource requestScope() {
                return provider.lifecycle().compose(provider.<E>bindToLifecycle()).ignoreElements();
            }
        };
    }

    /**
     * The scope completes when the provider's lifecycle reaches the given event.
     */
    public static <E> ScopeProvider from(final LifecycleProvider<E> provider, final E event) {
        return new ScopeProvider() {
            @Override
            public CompletableSource requestScope() {
                return provider.lifecycle().compose(provider.<E>bindUntilEvent(event)).ignoreElements();
            }
        };
    }
}
