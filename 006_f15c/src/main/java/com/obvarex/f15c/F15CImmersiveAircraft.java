/*
 * Registers every game object of the pack through Immersive Aircraft's Registration helper and
 * exposes each one as a static Supplier. init loads F15CConfig, makes ModernFightersSounds
 * register its sound events, registers the hand-tank menu type and the drop-tank item, then
 * registers each jet as an item/entity pair. Each AircraftItem's spawn lambda reads its entity
 * supplier field only when it runs, so the item can be registered before that field is assigned.
 * All ids come from id(), which puts every path under MOD_ID.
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
import immersive_aircraft.cobalt.registration.Registration;
import immersive_aircraft.item.AircraftItem;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Main entry point for a modern-fighter pack for Immersive Aircraft.
 * Registers one shared menu, one drop-tank item and thirteen player-flyable jets.
 */
public final class F15CImmersiveAircraft
{
    /**
     * Namespace for every id built by id() and the name given to LOGGER; ModernFightersSounds
     * builds its sound ids with it too.
     */
    public static final String MOD_ID = "f15c_immersive_aircraft";
    public static final boolean EAGLE_AVAILABLE = true;
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    // ---- Eagle ----
    public static Supplier<class_1792>          F15C_ITEM;
    /**
     * Null until init assigns it; the F15C_ITEM spawn lambda dereferences it each time it creates
     * an aircraft, so that lambda must not run before init has reached this assignment.
     */
    public static Supplier<class_1299<F15CEntity>> F15C_ENTITY;
    // ---- Falcon ----
    public static Supplier<class_1792>          F16_ITEM;
    public static Supplier<class_1299<F16Entity>>  F16_ENTITY;
    // ---- Griffin ----
    public static Supplier<class_1792>          GRIFFIN_ITEM;
    public static Supplier<class_1299<GripenEntity>> GRIFFIN_ENTITY;
    // ---- Fulcrum ----
    public static Supplier<class_1792>          MIG29_ITEM;
    /** Shared hand-tank menu. */
    public static Supplier<class_3917<HandTankMenu>> TANK_MENU;
    /** Drop-tank item. */
    public static Supplier<class_1792>          DROP_TANK_ITEM;
    /**
     * Pairs with MIG29_ITEM; TANK_MENU and DROP_TANK_ITEM, declared between them, are not tied to
     * that aircraft.
     */
    public static Supplier<class_1299<Mig29Entity>> MIG29_ENTITY;
    // ---- Super Hornet ----
    public static Supplier<class_1792>          FA18E_ITEM;
    public static Supplier<class_1299<FA18EEntity>> FA18E_ENTITY;
    // ---- Tomcat ----
    public static Supplier<class_1792>          F14_ITEM;
    public static Supplier<class_1299<F14Entity>>   F14_ENTITY;
    // ---- Lightning ----
    public static Supplier<class_1792>          F35_ITEM;
    public static Supplier<class_1299<F35Entity>>   F35_ENTITY;
    // ---- Typhoon ----
    public static Supplier<class_1792>          TYPHOON_ITEM;
    public static Supplier<class_1299<TyphoonEntity>> TYPHOON_ENTITY;
    // ---- Raptor ----
    public static Supplier<class_1792>          F22_ITEM;
    public static Supplier<class_1299<F22Entity>>   F22_ENTITY;
    // ---- Fulcrum F ----
    public static Supplier<class_1792>          MIG35_ITEM;
    public static Supplier<class_1299<Mig35Entity>> MIG35_ENTITY;
    // ---- Felon ----
    public static Supplier<class_1792>          SU57_ITEM;
    public static Supplier<class_1299<Su57Entity>>  SU57_ENTITY;
    // ---- Rafale M ----
    public static Supplier<class_1792>          RAFALE_ITEM;
    public static Supplier<class_1299<RafaleEntity>> RAFALE_ENTITY;
    // ---- Super Flanker ----
    public static Supplier<class_1792>          SU35_ITEM;
    public static Supplier<class_1299<Su35Entity>>  SU35_ENTITY;

    /**
     * Static holder only; never instantiated.
     */
    private F15CImmersiveAircraft() {}

