/*
 * Holds per-airframe tuning constants, one enum constant per aircraft, with arguments in the
 * column order given in the comment. The constructor stores most values as given but multiplies
 * the camera distance by 1.25. It also builds three ground contact points, for the nose, left main
 * and right main wheels, scaled by the same factor. The wheels array is visible within the package
 * and indexed 0 to 2, matching bit 1 << index of the contact masks used by FighterRunway and
 * FighterWheelDynamics.
 */
package com.obvarex.f15c.entity;

/** Immutable airframe profile. */
public enum FighterProfile {
    // spool, input, rotation, camera, mass, drag, decay, noseZ, noseY, mainX, mainZ, mainY
    EAGLE(72F, 14F, 1.02F, 15D, 1.9F, .14F, .971F, 2.31653F, -1e-06F, 1.12343F, -1.71546F, 0.05511F),
    FALCON(52F, 9F, 0.88F, 12D, 1.35F, .19F, .969F, 1.73448F, 0F, 0.87792F, -1.479F, 0.00052F),
    GRIFFIN(44F, 8F, 0.70F, 11.5D, 1.15F, .22F, .968F, 2.95F, 0F, 0.914F, -0.25F, 0F),
    FULCRUM(64F, 11F, 0.94F, 13.5D, 1.65F, .20F, .970F, 1.65F, 0F, 1.1312F, -1.4f, 0F),
    SUPER_HORNET(62F, 12F, 0.80F, 14D, 1.85F, .23F, .9695F, 2.32028F, 0.00157F, 1.28536f, -1.87072f, 2e-05f),
    TOMCAT(96F, 18F, 1.14F, 17D, 2.20F, .13F, .972F, 3.26446f, 0.39819f, 1.9089f, -2.08913f, 0F),
    LIGHTNING(74F, 14F, 0.98F, 13.5D, 1.75F, .18F, .9705F, 2.9081f, 0F, 1.67144f, -1.59459f, 0.06387f),
    TYPHOON(50F, 10F, 0.82F, 14D, 1.50F, .21F, .9685F, 2.00752f, 0F, 1.52658f, -1.2096f, 0.06232f),
    SUPER_FLANKER(78F, 15F, 1.06F, 16D, 2.10F, .17F, .9715F, 2.26562f, 0.3073f, 1.68244f, -2.14366f, 2e-05f),
    RAPTOR(65F, 11F, 0.91F, 15.2D, 1.92F, .17F, .9707F, 3.024208f, 0F, 1.2456f, -1.74132f, 0F),
    FULCRUM_F(59F, 10F, 0.88F, 13.8D, 1.61F, .195F, .9693F, 1.286168f, 0F, 1.265912f, -1.904768f, 0F),
    FELON(73F, 13F, 1.01F, 16.3D, 2.01F, .176F, .9709F, 2.895328f, 0F, 2.079336f, -2.11564f, 0F),
    RAFALE(48F, 9F, 0.80F, 13.4D, 1.47F, .207F, .9688F, 2.74636f, 0F, 1.140664f, -1.5632f, 0F);

    public final float engineSpoolSteps, inputSteps, groundRotationRatio, airframeMass, turnDrag, horizontalDecay;
    /**
     * cameraDistance is the only double field, and it is stored after scaling.
     */
    public final double cameraDistance;
    /** Nose, left main and right main local contact points. */
    final float[][] wheels;
    FighterProfile(float spool, float input, float rotation, double camera, float mass, float drag,
                   float decay, float noseZ, float noseY, float mainX, float mainZ, float mainY) {
        // The spool, input, rotation, mass, drag and decay values are copied without scaling.
        engineSpoolSteps = spool; inputSteps = input; groundRotationRatio = rotation;
        // For example, EAGLE's camera value of 15 becomes 18.75. Its right main wheel becomes x =
        // 1.12343 × 1.25 ≈ 1.4043 and z = -1.71546 × 1.25 ≈ -2.1443, and the left wheel mirrors it
        // with a negative x.
        cameraDistance = camera * 1.25D; airframeMass = mass; turnDrag = drag; horizontalDecay = decay;
        // Contact points are scaled once by the model scale.
        wheels = new float[][]{{0F,0F,noseZ*1.25F},{-mainX*1.25F,0F,mainZ*1.25F},{mainX*1.25F,0F,mainZ*1.25F}};
    }
}
