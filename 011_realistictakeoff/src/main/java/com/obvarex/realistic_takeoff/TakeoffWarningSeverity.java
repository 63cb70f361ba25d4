package com.obvarex.realistic_takeoff;

/**
 * How urgent a takeoff warning is: a caution asks for a correction, a critical warning ends badly
 * without one and sounds a chime on the HUD.
 */
public enum TakeoffWarningSeverity {
    NONE,
    CAUTION,
    CRITICAL
}
