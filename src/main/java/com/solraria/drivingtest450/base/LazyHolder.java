package com.solraria.drivingtest450.base;

import h.s.b.l;
import h.s.c.i_2;

/**
 * Builds the value once from the first call's argument; later arguments are ignored.
 */
public class LazyHolder<T, A> {
    public LazyHolder(l<? super A, ? extends T> creator) {
        i_2.e(creator, "creator");
        this.creator = creator;
    }

    private volatile T value;
    private l<? super A, ? extends T> creator;

    public final T get(A arg) {
        T value = this.value;
        if (value != null) return value;
        synchronized(this) {
            // Read again under the lock, since another thread may have built the value meanwhile.
            value = this.value;
            if (null == value) {
                l<? super A, ? extends T> creator = this.creator;
                i_2.c(creator);
                value = creator.g(arg);
                this.value = value;
                this.creator = null;
            }
        }
        return value;
    }
}
