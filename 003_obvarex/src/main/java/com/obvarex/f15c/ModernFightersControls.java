/*
 * Runs the fighters' client-side input loop. At the end of each client tick it advances engine
 * audio, dynamic lights and the scope HUD, then turns the gear key into network gear requests. The
 * static explained flag and the GEAR_PRESS object carry state from one tick to the next. The scope
 * overlay is drawn separately, after the GUI renders.
 */
package com.obvarex.f15c;

import com.obvarex.f15c.client.FighterDynamicLights;
import com.obvarex.f15c.client.FighterEngineAudio;
import com.obvarex.f15c.client.FighterScopeHud;
import com.obvarex.f15c.entity.FighterGearKeyPress;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

/** Client key bindings and per-tick client updates for the fighters. */
@Mod.EventBusSubscriber(modid = "f15c_immersive_aircraft", value = Dist.CLIENT)
public final class ModernFightersControls {

    /** Scope zoom key; default bind is K. */
    public static final KeyMapping SCOPE = new KeyMapping("key.f15c.scope",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, "key.categories.f15c");

    /** Draws the scope overlay after the GUI has rendered. */
    @SubscribeEvent
    public static void scopeDraw(RenderGuiEvent.Post event) {
        FighterScopeHud.draw(event.getGuiGraphics());
    }

    /** Extends and retracts the landing gear; default bind is H. */
    public static final KeyMapping GEAR = new KeyMapping("key.f15c.landing_gear",
            InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_H, "key.categories.f15c");

    /**
     * Set once the gear hint or conflict warning has been shown. It is never reset, so the message
     * appears only once per client run.
     */
    private static boolean explained;

    /** Turns the gear key state into gear toggle requests. */
    private static final FighterGearKeyPress GEAR_PRESS = new FighterGearKeyPress();

    @SubscribeEvent
    public static void tick(net.minecraftforge.event.TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so the updates run once per tick rather than twice.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END) {
            return;
        }
        var client = net.minecraft.client.Minecraft.m_91087_();
        FighterEngineAudio.tick(client);
        FighterDynamicLights.tick(client);
        FighterScopeHud.tick(client, SCOPE);
        // pilot requires f_91080_ to be null and the player to ride a ManualGearAircraft whose
        // m_6688_ is that same player object. The same flag gates both the one-time message and
        // the gear request.
        boolean pilot = client.f_91080_ == null && client.f_91074_ != null
                && client.f_91074_.m_20202_() instanceof com.obvarex.f15c.entity.ManualGearAircraft
                && client.f_91074_.m_20202_().m_6688_() == client.f_91074_;
        // The first time the player pilots, explain the gear key, or warn about a key conflict.
        if (!explained && pilot) {
            boolean conflict = false;
            // Scans every key mapping for a different one on GEAR's key and stops at the first
            // match. When GEAR.m_90862_() is true, no mapping can match, so the hint message is
            // chosen.
            for (var key : client.f_91066_.f_92059_) {
                if (key != GEAR && !GEAR.m_90862_() && key.getKey().equals(GEAR.getKey())) {
                    conflict = true;
                    break;
                }
            }
            client.f_91074_.m_5661_(net.minecraft.network.chat.Component.m_237110_(
                    conflict ? "message.f15c.gear_key_conflict" : "message.f15c.gear_key_hint",
                    GEAR.m_90863_()), false);
            explained = true;
        }
        boolean clicked = false;
        // Draining the click queue collapses several presses within one tick into a single
        // clicked=true, and leaves no click over for the next tick.
        while (GEAR.m_90859_()) {
            clicked = true;
        }
        // Send a gear toggle for the ridden aircraft when the key state calls for one.
        if (GEAR_PRESS.consume(GEAR.m_90857_(), clicked, pilot)) {
            com.obvarex.f15c.EagleGearNetworking.send(
                    client.f_91074_.m_20202_().m_19879_());
        }
    }
}
