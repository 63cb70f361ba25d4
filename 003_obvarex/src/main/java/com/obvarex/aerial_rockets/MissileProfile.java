/*
 * Lists the missile variants. Each one carries a numeric id used for serialization, a short HUD
 * label, a targeting profile and an accent colour. The renderers and the HUD read these values to
 * pick models, textures, ammunition items and which status lines to show.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_1792;

public enum MissileProfile {
    STANDARD(0, "STD", TargetingProfile.NONE, 0xC6BFA4),
    AIRCRAFT_ONLY(4, "AIR", TargetingProfile.AIRCRAFT_ONLY, 0xC9563E),
    GENERAL_ENTITY(7, "ENT", TargetingProfile.GENERAL_ENTITY, 0xC39B45),
    PLAYER_ONLY(8, "PLY", TargetingProfile.PLAYER_ONLY, 0xA05BC4),
    COORDINATE(9, "CRD", TargetingProfile.NONE, 0x4CA9BF);

    private final int serializedId;
    private final String hudName;
    private final TargetingProfile targetingProfile;
    private final int accentColor;

    MissileProfile(final int serializedId,
                   final String hudName,
                   final TargetingProfile targetingProfile,
                   final int accentColor) {
        this.serializedId = serializedId;
        this.hudName = hudName;
        this.targetingProfile = targetingProfile;
        this.accentColor = accentColor;
    }

    /** Stable numeric identifier, resolved back through {@link #byOrdinal(int)}. */
    public int serializedId() { return this.serializedId; }
    public String hudName() { return this.hudName; }
    public TargetingProfile targetingProfile() { return this.targetingProfile; }
    public int accentColor() { return this.accentColor; }
    /**
     * A profile counts as guided only when its targeting profile is not NONE, so STANDARD and
     * COORDINATE both return false; callers test coordinateGuided separately for the coordinate
     * variant.
     */
    public boolean guided() { return this.targetingProfile != TargetingProfile.NONE; }
    public boolean coordinateGuided() { return this == COORDINATE; }
    public boolean explosive() { return true; }

    /**
     * The switch has no default branch, so a new constant will not compile until it gets its own
     * ammunition item here.
     */
    public class_1792 ammunitionItem() {
        return switch (this) {
            case STANDARD -> AerialRocketsAddon.STANDARD_ROCKET.get();
            case AIRCRAFT_ONLY -> AerialRocketsAddon.HOMING_ROCKET.get();
            case GENERAL_ENTITY -> AerialRocketsAddon.AIR_TO_GROUND_MISSILE.get();
            case PLAYER_ONLY -> AerialRocketsAddon.PLAYER_SEEKING_MISSILE.get();
            case COORDINATE -> AerialRocketsAddon.COORDINATE_MISSILE.get();
        };
    }

    /**
     * Despite the name, this matches on serializedId rather than on the ordinal. The ids are 0, 4,
     * 7, 8 and 9, so an unknown value such as 5 falls back to STANDARD instead of failing.
     */
    public static MissileProfile byOrdinal(final int serializedId) {
        for (final MissileProfile profile : values()) {
            if (profile.serializedId == serializedId) return profile;
        }
        return STANDARD;
    }
}
