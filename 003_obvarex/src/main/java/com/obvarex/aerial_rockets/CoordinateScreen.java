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

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

public final class CoordinateScreen extends Screen {
    private final InventoryVehicleEntity vehicle;
    private final CoordinateEditRequest request = new CoordinateEditRequest();
    private EditBox xBox; private EditBox yBox; private EditBox zBox;
    private Button save; private Button clear;
    private String status = "Requesting target and server limits…";
    private int range; private boolean initialized;

    public CoordinateScreen(InventoryVehicleEntity vehicle) {
        super(Component.m_237113_("Coordinate strike"));
        this.vehicle = vehicle;
        // This configured maximum is shown until a server reply supplies its own range.
        this.range = (int) AerialRocketsAddon.CONFIG.coordinateMaxRange;
    }

    @Override protected void m_7856_() {
        int width = Math.min(276, f_96543_ - 16), left = (f_96543_ - width) / 2;
        int top = Math.max(8, (f_96544_ - 212) / 2), fieldWidth = (width - 32) / 3;
        // The widgets are rebuilt on every init, such as after a resize, so typed text is read
        // from the old boxes and carried into the new ones.
        String oldX = xBox == null ? "" : xBox.m_94155_();
        String oldY = yBox == null ? "" : yBox.m_94155_();
        String oldZ = zBox == null ? "" : zBox.m_94155_();
        xBox = field(left + 8, top + 59, fieldWidth, "X", oldX);
        yBox = field(left + 16 + fieldWidth, top + 59, fieldWidth, "Y", oldY);
        zBox = field(left + 24 + fieldWidth * 2, top + 59, fieldWidth, "Z", oldZ);
        m_264313_(xBox);
        m_142416_(Button.m_253074_(Component.m_237113_("Paste coords"), button -> paste())
                .m_252987_(left + 8, top + 149, (width - 24) / 2, 20).m_253136_());
        save = m_142416_(Button.m_253074_(Component.m_237113_("Save target"), button -> submit())
                .m_252987_(left + 16 + (width - 24) / 2, top + 149, (width - 24) / 2, 20).m_253136_());
        // Action 2: clear the saved target
        clear = m_142416_(Button.m_253074_(Component.m_237113_("Clear"),
                button -> send(2, 0, 0, 0, "Clearing saved target…"))
                .m_252987_(left + 8, top + 177, (width - 24) / 2, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(left + 16 + (width - 24) / 2, top + 177, (width - 24) / 2, 20).m_253136_());
        // Action 0: request the saved target and server limits once
        if (!initialized) { initialized = true; send(0, 0, 0, 0, status); }
        updateButtons();
    }

    private EditBox field(int left, int top, int width, String suffix, String value) {
        var field = new EditBox(f_96547_, left, top, width, 20, Component.m_237113_(suffix));
        // The filter allows an optional minus and at most nine digits, so a parsed value always
        // fits an int. An empty box or a lone minus still passes the filter and fails only when
        // parsed.
        field.m_94199_(10); field.m_94153_(text -> text.matches("-?\\d{0,9}"));
        // Every text change tells request that the draft was edited.
        field.m_94144_(value); field.m_94151_(text -> request.edited());
        m_142416_(field); return field;
    }

    private boolean isCurrentPilot(Minecraft minecraft) {
        return minecraft != null && minecraft.f_91073_ == vehicle.m_9236_() && !vehicle.m_213877_()
                && minecraft.f_91074_ != null && minecraft.f_91074_.m_20202_() == vehicle
                && vehicle.m_6688_() == minecraft.f_91074_
                && CoordinateTargets.installed(vehicle);
    }

    private void updateButtons() {
        // Save and Clear stay off while a command awaits its reply or when the player no longer
        // pilots.
        boolean active = !request.pending() && isCurrentPilot(f_96541_);
        save.f_93623_ = active; clear.f_93623_ = active;
    }

    private void send(int action, int x, int y, int z, String message) {
        // When the player is not the pilot or begin refuses the action, nothing is sent and the
        // status is left unchanged.
        if (!isCurrentPilot(f_96541_) || !request.begin(action)) return;
        status = message; updateButtons(); CoordinateNetworking.send(action, x, y, z);
    }

    private void submit() {
        try {
            // Action 1: save the entered target
            send(1, Integer.parseInt(xBox.m_94155_()),
                    Integer.parseInt(yBox.m_94155_()), Integer.parseInt(zBox.m_94155_()),
                    "Checking target on server…");
        } catch (NumberFormatException ignored) { status = "Enter whole numbers for X, Y and Z"; }
    }

    private void paste() {
        try {
            // Reads the clipboard text. parse returns X, Z and an optional Y, or throws, and its
            // message becomes the status.
            var target = CoordinateClipboard.parse(f_96541_.f_91068_.m_90876_());
            xBox.m_94144_(Integer.toString(target.x()));
            zBox.m_94144_(Integer.toString(target.z()));
            // A missing Y leaves the Y box as it was.
            if (target.y() != null) {
                yBox.m_94144_(Integer.toString(target.y()));
            }
            status = target.y() == null ? "Map X/Z pasted. Check Y, then save."
                    : "Coordinates pasted. Check them, then save.";
        } catch (IllegalArgumentException exception) { status = exception.getMessage(); }
    }

    public static void receive(CoordinateTargets.Result result) {
        var minecraft = Minecraft.m_91087_();
        var riddenVehicle = minecraft.f_91074_ == null ? null
                : minecraft.f_91074_.m_20202_();
        // The client copy of the target is updated for the vehicle being ridden, even when this
        // screen is closed.
        if (riddenVehicle instanceof InventoryVehicleEntity ridden
                && ridden.m_19879_() == result.vehicle()) {
            CoordinateTargets.acceptClient(ridden, result);
        }
        // As in the launch dialog, a reply with vehicle -1 counts only with status 8.
        if (minecraft.f_91080_ instanceof CoordinateScreen screen && screen.isCurrentPilot(minecraft)
                && (screen.vehicle.m_19879_() == result.vehicle() || result.vehicle() == -1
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
                    screen.xBox.m_94144_(result.status() == 1
                            ? "" : Integer.toString(result.x()));
                    screen.yBox.m_94144_(result.status() == 1
                            ? "" : Integer.toString(result.y()));
                    screen.zBox.m_94144_(result.status() == 1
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
    @Override public void m_86600_() { if (!isCurrentPilot(f_96541_)) m_7379_(); }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int width = Math.min(276, f_96543_ - 16), left = (f_96543_ - width) / 2;
        int top = Math.max(8, (f_96544_ - 212) / 2);
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x99081019);
        graphics.m_280509_(left, top, left + width, top + 212, 0xEB081019);
        graphics.m_280509_(left, top, left + width, top + 1, 0xFF62DDF5);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, top + 9, 0xFFF3F8FC);
        line(graphics, "Launch range: " + range + " blocks", left, top + 27, width, 0xFF62DDF5);
        int fieldWidth = (width - 32) / 3;
        for (int index = 0; index < 3; index++) {
            graphics.m_280056_(f_96547_, new String[] {"X", "Y", "Z"}[index],
                    left + 8 + index * (fieldWidth + 8), top + 46, 0xFFA5B5C1, false);
        }
        // Distance is recomputed every frame from the current box text and the ridden entity's
        // position. A partial entry keeps the prompt instead.
        String distance = "Enter the impact block coordinates";
        try {
            var block = new BlockPos(Integer.parseInt(xBox.m_94155_()),
                    Integer.parseInt(yBox.m_94155_()), Integer.parseInt(zBox.m_94155_()));
            if (f_96541_.f_91074_ != null && f_96541_.f_91074_.m_20202_() != null) {
                distance = "Distance: " + Math.round(f_96541_.f_91074_.m_20202_()
                        .m_20182_().m_82554_(block.m_252807_())) + " blocks";
            }
        } catch (NumberFormatException ignored) {}
        line(graphics, distance, left, top + 86, width, 0xFFA5B5C1);
        line(graphics, "Climb → cruise → dive. Surface targets only.",
                left, top + 103, width, 0xFFA5B5C1);
        line(graphics, status, left, top + 124, width, 0xFFFFD45A);
        for (var child : m_6702_()) if (child instanceof Renderable renderable) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }
    /**
     * Uses the same wrapping as the launch dialog: width minus 16, at most two rows 9 pixels
     * apart.
     */
    private void line(GuiGraphics g, String text, int left, int top, int width, int color) {
        int row = 0;
        for (var part : f_96547_.m_92923_(Component.m_237113_(text), width - 16)) {
            if (row == 2) break; g.m_280649_(f_96547_, part, left + 8, top + row++ * 9, color, false);
        }
    }
    @Override public void m_7379_() {
        f_96541_.m_91152_(null);
    }
    /**
     * This is not a pause screen, so the game keeps running while coordinates are typed.
     */
    @Override public boolean m_7043_() { return false; }
}
