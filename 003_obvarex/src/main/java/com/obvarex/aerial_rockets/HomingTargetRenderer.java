/*
 * Draws a camera-facing marker around the current homing target on the client each frame, after
 * entities have rendered. The handler first checks that the player rides an InventoryVehicleEntity
 * in aircraft context with a guided profile selected. It then gets a lock snapshot from
 * HomingLockManager.update and stops while the lock is still searching or the target is out of
 * sight. Otherwise it sizes the marker by camera distance and draws a diamond or a broken ring
 * twice: a dark, slightly larger outline first, then the phase-colored shape on top.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_1921;
import net.minecraft.class_1297;
import net.minecraft.class_243;

import org.joml.Vector3f;

public final class HomingTargetRenderer {
	private HomingTargetRenderer() {
	}

	/** Hooks render into Fabric's world render event that follows the entities, once a frame. */
	public static void register() {
		WorldRenderEvents.AFTER_ENTITIES.register(HomingTargetRenderer::render);
	}

	public static void render(WorldRenderContext event) {
		class_310 client = class_310.method_1551();
		if (client.field_1724 == null || client.field_1690.field_1842 || client.field_1755 != null
				|| !AerialRocketsAddon.CONFIG.hudEnabled
				|| !AerialRocketsControls.aircraftContext()) {
			return;
		}

		class_1297 mounted = client.field_1724.method_5854();
		if (!(mounted instanceof InventoryVehicleEntity vehicle)) {
			return;
		}

		MissileProfile profile = GuidedProfileSelection.current(vehicle);
		if (profile == null) {
			return;
		}

		// The snapshot is fetched before the target, phase and sight checks, so update runs on
		// every frame that gets this far, even when nothing is drawn.
		HomingLockManager.LockSnapshot lock = HomingLockManager.update(vehicle, profile);
		class_1297 target = lock.target();
		class_4587 matrices = event.matrixStack();
		class_4597 consumers = event.consumers();
		if (target == null || matrices == null || consumers == null
				|| lock.phase() == HomingLockManager.LockPhase.SEARCHING
				|| !HomingTargeting.hasLineOfSight(vehicle, target)) {
			return;
		}

		class_243 cameraPosition = event.camera().method_19326();
		class_243 targetWorld = target.method_5829().method_1005();
		// Geometry is built relative to the camera position so it lines up with the event's pose
		// stack.
		class_243 targetCenter = targetWorld.method_1020(cameraPosition);
		// Example: at 100 blocks markerSize is 1.4 and outline 0.126; at 20 blocks 0.28 clamps up
		// to 0.4 and outline to 0.08; at 200 blocks 2.8 clamps down to 2.2.
		double distance = Math.max(1.0, targetWorld.method_1022(cameraPosition));
		Vector3f cameraLeft = event.camera().method_35689();
		Vector3f cameraUp = event.camera().method_19336();
		// Negating the left vector gives screen-right, so right and up span a plane facing the
		// viewer.
		class_243 right = new class_243(-cameraLeft.x(), -cameraLeft.y(), -cameraLeft.z()).method_1029();
		class_243 up = new class_243(cameraUp.x(), cameraUp.y(), cameraUp.z()).method_1029();
		double markerSize = clamp(distance * 0.014, 0.4, 2.2);
		double outline = clamp(markerSize * 0.09, 0.08, 0.38);
		// AIRCRAFT_ONLY profiles get the ring, and every other targeting profile gets the diamond.
		boolean entityTarget = profile.targetingProfile() != TargetingProfile.AIRCRAFT_ONLY;

		int phaseColor = phaseColor(lock.phase());
		class_4587.class_4665 pose = matrices.method_23760();
		class_4588 lines = consumers.getBuffer(class_1921.method_23594());
		// The outline goes first and is larger by the outline width, so the colored shape sits
		// inside a dark border.
		if (entityTarget) {
			renderDiamond(pose, lines, targetCenter, right, up, markerSize + outline, 0.025F, 0.030F, 0.025F, 0.98F);
			renderDiamond(pose, lines, targetCenter, right, up, markerSize, red(phaseColor), green(phaseColor),
					blue(phaseColor), 1.0F);
		} else {
			renderBrokenRing(pose, lines, targetCenter, right, up, markerSize + outline, 0.025F, 0.030F, 0.025F, 0.98F);
			renderBrokenRing(pose, lines, targetCenter, right, up, markerSize, red(phaseColor), green(phaseColor),
					blue(phaseColor), 1.0F);
		}
	}

	private static void renderBrokenRing(class_4587.class_4665 pose, class_4588 lines, class_243 center, class_243 right, class_243 up,
			double size, float red, float green, float blue, float alpha) {
		// Eight 25-degree arcs start 6 degrees past each 45-degree step, leaving 20-degree gaps.
		// Segment 0 spans 6 to 31 degrees, and each arc is a single straight chord.
		for (int segment = 0; segment < 8; segment++) {
			double startAngle = Math.toRadians(segment * 45.0 + 6.0);
			double endAngle = Math.toRadians(segment * 45.0 + 31.0);
			class_243 start = center.method_1019(right.method_1021(Math.cos(startAngle) * size))
					.method_1019(up.method_1021(Math.sin(startAngle) * size));
			class_243 end = center.method_1019(right.method_1021(Math.cos(endAngle) * size)).method_1019(up.method_1021(Math.sin(endAngle) * size));
			line(pose, lines, start, end, red, green, blue, alpha);
		}
	}

	private static void renderDiamond(class_4587.class_4665 pose, class_4588 lines, class_243 center, class_243 right, class_243 up,
			double size, float red, float green, float blue, float alpha) {
		// The tips lie on the camera's up and right axes, so the diamond points up, right, down
		// and left on screen.
		class_243 top = center.method_1019(up.method_1021(size));
		class_243 rightPoint = center.method_1019(right.method_1021(size));
		class_243 bottom = center.method_1020(up.method_1021(size));
		class_243 left = center.method_1020(right.method_1021(size));
		line(pose, lines, top, rightPoint, red, green, blue, alpha);
		line(pose, lines, rightPoint, bottom, red, green, blue, alpha);
		line(pose, lines, bottom, left, red, green, blue, alpha);
		line(pose, lines, left, top, red, green, blue, alpha);
	}

	private static void line(class_4587.class_4665 pose, class_4588 lines, class_243 start, class_243 end,
			float red, float green, float blue, float alpha) {
		float deltaX = (float) (end.field_1352 - start.field_1352);
		float deltaY = (float) (end.field_1351 - start.field_1351);
		float deltaZ = (float) (end.field_1350 - start.field_1350);
		float length = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		// Near-zero segments are skipped because normalizing them would divide by almost nothing.
		if (length <= 0.0001F) {
			return;
		}

		// The lines render type reads the unit segment direction from the normal attribute, which
		// is why it is passed for both vertices.
		float normalX = deltaX / length;
		float normalY = deltaY / length;
		float normalZ = deltaZ / length;
		lines.method_22918(pose.method_23761(), (float) start.field_1352, (float) start.field_1351, (float) start.field_1350)
				.method_22915(red, green, blue, alpha)
				.method_23763(pose.method_23762(), normalX, normalY, normalZ).method_1344();
		lines.method_22918(pose.method_23761(), (float) end.field_1352, (float) end.field_1351, (float) end.field_1350)
				.method_22915(red, green, blue, alpha)
				.method_23763(pose.method_23762(), normalX, normalY, normalZ).method_1344();
	}

	/**
	 * The palette depends on the config flag. SEARCHING has the same color in both palettes, and
	 * render never reaches it because it returns early while searching.
	 */
	private static int phaseColor(HomingLockManager.LockPhase phase) {
		if (AerialRocketsAddon.CONFIG.colorblindHud) {
			return switch (phase) {
				case SEARCHING -> 0xD8DED2;
				case ACQUIRING -> 0x4FA7FF;
				case TRACKING -> 0xF3D34A;
				case LOCKED -> 0xF48B3A;
			};
		}
		return switch (phase) {
			case SEARCHING -> 0xD8DED2;
			case ACQUIRING -> 0xFF6845;
			case TRACKING -> 0xFFD84D;
			case LOCKED -> 0x69FF8B;
		};
	}

	/**
	 * Takes one 8-bit channel and scales it to 0..1. For 0xFFD84D, red is 1.0 and green is
	 * 216/255, about 0.847.
	 */
	private static float red(int rgb) {
		return ((rgb >> 16) & 255) / 255.0F;
	}

	private static float green(int rgb) {
		return ((rgb >> 8) & 255) / 255.0F;
	}

	private static float blue(int rgb) {
		return (rgb & 255) / 255.0F;
	}

	/**
	 * If minimum exceeds maximum, minimum wins.
	 */
	private static double clamp(double value, double minimum, double maximum) {
		return Math.max(minimum, Math.min(maximum, value));
	}
}
