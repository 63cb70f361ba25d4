// Stand-in for Immersive Aircraft's AircraftEntity: smoothed pilot inputs, the throttle input, the
// bank angle, and the trails its data lists, which grow on the client each tick while
// getBaseTrailWidth is above 0.
package immersive_aircraft.entity;

import immersive_aircraft.entity.misc.Trail;
import immersive_aircraft.entity.misc.TrailDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;
import immersive_aircraft.util.InterpolatedFloat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1299;
import net.minecraft.class_1937;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public abstract class AircraftEntity extends EngineVehicle {
    public InterpolatedFloat pressingInterpolatedX = new InterpolatedFloat(getInputInterpolationSteps());
    public InterpolatedFloat pressingInterpolatedY = new InterpolatedFloat(getInputInterpolationSteps());
    public InterpolatedFloat pressingInterpolatedZ = new InterpolatedFloat(getInputInterpolationSteps());
    /** Bank angle in degrees, right wing down positive. */
    public float roll;
    private float lastRoll;
    private List<Trail> trails;

    protected AircraftEntity(class_1299<? extends AircraftEntity> type, class_1937 world, boolean canExplodeOnCrash) {
        super(type, world);
    }

    protected float getInputInterpolationSteps() {
        return 10.0F;
    }

    @Override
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
        if (method_37908().field_9236) updateTrails();
    }

    /** One trail per trail of the vehicle's data. */
    public List<Trail> getTrails() {
        if (trails == null) {
            trails = new ArrayList<>();
            for (TrailDescriptor descriptor : getVehicleData().getTrails()) trails.add(new Trail(descriptor.length(), descriptor.gray()));
        }
        return trails;
    }

    /** How strong a trail is now, 0 (none) to 1: it shows above half a block a tick. */
    protected float getBaseTrailWidth(Matrix4f transform, int index, TrailDescriptor descriptor) {
        return (float) Math.max(0.0, Math.min(1.0, (getSpeedVector().method_1033() - 0.5) / 0.5));
    }

    /** Each trail adds its ribbon across the trail's point: level, or turning about the flight path. */
    private void updateTrails() {
        Matrix4f transform = getVehicleTransform();
        List<Trail> trails = getTrails();
        List<TrailDescriptor> descriptors = getVehicleData().getTrails();
        for (int i = 0; i < descriptors.size() && i < trails.size(); i++) {
            TrailDescriptor descriptor = descriptors.get(i);
            float width = getBaseTrailWidth(transform, i, descriptor);
            if (width <= 0.0F) {
                trails.get(i).addNull();
                continue;
            }
            double angle = Math.toRadians(field_6012 * descriptor.rotate());
            float dx = (float) Math.cos(angle) * descriptor.size();
            float dy = (float) Math.sin(angle) * descriptor.size();
            Vector4f start = transformPosition(transform, descriptor.x() - dx, descriptor.y() - dy, descriptor.z());
            Vector4f end = transformPosition(transform, descriptor.x() + dx, descriptor.y() + dy, descriptor.z());
            trails.get(i).add(start, end, width);
        }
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
