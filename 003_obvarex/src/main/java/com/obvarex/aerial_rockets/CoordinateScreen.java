/*
 * Lets the pilot enter, paste, save or clear a coordinate strike target and shows what the server
 * reports back. Opening the screen sends action 0 once. Save sends action 1 with the typed X, Y
 * and Z, and Clear sends action 2. A CoordinateEditRequest tracks the one command in flight: begin
 * refuses a second send, field edits are reported to it, and finish decides whether a reply is
 * ignored, applied to the fields or only shown. receive also updates the client copy of the ridden
 * vehicle's target and passes every reply on to CoordinateLaunchScreen.
 */
package com.obvarex.aerial_rockets;

import immersive_aircraft.entity.InventoryVehicleEntity;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_342;
import net.minecraft.class_4068;
import net.minecraft.class_437;
import net.minecraft.class_2338;
import net.minecraft.class_2561;

public final class CoordinateScreen extends class_437 {
    private final InventoryVehicleEntity vehicle;
    private final CoordinateEditRequest request = new CoordinateEditRequest();
    private class_342 xBox; private class_342 yBox; private class_342 zBox;
    private class_4185 save; private class_4185 clear;
    private String status = "Requesting target and server limits…";
    private int range; private boolean initialized;

    public CoordinateScreen(InventoryVehicleEntity vehicle) {
        super(class_2561.method_43470("Coordinate strike"));
        this.vehicle = vehicle;
        // This configured maximum is shown until a server reply supplies its own range.
        this.range = (int) AerialRocketsAddon.CONFIG.coordinateMaxRange;
    }

