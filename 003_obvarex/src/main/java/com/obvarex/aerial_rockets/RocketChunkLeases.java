/*
 * Reference-counts chunk tickets per level, so several rockets can share one ticket keyed by type,
 * chunk and radius. add records the owner's game time and adds the ticket. remove drops the owner
 * and releases the ticket only when no live owners remain.
 */
package com.obvarex.aerial_rockets;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

final class RocketChunkLeases {
    static final TicketType MISSILE = new TicketType(40L, 6);
    static final TicketType TERRAIN = new TicketType(40L, 2);

    private record Key(TicketType type, ChunkPos chunk, int radius) {}

    /**
     * Levels are weak keys, so an unloaded level's entries can be collected; each Key maps owner
     * id to the game time of that owner's last add.
     */
    private static final Map<ServerLevel, Map<Key, Map<Integer, Long>>> LEVELS = new WeakHashMap<>();

    static void add(ServerLevel world, TicketType type, ChunkPos chunk, int radius, int owner) {
        var owners = LEVELS.computeIfAbsent(world, ignored -> new HashMap<>())
                .computeIfAbsent(new Key(type, chunk, radius), ignored -> new HashMap<>());
        long now = world.getGameTime();
        // Owners not refreshed within type.timeout() ticks are pruned first, so an owner that
        // never called remove cannot hold the lease forever.
        owners.values().removeIf(last -> now - last > type.timeout());
        owners.put(owner, now);
        world.getChunkSource().addTicketWithRadius(type, chunk, radius);
    }

    static void remove(ServerLevel world, TicketType type, ChunkPos chunk, int radius, int owner) {
        var leases = LEVELS.get(world);
        if (leases == null) return;
        Key key = new Key(type, chunk, radius);
        var owners = leases.get(key);
        // An unknown owner returns early, so a repeated remove never releases a ticket that other
        // owners still hold.
        if (owners == null || owners.remove(owner) == null) return;
        long now = world.getGameTime();
        owners.values().removeIf(last -> now - last > type.timeout());
        if (!owners.isEmpty()) return;
        leases.remove(key);
        if (leases.isEmpty()) LEVELS.remove(world);
        world.getChunkSource().removeTicketWithRadius(type, chunk, radius);
    }

    private RocketChunkLeases() {}
}
