/*
 * Caches a filtered, unmodifiable list of entities keyed by world and tick. Repeat calls with the
 * same world instance and tick return the cached list without iterating the source again. A null
 * world clears the cache and returns an empty list.
 */
package com.obvarex.f15c.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Per-tick immutable entity snapshot. O(1) reuse; O(N) refresh. */
public final class FighterTickSnapshot<T> {
    private Object world;
    private long tick;
    private boolean valid;
    private List<T> snapshot = List.of();

    public List<T> sample(Object currentWorld, long currentTick, Iterable<? extends T> source, Predicate<? super T> include) {
        if (currentWorld == null) { clear(); return snapshot; }
        // The world is compared by identity, so an equal but different world object forces a
        // rebuild.
        if (valid && world == currentWorld && tick == currentTick) return snapshot;
        // These checks run only on a rebuild, so a null source or predicate goes unnoticed on a
        // cache hit.
        Objects.requireNonNull(source, "entities"); Objects.requireNonNull(include, "include");
        List<T> next = new ArrayList<>();
        // Null elements are dropped before the predicate sees them.
        for (T value : source) if (value != null && include.test(value)) next.add(value);
        // List.copyOf makes the cached list unmodifiable, so callers cannot change what later
        // calls receive.
        snapshot = List.copyOf(next); world = currentWorld; tick = currentTick; valid = true;
        return snapshot;
    }

    public void clear() { world = null; valid = false; snapshot = List.of(); }
}
