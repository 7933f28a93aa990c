package com.ixnelio.android.net.container;

import android.util.Pair;

import java.util.List;

/**
 * The delta files to apply, in order: file name and the data version it brings.
 */
public class DeltaReturn {

    private final List<Pair<String, Integer>> mDeltas;

    public DeltaReturn(List<Pair<String, Integer>> deltas) {
        // Keeps the list it is given; its order is the order the deltas are applied in.
        mDeltas = deltas;
    }

    public List<Pair<String, Integer>> getDeltas() {
        return mDeltas;
    }
}
