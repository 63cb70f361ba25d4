/*
 * Tracks the power state of a cockpit display through off, self-test, aligning, ready and
 * shutting-down stages, and draws the boot or shutdown screen for each stage. update advances the
 * stage machine at most once per distinct tick, using the command flag and the engine power. It
 * then steps brightness toward a target for the stage and returns a frame. sample reads that
 * stored state and blends the previous and current brightness by a partial-tick fraction. paint
 * turns a frame into drawing calls and hands the READY stage to the full cockpit layout.
 */
package com.obvarex.f15c.entity;

/** Interpolated power-up, alignment and shutdown model for cockpit displays. */
public final class FighterCockpitPower {
    public enum Stage { OFF, SELF_TEST, ALIGNING, READY, SHUTTING_DOWN }
    public record Frame(Stage stage, float progress, float brightness) {}

    /**
     * tick starts at Integer.MIN_VALUE as a "never updated" marker, which forces initialization on
     * the first update; age counts the ticks spent in the current stage.
     */
    private int tick = Integer.MIN_VALUE, age;
    private boolean requested;
    private Stage stage = Stage.OFF;
    private float brightness, previousBrightness;
    private FighterCockpitLayout.Profile profile = FighterCockpitLayout.Profile.EAGLE;

    public Frame update(int now, FighterCockpitLayout.Profile selected, boolean commanded, float enginePower) {
        // A second call in the same tick does not advance anything and only returns the current
        // frame.
        if (now == tick) return sample(1f);
        // The subtraction is done in long so that the MIN_VALUE marker cannot overflow the int
        // range.
        long elapsed = (long) now - tick;
        // The state snaps instead of playing a boot sequence on the first call, when time runs
        // backwards, or after a gap longer than 100 ticks.
        boolean initialize = tick == Integer.MIN_VALUE || elapsed <= 0L || elapsed > 100L;
        profile = selected;
        previousBrightness = brightness;
        if (initialize) {
            // After a snap, a commanded display is READY at once. An uncommanded display whose
            // engine power is still above 0.015 fades out from full brightness. Otherwise it is
            // OFF. Non-finite power counts as off.
            stage = commanded ? Stage.READY : Float.isFinite(enginePower) && enginePower > 0.015f ? Stage.SHUTTING_DOWN : Stage.OFF;
            age = 0; brightness = stage == Stage.OFF ? 0f : 1f; previousBrightness = brightness;
        } else if (commanded && !requested) {
            // On the rising edge of the command, engine power above 0.18 skips the self-test and
            // goes straight to aligning.
            stage = Float.isFinite(enginePower) && enginePower > 0.18f ? Stage.ALIGNING : Stage.SELF_TEST;
            age = 0;
        } else if (!commanded && requested) {
            stage = Stage.SHUTTING_DOWN; age = 0;
        } else {
            // age adds the real elapsed ticks, so a 3-tick gap counts as 3. At most one stage
            // transition happens per update, and any ticks past the limit are dropped when age
            // resets to 0.
            age += (int) elapsed;
            if (stage == Stage.SELF_TEST && age >= selfTestTicks()) { stage = Stage.ALIGNING; age = 0; }
            else if (stage == Stage.ALIGNING && age >= alignmentTicks()) { stage = Stage.READY; age = 0; }
            else if (stage == Stage.SHUTTING_DOWN && age >= shutdownTicks()) { stage = Stage.OFF; age = 0; }
        }
        // The command is stored so that the next call can detect a rising or falling edge.
        requested = commanded; tick = now;
        float target = switch (stage) {
            case OFF -> 0f;
            // Self-test brightness ramps from 0.65 to 1. For example, EAGLE at age 11 of 22 ticks
            // gives 0.65 + 0.35 * 0.5 = 0.825.
            case SELF_TEST -> .65f + .35f * unit(age / (float) selfTestTicks());
            case ALIGNING, READY -> 1f;
            case SHUTTING_DOWN -> 1f - unit(age / (float) shutdownTicks());
        };
        // Brightness moves at most 0.16 per tick, so a full fade takes about 7 ticks; the OFF
        // stage overrides this with an immediate 0.
        brightness = approach(brightness, target, .16f);
        if (stage == Stage.OFF) brightness = 0f;
        return sample(1f);
    }

