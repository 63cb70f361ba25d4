// Stand-in for Minecraft's HitResult: what a ray cast hit, and where.
package net.minecraft;

public abstract class class_239 {
    private final class_243 pos;

    /** Type: MISS, BLOCK, ENTITY */
    public enum class_240 {
        field_1333,
        field_1332,
        field_1331
    }

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    /** getType */
    public abstract class_240 method_17783();

    /** getPos */
    public class_243 method_17784() {
        return pos;
    }
}
