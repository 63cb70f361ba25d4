/*
 * Debounces the landing-gear key on the client. A press sends one toggle request only while the
 * player sits in the pilot seat, and then not again until the key is let go, so key repeat while
 * it is held sends nothing. A key already held when the player takes the seat counts only after
 * it is released.
 */
package com.obvarex.f15c.entity;

/** Per-tick gear key edge detector. */
public final class FighterGearKeyPress {
    private boolean latched;

    public boolean consume(boolean keyHeld, boolean pressedThisTick, boolean inPilotSeat) {
        boolean send = inPilotSeat && pressedThisTick && !latched;
        latched = keyHeld && (latched || send || !inPilotSeat);
        return send;
    }
}
