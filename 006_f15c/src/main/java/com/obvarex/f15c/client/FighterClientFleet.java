/*
 * Keeps a list of fleet fighters from the client world that is sampled once per world tick, with
 * all callers sharing one static snapshot.
 */
package com.obvarex.f15c.client;

import com.obvarex.f15c.entity.FighterFleet;
import com.obvarex.f15c.entity.FighterTickSnapshot;

import immersive_aircraft.entity.AircraftEntity;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.class_1297;
import net.minecraft.class_638;

/** Client-side list of fleet fighters, sampled once per world tick. */
public final class FighterClientFleet {
    private static final FighterTickSnapshot<class_1297> SNAPSHOT = new FighterTickSnapshot<>();
    /**
     * Only entities that are AircraftEntity and are also listed by FighterFleet pass.
     */
    private static final Predicate<class_1297> FIGHTER = entity ->
            entity instanceof AircraftEntity && FighterFleet.contains(entity);

    private FighterClientFleet() {}

    public static List<class_1297> sample(class_638 world) {
        // A null world empties the snapshot and returns an immutable empty list, so no stale
        // sample survives the world.
        if (world == null) { SNAPSHOT.clear(); return List.of(); }
        return SNAPSHOT.sample(world, world.method_8510(), world.method_18112(), FIGHTER);
    }

    public static void clear() { SNAPSHOT.clear(); }
}
