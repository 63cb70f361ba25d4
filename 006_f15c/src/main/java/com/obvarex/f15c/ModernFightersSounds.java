/*
 * Registers the pack's sound events when the class is initialised: the fixed mechanism sounds
 * through field initialisers and thirteen-by-three loop sounds through the static block. init has
 * no body; calling it only forces that initialisation, which F15CImmersiveAircraft.init does after
 * loading its config. loop finds a loop event by building the same key that was used at
 * registration.
 */
package com.obvarex.f15c;

import immersive_aircraft.cobalt.registration.Registration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

/**
 * Sound events for the fighters: shared mechanism sounds plus
 * {@code rumble} / {@code turbine} / {@code afterburner} loops per aircraft,
 * registered as {@code "<aircraft>_<layer>"}.
 */
public final class ModernFightersSounds
{
    public static final Supplier<class_3414> SILENCE = register("silence");
    public static final Supplier<class_3414> START   = register("jet_start");
    public static final Supplier<class_3414> SHUTDOWN = register("jet_shutdown");
    public static final Supplier<class_3414> GEAR    = register("gear_mechanism");
    /** Landing-gear locking-latch clunk. */
    public static final Supplier<class_3414> GEAR_LATCH = register("gear_latch");
    public static final Supplier<class_3414> CANOPY  = register("canopy_mechanism");
    public static final Supplier<class_3414> SWEEP   = register("sweep_mechanism");
    /** Tyre chirp. */
    public static final Supplier<class_3414> TYRE    = register("tyre_chirp");

    /** Per-aircraft loop sound events — one entry per (aircraft, layer)
     *  pair, registered during class initialisation. Keys are
     *  {@code "<aircraft>_<layer>"} (e.g. {@code "eagle_rumble"}). */
    private static final Map<String, Supplier<class_3414>> LOOPS;
    /**
     * The nested loops yield 39 entries; "super_hornet" with "afterburner" becomes the key
     * super_hornet_afterburner, registered as f15c_immersive_aircraft:super_hornet_afterburner,
     * and LinkedHashMap keeps that registration order.
     */
    static
    {
        LinkedHashMap<String, Supplier<class_3414>> m = new LinkedHashMap<>();
        for (String ac : new String[]{
            "eagle", "falcon", "griffin", "fulcrum", "super_hornet",
            "tomcat", "lightning", "typhoon", "super_flanker", "raptor",
            "fulcrum_f", "felon", "rafale"})
        {
            for (String layer : new String[]{"rumble", "turbine", "afterburner"})
            {
                String key = ac + "_" + layer;
                m.put(key, register(key));
            }
        }
        LOOPS = m;
    }

    public static void init() { /* no-op, loaded for side effects */ }

    /** Lookup helper for aircraft code. {@code layer} is one of
     *  {@code "rumble" | "turbine" | "afterburner"}; {@code aircraftKey} is
     *  the lowercase prefix used at register time (e.g. {@code "eagle"},
     *  {@code "super_hornet"}). */
    public static class_3414 loop(String aircraftKey, String layer)
    {
        // An unregistered key, such as a misspelt prefix, makes LOOPS.get return null and the
        // chained get() throw NullPointerException.
        return LOOPS.get(aircraftKey + "_" + layer).get();
    }

    /**
     * Each sound event is built from its own id by class_3414.method_47908 inside the factory
     * given to Registration.
     */
    private static Supplier<class_3414> register(String name)
    {
        class_2960 id = F15CImmersiveAircraft.id(name);
        return Registration.register(class_7923.field_41172, id,
            () -> class_3414.method_47908(id));
    }
}
