/*
 * Client-side entry point that binds the tank menu to its screen, registers one
 * ReferenceJetEntityRenderer per aircraft type and hooks per-tick audio, lighting and scope HUD
 * updates. It adds the scope and landing-gear key bindings. The gear key's tick handler shows a
 * one-time hint and collects presses. When FighterGearKeyPress agrees, it sends the ridden
 * aircraft's entity id on EagleGearNetworking.CHANNEL for the server to check and toggle.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.client.FighterCanopyPass;
import com.obvarex.f15c.client.FighterDynamicLights;
import com.obvarex.f15c.client.FighterEngineAudio;
import com.obvarex.f15c.client.FighterScopeHud;
import com.obvarex.f15c.client.HandTankScreen;
import com.obvarex.f15c.client.ReferenceJetEntityRenderer;
import com.obvarex.f15c.entity.FighterGearKeyPress;
import com.obvarex.f15c.entity.ManualGearAircraft;

import immersive_aircraft.cobalt.registration.Registration;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import net.minecraft.class_3929;

import org.lwjgl.glfw.GLFW;

public final class F15CFabricClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        class_3929.method_17542(F15CImmersiveAircraft.TANK_MENU.get(),
                (menu, playerInventory, title) -> new HandTankScreen(menu, playerInventory, title));
        FighterCanopyPass.initialize();
        ClientTickEvents.END_CLIENT_TICK.register(FighterEngineAudio::tick);
        ClientTickEvents.END_CLIENT_TICK.register(FighterDynamicLights::tick);
        // All thirteen types share one renderer class, told apart only by the name string each is
        // built with.
        Registration.register(F15CImmersiveAircraft.F15C_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f15c"));
        Registration.register(F15CImmersiveAircraft.F16_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f16"));
        Registration.register(F15CImmersiveAircraft.GRIFFIN_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "jas39"));
        Registration.register(F15CImmersiveAircraft.MIG29_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "mig29"));
        Registration.register(F15CImmersiveAircraft.FA18E_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "fa18e"));
        Registration.register(F15CImmersiveAircraft.F14_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f14"));
        Registration.register(F15CImmersiveAircraft.F35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f35"));
        Registration.register(F15CImmersiveAircraft.TYPHOON_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "typhoon"));
        Registration.register(F15CImmersiveAircraft.SU35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "su35"));
        Registration.register(F15CImmersiveAircraft.F22_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "f22"));
        Registration.register(F15CImmersiveAircraft.MIG35_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "mig35"));
        Registration.register(F15CImmersiveAircraft.SU57_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "su57"));
        Registration.register(F15CImmersiveAircraft.RAFALE_ENTITY.get(),
                context -> new ReferenceJetEntityRenderer<>(context, "rafale"));

        class_304 scopeKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f15c.scope", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K, "key.categories.f15c"));
        HudRenderCallback.EVENT.register((graphics, tickCounter) -> FighterScopeHud.draw(graphics));
        // The scope key is polled once per client tick, separately from the per-frame HUD draw
        // registered above.
        ClientTickEvents.END_CLIENT_TICK.register(client -> FighterScopeHud.tick(client, scopeKey));

        class_304 gearKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f15c.landing_gear", class_3675.class_307.field_1668, GLFW.GLFW_KEY_H,
                "key.categories.f15c"));
        // A one-element array lets the lambda change the flag. It is never reset, so the hint
        // appears at most once per client launch, not once per world.
        boolean[] gearHintShown = {false};
        // Created once outside the handler, so every tick calls the same object.
        FighterGearKeyPress gearKeyPresses = new FighterGearKeyPress();
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Once per session, tell the pilot which key toggles the gear, or that it clashes with another binding.
            if (!gearHintShown[0] && client.field_1755 == null && client.field_1724 != null
                    && client.field_1724.method_5854() instanceof ManualGearAircraft
                    && client.field_1724.method_5854().method_5642() == client.field_1724) {
                class_3675.class_306 key = KeyBindingHelper.getBoundKeyOf(gearKey);
                boolean conflict = false;
                // Looks for any other binding on the gear key; when the gear key is
                // class_3675.field_16237, no clash is ever reported. The first match stops the
                // loop and switches to the conflict message.
                for (class_304 other : client.field_1690.field_1839) {
                    if (other != gearKey && !key.equals(class_3675.field_16237)
                            && key.equals(KeyBindingHelper.getBoundKeyOf(other))) {
                        conflict = true; break;
                    }
                }
                client.field_1724.method_7353(class_2561.method_43469(
                        conflict ? "message.f15c.gear_key_conflict" : "message.f15c.gear_key_hint",
                        gearKey.method_16007()), false);
                gearHintShown[0] = true;
            }
            boolean sendRequested = false;
            // Drains every queued press each tick, whatever the seat state. Several presses in one
            // tick collapse into a single request, and none carry over to a later tick.
            while (gearKey.method_1436()) {
                sendRequested = true;
            }
            boolean inPilotSeat = client.field_1755 == null && client.field_1724 != null
                    && client.field_1724.method_5854() instanceof ManualGearAircraft
                    && client.field_1724.method_5854().method_5642() == client.field_1724;
            // consume() gets the held state, whether a press arrived and the seat test, and
            // decides whether to send. canSend keeps the client silent on servers that never
            // registered the channel.
            if (gearKeyPresses.consume(
                    gearKey.method_1434(), sendRequested, inPilotSeat)
                    && ClientPlayNetworking.canSend(EagleGearNetworking.CHANNEL)) {
                // Only the entity id is sent, written with method_10804 to match the method_10816
                // read in EagleGearNetworking. The server repeats the pilot checks before
                // toggling.
                ClientPlayNetworking.send(EagleGearNetworking.CHANNEL,
                        PacketByteBufs.create().method_10804(
                                client.field_1724.method_5854().method_5628()));
            }
        });
    }
}
