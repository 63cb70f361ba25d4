package com.obvarex.realistic_landing;

/**
 * Put on every airplane by the airplane mixin: the landing controller of that airplane.
 */
public interface LandingStateAccess {
    LandingController realisticLanding$getController();
}
