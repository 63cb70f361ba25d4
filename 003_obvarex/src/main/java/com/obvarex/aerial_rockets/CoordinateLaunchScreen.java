/*
 * Shows a confirmation dialog before a coordinate missile launch and runs a handshake with the
 * server. Building the widgets sends action 3 once. The reply comes back through receive, where
 * status 11 stores the target, a token and an expiry, and briefly locks the launch button. Each
 * tick counts the lock and the expiry down and enables the button only while canConfirm holds.
 * Closing without launching sends action 5 with any live token.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class CoordinateLaunchScreen extends Screen {
    private final InventoryVehicleEntity vehicle;
    private BlockPos target;
    /**
     * Zero means no usable confirmation. A non-zero value comes only from a status 11 reply and is
     * sent back unchanged with action 4 or 5.
     */
    private int token;
    private int remaining;
    /**
     * While non-zero, canConfirm fails, so a fresh target can be confirmed at the earliest 10
     * ticks after it arrives.
     */
    private int unlock;
    private String status = "Checking launch on server…";
    private Button launch;
    /**
     * requested stops a widget rebuild from asking again and makes receive drop replies until
     * action 3 was sent. submitted blocks a second confirmation.
     */
    private boolean requested;
    private boolean submitted;

    public CoordinateLaunchScreen(InventoryVehicleEntity vehicle) {
        super(Component.m_237113_("Confirm coordinate launch"));
        this.vehicle = vehicle;
    }

    /**
     * Does nothing unless no screen is open and the local player is the vehicle's controlling
     * passenger.
     */
    public static void open(InventoryVehicleEntity vehicle) {
        var minecraft = Minecraft.m_91087_();
        if (minecraft.f_91080_ == null && minecraft.f_91074_ != null && vehicle.m_6688_() == minecraft.f_91074_) {
            minecraft.m_91152_(new CoordinateLaunchScreen(vehicle));
        }
    }

    @Override
    protected void m_7856_() {
        // For a 400 by 300 window this gives width 268, left 66, top 62 and two buttons of 122
        // each.
        int width = Math.min(268, f_96543_ - 16);
        int left = (f_96543_ - width) / 2;
        int top = Math.max(8, (f_96544_ - 176) / 2);
        int buttonWidth = (width - 24) / 2;

        var cancel = m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"),
                button -> m_7379_()).m_252987_(left + 8, top + 145, buttonWidth, 20).m_253136_());
        launch = m_142416_(Button.m_253074_(Component.m_237113_("Launch missile"), button -> {
            // The active flag is refreshed only once per tick, so the state is checked again at
            // click time.
            if (!button.f_93623_ || !canConfirm()) return;
            submitted = true;
            // Disabling here, together with submitted, keeps a double click from sending two
            // confirmations before the next tick.
            launch.f_93623_ = false;
            status = "Sending launch confirmation…";
            // Action 4: confirm the launch with the server-issued token
            CoordinateNetworking.send(4, token, 0, 0);
        }).m_252987_(left + 16 + buttonWidth, top + 145, buttonWidth, 20).m_253136_());
        launch.f_93623_ = false;
        m_264313_(cancel);
        // Runs only on the first init and only for the current pilot.
        if (!requested && isCurrentPilot(f_96541_)) {
            requested = true;
            // Action 3: ask the server to check the launch
            CoordinateNetworking.send(3, 0, 0, 0);
        }
    }

    private boolean isCurrentPilot(Minecraft minecraft) {
        return minecraft != null
                && minecraft.f_91073_ == vehicle.m_9236_()
                && !vehicle.m_213877_()
                && minecraft.f_91074_ != null
                && minecraft.f_91074_.m_20202_() == vehicle
                && vehicle.m_6688_() == minecraft.f_91074_
                && WeaponSelection.current(vehicle) == MissileProfile.COORDINATE
                && CoordinateTargets.installed(vehicle);
    }

    /**
     * Requires all of these: nothing sent yet, a live token, time left, the lock elapsed, and the
     * player still piloting with the coordinate weapon selected.
     */
    private boolean canConfirm() {
        return !submitted && token != 0 && remaining > 0 && unlock == 0
                && isCurrentPilot(f_96541_);
    }

    /**
     * Replies reach this method only through CoordinateScreen.receive. A reply is dropped unless
     * this dialog is open, its player still pilots, action 3 was sent, and the reply names this
     * vehicle or has vehicle -1 with status 8.
     */
    public static void receive(CoordinateTargets.Result result) {
        var minecraft = Minecraft.m_91087_();
        if (!(minecraft.f_91080_ instanceof CoordinateLaunchScreen screen)
                || !screen.isCurrentPilot(minecraft)
                || !screen.requested
                || result.vehicle() != screen.vehicle.m_19879_()
                        && !(result.vehicle() == -1
                                && result.status() == 8)) return;
        // Also dropped are status 0, a later status 11 once the launch was sent, and status 14
        // before it was sent.
        if (result.status() == 0
                || result.status() == 11
                        && screen.submitted
                || result.status() == 14
                        && !screen.submitted) return;
        screen.status = CoordinateTargets.message(result.status());
        // Status 11 carries the target and a confirmation token
        if (result.status() == 11) {
            screen.launch.f_93623_ = false;
            screen.target = new BlockPos(result.x(), result.y(), result.z());
            screen.token = result.token();
            screen.remaining = result.expiresIn();
            screen.unlock = 10;
        } else {
            // Any other accepted status voids the token, so the button stays off until a new
            // status 11 arrives.
            screen.token = 0;
            screen.launch.f_93623_ = false;
        }
        if (result.status() == 14) {
            minecraft.m_91152_(null);
        }
    }

    @Override
    public void m_86600_() {
        // Losing the seat, the pilot role or the coordinate weapon closes the dialog.
        if (!isCurrentPilot(f_96541_)) {
            m_7379_();
            return;
        }
        if (unlock > 0) unlock--;
        // Example: with remaining at 2, the second tick reaches zero and clears the token, and
        // canConfirm then turns the button off on that same tick.
        if (remaining > 0 && --remaining == 0) {
            token = 0;
            status = "Confirmation expired. Cancel and press Fire again.";
        }
        launch.f_93623_ = canConfirm();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int width = Math.min(268, f_96543_ - 16);
        int left = (f_96543_ - width) / 2;
        int top = Math.max(8, (f_96544_ - 176) / 2);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x99081019);
        graphics.m_280509_(left, top, left + width, top + 176, 0xF0081019);
        graphics.m_280509_(left, top, left + width, top + 1, 0xFFFFD45A);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 10, 0xFFF3F8FC);
        line(graphics, target == null ? "Waiting for authoritative target…"
                : "Target: " + target.m_123341_() + " / " + target.m_123342_() + " / " + target.m_123343_(),
                left, top + 34, width, 0xFF62DDF5);
        // Distance is measured from the vehicle to the centre of the target block and rounded to
        // whole blocks.
        if (target != null && isCurrentPilot(f_96541_)) {
            line(graphics, "Distance: " + Math.round(vehicle.m_20182_().m_82554_(target.m_252807_()))
                    + " blocks", left, top + 52, width, 0xFFA5B5C1);
        }
        line(graphics, "One missile. Climb → cruise → dive.", left, top + 72,
                width, 0xFFE3E8EC);
        line(graphics, "Check the coordinates before launching.", left, top + 91,
                width, 0xFFFFD45A);
        line(graphics, status, left, top + 113, width, 0xFFA5B5C1);
        for (var child : m_6702_()) {
            if (child instanceof Renderable renderable) {
                renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    private void line(GuiGraphics graphics, String text, int left, int top,
                      int width, int color) {
        // Wraps to the panel width minus 16 and draws at most two rows, 9 pixels apart. Any
        // further text is cut.
        int row = 0;
        for (var part : f_96547_.m_92923_(Component.m_237113_(text), width - 16)) {
            if (row == 2) break;
            graphics.m_280649_(f_96547_, part, left + 8, top + row++ * 9, color, false);
        }
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    @Override
    public void m_7861_() {
        // A cancel is sent only for a token that was never submitted, and only while connected in
        // the vehicle's level. Clearing token first means a repeated call sends nothing.
        if (token != 0 && !submitted && f_96541_ != null && f_96541_.m_91403_() != null
                && f_96541_.f_91073_ == vehicle.m_9236_()) {
            int cancelled = token;
            token = 0;
            // Action 5: cancel the pending confirmation
            CoordinateNetworking.send(5, cancelled, 0, 0);
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
