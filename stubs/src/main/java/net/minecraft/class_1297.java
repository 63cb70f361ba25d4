// Stand-in for Minecraft's Entity: position, velocity, rotation, riding, saving, sounds, damage,
// and movement with plain collision against the world's blocks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class class_1297 {
    private static int nextId;
    /** Every sound an entity played, oldest first, as "id volume pitch". */
    public static final List<String> SOUNDS_PLAYED = new ArrayList<>();
    private int id = ++nextId;
    private UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    /** prevX, prevY, prevZ: the position at the start of this tick; lastRenderX, Y, Z likewise. */
    public double field_6014;
    public double field_6036;
    public double field_5969;
    public double field_6038;
    public double field_5971;
    public double field_5989;
    /** prevYaw, prevPitch */
    public float field_5982;
    public float field_6004;
    /** ignoreCameraFrustum */
    public boolean field_5985;
    private class_243 velocity = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean onGround;
    private boolean removed;
    private boolean sneaking;
    private class_1297 vehicle;
    private final List<class_1297> passengers = new ArrayList<>();
    private class_5569 changeListener = class_5569.field_27243;
    /** noClip */
    public boolean field_5960;
    /** Every stack an entity dropped, oldest first. */
    public static final List<class_1799> STACKS_DROPPED = new ArrayList<>();
    /** random */
    protected final class_5819 field_5974 = new class_5819();
    /** horizontalCollision, age */
    public boolean field_5976;
    public int field_6012;
    /** dataTracker */
    protected final class_2945 field_6011;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        field_6011 = builder.method_56914();
        method_5693();
    }

    /** initDataTracker */
    protected void method_5693(class_2945.class_9222 builder) {
    }

    /** initDataTracker in its older form: values start tracking on the built tracker. */
    protected void method_5693() {
    }

    /** onTrackedDataSet: the client's copy took these changed values from the server. */
    public void method_48850(List<class_2945.class_7834<?>> entries) {
    }

    /** getDataTracker */
    public class_2945 method_5841() {
        return field_6011;
    }

    /** getId, setId */
    public int method_5628() {
        return id;
    }

    public void method_5838(int id) {
        this.id = id;
    }

    /** getUuid, setUuid */
    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    /** getType */
    public class_1299<?> method_5864() {
        return type;
    }

    /** getWorld, and its newer name getEntityWorld */
    public class_1937 method_37908() {
        return world;
    }

    public class_1937 method_73183() {
        return world;
    }

    /** getRandom: the world's, so one seed fixes what happens in it. */
    public class_5819 method_59922() {
        return world.field_9229;
    }

    /** squaredDistanceTo */
    public double method_5649(double x, double y, double z) {
        return (this.x - x) * (this.x - x) + (this.y - y) * (this.y - y) + (this.z - z) * (this.z - z);
    }

    /** squaredDistanceTo(pos) */
    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** getX, getY, getZ, getPos */
    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** getLerpedPos: between the position at the start of this tick and now. */
    public class_243 method_30950(float tickDelta) {
        return new class_243(field_6014 + (x - field_6014) * tickDelta, field_6036 + (y - field_6036) * tickDelta, field_5969 + (z - field_5969) * tickDelta);
    }

    /** setPosition */
    public void method_5814(double x, double y, double z) {
        this.x = field_6014 = field_6038 = x;
        this.y = field_6036 = field_5971 = y;
        this.z = field_5969 = field_5989 = z;
    }

    /** getWidth */
    public float method_17681() {
        return type.method_17685();
    }

    /** getBoundingBox */
    public class_238 method_5829() {
        double half = type.method_17685() / 2.0;
        return new class_238(x - half, y, z - half, x + half, y + type.method_17686(), z + half);
    }

    /** getVelocity, setVelocity */
    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    /** getYaw, getPitch, setYaw, setPitch */
    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    /** getRotationVector: the unit vector the entity looks along. */
    public final class_243 method_5720() {
        return class_243.method_1030(pitch, yaw);
    }

    /** changeLookDirection: turns by a mouse movement, 0.15 degrees a unit, pitch within -90..90. */
    public void method_5872(double cursorDeltaX, double cursorDeltaY) {
        yaw += (float) cursorDeltaX * 0.15F;
        pitch = Math.max(-90.0F, Math.min(90.0F, pitch + (float) cursorDeltaY * 0.15F));
    }

    /** isOnGround, setOnGround */
    public boolean method_24828() {
        return onGround;
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    /** isTouchingWater, isInLava: the stand-in world holds no fluids. */
    public boolean method_5799() {
        return false;
    }

    public boolean method_5771() {
        return false;
    }

    /** isSneaking */
    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    /** getStandingEyeHeight */
    public float method_5751() {
        return type.method_17686() * 0.85F;
    }

    /** getVehicle, getPassengerList, hasPassengers */
    public class_1297 method_5854() {
        return vehicle;
    }

    public List<class_1297> method_5685() {
        return passengers;
    }

    public boolean method_5782() {
        return !passengers.isEmpty();
    }

    /** getControllingPassenger: none, unless a vehicle says otherwise. */
    public class_1309 method_5642() {
        return null;
    }

    /**
     * isLogicalSideForUpdatingMovement: a player moves what they control on their own client; the
     * server moves everything else.
     */
    public boolean method_5787() {
        return method_5642() instanceof class_1657 player ? player.method_7340() : !world.field_9236;
    }

    /** startRiding */
    public boolean method_5804(class_1297 entity) {
        if (entity == this || vehicle != null || !entity.method_5818(this)) return false;
        vehicle = entity;
        entity.passengers.add(this);
        return true;
    }

    /** stopRiding */
    public void method_5848() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    /** isRemoved, discard */
    public boolean method_31481() {
        return removed;
    }

    public void method_31472() {
        method_5650(class_5529.field_26999);
    }

    /** RemovalReason: KILLED, DISCARDED, UNLOADED_TO_CHUNK, UNLOADED_WITH_PLAYER, CHANGED_DIMENSION */
    public enum class_5529 {
        field_26998(true),
        field_26999(true),
        field_27000(false),
        field_27001(false),
        field_27002(false);

        private final boolean destroy;

        class_5529(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean method_31486() {
            return destroy;
        }
    }

    /** remove: it leaves its world for the reason, and its world's listener is told. */
    public void method_5650(class_5529 reason) {
        removed = true;
        method_5848();
        world.removeEntity(this);
        changeListener.method_31488(reason);
    }

    /** setChangeListener: what its world is told when it moves or goes; the world sets it on spawning. */
    public void method_31471(class_5569 listener) {
        this.changeListener = listener;
    }

    /** onStartedTrackingBy: a player's client starts showing this entity. */
    public void method_5837(class_3222 player) {
    }

    /** handleStatus: an entity event its server copy sent; plain entities have none. */
    public void method_5711(byte status) {
    }

    /** distanceTo, getHeight, getRootVehicle */
    public float method_5739(class_1297 other) {
        return (float) Math.sqrt(method_5858(other));
    }

    public float method_17682() {
        return type.method_17686();
    }

    public class_1297 method_5668() {
        class_1297 root = this;
        while (root.vehicle != null) root = root.vehicle;
        return root;
    }

    /** setPosition(pos) */
    public void method_33574(class_243 pos) {
        method_5814(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    /** setNoGravity, extinguish: the stand-in's entities know neither gravity nor fire. */
    public void method_5875(boolean noGravity) {
    }

    public void method_5646() {
    }

    /** isInvisible, isFireImmune, isImmuneToExplosion */
    public boolean method_5767() {
        return false;
    }

    public boolean method_5753() {
        return false;
    }

    public boolean method_5659() {
        return false;
    }

    /** shouldRender(squaredDistance) */
    public boolean method_5640(double squaredDistance) {
        return squaredDistance < 4096.0;
    }

    /** getDamageSources */
    public class_8110 method_48923() {
        return new class_8110();
    }

    /** damage: plain entities take none. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** playSound */
    public void method_5783(class_3414 sound, float volume, float pitch) {
        SOUNDS_PLAYED.add(sound.id() + " " + volume + " " + pitch);
    }

    /** tick: the bookkeeping every entity does; movement is the subclasses' own. */
    public void method_5773() {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        field_6012++;
    }

    /** writeNbt */
    public class_2487 method_5647(class_2487 nbt) {
        nbt.method_25927("UUID", uuid);
        nbt.method_10548("Yaw", yaw);
        nbt.method_10548("Pitch", pitch);
        class_2487 pos = new class_2487();
        pos.method_10549("X", x);
        pos.method_10549("Y", y);
        pos.method_10549("Z", z);
        nbt.method_10566("Pos", pos);
        class_2487 motion = new class_2487();
        motion.method_10549("X", velocity.field_1352);
        motion.method_10549("Y", velocity.field_1351);
        motion.method_10549("Z", velocity.field_1350);
        nbt.method_10566("Motion", motion);
        method_5652(nbt);
        return nbt;
    }

    /** readNbt */
    public void method_5651(class_2487 nbt) {
        if (nbt.method_25928("UUID")) uuid = nbt.method_25926("UUID");
        yaw = nbt.method_10583("Yaw");
        pitch = nbt.method_10583("Pitch");
        if (nbt.method_10573("Pos", 10)) {
            class_2487 pos = nbt.method_10562("Pos");
            method_5814(pos.method_10574("X"), pos.method_10574("Y"), pos.method_10574("Z"));
        }
        if (nbt.method_10573("Motion", 10)) {
            class_2487 motion = nbt.method_10562("Motion");
            velocity = new class_243(motion.method_10574("X"), motion.method_10574("Y"), motion.method_10574("Z"));
        }
        method_5749(nbt);
    }

    /** writeCustomDataToNbt, readCustomDataFromNbt: what a kind of entity saves of its own. */
    protected void method_5652(class_2487 nbt) {
    }

    protected void method_5749(class_2487 nbt) {
    }

    /** The copy on the other side follows this one: position, motion, rotation, ground contact. */
    void copyMotion(class_1297 other) {
        field_6014 = field_6038 = x;
        field_6036 = field_5971 = y;
        field_5969 = field_5989 = z;
        field_5982 = yaw;
        field_6004 = pitch;
        x = other.x;
        y = other.y;
        z = other.z;
        velocity = other.velocity;
        yaw = other.yaw;
        pitch = other.pitch;
        onGround = other.onGround;
    }

    /** The client's copy takes the server's tracked data. */
    void copyTracked(class_1297 other) {
        List<class_2945.class_7834<?>> changed = field_6011.copyFrom(other.field_6011);
        if (!changed.isEmpty()) method_48850(changed);
    }

    void tickPassengers() {
        for (class_1297 passenger : new ArrayList<>(passengers)) {
            passenger.method_5773();
            method_5865(passenger, (rider, riderX, riderY, riderZ) -> {
                rider.x = riderX;
                rider.y = riderY;
                rider.z = riderZ;
            });
            passenger.tickPassengers();
        }
    }

    /** PositionUpdater: puts a rider at a place. */
    @FunctionalInterface
    public interface class_4738 {
        void accept(class_1297 entity, double x, double y, double z);
    }

    /** updatePassengerPosition: a rider sits in the middle of the vehicle, half its height up. */
    public void method_5865(class_1297 passenger, class_4738 positionUpdater) {
        positionUpdater.accept(passenger, x, y + type.method_17686() * 0.5, z);
    }

    /** hasPassenger, canAddPassenger (one rider) */
    public boolean method_5626(class_1297 passenger) {
        return passengers.contains(passenger);
    }

    protected boolean method_5818(class_1297 passenger) {
        return passengers.isEmpty();
    }

    /** interact: a player uses this entity; plain entities do nothing. */
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /** getYaw(tickDelta), getPitch(tickDelta): between the start of this tick and now. */
    public float method_5705(float tickDelta) {
        return field_5982 + (yaw - field_5982) * tickDelta;
    }

    public float method_5695(float tickDelta) {
        return field_6004 + (pitch - field_6004) * tickDelta;
    }

    /** getBlockPos */
    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    /** hasCustomName: the stand-in's entities have none. */
    public boolean method_16914() {
        return false;
    }

    /** getEyePos */
    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** squaredDistanceTo(entity) */
    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    /** isTeammate: the stand-in has no teams. */
    public boolean method_5722(class_1297 other) {
        return false;
    }

    /** getName: the entity type's id. */
    public class_2561 method_5477() {
        return class_2561.method_43470(String.valueOf(class_7923.field_41177.method_10221(type)));
    }

    /** isAlive */
    public boolean method_5805() {
        return !removed;
    }

    /** setBodyYaw: plain entities have no body. */
    public void method_5636(float bodyYaw) {
    }

    /** getServer */
    public net.minecraft.server.MinecraftServer method_5682() {
        return world instanceof class_3218 server ? server.method_8503() : null;
    }

    /** dropStack, and its newer form naming the world: the stack falls out, recorded in STACKS_DROPPED. */
    public void method_5775(class_1799 stack) {
        if (!stack.method_7960()) STACKS_DROPPED.add(stack);
    }

    public void method_5775(class_3218 world, class_1799 stack) {
        method_5775(stack);
    }

    /** move: along each axis in turn, stopping at the face of the first solid block. */
    public void method_5784(class_1313 type, class_243 motion) {
        double[] position = {x, y, z};
        double[] delta = {motion.field_1352, motion.field_1351, motion.field_1350};
        boolean[] hit = new boolean[3];
        for (int axis : new int[] {1, 0, 2}) {
            double left = delta[axis];
            while (Math.abs(left) > 1.0E-9 && !hit[axis]) {
                double step = Math.max(-0.5, Math.min(0.5, left));
                position[axis] += step;
                if (collides(position)) {
                    double low = axis == 1 ? 0 : this.type.method_17685() / 2.0;
                    double high = axis == 1 ? this.type.method_17686() : low;
                    position[axis] = step < 0
                            ? Math.max(position[axis], Math.floor(position[axis] - low) + 1 + low)
                            : Math.min(position[axis], Math.floor(position[axis] + high) - high);
                    hit[axis] = true;
                }
                left -= step;
            }
        }
        x = position[0];
        y = position[1];
        z = position[2];
        field_5976 = hit[0] || hit[2];
        // On the ground while the box rests on a solid block.
        onGround = collides(new double[] {x, y - 0.001, z});
        velocity = new class_243(hit[0] ? 0 : motion.field_1352, hit[1] ? 0 : motion.field_1351, hit[2] ? 0 : motion.field_1350);
    }

    private boolean collides(double[] position) {
        double half = type.method_17685() / 2.0;
        double eps = 1.0E-7;
        for (int bx = (int) Math.floor(position[0] - half + eps); bx <= (int) Math.floor(position[0] + half - eps); bx++) {
            for (int by = (int) Math.floor(position[1] + eps); by <= (int) Math.floor(position[1] + type.method_17686() - eps); by++) {
                for (int bz = (int) Math.floor(position[2] - half + eps); bz <= (int) Math.floor(position[2] + half - eps); bz++) {
                    if (!world.method_8320(new class_2338(bx, by, bz)).method_26215()) return true;
                }
            }
        }
        return false;
    }
}
