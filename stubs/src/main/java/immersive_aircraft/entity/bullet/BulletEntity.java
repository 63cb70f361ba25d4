// Stand-in for Immersive Aircraft's BulletEntity: a projectile a weapon fires, which flies straight
// and hurts what it hits by its damage.
package immersive_aircraft.entity.bullet;

import net.minecraft.class_1282;
import net.minecraft.class_1299;
import net.minecraft.class_1668;
import net.minecraft.class_1937;
import net.minecraft.class_239;
import net.minecraft.class_3966;

public abstract class BulletEntity extends class_1668 {
    private float damage;

    protected BulletEntity(class_1299<? extends BulletEntity> type, class_1937 world) {
        super(type, world);
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** The drawn size. */
    public float getScale() {
        return 1.0F;
    }

    @Override
    protected void method_7488(class_239 hit) {
        if (hit instanceof class_3966 entityHit && damage > 0) {
            entityHit.method_17782().method_5643(new class_1282("bullet"), damage);
        }
        method_31472();
    }
}
