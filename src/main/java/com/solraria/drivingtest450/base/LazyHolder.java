/*
 * Creates a value from an argument on the first request and hands back that same value afterwards,
 * using double-checked locking on a volatile field.
 */
package com.solraria.drivingtest450.base;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public class LazyHolder<T, A> {
    public LazyHolder(Function1<? super A, ? extends T> creator) {
        Intrinsics.checkNotNullParameter(creator, "creator");
        this.creator = creator;
    }

    private volatile T value;
    private Function1<? super A, ? extends T> creator;

    public final T get(A arg) {
        T value = this.value;
        // Fast path without locking; the volatile read sees the value only after it has been fully
        // created.
        if (value != null) return value;
        synchronized(this) {
            value = this.value;
            if (null == value) {
                Function1<? super A, ? extends T> creator = this.creator;
                Intrinsics.checkNotNull(creator);
                value = creator.invoke(arg);
                this.value = value;
                // The creator is released once used, and the argument passed to later calls is
                // ignored.
                this.creator = null;
            }
        }
        return value;
    }
}
