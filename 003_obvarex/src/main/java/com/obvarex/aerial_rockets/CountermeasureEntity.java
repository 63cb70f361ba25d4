/*
 * Short-lived flare or chaff entity that moves under its own rules instead of vanilla gravity and
 * collision. Each tick it moves by its velocity, then damps that velocity and adds a downward pull
 * that depends on the kind. The kind is kept in synced entity data so that clients can choose
 * particles, and it is saved to NBT by ordinal. Only the server removes the entity, once its age
 * reaches the configured lifetime.
 */
package com.obvarex.aerial_rockets;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class CountermeasureEntity extends Entity {
	public enum CountermeasureKind {
		FLARE, CHAFF;

		public static CountermeasureKind byOrdinal(int ordinal) {
			// Any ordinal other than CHAFF's maps to FLARE, so an unknown saved value falls back
			// to a flare.
			return ordinal == CHAFF.ordinal() ? CHAFF : FLARE;
		}
	}

	private static final EntityDataAccessor<Byte> DATA_KIND =
		SynchedEntityData.defineId(CountermeasureEntity.class, EntityDataSerializers.BYTE);

	public CountermeasureEntity(EntityType<? extends CountermeasureEntity> type, Level level) {
		super(type, level);
		// Vanilla gravity and collision are turned off because tick applies its own damping and
		// pull.
		this.setNoGravity(true);
		this.noPhysics = true;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_KIND, (byte)0);
	}

	public CountermeasureKind kind() {
		return CountermeasureKind.byOrdinal(this.entityData.get(DATA_KIND));
	}

	public void setKind(CountermeasureKind kind) {
		this.entityData.set(DATA_KIND, (byte)kind.ordinal());
	}

	@Override
	public void tick() {
		super.tick();
		Vec3 velocity = this.getDeltaMovement();
		double gravity = this.kind() == CountermeasureKind.FLARE ? 0.018D : 0.008D;
		// The velocity is multiplied by 0.965 and then the pull is subtracted, while the position
		// advances by the old velocity. A flare falling from rest reaches -0.018 and then -0.03537
		// per tick, and approaches about 0.514 per tick (0.018 / 0.035); chaff approaches about
		// 0.229.
		this.setDeltaMovement(velocity.scale(0.965D).add(0.0D, -gravity, 0.0D));
		this.setPos(this.getX() + velocity.x, this.getY() + velocity.y, this.getZ() + velocity.z);
		if (this.level().isClientSide) {
			this.spawnParticles();
		} else if (this.tickCount >= AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks) {
			this.discard();
		}
	}

	private void spawnParticles() {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		if (this.kind() == CountermeasureKind.FLARE) {
			this.level().addParticle(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 0.0D, 0.0D, 0.0D);
			this.level().addParticle(ParticleTypes.LAVA, this.getX(), this.getY(), this.getZ(),
				random.nextDouble(-0.025D, 0.025D), random.nextDouble(-0.010D, 0.040D), random.nextDouble(-0.025D, 0.025D));
			// Smoke is added only on even ticks, which halves its rate compared with the flame and
			// lava particles.
			if ((this.tickCount & 1) == 0) {
				this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), 0.0D, 0.015D, 0.0D);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				// Two particles are drawn per tick, and one becomes an end rod whenever tickCount
				// plus its index is divisible by 3.
				this.level().addParticle((this.tickCount + i) % 3 == 0 ? ParticleTypes.END_ROD : ParticleTypes.CRIT,
					this.getX() + random.nextDouble(-0.200D, 0.200D),
					this.getY() + random.nextDouble(-0.200D, 0.200D),
					this.getZ() + random.nextDouble(-0.200D, 0.200D),
					random.nextDouble(-0.025D, 0.025D), random.nextDouble(-0.010D, 0.025D), random.nextDouble(-0.025D, 0.025D));
			}
		}
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putInt("Kind", this.kind().ordinal());
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		this.setKind(CountermeasureKind.byOrdinal(tag.getInt("Kind")));
	}
}
