// Stand-in for Minecraft's Box: an axis-aligned box.
package net.minecraft;

public class class_238 {
    /** minX, minY, minZ, maxX, maxY, maxZ */
    public final double field_1323;
    public final double field_1322;
    public final double field_1321;
    public final double field_1320;
    public final double field_1325;
    public final double field_1324;

    /** getCenter */
    public class_243 method_1005() {
        return new class_243((field_1323 + field_1320) / 2.0, (field_1322 + field_1325) / 2.0, (field_1321 + field_1324) / 2.0);
    }

    /** expand(value): grown by the value on every side */
    public class_238 method_1014(double value) {
        return new class_238(field_1323 - value, field_1322 - value, field_1321 - value, field_1320 + value, field_1325 + value,
                field_1324 + value);
    }

    /** offset */
    public class_238 method_989(double x, double y, double z) {
        return new class_238(field_1323 + x, field_1322 + y, field_1321 + z, field_1320 + x, field_1325 + y, field_1324 + z);
    }

    /** intersects(box) */
    public boolean method_994(class_238 box) {
        return field_1323 < box.field_1320 && field_1320 > box.field_1323 && field_1322 < box.field_1325 && field_1325 > box.field_1322
                && field_1321 < box.field_1324 && field_1324 > box.field_1321;
    }

    /** getLengthX, getLengthY, getLengthZ */
    public double method_17939() {
        return field_1320 - field_1323;
    }

    public double method_17940() {
        return field_1325 - field_1322;
    }

    public double method_17941() {
        return field_1324 - field_1321;
    }

    /** raycast: where the segment from start to end enters the box, if it does. */
    public java.util.Optional<class_243> method_992(class_243 start, class_243 end) {
        double[] from = {start.field_1352, start.field_1351, start.field_1350};
        double[] delta = {end.field_1352 - start.field_1352, end.field_1351 - start.field_1351, end.field_1350 - start.field_1350};
        double[] low = {field_1323, field_1322, field_1321};
        double[] high = {field_1320, field_1325, field_1324};
        // A segment starting inside the box gives its start point here, while Minecraft's raycast
        // finds no entering face and gives empty.
        double enter = 0.0;
        double exit = 1.0;
        for (int axis = 0; axis < 3; axis++) {
            if (delta[axis] == 0) {
                if (from[axis] < low[axis] || from[axis] > high[axis]) return java.util.Optional.empty();
                continue;
            }
            double a = (low[axis] - from[axis]) / delta[axis];
            double b = (high[axis] - from[axis]) / delta[axis];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        if (enter > exit) return java.util.Optional.empty();
        return java.util.Optional.of(new class_243(from[0] + delta[0] * enter, from[1] + delta[1] * enter, from[2] + delta[2] * enter));
    }

    public class_238(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // Corners are kept as given, while Minecraft's Box sorts each pair, so swapped corners
        // here give negative lengths.
        this.field_1323 = minX;
        this.field_1322 = minY;
        this.field_1321 = minZ;
        this.field_1320 = maxX;
        this.field_1325 = maxY;
        this.field_1324 = maxZ;
    }
}