    /**
     * Must run before any supplier field is read, since every field stays null until its
     * assignment here. F15CConfig.load() runs before anything is registered, and
     * ModernFightersSounds.init() forces that class's static initialisers, so its sound events are
     * registered at this point rather than on first use.
     */
    public static void init()
    {
        F15CConfig.load();
        ModernFightersSounds.init();

        // -------- Shared hand-tank menu, drop-tank item -------------------
        final class_3917<HandTankMenu> tankMenu = class_2378.method_10230(
            class_7923.field_41187, id("hand_tank"),
            new class_3917<>(HandTankMenu::new, class_7701.field_40183));
        // The menu type is registered immediately through class_2378.method_10230 instead of
        // Registration, so this supplier just returns the instance already registered; it keeps
        // TANK_MENU the same Supplier shape as the other fields.
        TANK_MENU = () -> tankMenu;

        // Goes through registerItem, so the drop tank is also appended to Items.items; it uses the
        // same Items.baseProps().method_7889(1) properties as every aircraft item.
        DROP_TANK_ITEM = registerItem("drop_tank", () -> new DropTankItem(
            Items.baseProps().method_7889(1)));

        // -------- Eagle ---------------------------------------------------
        F15C_ITEM = registerItem("f15c", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new F15CEntity(F15C_ENTITY.get(), world)));
        // Every aircraft uses this builder chain (method_5903 with class_1311.field_17715,
        // method_27299(18), method_27300(1), method_19947) and differs only in the two floats
        // given to method_17687, here 4.0F and 5.0F. The builder is passed unbuilt; registerEntity
        // finishes it inside its deferred supplier.
        F15C_ENTITY = registerEntity("f15c", class_1299.class_1300
            .method_5903(F15CEntity::new, class_1311.field_17715)
            .method_17687(4.0F, 5.0F)
            .method_27299(18)
            .method_27300(1)                                          // every tick
            .method_19947());

