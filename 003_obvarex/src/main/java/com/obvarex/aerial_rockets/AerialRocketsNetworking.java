/*
 * Registers the Fabric payloads of five client-to-server requests (fire, cycle target, pick seeker,
 * fire mode, countermeasure) and three server-to-client messages (lock state, lock warning, combat
 * feedback), and holds the server logic behind them. Each inbound handler runs on the main thread
 * and ignores packets with no sender. It then checks canControl and the range of
 * the sent index before touching vehicle state. Outbound lock traffic goes through syncLock, which
 * first offers the snapshot to syncTargetWarning for the locked vehicle's pilot and then throttles
 * the owner's own update with ReplicationStream entries per vehicle and profile. register must run
 * before any send, and calls after the first return at once.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;
import immersive_aircraft.entity.VehicleEntity;

import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class AerialRocketsNetworking {
  /**
   * Holds one ReplicationStream per profile per vehicle, so locks of two profiles on the same
   * aircraft are throttled independently of each other.
   */
  private static final SideScopedCache.Entries<VehicleEntity, EnumMap<MissileProfile, ReplicationStream>> LAST_LOCK_SYNC = new SideScopedCache.Entries<>();
  /**
   * WeakHashMap keys let an entry go once its vehicle is no longer referenced; every access goes
   * through the synchronized canCycleTarget.
   */
  private static final Map<VehicleEntity, Integer> LAST_TARGET_CYCLE = new WeakHashMap<>();
  /**
   * Keyed by the locking vehicle rather than the target, so one source shares a single warning
   * stream whichever target it currently locks.
   */
  private static final SideScopedCache.Entries<VehicleEntity, ReplicationStream> LAST_WARNING_SYNC = new SideScopedCache.Entries<>();
  /**
   * Read and set only inside the synchronized register, so concurrent callers cannot add the
   * messages twice.
   */
  private static boolean registered;

  private AerialRocketsNetworking() {}

  public record FireSelectedPayload(int profile) implements class_8710 {
    public static final class_8710.class_9154<FireSelectedPayload> TYPE = type("fire_selected");

    @Override
    public class_8710.class_9154<FireSelectedPayload> method_56479() { return TYPE; }
  }

  public record CycleTargetPayload(int profile, int direction) implements class_8710 {
    public static final class_8710.class_9154<CycleTargetPayload> TYPE = type("cycle_target");

    @Override
    public class_8710.class_9154<CycleTargetPayload> method_56479() { return TYPE; }
  }

  public record SelectSeekerPayload(int profile) implements class_8710 {
    public static final class_8710.class_9154<SelectSeekerPayload> TYPE = type("select_seeker");

    @Override
    public class_8710.class_9154<SelectSeekerPayload> method_56479() { return TYPE; }
  }

  public record SetFireModePayload(int mode) implements class_8710 {
    public static final class_8710.class_9154<SetFireModePayload> TYPE = type("set_fire_mode");

    @Override
    public class_8710.class_9154<SetFireModePayload> method_56479() { return TYPE; }
  }

  public record DeployCountermeasurePayload(int kind) implements class_8710 {
    public static final class_8710.class_9154<DeployCountermeasurePayload> TYPE = type("deploy_countermeasure");

    @Override
    public class_8710.class_9154<DeployCountermeasurePayload> method_56479() { return TYPE; }
  }

  public record LockStatePayload(int vehicleId, int profile, int targetEntityId, float quality, float signal, float progress, int phase) implements class_8710 {
    public static final class_8710.class_9154<LockStatePayload> TYPE = type("lock_state");

    @Override
    public class_8710.class_9154<LockStatePayload> method_56479() { return TYPE; }
  }

  public record TargetLockWarningPayload(int targetVehicleId, int sourceVehicleId, int profile, int phase, float signal) implements class_8710 {
    public static final class_8710.class_9154<TargetLockWarningPayload> TYPE = type("target_lock_warning");

    @Override
    public class_8710.class_9154<TargetLockWarningPayload> method_56479() { return TYPE; }
  }

  public record CombatFeedbackPayload(int code) implements class_8710 {
    public static final class_8710.class_9154<CombatFeedbackPayload> TYPE = type("combat_feedback");

    @Override
    public class_8710.class_9154<CombatFeedbackPayload> method_56479() { return TYPE; }
  }

  /**
   * Each payload type is named by its own id in the mod's namespace.
   */
  static <T extends class_8710> class_8710.class_9154<T> type(String name) {
    return new class_8710.class_9154<>(AerialRocketsAddon.id(name));
  }

  /**
   * A codec from an encoder that takes the payload first, and a decoder.
   */
  static <T> class_9139<class_9129, T> codec(BiConsumer<T, class_9129> encoder, Function<class_9129, T> decoder) {
    return class_9139.method_56437((buffer, payload) -> encoder.accept(payload, buffer), decoder);
  }

  public static synchronized void register() {
    if (registered) {
      return;
    }
    registered = true;
    // CoordinateNetworking.register is chained here, so its messages exist whenever these
    // payloads do.
    CoordinateNetworking.register();

    // Each payload type is registered once, with the codec both sides use.
    PayloadTypeRegistry.playC2S().register(FireSelectedPayload.TYPE, codec(
        (payload, buffer) -> buffer.method_10804(payload.profile()),
        buffer -> new FireSelectedPayload(buffer.method_10816())));
    ServerPlayNetworking.registerGlobalReceiver(FireSelectedPayload.TYPE, (payload, context) -> {
          // getSender can be null when the packet did not come from a player connection; such
          // packets change nothing.
          class_3222 pilot = context.player();
          if (pilot != null) {
            SelectedWeaponFire.receive(pilot, payload.profile());
          }
        });

    // Profile and direction are written in this order, and the decoder's arguments are evaluated
    // left to right, so they are read back in the same order.
    PayloadTypeRegistry.playC2S().register(CycleTargetPayload.TYPE, codec(
        (payload, buffer) -> {
          buffer.method_10804(payload.profile());
          buffer.method_10804(payload.direction());
        },
        buffer -> new CycleTargetPayload(buffer.method_10816(), buffer.method_10816())));
    ServerPlayNetworking.registerGlobalReceiver(CycleTargetPayload.TYPE, (payload, context) -> {
          class_3222 player = context.player();
          if (player != null) {
            handleCycleTarget(payload, player);
          }
        });

    PayloadTypeRegistry.playC2S().register(SelectSeekerPayload.TYPE, codec(
        (payload, buffer) -> buffer.method_10804(payload.profile()),
        buffer -> new SelectSeekerPayload(buffer.method_10816())));
    ServerPlayNetworking.registerGlobalReceiver(SelectSeekerPayload.TYPE, (payload, context) -> {
          class_3222 player = context.player();
          if (player != null) {
            handleSelectSeeker(payload, player);
          }
        });

    PayloadTypeRegistry.playC2S().register(SetFireModePayload.TYPE, codec(
        (payload, buffer) -> buffer.method_10804(payload.mode()),
        buffer -> new SetFireModePayload(buffer.method_10816())));
    ServerPlayNetworking.registerGlobalReceiver(SetFireModePayload.TYPE, (payload, context) -> {
          class_3222 player = context.player();
          if (player != null) {
            handleSetFireMode(payload, player);
          }
        });

    PayloadTypeRegistry.playC2S().register(DeployCountermeasurePayload.TYPE, codec(
        (payload, buffer) -> buffer.method_10804(payload.kind()),
        buffer -> new DeployCountermeasurePayload(buffer.method_10816())));
    ServerPlayNetworking.registerGlobalReceiver(DeployCountermeasurePayload.TYPE, (payload, context) -> {
          class_3222 player = context.player();
          if (player != null) {
            handleCountermeasure(payload, player);
          }
        });

    // The client handlers are registered by the client entrypoint, so a dedicated server never
    // loads AerialRocketsClientNetworking.
    PayloadTypeRegistry.playS2C().register(LockStatePayload.TYPE, codec(
        AerialRocketsNetworking::encodeLockState,
        AerialRocketsNetworking::decodeLockState));

    PayloadTypeRegistry.playS2C().register(TargetLockWarningPayload.TYPE, codec(
        AerialRocketsNetworking::encodeTargetLockWarning,
        AerialRocketsNetworking::decodeTargetLockWarning));

    PayloadTypeRegistry.playS2C().register(CombatFeedbackPayload.TYPE, codec(
        (payload, buffer) -> buffer.method_10804(payload.code()),
        buffer -> new CombatFeedbackPayload(buffer.method_10816())));
  }

  /**
   * Requests from players who fail canControl, or that name a profile id no MissileProfile
   * carries, are dropped without reply.
   */
  private static void handleSelectSeeker(SelectSeekerPayload payload, class_3222 player) {
    if (player.method_5854() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)
        && validProfile(payload.profile())) {
      WeaponSelection.set(vehicle, MissileProfile.byOrdinal(payload.profile()));
    }
  }

  private static void handleSetFireMode(SetFireModePayload payload, class_3222 player) {
    // The bounds check keeps byOrdinal between 0 and values().length - 1; a value outside that
    // range from the client changes nothing.
    if (player.method_5854() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)
        && payload.mode() >= 0 && payload.mode() < FireModeSelection.FireMode.values().length) {
      FireModeSelection.set(vehicle, FireModeSelection.FireMode.byOrdinal(payload.mode()));
    }
  }

  private static void handleCycleTarget(CycleTargetPayload payload, class_3222 player) {
    if (!(player.method_5854() instanceof InventoryVehicleEntity source) || !canControl(player, source)
        || !validProfile(payload.profile())) {
      return;
    }
    MissileProfile profile = MissileProfile.byOrdinal(payload.profile());
    // Unguided profiles have no target to cycle, the aircraft must carry that profile's pod in a
    // weapon slot, and canCycleTarget rate-limits the request.
    if (!profile.guided()
        || !AircraftLoadout.contains(source, AircraftLoadout.podItem(profile))
        || !canCycleTarget(source)) {
      return;
    }
    class_1297 current = HomingLockManager.selectedTarget(source, profile);
    // Only the sign of direction matters: -5 becomes -1, while 0 and any positive value become 1.
    class_1297 selected = HomingTargeting.cycleTarget(source, profile, current, payload.direction() < 0 ? -1 : 1);
    HomingLockManager.selectTarget(source, profile, selected);
  }

  /**
   * Kind -1 lets the server choose from the priority threat, 0 and 1 name a kind by ordinal, and
   * any other value is ignored.
   */
  private static void handleCountermeasure(DeployCountermeasurePayload payload, class_3222 player) {
    if (player.method_5854() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)) {
      if (payload.kind() == -1) {
        IncomingMissileTracker.Threat threat = IncomingMissileTracker.findPriority(vehicle);
        CountermeasureEntity.CountermeasureKind kind = threat == null ? null : threat.recommendedCountermeasure();
        // With no priority threat, or a threat that recommends nothing, the pilot gets status 35
        // and nothing is deployed.
        if (kind == null) {
          CombatStatus.send(player, 35);
          return;
        }
        CountermeasureSystem.deploy(vehicle, player, kind);
      } else if (payload.kind() == 0 || payload.kind() == 1) {
        CountermeasureSystem.deploy(vehicle, player, CountermeasureEntity.CountermeasureKind.byOrdinal(payload.kind()));
      }
    }
  }

  /**
   * Does nothing, and creates no cache entry, when the level's field_9236 flag is set or the
   * vehicle's method_5642 is not a ServerPlayer.
   */
  public static synchronized void syncLock(VehicleEntity vehicle, MissileProfile profile, HomingLockManager.LockSnapshot lock) {
    if (!vehicle.method_37908().field_9236 && vehicle.method_5642() instanceof class_3222 pilot) {
      // The warning is offered on every call, before the owner's own stream decides whether to
      // send.
      syncTargetWarning(vehicle, profile, lock);
      EnumMap<MissileProfile, ReplicationStream> streams = LAST_LOCK_SYNC.get(vehicle);
      if (streams == null) {
        streams = new EnumMap<>(MissileProfile.class);
        LAST_LOCK_SYNC.put(vehicle, streams);
      }
      ReplicationStream stream = streams.computeIfAbsent(profile, ignored -> new ReplicationStream());
      // Besides the recipient and the level's method_8510 value, reserve gets the target id (-1 with
      // no target), phase, quality, signal, progress and the settings 2 and 6; a packet goes out
      // only when it returns true.
      if (stream.reserve(pilot, vehicle.method_37908().method_8510(), lock.target() == null ? -1 : lock.target().method_5628(),
          lock.phase().ordinal(), lock.quality(), lock.signal(), lock.progress(), 2, 6)) {
        ServerPlayNetworking.send(pilot, new LockStatePayload(vehicle.method_5628(),
            profile.serializedId(), lock.target() == null ? -1 : lock.target().method_5628(), lock.quality(), lock.signal(), lock.progress(),
            lock.phase().ordinal()));
      }
    }
  }

  /**
   * Sends nothing unless the target is a VehicleEntity whose method_5642 is a ServerPlayer and the
   * phase is not SEARCHING.
   */
  private static synchronized void syncTargetWarning(VehicleEntity source, MissileProfile profile, HomingLockManager.LockSnapshot lock) {
    if (!(lock.target() instanceof VehicleEntity targetVehicle) || lock.phase() == HomingLockManager.LockPhase.SEARCHING
        || !(targetVehicle.method_5642() instanceof class_3222 targetPilot)) {
      return;
    }
    ReplicationStream last = LAST_WARNING_SYNC.get(source);
    if (last == null) {
      last = new ReplicationStream();
      LAST_WARNING_SYNC.put(source, last);
    }
    // Compared with syncLock, this stream gets profile.serializedId where quality went, a fixed 0
    // for progress, and the settings 4 and 8 instead of 2 and 6.
    if (last.reserve(targetPilot, targetVehicle.method_37908().method_8510(), targetVehicle.method_5628(),
        lock.phase().ordinal(), profile.serializedId(), lock.signal(), 0.0F, 4, 8)) {
      ServerPlayNetworking.send(targetPilot, new TargetLockWarningPayload(targetVehicle.method_5628(),
          source.method_5628(), profile.serializedId(), lock.phase().ordinal(), lock.signal()));
    }
  }

  /**
   * No throttling here: each call sends exactly one packet to the given player.
   */
  public static void sendCombatFeedback(class_3222 player, int code) {
    ServerPlayNetworking.send(player, new CombatFeedbackPayload(code));
  }

  /**
   * Linear scan over serializedId values, so an id that no profile carries returns false.
   */
  private static boolean validProfile(int id) {
    for (MissileProfile p : MissileProfile.values()) {
      if (p.serializedId() == id) {
        return true;
      }
    }
    return false;
  }

  public static boolean canControl(class_1657 player, InventoryVehicleEntity vehicle) {
    // All four must hold: method_5805 true, method_7325 false, the same level object as the vehicle, and
    // the vehicle's method_5642 is this very player.
    return player.method_5805() && !player.method_7325() && player.method_37908() == vehicle.method_37908() && vehicle.method_5642() == player;
  }

  private static synchronized boolean canCycleTarget(VehicleEntity vehicle) {
    // The default of -1 << 30 (-1073741824) lets the first request through for any field_6012 value
    // of 0 or more, since the difference is far above 2.
    int previous = LAST_TARGET_CYCLE.getOrDefault(vehicle, -1 << 30);
    // A refused request does not move the stamp: accepted at 100, refused at 101, accepted at 102.
    if (vehicle.field_6012 - previous < 2) {
      return false;
    }
    LAST_TARGET_CYCLE.put(vehicle, vehicle.field_6012);
    return true;
  }

  /**
   * Writes in record component order, which is exactly the order decodeLockState reads.
   */
  private static void encodeLockState(LockStatePayload payload, class_9129 buffer) {
    buffer.method_10804(payload.vehicleId());
    buffer.method_10804(payload.profile());
    buffer.method_10804(payload.targetEntityId());
    buffer.writeFloat(payload.quality());
    buffer.writeFloat(payload.signal());
    buffer.writeFloat(payload.progress());
    buffer.method_10804(payload.phase());
  }

  /**
   * Constructor arguments are evaluated left to right, so the seven reads follow the encoded
   * order.
   */
  private static LockStatePayload decodeLockState(class_9129 buffer) {
    return new LockStatePayload(buffer.method_10816(), buffer.method_10816(), buffer.method_10816(), buffer.readFloat(),
        buffer.readFloat(), buffer.readFloat(), buffer.method_10816());
  }

  /**
   * These five fields must stay in the same order as in decodeTargetLockWarning.
   */
  private static void encodeTargetLockWarning(TargetLockWarningPayload payload, class_9129 buffer) {
    buffer.method_10804(payload.targetVehicleId());
    buffer.method_10804(payload.sourceVehicleId());
    buffer.method_10804(payload.profile());
    buffer.method_10804(payload.phase());
    buffer.writeFloat(payload.signal());
  }

  private static TargetLockWarningPayload decodeTargetLockWarning(class_9129 buffer) {
    return new TargetLockWarningPayload(buffer.method_10816(), buffer.method_10816(), buffer.method_10816(),
        buffer.method_10816(), buffer.readFloat());
  }
}
