/*
 * Maps objects to values by identity through weak keys, with client and server entries kept in
 * separate Entries. Lookup keys are temporary IdentityKeys with no queue, while stored keys are
 * registered with the retired queue. Every operation first purges entries whose keys were
 * collected.
 */
package com.obvarex.aerial_rockets;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the client and server sides of one integrated singleplayer process
 * separate. Keys are identity-based and weakly held, so unrelated entity
 * instances cannot inherit one another's state.
 */
final class SideScopedCache<K, V> {
    private final Entries<K, V> client = new Entries<>();
    private final Entries<K, V> server = new Entries<>();

    Entries<K, V> on(boolean clientSide) {
        return clientSide ? client : server;
    }

    static final class Entries<K, V> {
        // Keys whose referents were collected are queued here and purged.
        private final ReferenceQueue<K> retired = new ReferenceQueue<>();
        private final Map<IdentityKey<K>, V> values = new HashMap<>();

        V get(K key) {
            purge();
            // Lookup keys carry no queue, so discarding them never adds anything to retired.
            return values.get(new IdentityKey<>(key, null));
        }

        V getOrDefault(K key, V fallback) {
            purge();
            return values.getOrDefault(new IdentityKey<>(key, null), fallback);
        }

        void put(K key, V value) {
            purge();
            values.put(new IdentityKey<>(key, retired), value);
        }

        void remove(K key) {
            purge();
            values.remove(new IdentityKey<>(key, null));
        }

        @SuppressWarnings("unchecked")
        private void purge() {
            Reference<? extends K> stale;
            while ((stale = retired.poll()) != null) {
                // A collected key no longer refers to anything and equals only itself, but removal
                // still finds it because its stored hash matches and it is the very instance held
                // in the map.
                values.remove((IdentityKey<K>) stale);
            }
        }
    }

    private static final class IdentityKey<K> extends WeakReference<K> {
        /**
         * The identity hash is captured at construction so it stays stable after the reference is
         * cleared.
         */
        private final int hash;

        IdentityKey(K key, ReferenceQueue<K> retired) {
            super(key, retired);
            hash = System.identityHashCode(key);
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            K value = get();
            return value != null
                && other instanceof IdentityKey<?> identity
                && value == identity.get();
        }
    }
}
