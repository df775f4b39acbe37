package com.example.cbcscope.network;

import java.util.Map;
import java.util.WeakHashMap;

/** Accepts at most one request per owner and game tick without retaining players. */
public final class PerTickGate<K> {
    /**
     * Weak keys let entries vanish once the owner is no longer referenced elsewhere.
     */
    private final Map<K, Long> lastAcceptedTicks = new WeakHashMap<>();

    public boolean tryAcquire(K owner, long gameTick) {
        if (owner == null) {
            return false;
        }
        Long previous = lastAcceptedTicks.get(owner);
        // Equal ticks reject the request. Any other tick, even an earlier one, is accepted and
        // recorded.
        if (previous != null && previous == gameTick) {
            return false;
        }
        lastAcceptedTicks.put(owner, gameTick);
        return true;
    }
}
