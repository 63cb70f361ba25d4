/*
 * The blast a pilot feels when a rocket explodes near them: a deep thump, louder the closer the
 * blast and the stronger its power, heard on the client whatever the distance falloff of the world
 * sound. Nothing is felt beyond the blast's reach.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_1109;
import net.minecraft.class_310;

final class ImpactFeedback {
    private ImpactFeedback() {}

    static void report(double x, double y, double z, float power) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null) return;
        double reach = 24.0 + power * 16.0;
        double distance = Math.sqrt(client.field_1724.method_5649(x, y, z));
        if (!(distance < reach)) return;
        float strength = (float) (1.0 - distance / reach);
        client.method_1483().method_4873(class_1109.method_4757(AerialRocketsAddon.randomExplosionSound(),
                0.55F + 0.2F * (1.0F - strength), 0.35F + 0.65F * strength));
    }
}
