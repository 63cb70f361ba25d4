/*
 * Getter and setter letting a render state carry a pilot Transform.
 */
package com.obvarex.f15c.client;

public interface FighterPilotRenderState {
    FighterPilotFit.Transform modernFighters$pilotFit();
    void modernFighters$pilotFit(FighterPilotFit.Transform value);
}
