/*
 * Turns a JSON aircraft rig into immutable lists of bones, exhaust nozzles and recessed interiors.
 * Every field is checked as it is read, and the first bad value throws IllegalArgumentException
 * prefixed with a path such as "rig f15/nose_gear". Bones are read in passes. The first pass
 * collects raw objects by name, the second builds an Assembly per bone, and the third builds each
 * Bone from its own fields plus the assembly of its parentGear, with optional link and brace data.
 * Exhausts and interiors are read after the bones.
 */
package com.obvarex.f15c.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable geometry and deployment data for one aircraft.
 */
public final class FighterRig {

    /**
     * Each constant carries the exact, case-sensitive string used in the JSON "control" field.
     */
    public enum Control {
        TAIL("tail"),
        RUDDER("rudder"),
        ROLL("roll"),
        SWEEP("sweep"),
        CANARD("canard"),
        GEAR("gear"),
        WHEEL("wheel"),
        DOOR("gear_door"),
        LINK("gear_link"),
        LOWER("gear_lower"),
        PISTON("gear_piston"),
        STOW("gear_stow");

        private final String id;

        Control(final String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }

        /**
         * Does a linear scan over the constants, so an id with different case or extra spaces
         * falls through to the exception tagged with the caller's path.
         */
        private static Control parse(final String value, final String where) {
            for (final Control control : values()) {
                if (control.id.equals(value)) return control;
            }
            throw invalid(where, "unknown control '" + value + "'");
        }
    }

    public record Vector(float x, float y, float z) {
        public static final Vector ZERO = new Vector(0.0f, 0.0f, 0.0f);

        /**
         * Allocates a fresh array on every call, so a caller can modify the result without
         * touching the record.
         */
        public float[] array() {
            return new float[]{x, y, z};
        }
    }

    /** A gear assembly identity. */
    public record Assembly(
            String name,
            Control control,
            Vector pivot,
            Vector axis,
            float retractionDegrees,
            float closingDegrees,
            boolean lowerOleo
    ) {}

    /** Pivot, axis and stow angle of the bone carrying a two-link brace's leg joint. */
    public record Carrier(Vector pivot, Vector axis, float stowDegrees) {}

    /**
     * The parser rejects an upper or lower length at or below 1e-6. It defaults swivelDegrees to 0
     * and swivelRampFold to 1, and leaves carrier null unless a carrier bone is named.
     */
    public record Chain(
            Vector body,
            Vector elbow,
            Vector joint,
            Vector jointFit,
            Carrier carrier,
            String role,
            float upperLength,
            float lowerLength,
            float swivelDegrees,
            float swivelRampFold
    ) {}

    /** A side rod measured from the aircraft body to moving gear. */
    public record Link(
            Vector body,
            Vector joint,
            Vector jointFit,
            String anchor,
            float fraction,
            boolean axialScale,
            Chain chain
    ) {}

    /**
     * The pivot, axis, lowerOleo and angle fields come from this bone's own assembly. The assembly
     * field holds the parentGear's assembly, or its own when no parentGear is given. The link
     * field is null unless control is LINK.
     */
    public record Bone(
            String name,
            Control control,
            Vector pivot,
            Vector axis,
            Assembly assembly,
            boolean lowerOleo,
            float retractionDegrees,
            float closingDegrees,
            float pitch,
            float roll,
            float yaw,
            float sweep,
            float maxDegrees,
            float stowDegrees,
            Vector fitOffset,
            Vector deployedOffset,
            float oleoScaleY,
            float wheelRadius,
            boolean authoredClosed,
            boolean neutralFit,
            boolean closedVariant,
            float visibleWhenGearLessThan,
            float hideBelowDeployment,
            Link link
    ) {}

    /**
     * The parser accepts only a strictly positive radius, defaulting it to 0.3 blocks.
     */
    public record Exhaust(String name, Vector center, float radius) {}

    /**
     * The name is generated from the nozzle's position. Radius, vertical radius and depth must all
     * be strictly positive.
     */
    public record Interior(
            String name,
            Vector center,
            float radius,
            float verticalRadius,
            float depth
    ) {}

    private final List<Bone> bones;
    private final List<Exhaust> exhausts;
    private final List<Interior> interiors;

    private FighterRig(
            final List<Bone> bones,
            final List<Exhaust> exhausts,
            final List<Interior> interiors
    ) {
        // List.copyOf makes unmodifiable copies, so the accessors can hand out the fields directly
        // without later changes to the parser's lists leaking in.
        this.bones = List.copyOf(bones);
        this.exhausts = List.copyOf(exhausts);
        this.interiors = List.copyOf(interiors);
    }

