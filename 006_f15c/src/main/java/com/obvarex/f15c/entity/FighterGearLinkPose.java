/*
 * Solves the pose of a landing-gear link bone for the renderer. The leg turns by retractRad about
 * its assembly pivot and axis, and carries the link's leg joint (plus its fit offset) along.
 * resolve handles a single rod from a fixed body joint to the leg joint: the rod turns from its
 * authored direction to the new one about the bone pivot, and the pivot itself follows the anchor
 * ("body" stays, "leg" moves with the leg joint, "middle" moves with the point at fraction along
 * the rod). With axial scaling the rod also stretches along its own axis to keep both ends joined.
 * resolveChain handles a two-link brace, body joint to elbow to leg joint, with fixed upper and
 * lower lengths: the elbow is found in the authored bend plane, turned by swivelRad about the
 * body-to-leg line, and the "upper" or "lower" member is posed from it. The result is an offset
 * applied before the turn, with the bone drawn from the model origin, so the turn acts about the
 * bone pivot.
 */
package com.obvarex.f15c.entity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Gear link and brace pose: offset, turn and optional axial stretch. */
public final class FighterGearLinkPose {
    private static final Vector3f UP = new Vector3f(0F, 1F, 0F);
    private final Vector3f offset;
    private final Quaternionf turn;
    private final float axialScale;
    private final Quaternionf axialBasis;

    private FighterGearLinkPose(Vector3f offset, Quaternionf turn, float axialScale, Quaternionf axialBasis) {
        this.offset = offset;
        this.turn = turn;
        this.axialScale = axialScale;
        this.axialBasis = axialBasis;
    }

    public Vector3f offset() { return offset; }
    public Quaternionf turn() { return turn; }
    public float axialScale() { return axialScale; }
    public Quaternionf axialBasis() { return axialBasis; }

    public static FighterGearLinkPose resolve(Vector3f body, Vector3f joint, Vector3f jointFit, Vector3f pivot,
            Vector3f axis, float retractRad, Vector3f bonePivot, String anchor, float fraction, boolean axialScale) {
        Vector3f moved = legPoint(new Vector3f(joint).add(jointFit), pivot, axis, retractRad);
        Vector3f before = new Vector3f(joint).sub(body);
        Vector3f after = new Vector3f(moved).sub(body);
        Quaternionf turn = rotationBetween(before, after);
        float t = switch (anchor) {
            case "leg" -> 1F;
            case "middle" -> EagleHandling.clamp(fraction, 0F, 1F);
            default -> 0F;
        };
        // The anchor point moves from its authored place on the rod to the same place on the new rod.
        Vector3f shift = new Vector3f(after).mul(t).sub(new Vector3f(before).mul(t));
        float stretch = axialScale && before.length() > 1.0e-6F ? after.length() / before.length() : 1F;
        Quaternionf basis = stretch == 1F ? new Quaternionf() : rotationBetween(UP, before);
        return new FighterGearLinkPose(about(bonePivot, turn, shift), turn, stretch, basis);
    }

    public static FighterGearLinkPose resolveChain(Vector3f body, Vector3f elbow, Vector3f joint, Vector3f jointFit,
            Vector3f assemblyPivot, Vector3f assemblyAxis, float retractRad, Vector3f bonePivot, String role,
            float upperLen, float lowerLen, float swivelRad) {
        Vector3f moved = legPoint(new Vector3f(joint).add(jointFit), assemblyPivot, assemblyAxis, retractRad);
        Vector3f target = new Vector3f(moved).sub(body);
        float reach = target.length();
        Vector3f along = reach > 1.0e-6F ? new Vector3f(target).div(reach) : new Vector3f(UP);
        float c = EagleHandling.clamp(reach, Math.abs(upperLen - lowerLen) + 1.0e-4F, upperLen + lowerLen - 1.0e-4F);
        // The bend keeps the side the authored elbow lies on, turned by the swivel about the line.
        Vector3f bend = new Vector3f(elbow).sub(body);
        bend.sub(new Vector3f(along).mul(bend.dot(along)));
        if (bend.lengthSquared() < 1.0e-10F) bend = (along.x == 0F && along.z == 0F ? new Vector3f(1F, 0F, 0F) : new Vector3f(UP)).orthogonalize(along);
        bend.normalize().rotateAxis(swivelRad, along.x, along.y, along.z);
        float x = (upperLen * upperLen - lowerLen * lowerLen + c * c) / (2F * c);
        float h = (float) Math.sqrt(Math.max(0F, upperLen * upperLen - x * x));
        Vector3f newElbow = new Vector3f(body).add(new Vector3f(along).mul(x)).add(bend.mul(h));
        if (role.equals("upper")) {
            Quaternionf turn = rotationBetween(new Vector3f(elbow).sub(body), new Vector3f(newElbow).sub(body));
            return new FighterGearLinkPose(about(bonePivot, turn, new Vector3f()), turn, 1F, new Quaternionf());
        }
        Quaternionf turn = rotationBetween(new Vector3f(joint).sub(elbow), new Vector3f(moved).sub(newElbow));
        return new FighterGearLinkPose(about(bonePivot, turn, new Vector3f(newElbow).sub(elbow)), turn, 1F, new Quaternionf());
    }

    /** A point carried by the leg as it turns about the assembly pivot and axis. */
    private static Vector3f legPoint(Vector3f point, Vector3f pivot, Vector3f axis, float angle) {
        Vector3f unit = axis.lengthSquared() > 1.0e-10F ? new Vector3f(axis).normalize() : new Vector3f(1F, 0F, 0F);
        return new Quaternionf().rotationAxis(angle, unit.x, unit.y, unit.z)
                .transform(new Vector3f(point).sub(pivot)).add(pivot);
    }

    private static Quaternionf rotationBetween(Vector3f from, Vector3f to) {
        if (from.lengthSquared() < 1.0e-10F || to.lengthSquared() < 1.0e-10F) return new Quaternionf();
        return new Quaternionf().rotationTo(new Vector3f(from).normalize(), new Vector3f(to).normalize());
    }

    /** Offset that, applied before the turn, turns about the pivot and then moves it by shift. */
    private static Vector3f about(Vector3f pivot, Quaternionf turn, Vector3f shift) {
        return new Vector3f(pivot).sub(turn.transform(new Vector3f(pivot))).add(shift);
    }
}
