/*
 * Per-aircraft tuning table that the audio code reads by layer index or by phase timing. Each
 * constant carries pitch and gain multipliers for the bass, turbine and burner layers, along with
 * the spool rates that JetAudioEnvelope uses. The starter length is the one timing input; the
 * light-off, settle, shutdown and wet-transition lengths are derived from it with integer
 * arithmetic. Nozzle position comes from literal offsets for some aircraft and from SquadronType
 * fields for others.
 */
package com.obvarex.f15c.entity;

/** Per-aircraft pitch and gain factors for the bass, turbine and burner layers, plus spool rates. */
public enum JetAudioProfile {
    /**
     * Argument order is id, then bass, turbine and burner pitch, then bass, turbine and burner
     * gain, then spoolUp and spoolDown.
     */
    EAGLE("eagle", 0.940F, 1.020F, 0.980F, 1.020F, 0.940F, 1.020F, 0.130F, 0.070F),
    FALCON("falcon", 1.040F, 1.100F, 1.020F, 0.880F, 1.080F, 0.980F, 0.180F, 0.095F),
    GRIFFIN("griffin", 1.060F, 1.140F, 1.060F, 0.840F, 1.060F, 0.960F, 0.200F, 0.105F),
    FULCRUM("fulcrum", 0.890F, 0.970F, 0.940F, 1.060F, 0.900F, 1.040F, 0.120F, 0.063F),
    SUPER_HORNET("super_hornet", 0.980F, 1.050F, 1.010F, 0.960F, 1.020F, 1.010F, 0.150F, 0.080F),
    TOMCAT("tomcat", 0.830F, 0.920F, 0.900F, 1.100F, 0.860F, 1.050F, 0.100F, 0.055F),
    LIGHTNING("lightning", 0.920F, 1.000F, 0.950F, 1.040F, 0.980F, 1.080F, 0.140F, 0.078F),
    TYPHOON("typhoon", 1.010F, 1.120F, 1.050F, 0.920F, 1.100F, 1.020F, 0.190F, 0.100F),
    SUPER_FLANKER("super_flanker", 0.860F, 0.940F, 0.920F, 1.120F, 0.900F, 1.080F, 0.110F, 0.060F),
    RAPTOR("raptor", 0.910F, 1.040F, 0.990F, 1.020F, 0.970F, 1.040F, 0.156F, 0.082F),
    FULCRUM_F("fulcrum_f", 0.940F, 0.995F, 0.965F, 1.045F, 0.950F, 1.015F, 0.153F, 0.079F),
    FELON("felon", 0.870F, 0.980F, 0.945F, 1.100F, 0.930F, 1.052F, 0.128F, 0.071F),
    RAFALE("rafale", 1.025F, 1.075F, 1.035F, 0.945F, 1.040F, 1.015F, 0.185F, 0.092F);

    public final String id;
    /**
     * Both arrays are indexed by layer: 0 bass, 1 turbine, 2 burner.
     */
    private final float[] pitch, gain;
    public final float spoolUp, spoolDown;

    JetAudioProfile(String id, float bassPitch, float turbinePitch, float burnerPitch,
                    float bassGain, float turbineGain, float burnerGain, float spoolUp, float spoolDown) {
        this.id = id;
        this.pitch = new float[] {bassPitch, turbinePitch, burnerPitch};
        this.gain = new float[] {bassGain, turbineGain, burnerGain};
        this.spoolUp = spoolUp;
        this.spoolDown = spoolDown;
    }

    /**
     * An out-of-range layer clamps to the nearest end, so -1 reads bass and 5 reads burner.
     */
    public float pitch(int layer) { return pitch[Math.max(0, Math.min(2, layer))]; }
    public float gain(int layer) { return gain[Math.max(0, Math.min(2, layer))]; }

    /** Length of the starter phase; the other phase lengths derive from it. */
    public int starterTicks() {
        // This switch expression has no default, so adding a constant requires a new case here and
        // in the two nozzle switches or compilation fails.
        return switch (this) {
            case GRIFFIN -> 14;
            case FALCON -> 17;
            case TYPHOON -> 19;
            case SUPER_HORNET -> 22;
            case FULCRUM -> 23;
            case LIGHTNING -> 24;
            case EAGLE -> 26;
            case SUPER_FLANKER -> 27;
            case RAPTOR -> 25;
            case FULCRUM_F -> 20;
            case FELON -> 28;
            case RAFALE -> 16;
            case TOMCAT -> 30;
        };
    }

    /**
     * These use integer division. For EAGLE (26 starter ticks) they give light-off 9 + 6 = 15,
     * settle 13 + 13 = 26, shutdown 50, and wet transition 9 + 4 = 13.
     */
    public int lightOffTicks() { return 9 + starterTicks() / 4; }
    public int settleTicks() { return 13 + starterTicks() / 2; }
    public int shutdownTicks() { return 24 + starterTicks(); }
    public int wetTransitionTicks() { return 9 + starterTicks() / 6; }

    /** Distance of the nozzle aft of the origin, scaled by 1.25. */
    public float nozzleAft() {
        return 1.25F * switch (this) {
            case EAGLE -> 6.37836F;
            case FALCON -> 5.5514174F;
            case GRIFFIN -> 5.75F;
            case FULCRUM -> 5.6628F;
            case SUPER_HORNET -> 6.680793F;
            case TOMCAT -> 6.6945020F;
            case LIGHTNING -> 4.8015003F;
            case TYPHOON -> 5.3151160F;
            case SUPER_FLANKER -> 6.9220557F;
            // For these four aircraft the value is the negated SquadronType nozzleZ, and the 1.25
            // factor applies to it as well.
            case RAPTOR -> -SquadronType.RAPTOR.nozzleZ;
            case FULCRUM_F -> -SquadronType.FULCRUM_F.nozzleZ;
            case FELON -> -SquadronType.FELON.nozzleZ;
            case RAFALE -> -SquadronType.RAFALE.nozzleZ;
        };
    }

    public float nozzleHeight() {
        // Same 1.25 scale as nozzleAft. The SquadronType nozzleY values here are used with their
        // sign unchanged.
        return 1.25F * switch (this) {
            case EAGLE -> 1.77283F;
            case FALCON -> 1.5007674F;
            case GRIFFIN -> 1.8253303F;
            case FULCRUM -> 1.3178144F;
            case SUPER_HORNET -> 1.5684125F;
            case TOMCAT -> 1.7785304F;
            case LIGHTNING -> 1.9066098F;
            case TYPHOON -> 1.8190501F;
            case SUPER_FLANKER -> 1.7570190F;
            case RAPTOR -> SquadronType.RAPTOR.nozzleY;
            case FULCRUM_F -> SquadronType.FULCRUM_F.nozzleY;
            case FELON -> SquadronType.FELON.nozzleY;
            case RAFALE -> SquadronType.RAFALE.nozzleY;
        };
    }
}