    public List<Bone> bones() {
        return bones;
    }

    public List<Exhaust> exhausts() {
        return exhausts;
    }

    public List<Interior> interiors() {
        return interiors;
    }

    public static FighterRig parse(final String expectedName, final JsonObject root) {
        final String where = "rig " + expectedName;
        // A missing schemaVersion defaults to 1 and passes. Any other number, such as 2 or 1.5, is
        // rejected by exact float comparison.
        if (number(root, "schemaVersion", 1f, where) != 1f) throw invalid(where, "unsupported schemaVersion");
        if (!text(root, "id", where).equals(expectedName)) throw invalid(where, "aircraft ID does not match resource");

        final JsonArray rawBones = array(root, "bones", where);
        // The LinkedHashMap keeps the file's order, so the resulting bones list follows the JSON
        // order. putIfAbsent returns the earlier object when a name repeats, which is how
        // duplicates are detected.
        final Map<String, JsonObject> definitions = new LinkedHashMap<>();
        for (final JsonElement element : rawBones) {
            if (!element.isJsonObject()) throw invalid(where, "bone must be an object");
            final JsonObject object = element.getAsJsonObject();
            final String name = text(object, "name", where);
            if (definitions.putIfAbsent(name, object) != null) {
                throw invalid(where, "duplicate bone '" + name + "'");
            }
        }

        // Assemblies are built for every bone before any Bone is created, because parentGear and
        // chain carrier names may refer to bones that appear later in the file.
        final Map<String, Assembly> assemblies = new LinkedHashMap<>();
        definitions.forEach((name, object) -> {
            final String bone = where + "/" + name;
            final Control control = Control.parse(text(object, "control", bone), bone);
            final Vector axis = vector(object, "axis", bone);
            // The squared length is compared within 0.001. For example, axis (0, 0.6, 0.8) gives
            // 1.0 and passes, while (0, 0, 1.01) gives 1.0201 and fails.
            final float lengthSquared = axis.x * axis.x + axis.y * axis.y + axis.z * axis.z;
            if (Math.abs(lengthSquared - 1f) > 0.001f) throw invalid(bone, "axis must be unit length");

            // lowerOleo is true only when another bone named with the "_lower_oleo" suffix exists.
            // For example, "nose" is marked when "nose_lower_oleo" is also defined.
            assemblies.put(name, new Assembly(
                    name,
                    control,
                    vector(object, "pivot", bone),
                    axis,
                    number(object, "retractionDegrees", 0f, bone),
                    number(object, "closingDegrees", 0f, bone),
                    definitions.containsKey(name + "_lower_oleo")
            ));
        });

        final List<Bone> bones = new ArrayList<>(definitions.size());
        definitions.forEach((name, object) -> {
            final String bone = where + "/" + name;
            final Assembly assembly = assemblies.get(name);
            // Without parentGear a bone is its own parent, and its name is always in the map. So
            // only an explicit parentGear that names no bone can fail here.
            final String parentName = object.has("parentGear") ? text(object, "parentGear", bone) : name;
            final Assembly parent = assemblies.get(parentName);
            if (parent == null) throw invalid(bone, "missing parentGear '" + parentName + "'");

            final Control control = assembly.control;
            Link link = null;
            // LINK bones must name parentGear explicitly, even though the default would resolve to
            // themselves. linkAnchor must be one of "body", "leg" or "middle".
            if (control == Control.LINK) {
                if (!object.has("parentGear")) throw invalid(bone, "link needs a parentGear");
                final String anchor = text(object, "linkAnchor", bone);
                if (!anchor.equals("body") && !anchor.equals("leg") && !anchor.equals("middle")) {
                    throw invalid(bone, "invalid linkAnchor '" + anchor + "'");
                }
                Chain chain = null;
                // The two-link brace is optional. A chainRole other than "upper" or "lower" is
                // rejected.
                if (object.has("chainRole")) {
                    final String role = text(object, "chainRole", bone);
                    if (!role.equals("upper") && !role.equals("lower")) throw invalid(bone, "invalid chainRole");
                    Carrier carrier = null;
                    if (object.has("chainLegJointCarrierBone")) {
                        final String carrierName = text(object, "chainLegJointCarrierBone", bone);
                        final Assembly carrierAssembly = assemblies.get(carrierName);
                        if (carrierAssembly == null) throw invalid(bone, "missing chain carrier '" + carrierName + "'");
                        // The carrier's stowDegrees is read from the carrier bone's raw JSON,
                        // because Assembly does not hold it. Any error is reported under this
                        // bone's path, not the carrier's.
                        carrier = new Carrier(
                                carrierAssembly.pivot,
                                carrierAssembly.axis,
                                number(definitions.get(carrierName), "stowDegrees", 0f, bone)
                        );
                    }
                    final float upper = number(object, "chainUpperLength", 0f, bone);
                    final float lower = number(object, "chainLowerLength", 0f, bone);
                    // Both lengths default to 0 when absent, so leaving either out fails this
                    // check.
                    if (upper <= 1.0e-6f || lower <= 1.0e-6f) throw invalid(bone, "empty two-link brace");
                    chain = new Chain(
                            vector(object, "chainBodyJoint", bone),
                            vector(object, "chainElbowJoint", bone),
                            vector(object, "chainLegJoint", bone),
                            vector(object, "chainLegJointFitOffset", bone),
                            carrier,
                            role,
                            upper,
                            lower,
                            number(object, "chainSwivelDegrees", 0f, bone),
                            number(object, "chainSwivelRampFold", 1f, bone)
                    );
                }
                // bodyJoint and legJoint are required, while legJointFitOffset falls back to zero.
                // jointFraction defaults to 0 and linkAxialScale to false.
                link = new Link(
                        vector(object, "bodyJoint", bone),
                        vector(object, "legJoint", bone),
                        optionalVector(object, "legJointFitOffset", bone),
                        anchor,
                        number(object, "jointFraction", 0f, bone),
                        bool(object, "linkAxialScale", false, bone),
                        chain
                );
            }

            // fitOffsetBlocks is required only for LOWER and PISTON bones. Every other control
            // ignores the field and gets zero.
            final Vector fitOffset = control == Control.LOWER || control == Control.PISTON
                    ? vector(object, "fitOffsetBlocks", bone)
                    : Vector.ZERO;
            // The radius defaults to 0.25 and is checked as positive only for WHEEL bones. Other
            // controls keep any finite value they give.
            final float wheelRadius = number(object, "wheelRadiusBlocks", 0.25f, bone);
            if (control == Control.WHEEL && wheelRadius <= 0f) throw invalid(bone, "wheelRadiusBlocks must be positive");
            // Defaults are 30 for maxDegrees, 1 for oleoScaleY and 0.1 for both visibility
            // thresholds. closedVariant is true only when gearVariant is the exact string
            // "closed".
            bones.add(new Bone(
                    name,
                    control,
                    assembly.pivot,
                    assembly.axis,
                    parent,
                    assembly.lowerOleo,
                    assembly.retractionDegrees,
                    assembly.closingDegrees,
                    number(object, "pitch", 0f, bone),
                    number(object, "roll", 0f, bone),
                    number(object, "yaw", 0f, bone),
                    number(object, "sweep", 0f, bone),
                    number(object, "maxDegrees", 30f, bone),
                    number(object, "stowDegrees", 0f, bone),
                    fitOffset,
                    optionalVector(object, "deployedOffsetBlocks", bone),
                    number(object, "oleoScaleY", 1f, bone),
                    wheelRadius,
                    bool(object, "authoredClosed", false, bone),
                    bool(object, "neutralFit", false, bone),
                    object.has("gearVariant") && text(object, "gearVariant", bone).equals("closed"),
                    number(object, "visibleWhenGearLessThan", 0.1f, bone),
                    number(object, "hideBelowDeployment", 0.1f, bone),
                    link
            ));
        });

        final List<Exhaust> exhausts = new ArrayList<>();
        // exhaustBones must be present as an array but may be empty. Exhaust errors other than the
        // name are reported under the rig path rather than a per-nozzle path.
        for (final JsonElement element : array(root, "exhaustBones", where)) {
            if (!element.isJsonObject()) throw invalid(where, "exhaust must be an object");
            final JsonObject object = element.getAsJsonObject();
            final String name = text(object, "name", where + "/exhaust");
            final float radius = number(object, "radiusBlocks", 0.3f, where);
            if (radius <= 0f) throw invalid(where, "exhaust radius must be positive");
            exhausts.add(new Exhaust(name, vector(object, "centerBlocks", where), radius));
        }

        final List<Interior> interiors = new ArrayList<>();
        // exhaustInteriors is optional. If present, it must be an object with a "nozzles" array.
        if (root.has("exhaustInteriors")) {
            if (!root.get("exhaustInteriors").isJsonObject()) throw invalid(where, "invalid exhaustInteriors");
            final JsonObject interiorObject = root.getAsJsonObject("exhaustInteriors");
            for (final JsonElement element : array(interiorObject, "nozzles", where)) {
                if (!element.isJsonObject()) throw invalid(where, "nozzle must be an object");
                final JsonObject object = element.getAsJsonObject();
                final float radius = number(object, "radiusBlocks", 0.3f, where);
                final float vertical = number(object, "verticalRadiusBlocks", 0.3f, where);
                final float depth = number(object, "depthBlocks", 0.25f, where);
                if (radius <= 0f || vertical <= 0f || depth <= 0f) {
                    throw invalid(where, "invalid interior dimensions");
                }
                // Names follow list position, so the first nozzle becomes
                // "reference_recessed_turbine_0", the next "_1", and so on.
                interiors.add(new Interior(
                        "reference_recessed_turbine_" + interiors.size(),
                        vector(object, "centerBlocks", where),
                        radius,
                        vertical,
                        depth
                ));
            }
        }
        return new FighterRig(bones, exhausts, interiors);
    }

