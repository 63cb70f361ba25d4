// Stand-in for Immersive Aircraft's EngineVehicle: an engine whose power follows the target the pilot
// sets; the target is tracked data, which the pilot's client also hands to the server.
package immersive_aircraft.entity;

import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_310;

public abstract class EngineVehicle extends InventoryVehicleEntity {
    private static final class_2940<Float> ENGINE = class_2945.method_12791(EngineVehicle.class, class_2943.field_13320);
    private float enginePower;

    protected EngineVehicle(class_1299<? extends EngineVehicle> type, class_1937 world) {
        super(type, world);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        super.method_5693(builder);
        builder.method_56912(ENGINE, 0.0F);
    }

    public float getEngineTarget() {
        return field_6011.method_12789(ENGINE);
    }

    public void setEngineTarget(float engineTarget) {
        float target = Math.max(0.0F, Math.min(1.0F, engineTarget));
        field_6011.method_12778(ENGINE, target);
        // The pilot's client tells the server, as the host's engine message does.
        if (method_37908().field_9236 && class_310.method_1551().method_1576().method_30002().method_8469(method_5628()) instanceof EngineVehicle server) {
            server.field_6011.method_12778(ENGINE, target);
        }
    }

    /** The engine's output, from 0 to 1, following the target. */
    public float getEnginePower() {
        return enginePower;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        enginePower += (getEngineTarget() - enginePower) * 0.1F;
    }
}
