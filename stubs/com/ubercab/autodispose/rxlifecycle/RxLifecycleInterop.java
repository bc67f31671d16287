/*
 * Stand-in for AutoDispose's RxLifecycle interop (not served by the registry): turns an RxLifecycle
 * LifecycleProvider into an AutoDispose scope that ends when the provider's lifecycle says so.
 */
package com.ubercab.autodispose.rxlifecycle;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.uber.autodispose.ScopeProvider;

import io.reactivex.CompletableSource;
import io.reactivex.Observable;

public final class RxLifecycleInterop {

    private RxLifecycleInterop() {
    }

    /** The scope ends at the event that corresponds to the provider's current one (create -> destroy, ...). */
    public static <E> ScopeProvider from(final LifecycleProvider<E> provider) {
        return new ScopeProvider() {
            @Override
            public CompletableSource requestScope() {
                return Observable.never().compose(provider.bindToLifecycle()).ignoreElements();
            }
        };
    }

    /** The scope ends at the given event. */
    public static <E> ScopeProvider from(final LifecycleProvider<E> provider, final E event) {
        return new ScopeProvider() {
            @Override
            public CompletableSource requestScope() {
                return Observable.never().compose(provider.bindUntilEvent(event)).ignoreElements();
            }
        };
    }
}