    /**
     * Returns the exception rather than throwing it, so call sites write "throw invalid(...)" and
     * the compiler sees that the branch ends.
     */
    private static IllegalArgumentException invalid(final String where, final String message) {
        return new IllegalArgumentException(where + ": " + message);
    }

    /**
     * Accepts only non-blank JSON strings. A number or boolean in the field is rejected rather
     * than converted to text.
     */
    private static String text(final JsonObject object, final String field, final String where) {
        if (!object.has(field) || !object.get(field).isJsonPrimitive()
                || !object.get(field).getAsJsonPrimitive().isString()) {
            throw invalid(where, "missing or invalid " + field);
        }
        final String value = object.get(field).getAsString();
        if (value.isBlank()) throw invalid(where, "empty " + field);
        return value;
    }

    private static float number(
            final JsonObject object,
            final String field,
            final float fallback,
            final String where
    ) {
        // Only an absent key yields the fallback. A key present with JSON null is not a primitive,
        // so it is rejected below.
        if (!object.has(field)) return fallback;
        if (!object.get(field).isJsonPrimitive() || !object.get(field).getAsJsonPrimitive().isNumber()) {
            throw invalid(where, "invalid numeric " + field);
        }
        // A numeric literal too large for a float, such as 1e39, converts to infinity and is then
        // rejected by the finiteness check.
        final float value = object.get(field).getAsFloat();
        if (!Float.isFinite(value)) throw invalid(where, "nonfinite " + field);
        return value;
    }

