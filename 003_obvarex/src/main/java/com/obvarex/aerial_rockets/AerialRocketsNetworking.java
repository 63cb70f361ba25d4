/*
 * Registers one Forge SimpleChannel carrying five client-to-server requests (fire, cycle target,
 * pick seeker, fire mode, countermeasure) and three server-to-client messages (lock state, lock
 * warning, combat feedback), and holds the server logic behind them. Each inbound handler runs on
 * the main thread and ignores packets with no sender. It then checks canControl and the range of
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

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class AerialRocketsNetworking {
  private static final String PROTOCOL = "6";
  /**
   * Client and server accept each other only when both report the same PROTOCOL string, so
   * changing the wire layout of any payload below calls for a new value here.
   */
  public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(AerialRocketsAddon.id("main"), () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);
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

  public record FireSelectedPayload(int profile) {}

  public record CycleTargetPayload(int profile, int direction) {}

  public record SelectSeekerPayload(int profile) {}

  public record SetFireModePayload(int mode) {}

  public record DeployCountermeasurePayload(int kind) {}

  public record LockStatePayload(int vehicleId, int profile, int targetEntityId, float quality, float signal, float progress, int phase) {}

  public record TargetLockWarningPayload(int targetVehicleId, int sourceVehicleId, int profile, int phase, float signal) {}

  public record CombatFeedbackPayload(int code) {}

  public static synchronized void register() {
    if (registered) {
      return;
    }
    registered = true;
    // CoordinateNetworking.register is chained here, so its messages exist whenever this channel's
    // do.
    CoordinateNetworking.register();

    // Discriminators must be unique on this channel, and both sides must pair the same id with the
    // same class; 10 sits apart from 0 to 6.
    CHANNEL.messageBuilder(FireSelectedPayload.class, 10, NetworkDirection.PLAY_TO_SERVER)
        .encoder((payload, buffer) -> buffer.m_130130_(payload.profile()))
        .decoder(buffer -> new FireSelectedPayload(buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> {
          // getSender can be null when the packet did not come from a player connection; such
          // packets change nothing.
          ServerPlayer pilot = supplier.get().getSender();
          if (pilot != null) {
            SelectedWeaponFire.receive(pilot, payload.profile());
          }
        }).add();

    // Profile and direction are written in this order, and the decoder's arguments are evaluated
    // left to right, so they are read back in the same order.
    CHANNEL.messageBuilder(CycleTargetPayload.class, 0, NetworkDirection.PLAY_TO_SERVER)
        .encoder((payload, buffer) -> {
          buffer.m_130130_(payload.profile());
          buffer.m_130130_(payload.direction());
        })
        .decoder(buffer -> new CycleTargetPayload(buffer.m_130242_(), buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> {
          ServerPlayer player = supplier.get().getSender();
          if (player != null) {
            handleCycleTarget(payload, player);
          }
        }).add();

    CHANNEL.messageBuilder(SelectSeekerPayload.class, 1, NetworkDirection.PLAY_TO_SERVER)
        .encoder((payload, buffer) -> buffer.m_130130_(payload.profile()))
        .decoder(buffer -> new SelectSeekerPayload(buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> {
          ServerPlayer player = supplier.get().getSender();
          if (player != null) {
            handleSelectSeeker(payload, player);
          }
        }).add();

    CHANNEL.messageBuilder(SetFireModePayload.class, 2, NetworkDirection.PLAY_TO_SERVER)
        .encoder((payload, buffer) -> buffer.m_130130_(payload.mode()))
        .decoder(buffer -> new SetFireModePayload(buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> {
          ServerPlayer player = supplier.get().getSender();
          if (player != null) {
            handleSetFireMode(payload, player);
          }
        }).add();

    CHANNEL.messageBuilder(DeployCountermeasurePayload.class, 3, NetworkDirection.PLAY_TO_SERVER)
        .encoder((payload, buffer) -> buffer.m_130130_(payload.kind()))
        .decoder(buffer -> new DeployCountermeasurePayload(buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> {
          ServerPlayer player = supplier.get().getSender();
          if (player != null) {
            handleCountermeasure(payload, player);
          }
        }).add();

    // The client handler sits behind DistExecutor, so a dedicated server never loads
    // AerialRocketsClientNetworking.
    CHANNEL.messageBuilder(LockStatePayload.class, 4, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(AerialRocketsNetworking::encodeLockState)
        .decoder(AerialRocketsNetworking::decodeLockState)
        .consumerMainThread((payload, supplier) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AerialRocketsClientNetworking.handleLockState(payload))).add();

    CHANNEL.messageBuilder(TargetLockWarningPayload.class, 5, NetworkDirection.PLAY_TO_CLIENT)
        .encoder(AerialRocketsNetworking::encodeTargetLockWarning)
        .decoder(AerialRocketsNetworking::decodeTargetLockWarning)
        .consumerMainThread((payload, supplier) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AerialRocketsClientNetworking.handleTargetLockWarning(payload))).add();

    CHANNEL.messageBuilder(CombatFeedbackPayload.class, 6, NetworkDirection.PLAY_TO_CLIENT)
        .encoder((payload, buffer) -> buffer.m_130130_(payload.code()))
        .decoder(buffer -> new CombatFeedbackPayload(buffer.m_130242_()))
        .consumerMainThread((payload, supplier) -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
            () -> () -> AerialRocketsClientNetworking.handleCombatFeedback(payload))).add();
  }

  /**
   * Requests from players who fail canControl, or that name a profile id no MissileProfile
   * carries, are dropped without reply.
   */
  private static void handleSelectSeeker(SelectSeekerPayload payload, ServerPlayer player) {
    if (player.m_20202_() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)
        && validProfile(payload.profile())) {
      WeaponSelection.set(vehicle, MissileProfile.byOrdinal(payload.profile()));
    }
  }

  private static void handleSetFireMode(SetFireModePayload payload, ServerPlayer player) {
    // The bounds check keeps byOrdinal between 0 and values().length - 1; a value outside that
    // range from the client changes nothing.
    if (player.m_20202_() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)
        && payload.mode() >= 0 && payload.mode() < FireModeSelection.FireMode.values().length) {
      FireModeSelection.set(vehicle, FireModeSelection.FireMode.byOrdinal(payload.mode()));
    }
  }

  private static void handleCycleTarget(CycleTargetPayload payload, ServerPlayer player) {
    if (!(player.m_20202_() instanceof InventoryVehicleEntity source) || !canControl(player, source)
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
    Entity current = HomingLockManager.selectedTarget(source, profile);
    // Only the sign of direction matters: -5 becomes -1, while 0 and any positive value become 1.
    Entity selected = HomingTargeting.cycleTarget(source, profile, current, payload.direction() < 0 ? -1 : 1);
    HomingLockManager.selectTarget(source, profile, selected);
  }

  /**
   * Kind -1 lets the server choose from the priority threat, 0 and 1 name a kind by ordinal, and
   * any other value is ignored.
   */
  private static void handleCountermeasure(DeployCountermeasurePayload payload, ServerPlayer player) {
    if (player.m_20202_() instanceof InventoryVehicleEntity vehicle && canControl(player, vehicle)) {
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
   * Does nothing, and creates no cache entry, when the level's f_46443_ flag is set or the
   * vehicle's m_6688_ is not a ServerPlayer.
   */
  public static synchronized void syncLock(VehicleEntity vehicle, MissileProfile profile, HomingLockManager.LockSnapshot lock) {
    if (!vehicle.m_9236_().f_46443_ && vehicle.m_6688_() instanceof ServerPlayer pilot) {
      // The warning is offered on every call, before the owner's own stream decides whether to
      // send.
      syncTargetWarning(vehicle, profile, lock);
      EnumMap<MissileProfile, ReplicationStream> streams = LAST_LOCK_SYNC.get(vehicle);
      if (streams == null) {
        streams = new EnumMap<>(MissileProfile.class);
        LAST_LOCK_SYNC.put(vehicle, streams);
      }
      ReplicationStream stream = streams.computeIfAbsent(profile, ignored -> new ReplicationStream());
      // Besides the recipient and the level's m_46467_ value, reserve gets the target id (-1 with
      // no target), phase, quality, signal, progress and the settings 2 and 6; a packet goes out
      // only when it returns true.
      if (stream.reserve(pilot, vehicle.m_9236_().m_46467_(), lock.target() == null ? -1 : lock.target().m_19879_(),
          lock.phase().ordinal(), lock.quality(), lock.signal(), lock.progress(), 2, 6)) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> pilot), new LockStatePayload(vehicle.m_19879_(),
            profile.serializedId(), lock.target() == null ? -1 : lock.target().m_19879_(), lock.quality(), lock.signal(), lock.progress(),
            lock.phase().ordinal()));
      }
    }
  }

  /**
   * Sends nothing unless the target is a VehicleEntity whose m_6688_ is a ServerPlayer and the
   * phase is not SEARCHING.
   */
  private static synchronized void syncTargetWarning(VehicleEntity source, MissileProfile profile, HomingLockManager.LockSnapshot lock) {
    if (!(lock.target() instanceof VehicleEntity targetVehicle) || lock.phase() == HomingLockManager.LockPhase.SEARCHING
        || !(targetVehicle.m_6688_() instanceof ServerPlayer targetPilot)) {
      return;
    }
    ReplicationStream last = LAST_WARNING_SYNC.get(source);
    if (last == null) {
      last = new ReplicationStream();
      LAST_WARNING_SYNC.put(source, last);
    }
    // Compared with syncLock, this stream gets profile.serializedId where quality went, a fixed 0
    // for progress, and the settings 4 and 8 instead of 2 and 6.
    if (last.reserve(targetPilot, targetVehicle.m_9236_().m_46467_(), targetVehicle.m_19879_(),
        lock.phase().ordinal(), profile.serializedId(), lock.signal(), 0.0F, 4, 8)) {
      CHANNEL.send(PacketDistributor.PLAYER.with(() -> targetPilot), new TargetLockWarningPayload(targetVehicle.m_19879_(),
          source.m_19879_(), profile.serializedId(), lock.phase().ordinal(), lock.signal()));
    }
  }

  /**
   * No throttling here: each call sends exactly one packet to the given player.
   */
  public static void sendCombatFeedback(ServerPlayer player, int code) {
    CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CombatFeedbackPayload(code));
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

  public static boolean canControl(Player player, InventoryVehicleEntity vehicle) {
    // All four must hold: m_6084_ true, m_5833_ false, the same level object as the vehicle, and
    // the vehicle's m_6688_ is this very player.
    return player.m_6084_() && !player.m_5833_() && player.m_9236_() == vehicle.m_9236_() && vehicle.m_6688_() == player;
  }

  private static synchronized boolean canCycleTarget(VehicleEntity vehicle) {
    // The default of -1 << 30 (-1073741824) lets the first request through for any f_19797_ value
    // of 0 or more, since the difference is far above 2.
    int previous = LAST_TARGET_CYCLE.getOrDefault(vehicle, -1 << 30);
    // A refused request does not move the stamp: accepted at 100, refused at 101, accepted at 102.
    if (vehicle.f_19797_ - previous < 2) {
      return false;
    }
    LAST_TARGET_CYCLE.put(vehicle, vehicle.f_19797_);
    return true;
  }

  /**
   * Writes in record component order, which is exactly the order decodeLockState reads.
   */
  private static void encodeLockState(LockStatePayload payload, FriendlyByteBuf buffer) {
    buffer.m_130130_(payload.vehicleId());
    buffer.m_130130_(payload.profile());
    buffer.m_130130_(payload.targetEntityId());
    buffer.writeFloat(payload.quality());
    buffer.writeFloat(payload.signal());
    buffer.writeFloat(payload.progress());
    buffer.m_130130_(payload.phase());
  }

  /**
   * Constructor arguments are evaluated left to right, so the seven reads follow the encoded
   * order.
   */
  private static LockStatePayload decodeLockState(FriendlyByteBuf buffer) {
    return new LockStatePayload(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.readFloat(),
        buffer.readFloat(), buffer.readFloat(), buffer.m_130242_());
  }

  /**
   * These five fields must stay in the same order as in decodeTargetLockWarning.
   */
  private static void encodeTargetLockWarning(TargetLockWarningPayload payload, FriendlyByteBuf buffer) {
    buffer.m_130130_(payload.targetVehicleId());
    buffer.m_130130_(payload.sourceVehicleId());
    buffer.m_130130_(payload.profile());
    buffer.m_130130_(payload.phase());
    buffer.writeFloat(payload.signal());
  }

  private static TargetLockWarningPayload decodeTargetLockWarning(FriendlyByteBuf buffer) {
    return new TargetLockWarningPayload(buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(),
        buffer.m_130242_(), buffer.readFloat());
  }
}
