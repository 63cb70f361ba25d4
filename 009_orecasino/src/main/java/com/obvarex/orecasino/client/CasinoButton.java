/*
 * Runs its Runnable on press only while field_22763 is true, and draws its own layered frame. The
 * frame's colours are picked from field_22763 and from the hover state reported by method_25367.
 */
package com.obvarex.orecasino.client;

import net.minecraft.class_11907;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4264;
import net.minecraft.class_6382;

public final class CasinoButton extends class_4264 {
    private final Runnable action;

    public CasinoButton(int x, int y, int width, int height, class_2561 message, Runnable action) {
        super(x, y, width, height, message);
        this.action = action;
    }

    /**
     * The action runs only while field_22763 is true, so a disabled button does nothing even if
     * the press reaches it.
     */
    @Override
    public void method_25306(class_11907 input) {
        if (this.field_22763) {
            this.action.run();
        }
    }

    /**
     * The frame and face are inset more at the bottom than at the top, leaving a thicker shadow
     * strip below. The text is centred with a top offset of (field_22759 - 8) / 2, which is 5 for
     * an 18-high button.
     */
    @Override
    protected void method_75752(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int frame = this.field_22763 ? (this.method_25367() ? 0xFFFFD45A : 0xFFC58A4A) : 0xFF604C39;
        int face = this.field_22763 ? (this.method_25367() ? 0xFF6A4A2D : 0xFF493321) : 0xFF29231D;
        int shadow = this.field_22763 ? 0xFF25150E : 0xFF15120F;
        int text = this.field_22763 ? 0xFFFFF5DE : 0xFF8C8071;
        int right = this.method_46426() + this.field_22758;
        int bottom = this.method_46427() + this.field_22759;
        graphics.method_25294(this.method_46426(), this.method_46427(), right, bottom, shadow);
        graphics.method_25294(this.method_46426() + 1, this.method_46427() + 1, right - 1, bottom - 2, frame);
        graphics.method_25294(this.method_46426() + 2, this.method_46427() + 2, right - 2, bottom - 3, face);
        graphics.method_25294(this.method_46426() + 3, this.method_46427() + 3, right - 3, this.method_46427() + 4, this.field_22763 ? 0xFF9C7045 : 0xFF3A332B);
        graphics.method_27534(class_310.method_1551().field_1772, this.method_25369(), this.method_46426() + this.field_22758 / 2, this.method_46427() + (this.field_22759 - 8) / 2, text);
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }
}
