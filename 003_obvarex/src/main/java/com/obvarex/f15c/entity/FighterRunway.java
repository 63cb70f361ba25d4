/*
 * Produces per-tick ground effects for a jet. The touchdown edge detector is always updated, but
 * effects are drawn only when the jet is within effect range. On a touchdown edge, particles spawn
 * at each flagged wheel and a tyre sound plays. While rolling under power, debris is kicked up
 * behind the jet every few ticks over selected blocks. World positions come from
 * FighterSocketTransform applied to the jet's normal transform plus local offsets, so callers must
 * pass onGround as a bitmask of wheel contacts.
 */
package com.obvarex.f15c.entity;

import com.obvarex.f15c.ModernFightersSounds;

import immersive_aircraft.entity.AircraftEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3f;

public final class FighterRunway {
    private FighterRunway() {}

    public static void tick(
            AircraftEntity jet,
            FighterProfile profile,
            SquadronFlight.Touchdown edge,
            int onGround,
            float gear,
            boolean nearEffectRange,
            boolean particles,
            boolean sounds
    ) {
        Vec3 velocity = jet.m_20184_();
        // The edge is ticked before the range check so touchdown state stays current even when
        // nothing is drawn. Gear counts as down only above 0.94.
        boolean contact = edge.tick(onGround, velocity.f_82480_,
                velocity.m_165924_(), gear > 0.94F);
        if (!nearEffectRange) {
            return;
        }

        if (contact) {
            // Only wheel indices 1 and 2 are examined, and bit 0 of onGround is ignored here. For
            // example, onGround 0b110 spawns at both wheels, while 0b010 spawns only at wheel 1.
            for (int wheel = 1; wheel <= 2; wheel++) {
                if ((onGround & (1 << wheel)) == 0) {
                    continue;
                }
                float[] mount = profile.wheels[wheel];
                // The mount offset is lifted by 0.06 so the particle starts slightly above the
                // wheel point.
                Vector3d contactPoint = FighterSocketTransform.position(
                        jet.getVehicleNormalTransform(),
                        jet.m_20185_(),
                        jet.m_20186_(),
                        jet.m_20189_(),
                        mount[0],
                        mount[1] + 0.06F,
                        mount[2]);
                if (particles) {
                    jet.m_9236_().m_7106_(
                            ParticleTypes.f_123759_,
                            contactPoint.x,
                            contactPoint.y,
                            contactPoint.z,
                            -velocity.f_82479_ * 0.08,
                            0.025,
                            -velocity.f_82481_ * 0.08);
                }
            }
            if (sounds) {
                jet.m_9236_().m_7785_(jet.m_20185_(), jet.m_20186_(), jet.m_20189_(),
                        ModernFightersSounds.TYRE.get(), SoundSource.NEUTRAL, 0.42F, 1.0F, false);
            }
        }

        // Debris needs at least one contact bit and engine power of at least 0.55.
        if (!particles || onGround == 0 || jet.getEnginePower() < 0.55F) {
            return;
        }
        // Adding the entity id staggers jets across ticks, and floorMod keeps the result
        // non-negative. Each jet emits once every eight ticks.
        if (Math.floorMod(jet.f_19797_ + jet.m_19879_(), 8) != 0) {
            return;
        }

        Vector3d exhaust = FighterSocketTransform.position(
                jet.getVehicleNormalTransform(),
                jet.m_20185_(),
                jet.m_20186_(),
                jet.m_20189_(),
                0.0F,
                0.0F,
                -4.0F);
        // The block is sampled 0.16 below a point 4 units behind the jet's origin along its local
        // axis.
        BlockPos below = BlockPos.m_274561_(exhaust.x, exhaust.y - 0.16, exhaust.z);
        if (!jet.m_9236_().m_46805_(below)) {
            return;
        }

        BlockState block = jet.m_9236_().m_8055_(below);
        boolean snow = block.m_60713_(Blocks.f_50125_)
                || block.m_60713_(Blocks.f_50127_)
                || block.m_60713_(Blocks.f_152499_);
        boolean sand = block.m_60713_(Blocks.f_49992_)
                || block.m_60713_(Blocks.f_49993_)
                || block.m_60713_(Blocks.f_49994_)
                || block.m_60713_(Blocks.f_152481_);
        if (!snow && !sand) {
            return;
        }

        // A 0.17 rearward vector in the jet's frame gives the horizontal drift. The spawn height
        // is 1.04 above the sampled block's y coordinate.
        Vector3f rearward = FighterSocketTransform.direction(
                jet.getVehicleNormalTransform(), 0.0F, 0.0F, -0.17F);
        jet.m_9236_().m_7106_(
                snow ? ParticleTypes.f_175821_ : ParticleTypes.f_123759_,
                exhaust.x,
                below.m_123342_() + 1.04,
                exhaust.z,
                rearward.x,
                0.035,
                rearward.z);
    }
}
