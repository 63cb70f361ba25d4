/*
 * Perspective projection using the camera's look, left and up axes with the vertical field of view
 * the player set in the options. On-screen points map directly. Points that are behind or outside
 * the margin are pushed along their direction from the center onto a rectangle inset by edgeMargin.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Vector3f;

/** Projects a world point onto the screen, clamping off-screen points to the screen edge. */
public final class HudProjection {
	private HudProjection() {
	}

	public static ScreenPoint project(class_4184 camera, class_243 worldPosition, int screenWidth, int screenHeight, int edgeMargin) {
		class_243 relative = worldPosition.method_1020(camera.method_19326());
		// A point at the camera itself is reported at the screen center, on screen.
		if (relative.method_1027() < 0.0001) return new ScreenPoint(screenWidth / 2, screenHeight / 2, true, false);
		Vector3f rawLook = camera.method_19335();
		Vector3f rawLeft = camera.method_35689();
		Vector3f rawUp = camera.method_19336();
		class_243 look = new class_243(rawLook.x(), rawLook.y(), rawLook.z()).method_1029();
		// Right is the negated left axis.
		class_243 right = new class_243(-rawLeft.x(), -rawLeft.y(), -rawLeft.z()).method_1029();
		class_243 up = new class_243(rawUp.x(), rawUp.y(), rawUp.z()).method_1029();
		double forward = relative.method_1026(look);
		double horizontal = relative.method_1026(right);
		double vertical = relative.method_1026(up);
		boolean behind = forward <= 0.05;
		// Points less than 0.05 ahead count as behind. The same floor keeps the division away from
		// tiny depths.
		double safeForward = Math.max(0.05, Math.abs(forward));
		double halfHeight = screenHeight * 0.5;
		// With a screen 480 high and the default 70 degrees, the focal length is 240 / 0.7002, about
		// 342.8 pixels.
		double fov = class_310.method_1551().field_1690.method_41808().method_41753();
		double focal = halfHeight / Math.tan(Math.toRadians(fov * 0.5));
		double projectedX = screenWidth * 0.5 + horizontal / safeForward * focal;
		double projectedY = screenHeight * 0.5 - vertical / safeForward * focal;
		boolean onScreen = !behind && projectedX >= edgeMargin && projectedX <= screenWidth - edgeMargin && projectedY >= edgeMargin && projectedY <= screenHeight - edgeMargin;
		if (onScreen) return new ScreenPoint((int) Math.round(projectedX), (int) Math.round(projectedY), true, false);
		// For points behind, both components are flipped relative to the front case, mirroring the
		// marker through the center.
		double directionX = behind ? -horizontal : horizontal;
		double directionY = behind ? vertical : -vertical;
		// A zero direction defaults to straight up, the top edge.
		if (Math.abs(directionX) + Math.abs(directionY) < 0.0001) directionY = -1.0;
		double limitX = Math.max(1.0, screenWidth * 0.5 - edgeMargin);
		double limitY = Math.max(1.0, screenHeight * 0.5 - edgeMargin);
		// Scales so the larger ratio lands exactly on its limit. On an 800×600 screen with margin
		// 20 the limits are 380 and 280; direction (100, 50) gives scale 3.8 and the point (780,
		// 490).
		double scale = 1.0 / Math.max(Math.abs(directionX) / limitX, Math.abs(directionY) / limitY);
		return new ScreenPoint((int) Math.round(screenWidth * 0.5 + directionX * scale), (int) Math.round(screenHeight * 0.5 + directionY * scale), false, behind);
	}

	public record ScreenPoint(int x, int y, boolean onScreen, boolean behind) {
	}
}
