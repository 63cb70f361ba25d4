// Stand-in for Immersive Aircraft's biplane: the host's own airplane.
package immersive_aircraft.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public class BiplaneEntity extends AirplaneEntity {
    public BiplaneEntity(class_1299<? extends BiplaneEntity> type, class_1937 world) {
        super(type, world, true);
    }

    @Override
    public double getZoom() {
        return 6.0;
    }
}
