package com.obvarex.realistic_takeoff;

/**
 * Put on every airplane by the airplane mixin: the takeoff controller of that airplane.
 */
public interface TakeoffStateAccess {
    TakeoffController realisticTakeoff$getController();
}
