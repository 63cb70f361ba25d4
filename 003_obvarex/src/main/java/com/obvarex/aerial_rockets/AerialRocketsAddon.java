/*
 * The mod's Fabric main entrypoint: registers the addon's items, entity types and sounds through
 * Immersive Aircraft's Registration helper, and binds each pod item id to a weapon factory. The
 * static fields run at class load, and each one registers its value at once and keeps a supplier
 * of it. onInitialize then loads the config, binds the five pod ids to RocketPodWeapon, each with
 * its own MissileProfile, fills the shared aircraft tab, and registers networking last.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.Items;
import immersive_aircraft.WeaponRegistry;
import immersive_aircraft.cobalt.registration.Registration;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.item.DescriptionItem;
import immersive_aircraft.item.WeaponItem;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Supplier;

import net.fabricmc.api.ModInitializer;

import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_7923;

public final class AerialRocketsAddon implements ModInitializer {
    public static final String MOD_ID = "aerial_rockets";
    public static final String VERSION = "0.0.16";
    /**
     * Holds a default-built config until onInitialize replaces it with the loaded one, so
     * anything that reads it before then sees the defaults.
     */
    public static AerialRocketsConfig CONFIG = new AerialRocketsConfig();

    /**
     * The entity type is registered as this field initializes, and the supplier returns it. The
     * builder is given the same mod-qualified id as the registry name.
     */
    public static final Supplier<class_1299<RocketEntity>> ROCKET = Registration.register(class_7923.field_41177, id("rocket"), () -> class_1299.class_1300
            .<RocketEntity>method_5903(RocketEntity::new, class_1311.field_17715)
            .method_17687(0.35F, 0.35F)
            .method_27299(20)
            .method_27300(1)
            .method_5905(id("rocket").toString())
    );

    public static final Supplier<class_1299<CountermeasureEntity>> COUNTERMEASURE = Registration.register(class_7923.field_41177, id("countermeasure"), () -> class_1299.class_1300
            .<CountermeasureEntity>method_5903(CountermeasureEntity::new, class_1311.field_17715)
            .method_17687(0.2F, 0.2F)
            .method_27299(16)
            .method_27300(1)
            .method_5905(id("countermeasure").toString())
    );

    /**
     * All five pods share one item definition. They differ only through the factory registered
     * under the same id in commonSetup, so these names must match those ids exactly.
     */
    public static final Supplier<class_1792> ROCKET_PODS = pod("rocket_pods");
    public static final Supplier<class_1792> HOMING_ROCKET_PODS = pod("homing_rocket_pods");
    public static final Supplier<class_1792> AIR_TO_GROUND_MISSILE_PODS = pod("air_to_ground_missile_pods");
    public static final Supplier<class_1792> PLAYER_SEEKING_MISSILE_PODS = pod("player_seeking_missile_pods");
    public static final Supplier<class_1792> COORDINATE_MISSILE_PODS = pod("coordinate_missile_pods");

    public static final Supplier<class_1792> STANDARD_ROCKET = ammo("standard_rocket");
    public static final Supplier<class_1792> HOMING_ROCKET = ammo("homing_rocket");
    public static final Supplier<class_1792> AIR_TO_GROUND_MISSILE = ammo("air_to_ground_missile");
    public static final Supplier<class_1792> PLAYER_SEEKING_MISSILE = ammo("player_seeking_missile");
    public static final Supplier<class_1792> COORDINATE_MISSILE = ammo("coordinate_missile");

    /**
     * The dispenser stacks to 1 and each cartridge to 32. All three are plain description items
     * with no behaviour of their own here.
     */
    public static final Supplier<class_1792> COUNTERMEASURE_DISPENSER = utility("countermeasure_dispenser", 1);
    public static final Supplier<class_1792> FLARE_CARTRIDGE = utility("flare_cartridge", 32);
    public static final Supplier<class_1792> CHAFF_CARTRIDGE = utility("chaff_cartridge", 32);

    /**
     * Sounds given a range pass it to the two-argument factory, and the rest use the
     * single-argument one.
     */
    public static final Supplier<class_3414> EXPLODE_1 = sound("explode1", 224.0F);
    public static final Supplier<class_3414> EXPLODE_2 = sound("explode2", 224.0F);
    public static final Supplier<class_3414> EXPLODE_3 = sound("explode3", 224.0F);
    public static final Supplier<class_3414> EXPLODE_4 = sound("explode4", 224.0F);
    public static final Supplier<class_3414> RELOAD = sound("reload");
    public static final Supplier<class_3414> LAUNCH = sound("launch", 144.0F);
    public static final Supplier<class_3414> LOCK_BEEP = sound("lock_beep");
    public static final Supplier<class_3414> LOCK_TONE = sound("lock_tone");
    public static final Supplier<class_3414> MISSILE_WARNING = sound("missile_warning");
    public static final Supplier<class_3414> TRACKING_WARNING = sound("tracking_warning");
    public static final Supplier<class_3414> COUNTERMEASURE_DEPLOY = sound("countermeasure_deploy", 64.0F);

    /**
     * Items are appended to the creative tab in exactly this order.
     */
    private static final List<Supplier<class_1792>> CREATIVE_ITEMS = List.of(
            ROCKET_PODS,
            HOMING_ROCKET_PODS,
            AIR_TO_GROUND_MISSILE_PODS,
            PLAYER_SEEKING_MISSILE_PODS,
            COORDINATE_MISSILE_PODS,
            STANDARD_ROCKET,
            HOMING_ROCKET,
            AIR_TO_GROUND_MISSILE,
            PLAYER_SEEKING_MISSILE,
            COORDINATE_MISSILE,
            COUNTERMEASURE_DISPENSER,
            FLARE_CARTRIDGE,
            CHAFF_CARTRIDGE
    );

    /**
     * The fields above registered as the class loaded, before Fabric called this.
     */
    @Override
    public void onInitialize() {
        CONFIG = AerialRocketsConfig.load();
        commonSetup();
        creativeTab();
        AerialRocketsNetworking.register();
    }

    private void commonSetup() {
        WeaponRegistry.register(id("rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.STANDARD));
        WeaponRegistry.register(id("homing_rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.AIRCRAFT_ONLY));
        WeaponRegistry.register(id("air_to_ground_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.GENERAL_ENTITY));
        WeaponRegistry.register(id("player_seeking_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.PLAYER_ONLY));
        WeaponRegistry.register(id("coordinate_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.COORDINATE));
    }

    private void creativeTab() {
        // Only the aircraft mod's tab receives these items: its item list fills that tab.
        CREATIVE_ITEMS.forEach(Items.items::add);
    }

    /**
     * nextInt(4) yields 0 to 3, each picking one of four explosion variants with equal chance, and
     * default covers 3. The thread-local generator lets this be called without a level's random
     * source.
     */
    public static class_3414 randomExplosionSound() {
        return switch (ThreadLocalRandom.current().nextInt(4)) {
            case 0 -> EXPLODE_1.get();
            case 1 -> EXPLODE_2.get();
            case 2 -> EXPLODE_3.get();
            default -> EXPLODE_4.get();
        };
    }

    /**
     * Pods stack to 1 and mount in the FRONT mount type.
     */
    private static Supplier<class_1792> pod(String name) {
        return Registration.register(class_7923.field_41178, id(name), () -> new WeaponItem(new class_1792.class_1793().method_7889(1), WeaponMount.Type.FRONT));
    }

    /**
     * Ammo items stack to 16, whatever the projectile kind.
     */
    private static Supplier<class_1792> ammo(String name) {
        return Registration.register(class_7923.field_41178, id(name), () -> new RocketAmmoItem(new class_1792.class_1793().method_7889(16)));
    }

    private static Supplier<class_1792> utility(String name, int stackSize) {
        return Registration.register(class_7923.field_41178, id(name), () -> new UtilityItem(new class_1792.class_1793().method_7889(stackSize)));
    }

    /**
     * The location is built outside the lambda, so the supplier captures a finished
     * ResourceLocation.
     */
    private static Supplier<class_3414> sound(String name) {
        class_2960 location = id(name);
        return Registration.register(class_7923.field_41172, id(name), () -> class_3414.method_47908(location));
    }

    private static Supplier<class_3414> sound(String name, float range) {
        class_2960 location = id(name);
        return Registration.register(class_7923.field_41172, id(name), () -> class_3414.method_47909(location, range));
    }

    /**
     * Every registry name and weapon id in this class is namespaced under MOD_ID. For example,
     * id("rocket") gives aerial_rockets:rocket.
     */
    public static class_2960 id(String path) {
        return new class_2960(MOD_ID, path);
    }

    /**
     * Adds nothing to DescriptionItem and is used only for the countermeasure dispenser and
     * cartridges.
     */
    private static final class UtilityItem extends DescriptionItem {
        private UtilityItem(class_1792.class_1793 properties) {
            super(properties);
        }
    }
}
