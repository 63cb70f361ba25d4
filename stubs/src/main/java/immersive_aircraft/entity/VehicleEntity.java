// Stand-in for Immersive Aircraft's VehicleEntity: a rideable entity that its pilot steers, with its
// stats, health and camera distance. It moves on the side that moves it: the pilot's client, or the
// server when nobody flies it. On the pilot's client it takes the pilot's keys as its inputs, and
// the dismount key lets the pilot out. Its riders sit at the passenger positions of its data, and
// its hitboxes are the boxes its data lists.
package immersive_aircraft.entity;

import immersive_aircraft.client.KeyBindings;
import immersive_aircraft.entity.misc.BoundingBoxDescriptor;
import immersive_aircraft.entity.misc.PositionDescriptor;
import immersive_aircraft.item.upgrade.VehicleStat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1282;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1313;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_7923;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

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

    /** The unit vector out of its right side (its frame's -x), banked with it. */
    public Vector3f getRightDirection() {
        return getVehicleNormalTransform().transform(new Vector3f(-1.0F, 0.0F, 0.0F)).normalize();
    }

    /** The unit vector along the nose. */
    public Vector3f getForwardDirection() {
        var look = method_5720();
        return new Vector3f((float) look.field_1352, (float) look.field_1351, (float) look.field_1350);
    }

    /** Whether the pilot is a player in creative mode. */
    public boolean isPilotCreative() {
        return method_5642() instanceof class_1657 player && player.method_7337();
    }

    /** The bank angle, right wing down positive; vehicles that do not bank keep 0. */
    public float getRoll() {
        return 0.0F;
    }

    /**
     * From the vehicle's own frame (x to its left, y up, z forward, in blocks) to the world: its
     * position, then its yaw, pitch and bank.
     */
    public Matrix4f getVehicleTransform() {
        return new Matrix4f().translate((float) method_23317(), (float) method_23318(), (float) method_23321())
                .rotateY((float) Math.toRadians(-method_36454()))
                .rotateX((float) Math.toRadians(method_36455()))
                .rotateZ((float) Math.toRadians(getRoll()));
    }

    /** The rotation of getVehicleTransform, for directions. */
    public Matrix3f getVehicleNormalTransform() {
        return new Matrix3f(getVehicleTransform());
    }

    public static Vector4f transformPosition(Matrix4f transform, float x, float y, float z) {
        return transform.transform(new Vector4f(x, y, z, 1.0F));
    }

    public static Vector3f transformVector(Matrix3f transform, float x, float y, float z) {
        return transform.transform(new Vector3f(x, y, z));
    }

    /** The distance moved over the last tick. */
    public class_243 getSpeedVector() {
        return method_19538().method_1020(method_30950(0.0F));
    }

    /** Whether the client's player is near enough to see this vehicle's particles. */
    public boolean isWithinParticleRange() {
        class_310 client = class_310.method_1551();
        return method_37908().field_9236 && client != null && client.field_1724 != null
                && client.field_1724.method_5858(this) < 64.0 * 64.0;
    }

    /** A hitbox from the data, placed by the vehicle's transform (its size does not turn). */
    protected class_238 getOffsetBoundingBox(BoundingBoxDescriptor descriptor) {
        Vector4f center = transformPosition(getVehicleTransform(), descriptor.x(), descriptor.y(), descriptor.z());
        double halfWidth = descriptor.width() / 2.0;
        return new class_238(center.x - halfWidth, center.y - descriptor.height() / 2.0, center.z - halfWidth,
                center.x + halfWidth, center.y + descriptor.height() / 2.0, center.z + halfWidth);
    }

    /** The vehicle's hitboxes: one per box of its data. */
    public List<class_238> getHitboxes() {
        List<class_238> boxes = new ArrayList<>();
        for (BoundingBoxDescriptor descriptor : getVehicleData().getBoundingBoxes()) boxes.add(getOffsetBoundingBox(descriptor));
        return boxes;
    }

    /** interact: a player who uses the vehicle gets in, where there is a seat left. */
    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        if (player.method_5854() == this) return class_1269.field_5811;
        if (!method_37908().field_9236 && !player.method_5804(this)) return class_1269.field_5811;
        return class_1269.field_5812;
    }

    /** As many riders as the largest row of passenger positions seats, or one. */
    @Override
    protected boolean method_5818(class_1297 passenger) {
        List<List<PositionDescriptor>> rows = getVehicleData().getPassengerPositions();
        return method_5685().size() < (rows.isEmpty() ? 1 : rows.get(rows.size() - 1).size());
    }

    /** Riders sit at the passenger positions of the row for the number of riders. */
    @Override
    public void method_5865(class_1297 passenger, class_1297.class_4738 positionUpdater) {
        List<List<PositionDescriptor>> rows = getVehicleData().getPassengerPositions();
        int row = method_5685().size() - 1;
        int index = method_5685().indexOf(passenger);
        if (row < 0 || row >= rows.size() || index < 0 || index >= rows.get(row).size()) {
            super.method_5865(passenger, positionUpdater);
            return;
        }
        PositionDescriptor seat = rows.get(row).get(index);
        Vector4f position = transformPosition(getVehicleTransform(), seat.x(), seat.y(), seat.z());
        positionUpdater.accept(passenger, position.x, position.y, position.z);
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
            // The dismount key makes the pilot leave: the server's copy stops riding.
            if (KeyBindings.dismount.method_1434()) {
                class_310.method_1551().method_1576().method_30002().method_8469(method_5642().method_5628()).method_5848();
            }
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
