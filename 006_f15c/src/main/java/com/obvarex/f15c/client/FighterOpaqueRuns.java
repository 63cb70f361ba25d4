/*
 * Fixed name rules for the material path: which textures count as opaque for an aircraft, which
 * buffer-source classes may keep a consumer across faces, which mesh names may join runs and when
 * a consumer must be fetched again.
 */
package com.obvarex.f15c.client;

/**
 * Whitelists of textures and buffer sources for fighter material runs that retain one live consumer.
 */
final class FighterOpaqueRuns {
    private static final String AIRCRAFT_NAMESPACE = "f15c_immersive_aircraft";
    private static final String ENTITY_TEXTURES = "textures/entity/";
    private static final String OCULUS = "net.irisshaders.batchedentityrendering.impl.";

    private FighterOpaqueRuns() {
    }

    static boolean texture(String aircraft, String namespace, String path) {
        // Only textures in the mod's namespace under textures/entity/ qualify.
        if (!AIRCRAFT_NAMESPACE.equals(namespace) || !path.startsWith(ENTITY_TEXTURES)) return false;
        if (path.equals("textures/entity/jet_internal_details.png")) return true;
        // The shared jas39 fleet skin is opaque for the listed aircraft; any other aircraft falls
        // through, where jas39 itself then matches the _fleet_skin rule.
        if (path.equals("textures/entity/jas39_fleet_skin.png"))
            switch (aircraft) {
                case "f15c", "f16", "f14", "f35", "fa18e", "su35", "typhoon",
                     "f22", "mig35", "su57", "rafale" -> { return true; }
                default -> { }
            }
        // Example: aircraft f16 with path textures/entity/f16_exterior_skin.png passes here;
        // offset is 16 + 3 = 19, pointing at _exterior_skin.png.
        if (!path.startsWith(aircraft, ENTITY_TEXTURES.length()) || !path.endsWith(".png")) return false;
        int offset = ENTITY_TEXTURES.length() + aircraft.length();
        if (path.startsWith("_exterior_skin.png", offset)
                && path.length() == offset + "_exterior_skin.png".length())
            return switch (aircraft) {
                case "f15c", "f16", "f14", "f35", "fa18e", "typhoon", "su35" -> true;
                case "mig29", "jas39" -> true;
                default -> false;
            };
        // Exactly four characters must follow _fleet_skin, and the .png check above makes them
        // .png.
        if (path.startsWith("_fleet_skin", offset))
            return path.length() == offset + "_fleet_skin".length() + 4;
        if (!path.startsWith("_original_detail_", offset)) return false;
        int index = offset + "_original_detail_".length();
        // One digit from 0 to 6 then .png, for example f15c_original_detail_3.png for aircraft
        // f15c.
        return path.length() == index + 5
                && path.charAt(index) >= '0' && path.charAt(index) <= '6';
    }

    static boolean source(String name) {
        return name.equals("net.raphimc.immediatelyfast.feature.core.BatchableBufferSource")
                || name.equals(OCULUS + "FullyBufferedMultiBufferSource")
                || name.equals(OCULUS + "FullyBufferedMultiBufferSource$UnflushableWrapper");
    }

    static boolean owner(boolean gripen, String name) {
        // With the flag set, names containing __ID are refused; without it every name passes.
        return !gripen || !name.contains("__ID");
    }

    static boolean acquireConsumer(boolean canRetain, boolean newRun) {
        // Fetch for every face when a consumer cannot be retained, otherwise only at the start of
        // a run.
        return !canRetain || newRun;
    }
}
