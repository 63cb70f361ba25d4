// Stand-in for Immersive Aircraft's AircraftEntity: smoothed pilot inputs, the throttle input, and the
// bank angle.
package immersive_aircraft.entity;

import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

public abstract class AircraftEntity extends EngineVehicle {
    public InterpolatedFloat pressingInterpolatedX = new InterpolatedFloat(getInputInterpolationSteps());
    public InterpolatedFloat pressingInterpolatedY = new InterpolatedFloat(getInputInterpolationSteps());
    public InterpolatedFloat pressingInterpolatedZ = new InterpolatedFloat(getInputInterpolationSteps());
    /** Bank angle in degrees, right wing down positive. */
    public float roll;
    private float lastRoll;

    protected AircraftEntity(class_1299<? extends AircraftEntity> type, class_1937 world, boolean canExplodeOnCrash) {
        super(type, world);
    }

    protected float getInputInterpolationSteps() {
        return 10.0F;
    }

    public float getRoll() {
        return roll;
    }

    public float getRoll(float tickDelta) {
        return lastRoll + (roll - lastRoll) * tickDelta;
    }

    public void setZRot(float roll) {
        this.roll = roll;
    }

    @Override
    public void method_5773() {
        lastRoll = roll;
        // In the air the bank follows the turn input; on the ground it levels out.
        setZRot(method_24828() ? roll * 0.9F : -pressingInterpolatedX.getSmooth() * getProperties().get(VehicleStat.ROLL_FACTOR));
        super.method_5773();
    }

    @Override
    protected void updateController() {
        pressingInterpolatedX.update(pressingX);
        pressingInterpolatedY.update(pressingY);
        pressingInterpolatedZ.update(pressingZ);
        // The throttle input moves the engine target by a tenth a tick.
        if (pressingY != 0) setEngineTarget(getEngineTarget() + 0.1F * pressingY);
    }
}
