// Stand-in for Immersive Aircraft's WeaponRenderer: draws a mounted weapon. The stand-in draws
// nothing.
package immersive_aircraft.client.render.entity.weaponRenderer;

import immersive_aircraft.entity.VehicleEntity;
import immersive_aircraft.entity.weapon.Weapon;

import net.minecraft.class_2960;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

public abstract class WeaponRenderer<W extends Weapon> {
    public <T extends VehicleEntity> void render(T entity, W weapon, class_4587 matrixStack, class_4597 vertexConsumerProvider,
            int light, float tickDelta) {
    }

    protected abstract class_2960 getModelId();
}
