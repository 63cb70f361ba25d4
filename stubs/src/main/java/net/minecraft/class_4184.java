// Stand-in for Minecraft's Camera: placed at the focused entity's eyes and, in third person, moved
// back along its look direction as far as blocks allow.
package net.minecraft;

import immersive_aircraft.entity.VehicleEntity;

public class class_4184 {
    private class_1937 area;
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;

    /** update(area, focusedEntity, thirdPerson, inverseView, tickDelta) */
    public void method_19321(class_1937 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView, float tickDelta) {
        this.area = area;
        yaw = focusedEntity.method_36454() + (inverseView ? 180 : 0);
        pitch = inverseView ? -focusedEntity.method_36455() : focusedEntity.method_36455();
        pos = focusedEntity.method_30950(tickDelta).method_1031(0, focusedEntity.method_5751(), 0);
        if (thirdPerson) {
            // Immersive Aircraft sets the third-person distance to its vehicle's zoom.
            float distance = focusedEntity.method_5854() instanceof VehicleEntity vehicle ? (float) vehicle.getZoom() : 4.0F;
            method_19324(-method_19318(distance), 0, 0);
        }
    }

    /** clipToSpace: how far back the camera can go, up to the desired distance, before a block. */
    private float method_19318(float desiredCameraDistance) {
        class_243 back = class_243.method_1030(pitch, yaw).method_1021(-1);
        for (float distance = 0; distance < desiredCameraDistance; distance += 0.05F) {
            class_243 at = pos.method_1019(back.method_1021(distance + 0.1));
            if (!area.method_8320(class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350)).method_26215()) {
                return distance;
            }
        }
        return desiredCameraDistance;
    }

    /** moveBy(forward, up, left) along the camera's own axes. */
    protected void method_19324(float forward, float up, float left) {
        class_243 front = class_243.method_1030(pitch, yaw);
        class_243 top = class_243.method_1030(pitch - 90, yaw);
        class_243 side = top.method_1036(front);
        pos = pos.method_1019(front.method_1021(forward)).method_1019(top.method_1021(up)).method_1019(side.method_1021(left));
    }

    /** getRotation: the camera's turn, yaw then pitch. */
    public org.joml.Quaternionf method_23767() {
        return new org.joml.Quaternionf().rotationYXZ((float) Math.toRadians(-yaw), (float) Math.toRadians(pitch), 0.0F);
    }

    /** getPos */
    public class_243 method_19326() {
        return pos;
    }

    /** setPos */
    protected void method_19322(class_243 pos) {
        this.pos = pos;
    }

    /** getHorizontalPlane, getVerticalPlane, getDiagonalPlane: the unit vectors ahead, up and to the left */
    public org.joml.Vector3f method_19335() {
        return vector(class_243.method_1030(pitch, yaw));
    }

    public org.joml.Vector3f method_19336() {
        return vector(class_243.method_1030(pitch - 90, yaw));
    }

    public org.joml.Vector3f method_35689() {
        return vector(class_243.method_1030(pitch - 90, yaw).method_1036(class_243.method_1030(pitch, yaw)));
    }

    private static org.joml.Vector3f vector(class_243 vector) {
        return new org.joml.Vector3f((float) vector.field_1352, (float) vector.field_1351, (float) vector.field_1350);
    }
}
