/*
 * Shows a confirmation dialog before a coordinate missile launch and runs a handshake with the
 * server. Building the widgets sends action 3 once. The reply comes back through receive, where
 * status 11 stores the target, a token and an expiry, and briefly locks the launch button. Each
 * tick counts the lock and the expiry down and enables the button only while canConfirm holds.
 * Closing without launching sends action 5 with any live token.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class CoordinateLaunchScreen extends class_437 {
    private final InventoryVehicleEntity vehicle;
    private class_2338 target;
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
    private class_4185 launch;
    /**
     * requested stops a widget rebuild from asking again and makes receive drop replies until
     * action 3 was sent. submitted blocks a second confirmation.
     */
    private boolean requested;
    private boolean submitted;

    public CoordinateLaunchScreen(InventoryVehicleEntity vehicle) {
        super(class_2561.method_43470("Confirm coordinate launch"));
        this.vehicle = vehicle;
    }

    /**
     * Does nothing unless no screen is open and the local player is the vehicle's controlling
     * passenger.
     */
    public static void open(InventoryVehicleEntity vehicle) {
        var minecraft = class_310.method_1551();
        if (minecraft.field_1755 == null && minecraft.field_1724 != null && vehicle.method_5642() == minecraft.field_1724) {
            minecraft.method_1507(new CoordinateLaunchScreen(vehicle));
        }
    }

    @Override
    protected void method_25426() {
        // For a 400 by 300 window this gives width 268, left 66, top 62 and two buttons of 122
        // each.
        int width = Math.min(268, field_22789 - 16);
        int left = (field_22789 - width) / 2;
        int top = Math.max(8, (field_22790 - 176) / 2);
        int buttonWidth = (width - 24) / 2;

        var cancel = method_37063(class_4185.method_46430(class_2561.method_43471("gui.cancel"),
                button -> method_25419()).method_46434(left + 8, top + 145, buttonWidth, 20).method_46431());
        launch = method_37063(class_4185.method_46430(class_2561.method_43470("Launch missile"), button -> {
            // The active flag is refreshed only once per tick, so the state is checked again at
            // click time.
            if (!button.field_22763 || !canConfirm()) return;
            submitted = true;
            // Disabling here, together with submitted, keeps a double click from sending two
            // confirmations before the next tick.
            launch.field_22763 = false;
            status = "Sending launch confirmation…";
            // Action 4: confirm the launch with the server-issued token
            CoordinateNetworking.send(4, token, 0, 0);
        }).method_46434(left + 16 + buttonWidth, top + 145, buttonWidth, 20).method_46431());
        launch.field_22763 = false;
        method_48265(cancel);
        // Runs only on the first init and only for the current pilot.
        if (!requested && isCurrentPilot(field_22787)) {
            requested = true;
            // Action 3: ask the server to check the launch
            CoordinateNetworking.send(3, 0, 0, 0);
        }
    }

    private boolean isCurrentPilot(class_310 minecraft) {
        return minecraft != null
                && minecraft.field_1687 == vehicle.method_37908()
                && !vehicle.method_31481()
                && minecraft.field_1724 != null
                && minecraft.field_1724.method_5854() == vehicle
                && vehicle.method_5642() == minecraft.field_1724
                && WeaponSelection.current(vehicle) == MissileProfile.COORDINATE
                && CoordinateTargets.installed(vehicle);
    }

    /**
     * Requires all of these: nothing sent yet, a live token, time left, the lock elapsed, and the
     * player still piloting with the coordinate weapon selected.
     */
    private boolean canConfirm() {
        return !submitted && token != 0 && remaining > 0 && unlock == 0
                && isCurrentPilot(field_22787);
    }

    /**
     * Replies reach this method only through CoordinateScreen.receive. A reply is dropped unless
     * this dialog is open, its player still pilots, action 3 was sent, and the reply names this
     * vehicle or has vehicle -1 with status 8.
     */
    public static void receive(CoordinateTargets.Result result) {
        var minecraft = class_310.method_1551();
        if (!(minecraft.field_1755 instanceof CoordinateLaunchScreen screen)
                || !screen.isCurrentPilot(minecraft)
                || !screen.requested
                || result.vehicle() != screen.vehicle.method_5628()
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
            screen.launch.field_22763 = false;
            screen.target = new class_2338(result.x(), result.y(), result.z());
            screen.token = result.token();
            screen.remaining = result.expiresIn();
            screen.unlock = 10;
        } else {
            // Any other accepted status voids the token, so the button stays off until a new
            // status 11 arrives.
            screen.token = 0;
            screen.launch.field_22763 = false;
        }
        if (result.status() == 14) {
            minecraft.method_1507(null);
        }
    }

    @Override
    public void method_25393() {
        // Losing the seat, the pilot role or the coordinate weapon closes the dialog.
        if (!isCurrentPilot(field_22787)) {
            method_25419();
            return;
        }
        if (unlock > 0) unlock--;
        // Example: with remaining at 2, the second tick reaches zero and clears the token, and
        // canConfirm then turns the button off on that same tick.
        if (remaining > 0 && --remaining == 0) {
            token = 0;
            status = "Confirmation expired. Cancel and press Fire again.";
        }
        launch.field_22763 = canConfirm();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int width = Math.min(268, field_22789 - 16);
        int left = (field_22789 - width) / 2;
        int top = Math.max(8, (field_22790 - 176) / 2);
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99081019);
        graphics.method_25294(left, top, left + width, top + 176, 0xF0081019);
        graphics.method_25294(left, top, left + width, top + 1, 0xFFFFD45A);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, top + 10, 0xFFF3F8FC);
        line(graphics, target == null ? "Waiting for authoritative target…"
                : "Target: " + target.method_10263() + " / " + target.method_10264() + " / " + target.method_10260(),
                left, top + 34, width, 0xFF62DDF5);
        // Distance is measured from the vehicle to the centre of the target block and rounded to
        // whole blocks.
        if (target != null && isCurrentPilot(field_22787)) {
            line(graphics, "Distance: " + Math.round(vehicle.method_19538().method_1022(target.method_46558()))
                    + " blocks", left, top + 52, width, 0xFFA5B5C1);
        }
        line(graphics, "One missile. Climb → cruise → dive.", left, top + 72,
                width, 0xFFE3E8EC);
        line(graphics, "Check the coordinates before launching.", left, top + 91,
                width, 0xFFFFD45A);
        line(graphics, status, left, top + 113, width, 0xFFA5B5C1);
        for (var child : method_25396()) {
            if (child instanceof class_4068 renderable) {
                renderable.method_25394(graphics, mouseX, mouseY, partialTick);
            }
        }
    }

    private void line(class_332 graphics, String text, int left, int top,
                      int width, int color) {
        // Wraps to the panel width minus 16 and draws at most two rows, 9 pixels apart. Any
        // further text is cut.
        int row = 0;
        for (var part : field_22793.method_1728(class_2561.method_43470(text), width - 16)) {
            if (row == 2) break;
            graphics.method_51430(field_22793, part, left + 8, top + row++ * 9, color, false);
        }
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(null);
    }

    @Override
    public void method_25432() {
        // A cancel is sent only for a token that was never submitted, and only while connected in
        // the vehicle's level. Clearing token first means a repeated call sends nothing.
        if (token != 0 && !submitted && field_22787 != null && field_22787.method_1562() != null
                && field_22787.field_1687 == vehicle.method_37908()) {
            int cancelled = token;
            token = 0;
            // Action 5: cancel the pending confirmation
            CoordinateNetworking.send(5, cancelled, 0, 0);
        }
        super.method_25432();
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
