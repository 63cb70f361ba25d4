/*
 * Tests whether an entity is an instance of one of the listed fighter classes.
 * FighterDropTank.installed uses it, so any other entity never reports an installed tank.
 */
package com.obvarex.f15c.entity;

import net.minecraft.class_1297;

/** Ownership test for systems shared by all mod fighter types. */
public final class FighterFleet {
    private FighterFleet() {}

    public static boolean contains(class_1297 entity) {
        return entity instanceof F15CEntity || entity instanceof F16Entity
            || entity instanceof GripenEntity || entity instanceof Mig29Entity
            || entity instanceof FA18EEntity || entity instanceof F14Entity
            || entity instanceof F35Entity || entity instanceof TyphoonEntity
            || entity instanceof Su35Entity
            || entity instanceof SquadronJetEntity;
    }
}
