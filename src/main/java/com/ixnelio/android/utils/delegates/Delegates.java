package com.ixnelio.android.utils.delegates;

/**
 * Holder of small callback types. It has no instances.
 */
public final class Delegates {

    private Delegates() {}

    /**
     * A callback taking one value.
     */
    public interface Action<T> {
        void execute(T param);
    }
}
