/*
 * Sets up the fighter pack at mod start. init() loads the F-15C config and registers sounds, then
 * registers the hand tank menu, the drop tank item, and one spawn item plus one entity type for
 * each of the thirteen aircraft through ModernFightersPlatform. Registration returns suppliers
 * that are stored in the public static fields, and other code reaches the registered types through
 * those fields. Each aircraft item builds its entity by reading the matching entity field at spawn
 * time, which ties every item and entity pair together. All these fields stay null until init()
 * has run, so it must be called before anything reads them.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.entity.F14Entity;
import com.obvarex.f15c.entity.F15CEntity;
import com.obvarex.f15c.entity.F16Entity;
import com.obvarex.f15c.entity.F22Entity;
import com.obvarex.f15c.entity.F35Entity;
import com.obvarex.f15c.entity.FA18EEntity;
import com.obvarex.f15c.entity.GripenEntity;
import com.obvarex.f15c.entity.Mig29Entity;
import com.obvarex.f15c.entity.Mig35Entity;
import com.obvarex.f15c.entity.RafaleEntity;
import com.obvarex.f15c.entity.Su35Entity;
import com.obvarex.f15c.entity.Su57Entity;
import com.obvarex.f15c.entity.TyphoonEntity;
import com.obvarex.f15c.item.DropTankItem;
import com.obvarex.f15c.item.HandTankMenu;

import immersive_aircraft.Items;
import immersive_aircraft.item.AircraftItem;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.extensions.IForgeMenuType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class F15CImmersiveAircraft {
	/**
	 * Namespace for every id made by id(); for example, id("f16") gives
	 * f15c_immersive_aircraft:f16.
	 */
	public static final String MOD_ID = "f15c_immersive_aircraft";
	public static final boolean EAGLE_AVAILABLE = true;

	/**
	 * Shared logger; F15CConfig also writes its load and save warnings here.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Assigned only in init(); each *_ITEM field pairs with the *_ENTITY field of the same
	 * aircraft.
	 */
	public static Supplier<Item> F15C_ITEM;
	public static Supplier<EntityType<F15CEntity>> F15C_ENTITY;
	public static Supplier<Item> F16_ITEM;
	public static Supplier<EntityType<F16Entity>> F16_ENTITY;
	/**
	 * Registered under the name jas39, not under the field's name.
	 */
	public static Supplier<Item> GRIFFIN_ITEM;
	public static Supplier<EntityType<GripenEntity>> GRIFFIN_ENTITY;
	public static Supplier<Item> MIG29_ITEM;
	/**
	 * Registered as hand_tank and opened as a HandTankMenu.
	 */
	public static Supplier<MenuType<HandTankMenu>> TANK_MENU;
	public static Supplier<Item> DROP_TANK_ITEM;
	public static Supplier<EntityType<Mig29Entity>> MIG29_ENTITY;
	public static Supplier<Item> FA18E_ITEM;
	public static Supplier<EntityType<FA18EEntity>> FA18E_ENTITY;
	public static Supplier<Item> F14_ITEM;
	public static Supplier<EntityType<F14Entity>> F14_ENTITY;
	public static Supplier<Item> F35_ITEM;
	public static Supplier<EntityType<F35Entity>> F35_ENTITY;
	public static Supplier<Item> TYPHOON_ITEM;
	public static Supplier<EntityType<TyphoonEntity>> TYPHOON_ENTITY;
	public static Supplier<Item> F22_ITEM;
	public static Supplier<EntityType<F22Entity>> F22_ENTITY;
	/** MiG-35-class fighter. */
	public static Supplier<Item> MIG35_ITEM;
	public static Supplier<EntityType<Mig35Entity>> MIG35_ENTITY;
	/** Su-57-class fighter. */
	public static Supplier<Item> SU57_ITEM;
	public static Supplier<EntityType<Su57Entity>> SU57_ENTITY;
	/** Rafale-M-class fighter. */
	public static Supplier<Item> RAFALE_ITEM;
	public static Supplier<EntityType<RafaleEntity>> RAFALE_ENTITY;
	public static Supplier<Item> SU35_ITEM;
	public static Supplier<EntityType<Su35Entity>> SU35_ENTITY;

	private F15CImmersiveAircraft() {
	}

	/**
	 * The config is loaded before any aircraft is registered, and the sounds are registered before
	 * the items and entities.
	 */
	public static void init() {
		F15CConfig.load();
		ModernFightersSounds.init();
		// The factory's buffer argument is ignored, so the menu is built from the window id and
		// the player inventory alone.
		TANK_MENU = ModernFightersPlatform.TANK_MENUS.register("hand_tank",
				() -> IForgeMenuType.create((id, inv, buf) -> new HandTankMenu(id, inv)));
		DROP_TANK_ITEM = registerItem("drop_tank", () -> new DropTankItem(Items.baseProps().m_41487_(1)));
		// The inner lambda reads F15C_ENTITY when an entity is created, not when the item is
		// built, so the field can be assigned on the next line; every aircraft below repeats this
		// pattern.
		F15C_ITEM = registerItem("f15c", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new F15CEntity(F15C_ENTITY.get(), level)));
		// The builder is made here, eagerly, but registerEntity defers the m_20712_ call until the
		// platform invokes the supplier.
		F15C_ENTITY = registerEntity("f15c", EntityType.Builder.m_20704_(F15CEntity::new, MobCategory.MISC)
				.m_20699_(4f, 5f).m_20702_(18).m_20717_(1).m_20719_());

		F16_ITEM = registerItem("f16", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new F16Entity(F16_ENTITY.get(), level)));
		F16_ENTITY = registerEntity("f16", EntityType.Builder.m_20704_(F16Entity::new, MobCategory.MISC)
				.m_20699_(3f, 4.5f).m_20702_(18).m_20717_(1).m_20719_());

		// The item and the entity share the name jas39, so the item spawns the matching entity
		// type.
		GRIFFIN_ITEM = registerItem("jas39", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new GripenEntity(GRIFFIN_ENTITY.get(), level)));
		GRIFFIN_ENTITY = registerEntity("jas39", EntityType.Builder.m_20704_(GripenEntity::new, MobCategory.MISC)
				.m_20699_(2.75f, 4.5f).m_20702_(18).m_20717_(1).m_20719_());

		MIG29_ITEM = registerItem("mig29", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new Mig29Entity(MIG29_ENTITY.get(), level)));
		MIG29_ENTITY = registerEntity("mig29", EntityType.Builder.m_20704_(Mig29Entity::new, MobCategory.MISC)
				.m_20699_(3.5f, 4.5f).m_20702_(18).m_20717_(1).m_20719_());

		FA18E_ITEM = registerItem("fa18e", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new FA18EEntity(FA18E_ENTITY.get(), level)));
		FA18E_ENTITY = registerEntity("fa18e", EntityType.Builder.m_20704_(FA18EEntity::new, MobCategory.MISC)
				.m_20699_(3.75f, 4.875f).m_20702_(18).m_20717_(1).m_20719_());

		F14_ITEM = registerItem("f14", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new F14Entity(F14_ENTITY.get(), level)));
		F14_ENTITY = registerEntity("f14", EntityType.Builder.m_20704_(F14Entity::new, MobCategory.MISC)
				.m_20699_(4.5f, 5.5f).m_20702_(18).m_20717_(1).m_20719_());

		F35_ITEM = registerItem("f35", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new F35Entity(F35_ENTITY.get(), level)));
		F35_ENTITY = registerEntity("f35", EntityType.Builder.m_20704_(F35Entity::new, MobCategory.MISC)
				.m_20699_(3.5f, 4.625f).m_20702_(18).m_20717_(1).m_20719_());

		TYPHOON_ITEM = registerItem("typhoon", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new TyphoonEntity(TYPHOON_ENTITY.get(), level)));
		TYPHOON_ENTITY = registerEntity("typhoon", EntityType.Builder.m_20704_(TyphoonEntity::new, MobCategory.MISC)
				.m_20699_(3.375f, 4.875f).m_20702_(18).m_20717_(1).m_20719_());

		SU35_ITEM = registerItem("su35", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new Su35Entity(SU35_ENTITY.get(), level)));
		SU35_ENTITY = registerEntity("su35", EntityType.Builder.m_20704_(Su35Entity::new, MobCategory.MISC)
				.m_20699_(4.125f, 5.25f).m_20702_(18).m_20717_(1).m_20719_());

		F22_ITEM = registerItem("f22", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new F22Entity(F22_ENTITY.get(), level)));
		F22_ENTITY = registerEntity("f22", EntityType.Builder.m_20704_(F22Entity::new, MobCategory.MISC)
				.m_20699_(4.1875f, 4.75f).m_20702_(18).m_20717_(1).m_20719_());

		MIG35_ITEM = registerItem("mig35", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new Mig35Entity(MIG35_ENTITY.get(), level)));
		MIG35_ENTITY = registerEntity("mig35", EntityType.Builder.m_20704_(Mig35Entity::new, MobCategory.MISC)
				.m_20699_(3.6875f, 4.5f).m_20702_(18).m_20717_(1).m_20719_());

		SU57_ITEM = registerItem("su57", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new Su57Entity(SU57_ENTITY.get(), level)));
		SU57_ENTITY = registerEntity("su57", EntityType.Builder.m_20704_(Su57Entity::new, MobCategory.MISC)
				.m_20699_(4.65f, 4.825f).m_20702_(18).m_20717_(1).m_20719_());

		RAFALE_ITEM = registerItem("rafale", () -> new AircraftItem(Items.baseProps().m_41487_(1), level -> new RafaleEntity(RAFALE_ENTITY.get(), level)));
		RAFALE_ENTITY = registerEntity("rafale", EntityType.Builder.m_20704_(RafaleEntity::new, MobCategory.MISC)
				.m_20699_(3.5625f, 4.475f).m_20702_(18).m_20717_(1).m_20719_());

		LOGGER.info("Immersive Aircraft: Modern Fighters initialized (Eagle, Falcon, Griffin, Fulcrum, Super Hornet, Tomcat, Lightning, Typhoon, Super Flanker, Raptor, Fulcrum-F, Felon, Rafale M)");
	}

	/**
	 * Passes the bare name through unchanged; no namespace is added here.
	 */
	private static Supplier<Item> registerItem(String name, Supplier<Item> factory) {
		return ModernFightersPlatform.registerItem(name, factory);
	}

	/**
	 * Computes the full id once, outside the supplier, then passes the bare name for registration
	 * and the namespaced string to the builder, e.g. "su57" and "f15c_immersive_aircraft:su57".
	 */
	private static <T extends Entity> Supplier<EntityType<T>> registerEntity(String name,
																			 EntityType.Builder<T> builder) {
		ResourceLocation id = id(name);
		// The supplier captures the builder, so every call of it runs m_20712_ on that same
		// builder instance.
		return ModernFightersPlatform.registerEntity(name, () -> builder.m_20712_(id.toString()));
	}

	/**
	 * Builds an id in this mod's namespace from the given path.
	 */
	public static ResourceLocation id(String path) {
		return new ResourceLocation(MOD_ID, path);
	}
}
