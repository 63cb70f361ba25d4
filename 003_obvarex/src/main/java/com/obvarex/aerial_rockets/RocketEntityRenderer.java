/*
 * Draws an in-flight rocket pointed along its motion. Each frame it blends the position change
 * since the last tick with the current velocity and turns that vector into a yaw and pitch for the
 * pose. If a Blockbench model named after the profile is loaded, that model is drawn. Otherwise a
 * fallback box model is drawn; those models are built once per renderer instance, one per profile.
 * Fallback textures are resolved once into a static map, and coordinate missiles reuse the
 * general-entity texture.
 */
package com.obvarex.aerial_rockets;

import net.minecraft.class_4587;
import net.minecraft.class_4588;

import immersive_aircraft.client.render.entity.renderer.utils.BBModelRenderer;
import immersive_aircraft.resources.BBModelLoader;
import immersive_aircraft.resources.bbmodel.BBModel;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_630;
import net.minecraft.class_5603;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_4597;
import net.minecraft.class_1921;
import net.minecraft.class_897;
import net.minecraft.class_5617;
import net.minecraft.class_4608;
import net.minecraft.class_2960;
import net.minecraft.class_243;

import org.joml.Quaternionf;

public final class RocketEntityRenderer extends class_897<RocketEntity> {
    private static final Map<MissileProfile, class_2960> TEXTURES = createTextures();
    /**
     * createModels fills this map with every profile, so the STANDARD fallback in the render
     * method only guards against a missing entry.
     */
    private final Map<MissileProfile, class_630> models = createModels();

    public RocketEntityRenderer(final class_5617.class_5618 context) {
        super(context);
    }

