/*
 * Lists the selectable aircraft types, each tying a string id and a handling profile to fixed
 * nozzle and eye-height geometry.
 */
package com.obvarex.f15c.entity;

public enum SquadronType {
    /**
     * Arguments after the profile are nozzleX, nozzleY, nozzleZ, pilotEye and rearEye, in that
     * order.
     */
    RAPTOR ("f22",     FighterProfile.RAPTOR,     0.5056F, 1.612F,  -5.368F, 2.464F, 2.464F),
    FULCRUM_F("mig35", FighterProfile.FULCRUM_F,  0.7040F, 1.452F,  -5.636F, 2.504F, 2.608F),
    FELON   ("su57",  FighterProfile.FELON,       1.1960F, 1.9152F, -6.9312F,2.840F, 2.840F),
    RAFALE  ("rafale", FighterProfile.RAFALE,     0.4072F, 2.140F,  -5.148F, 2.760F, 2.760F);

    /**
     * Short identifier string, distinct across the four constants.
     */
    public final String id;

    public final FighterProfile handling;

    /** Exhaust nozzle position in body-local coordinates. */
    public final float nozzleX, nozzleY, nozzleZ;

    /** Eye heights for the pilot and rear views. */
    public final float pilotEye, rearEye;

    SquadronType(String id, FighterProfile handling,
                 float nozzleX, float nozzleY, float nozzleZ, float pilotEye, float rearEye) {
        this.id = id;
        this.handling = handling;
        this.nozzleX = nozzleX;
        this.nozzleY = nozzleY;
        this.nozzleZ = nozzleZ;
        this.pilotEye = pilotEye;
        this.rearEye = rearEye;
    }
}