    @Override protected void method_25426() {
        int width = Math.min(276, field_22789 - 16), left = (field_22789 - width) / 2;
        int top = Math.max(8, (field_22790 - 212) / 2), fieldWidth = (width - 32) / 3;
        // The widgets are rebuilt on every init, such as after a resize, so typed text is read
        // from the old boxes and carried into the new ones.
        String oldX = xBox == null ? "" : xBox.method_1882();
        String oldY = yBox == null ? "" : yBox.method_1882();
        String oldZ = zBox == null ? "" : zBox.method_1882();
        xBox = field(left + 8, top + 59, fieldWidth, "X", oldX);
        yBox = field(left + 16 + fieldWidth, top + 59, fieldWidth, "Y", oldY);
        zBox = field(left + 24 + fieldWidth * 2, top + 59, fieldWidth, "Z", oldZ);
        method_48265(xBox);
        method_37063(class_4185.method_46430(class_2561.method_43470("Paste coords"), button -> paste())
                .method_46434(left + 8, top + 149, (width - 24) / 2, 20).method_46431());
        save = method_37063(class_4185.method_46430(class_2561.method_43470("Save target"), button -> submit())
                .method_46434(left + 16 + (width - 24) / 2, top + 149, (width - 24) / 2, 20).method_46431());
        // Action 2: clear the saved target
        clear = method_37063(class_4185.method_46430(class_2561.method_43470("Clear"),
                button -> send(2, 0, 0, 0, "Clearing saved target…"))
                .method_46434(left + 8, top + 177, (width - 24) / 2, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
                .method_46434(left + 16 + (width - 24) / 2, top + 177, (width - 24) / 2, 20).method_46431());
        // Action 0: request the saved target and server limits once
        if (!initialized) { initialized = true; send(0, 0, 0, 0, status); }
        updateButtons();
    }

    private class_342 field(int left, int top, int width, String label, String value) {
        var field = new class_342(field_22793, left, top, width, 20, class_2561.method_43470(label));
        // The filter allows an optional minus and at most nine digits, so a parsed value always
        // fits an int. An empty box or a lone minus still passes the filter and fails only when
        // parsed.
        field.method_1880(10); field.method_1890(text -> text.matches("-?\\d{0,9}"));
        // Every text change tells request that the draft was edited.
        field.method_1852(value); field.method_1863(text -> request.edited());
        method_37063(field); return field;
    }

    private boolean isCurrentPilot(class_310 minecraft) {
        return minecraft != null && minecraft.field_1687 == vehicle.method_37908() && !vehicle.method_31481()
                && minecraft.field_1724 != null && minecraft.field_1724.method_5854() == vehicle
                && vehicle.method_5642() == minecraft.field_1724
                && CoordinateTargets.installed(vehicle);
    }

    private void updateButtons() {
        // Save and Clear stay off while a command awaits its reply or when the player no longer
        // pilots.
        boolean active = !request.pending() && isCurrentPilot(field_22787);
        save.field_22763 = active; clear.field_22763 = active;
    }

    private void send(int action, int x, int y, int z, String message) {
        // When the player is not the pilot or begin refuses the action, nothing is sent and the
        // status is left unchanged.
        if (!isCurrentPilot(field_22787) || !request.begin(action)) return;
        status = message; updateButtons(); CoordinateNetworking.send(action, x, y, z);
    }

    private void submit() {
        try {
            // Action 1: save the entered target
            send(1, Integer.parseInt(xBox.method_1882()),
                    Integer.parseInt(yBox.method_1882()), Integer.parseInt(zBox.method_1882()),
                    "Checking target on server…");
        } catch (NumberFormatException ignored) { status = "Enter whole numbers for X, Y and Z"; }
    }

    private void paste() {
        try {
            // Reads the clipboard text. parse returns X, Z and an optional Y, or throws, and its
            // message becomes the status.
            var target = CoordinateClipboard.parse(field_22787.field_1774.method_1460());
            xBox.method_1852(Integer.toString(target.x()));
            zBox.method_1852(Integer.toString(target.z()));
            // A missing Y leaves the Y box as it was.
            if (target.y() != null) {
                yBox.method_1852(Integer.toString(target.y()));
            }
            status = target.y() == null ? "Map X/Z pasted. Check Y, then save."
                    : "Coordinates pasted. Check them, then save.";
        } catch (IllegalArgumentException exception) { status = exception.getMessage(); }
    }

    public static void receive(CoordinateTargets.Result result) {
        var minecraft = class_310.method_1551();
        var riddenVehicle = minecraft.field_1724 == null ? null
                : minecraft.field_1724.method_5854();
        // The client copy of the target is updated for the vehicle being ridden, even when this
        // screen is closed.
        if (riddenVehicle instanceof InventoryVehicleEntity ridden
                && ridden.method_5628() == result.vehicle()) {
            CoordinateTargets.acceptClient(ridden, result);
        }
        // As in the launch dialog, a reply with vehicle -1 counts only with status 8.
        if (minecraft.field_1755 instanceof CoordinateScreen screen && screen.isCurrentPilot(minecraft)
                && (screen.vehicle.method_5628() == result.vehicle() || result.vehicle() == -1
                && result.status() == 8)) {
            var reply = screen.request.finish(result.status());
            // With KEEP_DRAFT, status 0 and 1 are replaced by a reminder to save instead of the
            // server's message.
            boolean transientStatus = result.status() == 0
                    || result.status() == 1;
            if (reply != CoordinateEditRequest.Reply.IGNORE) {
                screen.range = result.range();
                screen.status = reply == CoordinateEditRequest.Reply.KEEP_DRAFT
                        && transientStatus ? "Draft not saved — press Save target."
                        : CoordinateTargets.message(result.status());
                screen.updateButtons();
                // Status 1 means the target was cleared
                if (reply == CoordinateEditRequest.Reply.APPLY) {
                    // Applying overwrites whatever the pilot had typed in all three boxes.
                    screen.xBox.method_1852(result.status() == 1
                            ? "" : Integer.toString(result.x()));
                    screen.yBox.method_1852(result.status() == 1
                            ? "" : Integer.toString(result.y()));
                    screen.zBox.method_1852(result.status() == 1
                            ? "" : Integer.toString(result.z()));
                }
            }
        }
        // Every Response arrives here, so each one is forwarded, and the launch dialog does its
        // own filtering.
        CoordinateLaunchScreen.receive(result);
    }

    /**
     * Closes as soon as the player stops piloting or CoordinateTargets.installed turns false.
     */
    @Override public void method_25393() { if (!isCurrentPilot(field_22787)) method_25419(); }

    @Override public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int width = Math.min(276, field_22789 - 16), left = (field_22789 - width) / 2;
        int top = Math.max(8, (field_22790 - 212) / 2);
        graphics.method_25294(0, 0, field_22789, field_22790, 0x99081019);
        graphics.method_25294(left, top, left + width, top + 212, 0xEB081019);
        graphics.method_25294(left, top, left + width, top + 1, 0xFF62DDF5);
        graphics.method_27534(field_22793, field_22785, field_22789 / 2, top + 9, 0xFFF3F8FC);
        line(graphics, "Launch range: " + range + " blocks", left, top + 27, width, 0xFF62DDF5);
        int fieldWidth = (width - 32) / 3;
        for (int index = 0; index < 3; index++) {
            graphics.method_51433(field_22793, new String[] {"X", "Y", "Z"}[index],
                    left + 8 + index * (fieldWidth + 8), top + 46, 0xFFA5B5C1, false);
        }
        // Distance is recomputed every frame from the current box text and the ridden entity's
        // position. A partial entry keeps the prompt instead.
        String distance = "Enter the impact block coordinates";
        try {
            var block = new class_2338(Integer.parseInt(xBox.method_1882()),
                    Integer.parseInt(yBox.method_1882()), Integer.parseInt(zBox.method_1882()));
            if (field_22787.field_1724 != null && field_22787.field_1724.method_5854() != null) {
                distance = "Distance: " + Math.round(field_22787.field_1724.method_5854()
                        .method_19538().method_1022(block.method_46558())) + " blocks";
            }
        } catch (NumberFormatException ignored) {}
        line(graphics, distance, left, top + 86, width, 0xFFA5B5C1);
        line(graphics, "Climb → cruise → dive. Surface targets only.",
                left, top + 103, width, 0xFFA5B5C1);
        line(graphics, status, left, top + 124, width, 0xFFFFD45A);
        for (var child : method_25396()) if (child instanceof class_4068 renderable) renderable.method_25394(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Uses the same wrapping as the launch dialog: width minus 16, at most two rows 9 pixels
     * apart.
     */
    private void line(class_332 g, String text, int left, int top, int width, int color) {
        int row = 0;
        for (var part : field_22793.method_1728(class_2561.method_43470(text), width - 16)) {
            if (row == 2) break; g.method_51430(field_22793, part, left + 8, top + row++ * 9, color, false);
        }
    }
    @Override public void method_25419() {
        field_22787.method_1507(null);
    }
    /**
     * This is not a pause screen, so the game keeps running while coordinates are typed.
     */
    @Override public boolean method_25421() { return false; }
}
