/*
 * Wraps the inherited blast rules so that entities the owning rocket reports as protected are
 * excluded from both overridden checks.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_1297;
import net.minecraft.class_1927;
import net.minecraft.class_5362;

public final class MissileBlastRules extends class_5362 {
    private final RocketEntity rocket;
    public MissileBlastRules(RocketEntity rocket) { this.rocket = rocket; }

    @Override
    public boolean method_55504(class_1927 explosion, class_1297 entity) {
        // A protected entity yields false even when super returns true.
        return super.method_55504(explosion, entity) && !rocket.protectsFromBlast(entity);
    }

    @Override
    public float method_57007(class_1297 entity) {
        // Protected entities get 0 instead of the inherited value.
        return rocket.protectsFromBlast(entity) ? 0 : super.method_57007(entity);
    }
}
