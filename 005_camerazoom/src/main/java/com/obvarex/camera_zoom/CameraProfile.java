package com.obvarex.camera_zoom;

/**
 * One camera framing, for one aircraft or as the defaults: distance is the zoom offset, strength the
 * auto zoom-out strength.
 */
public record CameraProfile(double distance, double height, double side, double strength, Mode mode) {
	public enum Mode {
		SPEED
	}
}