    /**
     * partial is clamped to 0..1, and progress is age divided by the duration of the current
     * stage.
     */
    public Frame sample(float partial) {
        float progress = switch (stage) {
            case OFF -> 0f;
            case SELF_TEST -> unit(age / (float) selfTestTicks());
            case ALIGNING -> unit(age / (float) alignmentTicks());
            case READY -> 1f;
            case SHUTTING_DOWN -> unit(age / (float) shutdownTicks());
        };
        return new Frame(stage, progress, previousBrightness + (brightness - previousBrightness) * unit(partial));
    }

    /**
     * Stage lengths in ticks depend on the selected profile; any profile not listed uses the
     * default arm.
     */
    private int selfTestTicks() { return switch (profile) {
        case TOMCAT, FULCRUM -> 26; case EAGLE, FLANKER -> 22; case LIGHTNING -> 16; default -> 18; }; }
    private int alignmentTicks() { return switch (profile) {
        case TOMCAT -> 36; case FULCRUM -> 32; case EAGLE, FLANKER -> 28; case LIGHTNING -> 18; default -> 22; }; }
    private int shutdownTicks() { return profile == FighterCockpitLayout.Profile.TOMCAT ? 26 : 20; }
    /**
     * Clamps to 0..1 and maps NaN or infinity to 0.
     */
    private static float unit(float value) { return Float.isFinite(value) ? Math.max(0f, Math.min(1f, value)) : 0f; }
    /**
     * Moves current toward target by at most step and never past the target.
     */
    private static float approach(float current, float target, float step) {
        return current + Math.max(-step, Math.min(step, target - current));
    }

    /**
     * Alpha is kept and each colour channel is scaled by the clamped voltage. For example,
     * 0xFF804020 at 0.5 becomes 0xFF402010.
     */
    public static int color(int argb, float voltage) {
        float scale = unit(voltage);
        return argb & 0xff000000 | Math.round(((argb >>> 16) & 255) * scale) << 16
            | Math.round(((argb >>> 8) & 255) * scale) << 8 | Math.round((argb & 255) * scale);
    }

    public static void paint(FighterCockpitLayout.Profile profile, boolean hud, Frame power,
                             FighterCockpitTelemetry t, String[] weapons,
                             FighterCockpitLayout.Painter out) {
        var g = FighterCockpitLayout.Ink.TEXT;
        var on = FighterCockpitLayout.Ink.ACCENT;
        var off = FighterCockpitLayout.Ink.DIM;
        // The OFF stage has no case, so nothing is drawn.
        switch (power.stage()) {
            case SELF_TEST -> {
                out.text("SELF TEST", 2, 3, g);
                out.rect(2, 12, 36, .65f, off); out.rect(2, 30, 36, .65f, off);
                for (int i = 0; i < 6; i++) {
                    float x = 3 + i * 6;
                    // Segments light up as progress passes each fifth. At progress 0.5, floor(2.5)
                    // = 2 lights segments 0 to 2, and at progress 1 all six are lit.
                    out.rect(x, 16, 3, 3, i <= Math.floor(power.progress() * 5f) ? on : off);
                    out.line(x, 25, x + 3, 22, i <= Math.floor(power.progress() * 5f) ? g : off);
                }
                out.rect(2, 35, 36 * power.progress(), 1.5f, on);
            }
            case ALIGNING -> {
                out.text(hud ? "FLIGHT" : "SYSTEMS", 2, 3, g);
                out.text("ALIGN", 2, 12, on);
                // The HUD shows the heading, while other displays show the power percentage.
                out.text(hud ? t.headingText() : "PWR" + t.power() + "%", 2, 22, g);
                out.rect(2, 33, 36, .7f, off); out.rect(2, 35, 36 * power.progress(), 1.5f, on);
            }
            case READY -> FighterCockpitLayout.paint(profile, hud, t, weapons, out);
            case SHUTTING_DOWN -> {
                out.text("POWER OFF", 2, 10, g); out.text("STANDBY", 2, 22, off);
                // The bar shrinks from full width to zero as the shutdown progresses.
                out.rect(2, 33, 36 * (1f - power.progress()), 1.1f, on);
            }
        }
    }
}
