/*
 * Adds a pilot-fit slot to every living-entity render state, exposed through
 * FighterPilotRenderState. FighterPilotPoseMixin reads it, and a null value means no seated pose.
 */
package com.obvarex.f15c.mixin.client;

import com.obvarex.f15c.client.FighterPilotFit;
import com.obvarex.f15c.client.FighterPilotRenderState;

import net.minecraft.class_10042;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(class_10042.class)
public abstract class FighterLivingRenderStateMixin implements FighterPilotRenderState {
    /**
     * Stays null until something stores a fit.
     */
    @Unique private FighterPilotFit.Transform modernFighters$fit;

    @Override
    public FighterPilotFit.Transform modernFighters$pilotFit() { return modernFighters$fit; }

    @Override
    public void modernFighters$pilotFit(FighterPilotFit.Transform fit) {
        this.modernFighters$fit = fit;
    }
}
