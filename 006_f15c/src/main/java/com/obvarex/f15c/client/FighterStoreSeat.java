/*
 * Fits a store model onto a fleet jet's pylon. The store hangs below the pylon by its own radius,
 * which grows with the size code (0 plain rocket, 1 missile, 2 coordinate missile), and two seat
 * pads fill the gap fore (a) and aft (b) of its middle, each stretched to the gap's height. Stores
 * on a wing station lean outward a little about their own axis, so their fins clear the wing;
 * centreline stores hang straight. Aircraft outside the fleet get no fit.
 */
package com.obvarex.f15c.client;

import java.util.Set;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Per-mount store fit for FighterStoresRenderer. */
public final class FighterStoreSeat {
    /**
     * dx, lift and dz move the store; xa..zb place the fore and aft pads and ha, hb scale their
     * height; roll turns the store about a line axis blocks above the mount.
     */
    public record Fit(float dx, float lift, float dz, float xa, float ya, float za, float xb, float yb, float zb,
            float ha, float hb, float roll, float axis) {}

    private static final Set<String> FLEET = Set.of("f15c", "f16", "jas39", "mig29", "fa18e", "f14", "f35",
            "typhoon", "su35", "f22", "mig35", "su57", "rafale");
    private static final float[] RADIUS = {.10F, .14F, .18F};
    private static final float[] LENGTH = {.9F, 1.3F, 1.6F};
    /** Height of the pad model, in blocks, at a scale of 1. */
    private static final float PAD = .0625F;

    private FighterStoreSeat() {}

    public static Fit get(String entityPath, Matrix4f mount, int size) {
        if (!FLEET.contains(entityPath) || mount == null) return null;
        int code = Math.max(0, Math.min(2, size));
        float radius = RADIUS[code], reach = LENGTH[code] * .3F;
        Vector3f station = mount.getTranslation(new Vector3f());
        // Wing stations lean outward by 4 degrees, left or right with the side of the mount.
        float roll = Math.abs(station.x) > .5F ? Math.signum(station.x) * 4F : 0F;
        float height = radius / PAD;
        return new Fit(0F, radius, 0F, 0F, -radius, reach, 0F, -radius, -reach, height, height, roll, -radius);
    }
}
