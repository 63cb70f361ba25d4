/*
 * Gets and sets a float payload load on an implementing entity.
 */
package com.obvarex.realistic_takeoff;

public interface TakeoffPayloadAccess {
    float realisticTakeoff$getPayloadLoad();

    void realisticTakeoff$setPayloadLoad(float load);
}
