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

import net.minecraft.class_310;
import net.minecraft.class_4597;
import net.minecraft.class_1921;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

@EventBusSubscriber(modid = "aerial_rockets", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.GAME)
public final class HomingTargetRenderer {
	private HomingTargetRenderer() {
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		// The event fires once per render stage, so without this filter the marker would be
		// emitted several times per frame.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}

		class_310 client = class_310.getInstance();
		if (client.player == null || client.options.hideGui || client.screen != null
				|| !AerialRocketsAddon.CONFIG.hudEnabled
				|| !AerialRocketsControls.aircraftContext()) {
			return;
		}

		class_1297 mounted = client.player.getVehicle();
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
		class_4587 matrices = event.getPoseStack();
		class_4597.class_4598 consumers = client.renderBuffers().bufferSource();
		if (target == null || matrices == null || consumers == null
				|| lock.phase() == HomingLockManager.LockPhase.SEARCHING
				|| !HomingTargeting.hasLineOfSight(vehicle, target)) {
			return;
		}

		class_243 cameraPosition = event.getCamera().getPosition();
		class_243 targetWorld = target.getBoundingBox().getCenter();
		// Geometry is built relative to the camera position so it lines up with the event's pose
		// stack.
		class_243 targetCenter = targetWorld.subtract(cameraPosition);
		// Example: at 100 blocks markerSize is 1.4 and outline 0.126; at 20 blocks 0.28 clamps up
		// to 0.4 and outline to 0.08; at 200 blocks 2.8 clamps down to 2.2.
		double distance = Math.max(1.0, targetWorld.distanceTo(cameraPosition));
		Vector3f cameraLeft = event.getCamera().getLeftVector();
		Vector3f cameraUp = event.getCamera().getUpVector();
		// Negating the left vector gives screen-right, so right and up span a plane facing the
		// viewer.
		class_243 right = new class_243(-cameraLeft.x(), -cameraLeft.y(), -cameraLeft.z()).normalize();
		class_243 up = new class_243(cameraUp.x(), cameraUp.y(), cameraUp.z()).normalize();
		double markerSize = clamp(distance * 0.014, 0.4, 2.2);
		double outline = clamp(markerSize * 0.09, 0.08, 0.38);
		// AIRCRAFT_ONLY profiles get the ring, and every other targeting profile gets the diamond.
		boolean entityTarget = profile.targetingProfile() != TargetingProfile.AIRCRAFT_ONLY;
		class_243 markerCenter = targetCenter;

		int phaseColor = phaseColor(lock.phase());
		class_4587.Pose pose = matrices.last();
		class_4588 lines = consumers.getBuffer(class_1921.lines());
		// The outline goes first and is larger by the outline width, so the colored shape sits
		// inside a dark border.
		if (entityTarget) {
			renderDiamond(pose, lines, markerCenter, right, up, markerSize + outline, 0.025F, 0.030F, 0.025F, 0.98F);
			renderDiamond(pose, lines, markerCenter, right, up, markerSize, red(phaseColor), green(phaseColor),
					blue(phaseColor), 1.0F);
		} else {
			renderBrokenRing(pose, lines, markerCenter, right, up, markerSize + outline, 0.025F, 0.030F, 0.025F, 0.98F);
			renderBrokenRing(pose, lines, markerCenter, right, up, markerSize, red(phaseColor), green(phaseColor),
					blue(phaseColor), 1.0F);
		}
	}

	private static void renderBrokenRing(class_4587.Pose pose, class_4588 lines, class_243 center, class_243 right, class_243 up,
			double size, float red, float green, float blue, float alpha) {
		// Eight 25-degree arcs start 6 degrees past each 45-degree step, leaving 20-degree gaps.
		// Segment 0 spans 6 to 31 degrees, and each arc is a single straight chord.
		for (int segment = 0; segment < 8; segment++) {
			double startAngle = Math.toRadians(segment * 45.0 + 6.0);
			double endAngle = Math.toRadians(segment * 45.0 + 31.0);
			class_243 start = center.add(right.scale(Math.cos(startAngle) * size))
					.add(up.scale(Math.sin(startAngle) * size));
			class_243 end = center.add(right.scale(Math.cos(endAngle) * size)).add(up.scale(Math.sin(endAngle) * size));
			line(pose, lines, start, end, red, green, blue, alpha);
		}
	}

	private static void renderDiamond(class_4587.Pose pose, class_4588 lines, class_243 center, class_243 right, class_243 up,
			double size, float red, float green, float blue, float alpha) {
		// The tips lie on the camera's up and right axes, so the diamond points up, right, down
		// and left on screen.
		class_243 top = center.add(up.scale(size));
		class_243 rightPoint = center.add(right.scale(size));
		class_243 bottom = center.subtract(up.scale(size));
		class_243 left = center.subtract(right.scale(size));
		line(pose, lines, top, rightPoint, red, green, blue, alpha);
		line(pose, lines, rightPoint, bottom, red, green, blue, alpha);
		line(pose, lines, bottom, left, red, green, blue, alpha);
		line(pose, lines, left, top, red, green, blue, alpha);
	}

	private static void line(class_4587.Pose pose, class_4588 lines, class_243 start, class_243 end,
			float red, float green, float blue, float alpha) {
		float deltaX = (float) (end.x - start.x);
		float deltaY = (float) (end.y - start.y);
		float deltaZ = (float) (end.z - start.z);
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
		lines.addVertex(pose, (float) start.x, (float) start.y, (float) start.z)
				.setColor(red, green, blue, alpha)
				.setNormal(pose, normalX, normalY, normalZ);
		lines.addVertex(pose, (float) end.x, (float) end.y, (float) end.z)
				.setColor(red, green, blue, alpha)
				.setNormal(pose, normalX, normalY, normalZ);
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