    private static boolean bool(
            final JsonObject object,
            final String field,
            final boolean fallback,
            final String where
    ) {
        // As with numbers, only an absent key gets the fallback. A string such as "true" or a null
        // value is rejected.
        if (!object.has(field)) return fallback;
        if (!object.get(field).isJsonPrimitive() || !object.get(field).getAsJsonPrimitive().isBoolean()) {
            throw invalid(where, "invalid " + field);
        }
        return object.get(field).getAsBoolean();
    }

    private static JsonArray array(final JsonObject object, final String field, final String where) {
        if (!object.has(field) || !object.get(field).isJsonArray()) {
            throw invalid(where, "missing or invalid array " + field);
        }
        return object.getAsJsonArray(field);
    }

    private static Vector vector(final JsonObject object, final String field, final String where) {
        final JsonArray array = array(object, field, where);
        // Exactly three elements are required. Both [1, 2] and [1, 2, 3, 4] fail before any
        // element is read.
        if (array.size() != 3) throw invalid(where, field + " must contain three numbers");
        final float[] values = new float[3];
        for (int i = 0; i < 3; i++) {
            final JsonElement element = array.get(i);
            if (!element.isJsonPrimitive() || !element.getAsJsonPrimitive().isNumber()) {
                throw invalid(where, "invalid vector " + field);
            }
            values[i] = element.getAsFloat();
            if (!Float.isFinite(values[i])) throw invalid(where, "nonfinite vector " + field);
        }
        return new Vector(values[0], values[1], values[2]);
    }

    private static Vector optionalVector(final JsonObject object, final String field, final String where) {
        // An absent field yields Vector.ZERO. A present field must still pass every check in
        // vector.
        return object.has(field) ? vector(object, field, where) : Vector.ZERO;
    }
}
