/*
 * Short-lived flare or chaff entity that moves under its own rules instead of vanilla gravity and
 * collision. Each tick it moves by its velocity, then damps that velocity and adds a downward pull
 * that depends on the kind. The kind is kept in synced entity data so that clients can choose
 * particles, and it is saved to NBT by ordinal. Only the server removes the entity, once its age
 * reaches the configured lifetime.
 */
package com.obvarex.aerial_rockets;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_243;

public final class CountermeasureEntity extends class_1297 {
	public enum CountermeasureKind {
		FLARE, CHAFF;

		public static CountermeasureKind byOrdinal(int ordinal) {
			// Any ordinal other than CHAFF's maps to FLARE, so an unknown saved value falls back
			// to a flare.
			return ordinal == CHAFF.ordinal() ? CHAFF : FLARE;
		}
	}

	private static final class_2940<Byte> DATA_KIND =
		class_2945.method_12791(CountermeasureEntity.class, class_2943.field_13319);

	public CountermeasureEntity(class_1299<? extends CountermeasureEntity> type, class_1937 level) {
		super(type, level);
		// Vanilla gravity and collision are turned off because tick applies its own damping and
		// pull.
		this.method_5875(true);
		this.field_5960 = true;
	}

	@Override
	protected void method_5693(class_2945.class_9222 builder) {
		builder.method_56912(DATA_KIND, (byte)0);
	}

	public CountermeasureKind kind() {
		return CountermeasureKind.byOrdinal(this.field_6011.method_12789(DATA_KIND));
	}

	public void setKind(CountermeasureKind kind) {
		this.field_6011.method_12778(DATA_KIND, (byte)kind.ordinal());
	}

	@Override
	public void method_5773() {
		super.method_5773();
		class_243 velocity = this.method_18798();
		double gravity = this.kind() == CountermeasureKind.FLARE ? 0.018D : 0.008D;
		// The velocity is multiplied by 0.965 and then the pull is subtracted, while the position
		// advances by the old velocity. A flare falling from rest reaches -0.018 and then -0.03537
		// per tick, and approaches about 0.514 per tick (0.018 / 0.035); chaff approaches about
		// 0.229.
		this.method_18799(velocity.method_1021(0.965D).method_1031(0.0D, -gravity, 0.0D));
		this.method_5814(this.method_23317() + velocity.field_1352, this.method_23318() + velocity.field_1351, this.method_23321() + velocity.field_1350);
		if (this.method_37908().field_9236) {
			this.spawnParticles();
		} else if (this.field_6012 >= AerialRocketsAddon.CONFIG.countermeasureLifetimeTicks) {
			this.method_31472();
		}
	}

	private void spawnParticles() {
		ThreadLocalRandom random = ThreadLocalRandom.current();
		if (this.kind() == CountermeasureKind.FLARE) {
			this.method_37908().method_8406(class_2398.field_11240, this.method_23317(), this.method_23318(), this.method_23321(), 0.0D, 0.0D, 0.0D);
			this.method_37908().method_8406(class_2398.field_11239, this.method_23317(), this.method_23318(), this.method_23321(),
				random.nextDouble(-0.025D, 0.025D), random.nextDouble(-0.010D, 0.040D), random.nextDouble(-0.025D, 0.025D));
			// Smoke is added only on even ticks, which halves its rate compared with the flame and
			// lava particles.
			if ((this.field_6012 & 1) == 0) {
				this.method_37908().method_8406(class_2398.field_11251, this.method_23317(), this.method_23318(), this.method_23321(), 0.0D, 0.015D, 0.0D);
			}
		} else {
			for (int i = 0; i < 2; i++) {
				// Two particles are drawn per tick, and one becomes an end rod whenever tickCount
				// plus its index is divisible by 3.
				this.method_37908().method_8406((this.field_6012 + i) % 3 == 0 ? class_2398.field_11207 : class_2398.field_11205,
					this.method_23317() + random.nextDouble(-0.200D, 0.200D),
					this.method_23318() + random.nextDouble(-0.200D, 0.200D),
					this.method_23321() + random.nextDouble(-0.200D, 0.200D),
					random.nextDouble(-0.025D, 0.025D), random.nextDouble(-0.010D, 0.025D), random.nextDouble(-0.025D, 0.025D));
			}
		}
	}

	@Override
	protected void method_5652(class_2487 tag) {
		tag.method_10569("Kind", this.kind().ordinal());
	}

	@Override
	protected void method_5749(class_2487 tag) {
		this.setKind(CountermeasureKind.byOrdinal(tag.method_10550("Kind")));
	}
}
