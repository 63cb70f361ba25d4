// Stand-in for Minecraft's LivingEntity.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public abstract class class_1309 extends class_1297 {
    /** bodyYaw, prevBodyYaw */
    public float field_6283;
    public float field_6220;

    protected class_1309(class_1299<? extends class_1309> type, class_1937 world) {
        super(type, world);
    }

    /** setBodyYaw */
    @Override
    public void method_5636(float bodyYaw) {
        field_6283 = bodyYaw;
    }

    /** getStackInHand: plain living entities hold nothing. */
    public class_1799 method_5998(class_1268 hand) {
        return class_1799.field_8037;
    }

    /** getRandom */
    public class_5819 method_6051() {
        return field_5974;
    }

    /** getStatusEffects: the stand-in has none. */
    public Collection<class_1293> method_6026() {
        return List.of();
    }
}
