// Stand-in for Minecraft's ProjectileEntity: an entity that something shot.
package net.minecraft;

public abstract class class_1676 extends class_1297 {
    private class_1297 owner;

    protected class_1676(class_1299<? extends class_1676> type, class_1937 world) {
        super(type, world);
    }

    /** getOwner, setOwner */
    public class_1297 method_24921() {
        return owner;
    }

    public void method_7432(class_1297 owner) {
        this.owner = owner;
    }

    /**
     * setVelocity(x, y, z, speed, divergence): along the direction at the speed, turned aside at
     * random by up to about 0.0075 times the divergence, and facing where it flies.
     */
    public void method_7485(double x, double y, double z, float speed, float divergence) {
        java.util.Random random = new java.util.Random();
        class_243 direction = new class_243(x, y, z).method_1029()
                .method_1031(random.nextGaussian() * 0.0075 * divergence, random.nextGaussian() * 0.0075 * divergence,
                        random.nextGaussian() * 0.0075 * divergence)
                .method_1021(speed);
        method_18799(direction);
        method_36456((float) Math.toDegrees(Math.atan2(-direction.field_1352, direction.field_1350)));
        method_36457((float) Math.toDegrees(-Math.atan2(direction.field_1351, direction.method_37267())));
    }

    /** canHit: a live entity that is neither its owner nor what its owner rides. */
    protected boolean method_26958(class_1297 entity) {
        return entity.method_5805() && (owner == null || entity != owner && entity != owner.method_5854());
    }

    /** onCollision: what it does when it hits; plain projectiles do nothing. */
    protected void method_7488(class_239 hit) {
    }
}
