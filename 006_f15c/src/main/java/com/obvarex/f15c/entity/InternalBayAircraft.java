/*
 * Contract for an aircraft bay that can be pulsed and reports its opening.
 */
package com.obvarex.f15c.entity;

public interface InternalBayAircraft {
	void pulseBay();
	float bayOpening(float tickDelta);
}
