// Stand-in for Immersive Aircraft's VehicleEntity: a rideable entity that its pilot steers, with its
// stats, health and camera distance. It moves on the side that moves it: the pilot's client, or the
// server when nobody flies it. On the pilot's client it takes the pilot's keys as its inputs.
package immersive_aircraft.entity;

import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1937;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.joml.Vector3f;

public abstract class VehicleEntity extends class_1297 {
    /** The pilot's inputs: turn (left positive), throttle (up positive), push (nose down) or pull. */
    protected float pressingX;
    protected float pressingY;
    protected float pressingZ;
    private boolean keyboardSteering;
    private float health = 1.0F;
    private final VehicleProperties properties = new VehicleProperties(this);

    protected VehicleEntity(class_1299<? extends VehicleEntity> type, class_1937 world) {
        super(type, world);
    }

    /** The third-person camera distance while riding it. */
    public double getZoom() {
        return 4.0;
    }

    public void setInputs(float x, float y, float z) {
        pressingX = x;
        pressingY = y;
        pressingZ = z;
    }

    /**
     * The keys' inputs, handed over each tick on the pilot's client. While no movement key is held
     * and none was let go since the last tick, the inputs stay as they were set.
     */
    protected void applyKeyboardInputs(float x, float y, float z) {
        boolean held = x != 0 || y != 0 || z != 0;
        if (held || keyboardSteering) setInputs(x, y, z);
        keyboardSteering = held;
    }

    /** 1 for the first key alone, -1 for the second alone, else 0. */
    protected static float getMovementMultiplier(boolean positive, boolean negative) {
        return positive == negative ? 0.0F : positive ? 1.0F : -1.0F;
    }

    public VehicleData getVehicleData() {
        return VehicleData.of(class_7923.field_41177.method_10221(method_5864()));
    }

    public VehicleProperties getProperties() {
        return properties;
    }

    public float getTotalUpgrade(VehicleStat stat) {
        return 1.0F;
    }

    /** Health from 1 (whole) down to 0. */
    public float getHealth() {
        return health;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        health = Math.max(0.0F, health - amount / 20.0F);
        return true;
    }

    /** The unit vector along the nose. */
    public Vector3f getForwardDirection() {
        var look = method_5720();
        return new Vector3f((float) look.field_1352, (float) look.field_1351, (float) look.field_1350);
    }

    @Override
    public class_1309 method_5642() {
        List<class_1297> passengers = method_5685();
        return !passengers.isEmpty() && passengers.get(0) instanceof class_1309 pilot ? pilot : null;
    }

    @Override
    public void method_5773() {
        super.method_5773();
        if (method_37908().field_9236 && method_5642() instanceof class_746) {
            applyKeyboardInputs(getMovementMultiplier(KeyBindings.left.method_1434(), KeyBindings.right.method_1434()),
                    getMovementMultiplier(KeyBindings.up.method_1434(), KeyBindings.down.method_1434()),
                    getMovementMultiplier(KeyBindings.push.method_1434(), KeyBindings.pull.method_1434()));
        }
        if (method_5787()) {
            updateVelocity();
            updateController();
            method_5784(class_1313.field_6308, method_18798());
        }
    }

    /** Forces on the vehicle for this tick. */
    protected void updateVelocity() {
    }

    /** The pilot's inputs for this tick. */
    protected void updateController() {
    }
}
