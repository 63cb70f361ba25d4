/*
 * Smooths two engine inputs into spool and combustion levels that move a fraction of the way
 * toward their targets each tick. Both inputs are clamped to 0..1 first. Call reset once to seed
 * the levels, then tick once per game tick with a profile that supplies the spool rates.
 */
package com.obvarex.f15c.entity;

/** Smoothed spool and combustion levels that chase the engine power and burner inputs. */
public final class JetAudioEnvelope {
    private float spool;
    private float combustion;

    public void reset(float power, float burner) {
        spool = unit(power);
        combustion = unit(burner);
    }

    public void tick(JetAudioProfile profile, float rawPower, float rawBurner) {
        float power = unit(rawPower);
        float burner = unit(rawBurner);
        // Spool-up and spool-down use different profile rates. For example, with spoolUp 0.13 and
        // the level going from 0 toward 1, the level moves to 0.13 on the first tick.
        spool = approach(spool, power, power > spool ? profile.spoolUp : profile.spoolDown, 0.0006F);
        float burnerRate = burner > combustion ? 0.34F : 0.20F;
        combustion = approach(combustion, burner, burnerRate, 0.0015F);
    }

    public float spool() { return spool; }
    public float combustion() { return combustion; }

    /**
     * The thresholds equal the two snap floors, so isSilent becomes true once both levels have
     * snapped to zero.
     */
    public boolean isSilent() { return spool <= 0.0006F && combustion <= 0.0015F; }

    private static float unit(float value) { return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F; }

    /** Moves towards the target by a fraction of the gap, at least by the floor, snapping once within it. */
    private static float approach(float current, float target, float blend, float floor) {
        float delta = target - current;
        // Once the gap is within the floor, the level jumps to the target. Without this, the level
        // would keep taking floor-sized steps and never land exactly.
        if (Math.abs(delta) <= floor) return target;
        float step = Math.max(floor, Math.abs(delta) * blend);
        return current + Math.copySign(Math.min(Math.abs(delta), step), delta);
    }
}
