/*
 * Drives landing-gear animation from one hydraulic progress value in 0..1. advance steps it once
 * per call toward 0 when retracted or 1 when extended, at 1/cycleTicks per step. The other methods
 * map that value through the profile's start/end windows into extension, door, carrier and
 * down-lock fractions. A part counts as nose gear when its name contains "nose", and null or
 * unknown aircraft keys use EAGLE.
 */
package com.obvarex.f15c.entity;

public final class FighterHydraulicTimeline {
    /**
     * cycleTicks sets the step count for a full cycle, and the start/end pairs are fractions of
     * hydraulic progress.
     */
    public record Profile(
            float cycleTicks,
            float noseStart,
            float noseEnd,
            float mainStart,
            float mainEnd,
            float lockStroke,
            float carrierStart,
            float carrierEnd
    ) {}

    private static final Profile EAGLE = new Profile(54F, .28F, .94F, .36F, .86F, .055F, .60F, .96F);
    private static final Profile FALCON = new Profile(46F, .36F, .94F, .25F, .85F, .045F, .60F, .96F);
    private static final Profile GRIFFIN = new Profile(42F, .25F, .86F, .38F, .94F, .040F, .60F, .96F);
    private static final Profile FULCRUM = new Profile(52F, .34F, .88F, .25F, .94F, .060F, .60F, .96F);
    private static final Profile HORNET = new Profile(64F, .30F, .94F, .40F, .86F, .070F, .60F, .96F);
    private static final Profile TOMCAT = new Profile(70F, .28F, .94F, .39F, .84F, .075F, .69F, .98F);
    private static final Profile LIGHTNING = new Profile(58F, .29F, .87F, .39F, .94F, .050F, .60F, .96F);
    private static final Profile TYPHOON = new Profile(48F, .38F, .94F, .27F, .85F, .045F, .60F, .96F);
    private static final Profile FLANKER = new Profile(60F, .27F, .87F, .36F, .94F, .065F, .60F, .96F);
    private static final Profile RAPTOR = new Profile(55F, .31F, .92F, .35F, .86F, .053F, .59F, .95F);
    private static final Profile FULCRUM_F = new Profile(49F, .32F, .94F, .24F, .89F, .053F, .58F, .94F);
    private static final Profile FELON = new Profile(61F, .29F, .90F, .38F, .94F, .060F, .61F, .97F);
    private static final Profile RAFALE = new Profile(53F, .35F, .91F, .26F, .88F, .057F, .59F, .95F);

    private FighterHydraulicTimeline() {}

    public static Profile profile(String key) {
        // A null key is handled here because a switch on a null string would throw.
        if (key == null) return EAGLE;
        return switch (key) {
            case "f16" -> FALCON;
            case "jas39" -> GRIFFIN;
            case "mig29" -> FULCRUM;
            case "fa18e" -> HORNET;
            case "f14" -> TOMCAT;
            case "f35" -> LIGHTNING;
            case "typhoon" -> TYPHOON;
            case "su35" -> FLANKER;
            case "f22" -> RAPTOR;
            case "mig35" -> FULCRUM_F;
            case "su57" -> FELON;
            case "rafale" -> RAFALE;
            default -> EAGLE;
        };
    }

    private static float unit(float value) {
        return Float.isFinite(value) ? Math.max(0F, Math.min(1F, value)) : 0F;
    }

    private static float smooth(float value) {
        final float x = unit(value);
        // Smoothstep 3x² − 2x³ on the clamped input, e.g. .25 gives .15625 and .5 gives .5.
        return x * x * (3F - 2F * x);
    }

    private static float range(float value, float start, float end) {
        // Rescales the clamped value to its window, e.g. EAGLE main gear at .61 gives (.61 − .36)
        // / .50 = .5.
        return unit((unit(value) - start) / (end - start));
    }

    private static boolean nose(String name) {
        return name != null && name.contains("nose");
    }

    public static float advance(String aircraft, float current, boolean retracted) {
        final float value = unit(current);
        final float target = retracted ? 0F : 1F;
        final float step = 1F / profile(aircraft).cycleTicks;
        // Snaps to the target when within one step so the value never overshoots, e.g. EAGLE moves
        // about .0185 per step.
        if (Math.abs(target - value) <= step + 1.0e-6F) return target;
        return value + (retracted ? -step : step);
    }

    public static float extension(String aircraft, String name, float hydraulic) {
        final Profile p = profile(aircraft);
        final float f = range(
                hydraulic,
                nose(name) ? p.noseStart : p.mainStart,
                nose(name) ? p.noseEnd : p.mainEnd);
        // The first 78% of the window swings the leg to 1 − lockStroke, and the last 22% covers
        // the lock stroke, e.g. EAGLE reaches .945 before its final .055.
        return f < .78F
                ? (1F - p.lockStroke) * smooth(f / .78F)
                : (1F - p.lockStroke) + p.lockStroke * smooth((f - .78F) / .22F);
    }

    public static float doorClosure(String aircraft, String name, float hydraulic) {
        final Profile p = profile(aircraft);
        // Doors start at 1 for hydraulic ≤ .10 and reach 0 at .035 before that gear's window
        // opens, e.g. EAGLE nose gear at .245.
        final float clear = (nose(name) ? p.noseStart : p.mainStart) - .035F;
        return 1F - smooth(range(hydraulic, .10F, clear));
    }

    public static float carrierDeployment(String aircraft, String name, float hydraulic) {
        // Only main gear on the "f14" key uses the separate carrier window, and every other part
        // follows extension.
        if (!"f14".equals(aircraft) || nose(name)) return extension(aircraft, name, hydraulic);
        final Profile p = profile(aircraft);
        return smooth(range(hydraulic, p.carrierStart, p.carrierEnd));
    }

    public static float downLock(String aircraft, String name, float hydraulic) {
        final Profile p = profile(aircraft);
        final float end = nose(name) ? p.noseEnd : p.mainEnd;
        // The lock ramps from .045 before the gear window's end to .025 after it.
        return smooth(range(hydraulic, end - .045F, end + .025F));
    }
}