    @Override
    public void method_3936(final RocketEntity rocket,
                        final float entityYaw,
                        final float partialTick,
                        final class_4587 pose,
                        final class_4597 buffers,
                        final int packedLight) {
        final class_243 velocity = interpolatedVelocity(rocket, partialTick);
        // Squared speeds under 1.0E-4 (below 0.01 blocks per tick) give no usable heading for
        // atan2. Returning here, before the push, keeps the pose stack balanced but also skips the
        // base renderer call at the end.
        if (velocity.method_1027() < 1.0E-4) return;

        pose.method_22903();
        final double horizontal = Math.sqrt(velocity.field_1352 * velocity.field_1352 + velocity.field_1350 * velocity.field_1350);
        // Yaw about Y is atan2(x, z); pitch about X is the negated atan2 of vertical over
        // horizontal speed. Together they turn the model's +Z nose to face the velocity. For
        // example, straight-up velocity (0, 1, 0) gives a horizontal speed of 0 and a rotation of
        // -pi/2, which points +Z upward.
        pose.method_22907(new Quaternionf()
                .rotateY((float) Math.atan2(velocity.field_1352, velocity.field_1350))
                .rotateX((float) -Math.atan2(velocity.field_1351, horizontal)));
        pose.method_22905(0.88F, 0.88F, 0.88F);
        // The lookup runs every frame under "missile_" plus the lower-cased profile name, for
        // example missile_aircraft_only. Locale.ROOT keeps that lower-casing independent of the
        // user's locale.
        final BBModel blockbenchModel = BBModelLoader.MODELS.get(
                AerialRocketsAddon.id("missile_" + rocket.profile().name().toLowerCase(Locale.ROOT)));
        if (blockbenchModel != null) {
            BBModelRenderer.renderModel(blockbenchModel, pose, buffers, packedLight, partialTick,
                    null, null, 1.0F, 1.0F, 1.0F, 1.0F);
        } else {
            // The fallback path renders the baked box model with the texture chosen by method_3931 for
            // this rocket.
            final class_4588 vertices = buffers.method_73477(class_1921.method_23576(method_3931(rocket)));
            models.getOrDefault(rocket.profile(), models.get(MissileProfile.STANDARD)).method_22699(
                    pose, vertices, packedLight, class_4608.field_21444, 1.0F, 1.0F, 1.0F, 1.0F);
        }
        // The pose is popped before the base call, so the base renderer works in the unrotated,
        // unscaled entity space.
        pose.method_22909();
        super.method_3936(rocket, entityYaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Picks a heading vector from two sources: the position change since the previous tick, and
     * the entity's current velocity.
     */
    private static class_243 interpolatedVelocity(final RocketEntity rocket, final float partialTick) {
        final class_243 currentVelocity = rocket.method_18798();
        final class_243 renderedMotion = new class_243(rocket.method_23317() - rocket.field_6014,
                rocket.method_23318() - rocket.field_6036,
                rocket.method_23321() - rocket.field_5969);
        // If the rocket has not moved since the last tick, the velocity is the only direction
        // available.
        if (renderedMotion.method_1027() < 1.0E-6) return currentVelocity;
        // A zero velocity falls back to the observed movement. A movement more than three times
        // the speed is ignored in favour of velocity: for example, a 1.0-block step against a 0.3
        // velocity gives 1.0 > 0.09 * 9 = 0.81.
        if (currentVelocity.method_1027() < 1.0E-6
                || renderedMotion.method_1027() > currentVelocity.method_1027() * 9.0) {
            return currentVelocity.method_1027() < 1.0E-6 ? renderedMotion : currentVelocity;
        }
        // Linear blend with the partial tick clamped to 0..1. At 0.25 the result is 75% observed
        // movement plus 25% velocity.
        final double blend = Math.max(0.0, Math.min(1.0, partialTick));
        return renderedMotion.method_1021(1.0 - blend).method_1019(currentVelocity.method_1021(blend));
    }

    private static Map<MissileProfile, class_630> createModels() {
        final Map<MissileProfile, class_630> result = new EnumMap<>(MissileProfile.class);
        for (final MissileProfile profile : MissileProfile.values()) result.put(profile, createModel(profile));
        return result;
    }

    /**
     * Builds the fallback mesh: a long body along Z, a collar, nose sections, a tail cap and four
     * tail fins.
     */
    private static class_630 createModel(final MissileProfile profile) {
        class_5606 body = class_5606.method_32108()
                .method_32101(0, 0).method_32097(-2.0F, -2.0F, -7.0F, 4.0F, 4.0F, 11.0F)
                .method_32101(0, 16).method_32097(-2.1F, -2.1F, 0.0F, 4.2F, 4.2F, 1.0F)
                .method_32101(0, 8).method_32097(-1.5F, -1.5F, 4.0F, 3.0F, 3.0F, 2.0F)
                .method_32101(0, 8).method_32097(-0.75F, -0.75F, 6.0F, 1.5F, 1.5F, 1.5F)
                .method_32101(16, 0).method_32097(-1.25F, -1.25F, -8.0F, 2.5F, 2.5F, 1.0F)
                .method_32101(16, 8).method_32097(-4.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .method_32101(16, 8).method_32097(2.0F, -0.5F, -6.5F, 2.0F, 1.0F, 3.5F)
                .method_32101(16, 8).method_32097(-0.5F, -4.0F, -6.5F, 1.0F, 2.0F, 3.5F)
                .method_32101(16, 8).method_32097(-0.5F, 2.0F, -6.5F, 1.0F, 2.0F, 3.5F);
        // guided() is false for COORDINATE, so this extra test is what gives coordinate missiles
        // the four small mid-body fins too; only STANDARD is built without them.
        if (profile.guided() || profile.coordinateGuided()) {
            body.method_32101(16, 16).method_32097(-3.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .method_32101(16, 16).method_32097(2.0F, -0.35F, 1.5F, 1.0F, 0.7F, 2.0F)
                    .method_32101(16, 16).method_32097(-0.35F, -3.0F, 1.5F, 0.7F, 1.0F, 2.0F)
                    .method_32101(16, 16).method_32097(-0.35F, 2.0F, 1.5F, 0.7F, 1.0F, 2.0F);
        }
        if (profile == MissileProfile.PLAYER_ONLY) {
            // Extra nose tip marks the player-seeking variant.
            body.method_32101(24, 16).method_32097(-0.5F, -0.5F, 7.5F, 1.0F, 1.0F, 0.75F);
        }
        final class_5609 mesh = new class_5609();
        mesh.method_32111().method_32117("missile", body, class_5603.field_27701);
        // The layer is baked with a 32x32 texture size, which is the space the UV offsets above
        // are given in.
        return class_5607.method_32110(mesh, 32, 32).method_32109();
    }

    private static Map<MissileProfile, class_2960> createTextures() {
        final Map<MissileProfile, class_2960> result = new EnumMap<>(MissileProfile.class);
        for (final MissileProfile profile : MissileProfile.values()) {
            // COORDINATE borrows the general_entity texture. Every other profile uses its
            // lower-cased name, for example textures/entity/missile_player_only.png.
            final String suffix = profile.coordinateGuided() ? "general_entity"
                    : profile.name().toLowerCase(Locale.ROOT);
            result.put(profile, AerialRocketsAddon.id("textures/entity/missile_" + suffix + ".png"));
        }
        return result;
    }

    @Override
    public class_2960 method_3931(final RocketEntity rocket) {
        return TEXTURES.getOrDefault(rocket.profile(), TEXTURES.get(MissileProfile.STANDARD));
    }
}
