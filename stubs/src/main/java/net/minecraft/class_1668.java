// Stand-in for Minecraft's ExplosiveProjectileEntity: a projectile that flies straight along its
// velocity, keeping a share of it each tick (its drag), and hits the first entity or solid block in
// its way.
package net.minecraft;

public abstract class class_1668 extends class_1676 {
    protected class_1668(class_1299<? extends class_1668> type, class_1937 world) {
        super(type, world);
    }

    /** tick: one step along the velocity, stopped by what it hits. */
    @Override
    public void method_5773() {
        super.method_5773();
        if (method_31481()) return;
        class_243 start = method_19538();
        class_243 velocity = method_18798();
        class_243 end = start.method_1019(velocity);
        class_239 hit = method_37908().method_17742(new class_3959(start, end, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, this));
        if (hit.method_17783() != class_239.class_240.field_1333) end = hit.method_17784();
        class_3966 entityHit = firstEntity(start, end);
        if (entityHit != null) hit = entityHit;
        if (hit.method_17783() != class_239.class_240.field_1333) {
            method_7488(hit);
            if (method_31481()) return;
        }
        class_243 next = start.method_1019(velocity);
        method_5814(next.field_1352, next.field_1351, next.field_1350);
        method_18799(velocity.method_1021(method_7466()));
    }

    /** The nearest entity this may hit whose box the step from start to end passes through. */
    private class_3966 firstEntity(class_243 start, class_243 end) {
        class_3966 nearest = null;
        double best = Double.MAX_VALUE;
        class_238 swept = new class_238(Math.min(start.field_1352, end.field_1352), Math.min(start.field_1351, end.field_1351),
                Math.min(start.field_1350, end.field_1350), Math.max(start.field_1352, end.field_1352),
                Math.max(start.field_1351, end.field_1351), Math.max(start.field_1350, end.field_1350)).method_1014(2.0);
        for (class_1297 entity : method_37908().method_8333(this, swept, this::method_26958)) {
            var enter = entity.method_5829().method_1014(0.3).method_992(start, end);
            if (enter.isPresent() && enter.get().method_1025(start) < best) {
                best = enter.get().method_1025(start);
                nearest = new class_3966(entity, enter.get());
            }
        }
        return nearest;
    }

    /** getDrag: the share of its speed it keeps each tick */
    protected float method_7466() {
        return 0.95F;
    }

    /** isBurning */
    protected boolean method_7468() {
        return true;
    }
}
