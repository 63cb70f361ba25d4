/*
 * Declares every sound event the fighters use and registers each through ModernFightersPlatform as
 * the class initialises. Besides eight one-shot sounds, it builds a rumble, turbine and
 * afterburner loop for each of 13 kits, 39 loops in all, and looks them up by kit and layer.
 */
package com.obvarex.f15c;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public final class ModernFightersSounds {
    public static final Supplier<SoundEvent> SILENCE = register("silence");
    public static final Supplier<SoundEvent> START = register("jet_start");
    public static final Supplier<SoundEvent> SHUTDOWN = register("jet_shutdown");
    public static final Supplier<SoundEvent> GEAR = register("gear_mechanism");
    public static final Supplier<SoundEvent> GEAR_LATCH = register("gear_latch");
    public static final Supplier<SoundEvent> CANOPY = register("canopy_mechanism");
    public static final Supplier<SoundEvent> SWEEP = register("sweep_mechanism");
    public static final Supplier<SoundEvent> TYRE = register("tyre_chirp");

    private static final Map<String, Supplier<SoundEvent>> LOOPS = new LinkedHashMap<>();

    static {
        // Loop ids take the form kit_layer: "tomcat" with "turbine" gives "tomcat_turbine". The
        // LinkedHashMap keeps them in registration order.
        for (String kit : new String[]{"eagle", "falcon", "griffin", "fulcrum", "super_hornet",
                "tomcat", "lightning", "typhoon", "super_flanker", "raptor", "fulcrum_f",
                "felon", "rafale"}) {
            for (String layer : new String[]{"rumble", "turbine", "afterburner"}) {
                String id = kit + "_" + layer;
                LOOPS.put(id, register(id));
            }
        }
    }

    /**
     * Calling this loads the class, which runs the static initialisers and so queues every sound
     * before the registers are attached.
     */
    public static void init() {
    }

    /** Per-kit loop SoundEvent. layer is "rumble", "turbine", or "afterburner". */
    public static SoundEvent loop(String kit, String layer) {
        // A kit or layer outside the lists above finds no entry, and calling get on that null
        // throws a NullPointerException.
        return LOOPS.get(kit + "_" + layer).get();
    }

    private static Supplier<SoundEvent> register(String name) {
        ResourceLocation id = F15CImmersiveAircraft.id(name);
        return ModernFightersPlatform.registerSound(name, () -> SoundEvent.m_262824_(id));
    }
}
