/*
 * Decides once per entity when the gear animation may snap to the synced state: on the client, the
 * first time the server's snapshot flag arrives set. Every later update animates normally.
 */
package com.obvarex.f15c.entity;

/** One-shot gate for the first trusted gear snapshot. */
public final class FighterGearInitialSnapshot {
    private boolean accepted;

    public boolean accept(boolean isClient, boolean snapshotReady) {
        if (accepted || !isClient || !snapshotReady) return false;
        accepted = true;
        return true;
    }
}
