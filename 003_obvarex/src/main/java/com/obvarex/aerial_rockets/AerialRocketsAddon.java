/*
 * Registers the addon's items, entity types and sounds through Forge deferred registers, hooks its
 * lifecycle listeners, and binds each pod item id to a weapon factory. The static fields run at
 * class load, and each one queues a supplier in one of three deferred registers. The constructor
 * then attaches those registers to the mod event bus, so the suppliers run when the registry
 * events fire. During common setup the five pod ids are bound to RocketPodWeapon, each with its
 * own MissileProfile. The creative-tab listener fills the shared aircraft tab, and networking
 * registration is the last step of construction.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.WeaponRegistry;
import immersive_aircraft.entity.misc.WeaponMount;
import immersive_aircraft.forge.CommonForge;
import immersive_aircraft.item.DescriptionItem;
import immersive_aircraft.item.WeaponItem;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(AerialRocketsAddon.MOD_ID)
public final class AerialRocketsAddon {
    public static final String MOD_ID = "aerial_rockets";
    public static final String VERSION = "0.0.16";
    /**
     * Holds a default-built config until the constructor replaces it with the loaded one, so
     * anything that reads it before construction sees the defaults.
     */
    public static AerialRocketsConfig CONFIG = new AerialRocketsConfig();

    /**
     * Each deferred register only queues suppliers. Nothing is created until the register is
     * attached to the mod bus in the constructor and the matching registry event fires.
     */
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MOD_ID);

    /**
     * The supplier is lazy, so get() on this object is valid only after entity-type registration
     * has run. The builder is given the same mod-qualified id as the registry name.
     */
    public static final RegistryObject<EntityType<RocketEntity>> ROCKET = ENTITY_TYPES.register("rocket", () -> EntityType.Builder
            .<RocketEntity>m_20704_(RocketEntity::new, MobCategory.MISC)
            .m_20699_(0.35F, 0.35F)
            .m_20702_(20)
            .m_20717_(1)
            .m_20712_(id("rocket").toString())
    );

    public static final RegistryObject<EntityType<CountermeasureEntity>> COUNTERMEASURE = ENTITY_TYPES.register("countermeasure", () -> EntityType.Builder
            .<CountermeasureEntity>m_20704_(CountermeasureEntity::new, MobCategory.MISC)
            .m_20699_(0.2F, 0.2F)
            .m_20702_(16)
            .m_20717_(1)
            .m_20712_(id("countermeasure").toString())
    );

    /**
     * All five pods share one item definition. They differ only through the factory registered
     * under the same id in commonSetup, so these names must match those ids exactly.
     */
    public static final RegistryObject<Item> ROCKET_PODS = pod("rocket_pods");
    public static final RegistryObject<Item> HOMING_ROCKET_PODS = pod("homing_rocket_pods");
    public static final RegistryObject<Item> AIR_TO_GROUND_MISSILE_PODS = pod("air_to_ground_missile_pods");
    public static final RegistryObject<Item> PLAYER_SEEKING_MISSILE_PODS = pod("player_seeking_missile_pods");
    public static final RegistryObject<Item> COORDINATE_MISSILE_PODS = pod("coordinate_missile_pods");

    public static final RegistryObject<Item> STANDARD_ROCKET = ammo("standard_rocket");
    public static final RegistryObject<Item> HOMING_ROCKET = ammo("homing_rocket");
    public static final RegistryObject<Item> AIR_TO_GROUND_MISSILE = ammo("air_to_ground_missile");
    public static final RegistryObject<Item> PLAYER_SEEKING_MISSILE = ammo("player_seeking_missile");
    public static final RegistryObject<Item> COORDINATE_MISSILE = ammo("coordinate_missile");

    /**
     * The dispenser stacks to 1 and each cartridge to 32. All three are plain description items
     * with no behaviour of their own here.
     */
    public static final RegistryObject<Item> COUNTERMEASURE_DISPENSER = utility("countermeasure_dispenser", 1);
    public static final RegistryObject<Item> FLARE_CARTRIDGE = utility("flare_cartridge", 32);
    public static final RegistryObject<Item> CHAFF_CARTRIDGE = utility("chaff_cartridge", 32);

    /**
     * Sounds given a range pass it to the two-argument factory, and the rest use the
     * single-argument one.
     */
    public static final RegistryObject<SoundEvent> EXPLODE_1 = sound("explode1", 224.0F);
    public static final RegistryObject<SoundEvent> EXPLODE_2 = sound("explode2", 224.0F);
    public static final RegistryObject<SoundEvent> EXPLODE_3 = sound("explode3", 224.0F);
    public static final RegistryObject<SoundEvent> EXPLODE_4 = sound("explode4", 224.0F);
    public static final RegistryObject<SoundEvent> RELOAD = sound("reload");
    public static final RegistryObject<SoundEvent> LAUNCH = sound("launch", 144.0F);
    public static final RegistryObject<SoundEvent> LOCK_BEEP = sound("lock_beep");
    public static final RegistryObject<SoundEvent> LOCK_TONE = sound("lock_tone");
    public static final RegistryObject<SoundEvent> MISSILE_WARNING = sound("missile_warning");
    public static final RegistryObject<SoundEvent> TRACKING_WARNING = sound("tracking_warning");
    public static final RegistryObject<SoundEvent> COUNTERMEASURE_DEPLOY = sound("countermeasure_deploy", 64.0F);

    /**
     * Items are appended to the creative tab in exactly this order.
     */
    private static final List<RegistryObject<Item>> CREATIVE_ITEMS = List.of(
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
     * The registers must be attached during mod construction, before the registry events fire.
     * Otherwise every RegistryObject above stays unfilled and get() fails.
     */
    public AerialRocketsAddon() {
        CONFIG = AerialRocketsConfig.load();
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        ITEMS.register(bus);
        ENTITY_TYPES.register(bus);
        SOUNDS.register(bus);
        bus.addListener(this::commonSetup);
        bus.addListener(this::creativeTab);
        AerialRocketsNetworking.register();
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the registrations on the main thread after the parallel setup phase, so
        // they don't touch WeaponRegistry concurrently with other mods.
        event.enqueueWork(() -> {
            WeaponRegistry.register(id("rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.STANDARD));
            WeaponRegistry.register(id("homing_rocket_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.AIRCRAFT_ONLY));
            WeaponRegistry.register(id("air_to_ground_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.GENERAL_ENTITY));
            WeaponRegistry.register(id("player_seeking_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.PLAYER_ONLY));
            WeaponRegistry.register(id("coordinate_missile_pods"), (entity, stack, mount, slot) -> new RocketPodWeapon(entity, stack, mount, slot, MissileProfile.COORDINATE));
        });
    }

    private void creativeTab(BuildCreativeModeTabContentsEvent event) {
        // Only the aircraft mod's tab receives these items, and every other tab event is ignored.
        if (event.getTab() == CommonForge.TAB.get()) {
            CREATIVE_ITEMS.forEach(item -> event.m_246326_(item.get()));
        }
    }

    /**
     * nextInt(4) yields 0 to 3, each picking one of four explosion variants with equal chance, and
     * default covers 3. The thread-local generator lets this be called without a level's random
     * source.
     */
    public static SoundEvent randomExplosionSound() {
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
    private static RegistryObject<Item> pod(String name) {
        return ITEMS.register(name, () -> new WeaponItem(new Item.Properties().m_41487_(1), WeaponMount.Type.FRONT));
    }

    /**
     * Ammo items stack to 16, whatever the projectile kind.
     */
    private static RegistryObject<Item> ammo(String name) {
        return ITEMS.register(name, () -> new RocketAmmoItem(new Item.Properties().m_41487_(16)));
    }

    private static RegistryObject<Item> utility(String name, int stackSize) {
        return ITEMS.register(name, () -> new UtilityItem(new Item.Properties().m_41487_(stackSize)));
    }

    /**
     * The location is built outside the lambda, so the supplier captures a finished
     * ResourceLocation.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        ResourceLocation location = id(name);
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(location));
    }

    private static RegistryObject<SoundEvent> sound(String name, float range) {
        ResourceLocation location = id(name);
        return SOUNDS.register(name, () -> SoundEvent.m_262856_(location, range));
    }

    /**
     * Every registry name and weapon id in this class is namespaced under MOD_ID. For example,
     * id("rocket") gives aerial_rockets:rocket.
     */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /**
     * Adds nothing to DescriptionItem and is used only for the countermeasure dispenser and
     * cartridges.
     */
    private static final class UtilityItem extends DescriptionItem {
        private UtilityItem(Item.Properties properties) {
            super(properties);
        }
    }
}
