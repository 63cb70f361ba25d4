// Stand-in for Immersive Aircraft's VehicleEntity: a rideable entity with its camera distance.
package immersive_aircraft.entity;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;

public abstract class VehicleEntity extends class_1297 {
    protected VehicleEntity(class_1299<? extends VehicleEntity> type, class_1937 world) {
        super(type, world);
    }

    /** The third-person camera distance while riding it. */
    public float getZoom() {
        return 4.0F;
    }
}