        // -------- Falcon --------------------------------------------------
        F16_ITEM = registerItem("f16", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new F16Entity(F16_ENTITY.get(), world)));
        // Item and entity share the path "f16", so both are registered as
        // f15c_immersive_aircraft:f16 in their separate registries.
        F16_ENTITY = registerEntity("f16", class_1299.class_1300
            .method_5903(F16Entity::new, class_1311.field_17715)
            .method_17687(3.0F, 4.5F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Griffin -------------------------------------------------
        GRIFFIN_ITEM = registerItem("jas39", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new GripenEntity(GRIFFIN_ENTITY.get(), world)));
        // The registry path is "jas39" while the fields say GRIFFIN and the sound prefix in
        // ModernFightersSounds is "griffin"; each string is independent, so changing one changes
        // only that id.
        GRIFFIN_ENTITY = registerEntity("jas39", class_1299.class_1300
            .method_5903(GripenEntity::new, class_1311.field_17715)
            .method_17687(2.75F, 4.5F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Fulcrum -------------------------------------------------
        MIG29_ITEM = registerItem("mig29", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new Mig29Entity(MIG29_ENTITY.get(), world)));
        MIG29_ENTITY = registerEntity("mig29", class_1299.class_1300
            .method_5903(Mig29Entity::new, class_1311.field_17715)
            .method_17687(3.5F, 4.5F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Super Hornet --------------------------------------------
        FA18E_ITEM = registerItem("fa18e", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new FA18EEntity(FA18E_ENTITY.get(), world)));
        FA18E_ENTITY = registerEntity("fa18e", class_1299.class_1300
            .method_5903(FA18EEntity::new, class_1311.field_17715)
            .method_17687(3.75F, 4.875F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Tomcat --------------------------------------------------
        F14_ITEM = registerItem("f14", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new F14Entity(F14_ENTITY.get(), world)));
        F14_ENTITY = registerEntity("f14", class_1299.class_1300
            .method_5903(F14Entity::new, class_1311.field_17715)
            .method_17687(4.5F, 5.5F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Lightning II --------------------------------------------
        F35_ITEM = registerItem("f35", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new F35Entity(F35_ENTITY.get(), world)));
        F35_ENTITY = registerEntity("f35", class_1299.class_1300
            .method_5903(F35Entity::new, class_1311.field_17715)
            .method_17687(3.5F, 4.625F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Typhoon -------------------------------------------------
        TYPHOON_ITEM = registerItem("typhoon", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new TyphoonEntity(TYPHOON_ENTITY.get(), world)));
        TYPHOON_ENTITY = registerEntity("typhoon", class_1299.class_1300
            .method_5903(TyphoonEntity::new, class_1311.field_17715)
            .method_17687(3.375F, 4.875F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Super Flanker -------------------------------------------
        SU35_ITEM = registerItem("su35", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new Su35Entity(SU35_ENTITY.get(), world)));
        SU35_ENTITY = registerEntity("su35", class_1299.class_1300
            .method_5903(Su35Entity::new, class_1311.field_17715)
            .method_17687(4.125F, 5.25F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Raptor --------------------------------------------------
        F22_ITEM = registerItem("f22", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new F22Entity(F22_ENTITY.get(), world)));
        F22_ENTITY = registerEntity("f22", class_1299.class_1300
            .method_5903(F22Entity::new, class_1311.field_17715)
            .method_17687(4.1875F, 4.75F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Fulcrum F -----------------------------------------------
        MIG35_ITEM = registerItem("mig35", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new Mig35Entity(MIG35_ENTITY.get(), world)));
        MIG35_ENTITY = registerEntity("mig35", class_1299.class_1300
            .method_5903(Mig35Entity::new, class_1311.field_17715)
            .method_17687(3.6875F, 4.5F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Felon ---------------------------------------------------
        SU57_ITEM = registerItem("su57", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new Su57Entity(SU57_ENTITY.get(), world)));
        SU57_ENTITY = registerEntity("su57", class_1299.class_1300
            .method_5903(Su57Entity::new, class_1311.field_17715)
            .method_17687(4.65F, 4.825F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // -------- Rafale M ------------------------------------------------
        RAFALE_ITEM = registerItem("rafale", () -> new AircraftItem(Items.baseProps().method_7889(1),
            world -> new RafaleEntity(RAFALE_ENTITY.get(), world)));
        RAFALE_ENTITY = registerEntity("rafale", class_1299.class_1300
            .method_5903(RafaleEntity::new, class_1311.field_17715)
            .method_17687(3.5625F, 4.475F)
            .method_27299(18)
            .method_27300(1)
            .method_19947());

        // The aircraft names here are a fixed string; adding a jet means updating this text, the
        // field pair, the registration pair and the sound prefix list separately.
        LOGGER.info("Immersive Aircraft: Modern Fighters initialized "
            + "(Eagle, Falcon, Griffin, Fulcrum, Super Hornet, Tomcat, Lightning, Typhoon, Super Flanker, Raptor, Fulcrum-F, Felon, Rafale M)");
    }

    /**
     * Registers the factory in class_7923.field_41178 under id(name) and appends the returned
     * supplier to Immersive Aircraft's Items.items list, then returns that same supplier for the
     * static field; registerItem("f14", …) registers f15c_immersive_aircraft:f14.
     */
    private static Supplier<class_1792> registerItem(String name, Supplier<class_1792> factory)
    {
        var reg = Registration.register(class_7923.field_41178, id(name), factory);
        Items.items.add(reg);
        return reg;
    }

    /**
     * Builds the id once and captures it with the builder in the supplier handed to Registration
     * for class_7923.field_41177; method_5905 gets the id's string form, e.g.
     * "f15c_immersive_aircraft:rafale" for "rafale", and is only called when Registration invokes
     * that supplier.
     */
    private static <T extends class_1297> Supplier<class_1299<T>> registerEntity(
        String name, class_1299.class_1300<T> builder)
    {
        class_2960 loc = id(name);
        return Registration.register(class_7923.field_41177,
            loc, () -> builder.method_5905(loc.toString()));
    }

    /**
     * Joins MOD_ID and path into one class_2960, so id("f15c") names f15c_immersive_aircraft:f15c;
     * item, entity, menu and sound ids all pass through here with path unchanged.
     */
    public static class_2960 id(String path)
    {
        return new class_2960(MOD_ID, path);
    }
}
