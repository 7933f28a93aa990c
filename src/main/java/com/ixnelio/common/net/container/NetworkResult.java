/*
 * Carries only whether a network operation succeeded, with no detail about a failure.
 */
package com.ixnelio.common.net.container;

public class NetworkResult {

    private final boolean mSuccessful;

    public NetworkResult(boolean successful) {
        mSuccessful = successful;
    }

    public boolean isSuccesful() {
        return mSuccessful;
    }
}
