/*
 * Turns a banner stack into a squadron-mark string. It reads up to six pattern layers from the
 * stack's compound data, maps each short pattern code to a longer name paired with its color
 * value, and passes the layers to SquadronMark.encode together with a value taken from the banner
 * item. Any stack that is not a banner gives null.
 */
package com.obvarex.f15c.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1746;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2499;

/** Converts a Minecraft banner into a squadron mark. */
public final class FighterMarking {
    private FighterMarking() {}

    /** Returns the encoded mark for a banner, or null for any other item. */
    public static String design(class_1799 stack) {
        if (!(stack.method_7909() instanceof class_1746 banner)) return null;
        final List<SquadronMark.Layer> layers = new ArrayList<>();
        // With no compound data, no layers are added and the mark still encodes the banner's own
        // value.
        class_2487 shown = class_1747.method_38072(stack);
        if (shown != null) {
            // 10 is the compound tag type
            class_2499 patterns = shown.method_10554("Patterns", 10);
            // Layers after the sixth are dropped.
            for (int i = 0; i < Math.min(6, patterns.size()); i++) {
                class_2487 pattern = patterns.method_10602(i);
                // The mapped name and the layer's "Color" integer form one layer, keeping the
                // banner's layer order.
                layers.add(new SquadronMark.Layer(switch (pattern.method_10558("Pattern")) {
                    case "bl" -> "square_bottom_left";
                    case "br" -> "square_bottom_right";
                    case "tl" -> "square_top_left";
                    case "tr" -> "square_top_right";
                    case "bs" -> "stripe_bottom";
                    case "ts" -> "stripe_top";
                    case "ls" -> "stripe_left";
                    case "rs" -> "stripe_right";
                    case "cs" -> "stripe_center";
                    case "ms" -> "stripe_middle";
                    case "drs" -> "stripe_downright";
                    case "dls" -> "stripe_downleft";
                    case "ss" -> "small_stripes";
                    case "cr" -> "cross";
                    case "sc" -> "straight_cross";
                    case "bt" -> "triangle_bottom";
                    case "tt" -> "triangle_top";
                    case "bts" -> "triangles_bottom";
                    case "tts" -> "triangles_top";
                    case "ld" -> "diagonal_left";
                    case "rd" -> "diagonal_up_right";
                    case "lud" -> "diagonal_up_left";
                    case "rud" -> "diagonal_right";
                    case "mc" -> "circle";
                    case "mr" -> "rhombus";
                    case "vh" -> "half_vertical";
                    case "hh" -> "half_horizontal";
                    case "vhr" -> "half_vertical_right";
                    case "hhb" -> "half_horizontal_bottom";
                    case "bo" -> "border";
                    case "cbo" -> "curly_border";
                    case "gra" -> "gradient";
                    case "gru" -> "gradient_up";
                    case "bri" -> "bricks";
                    case "glb" -> "globe";
                    case "cre" -> "creeper";
                    case "sku" -> "skull";
                    case "flo" -> "flower";
                    case "moj" -> "mojang";
                    case "pig" -> "piglin";
                    // An unrecognized code still adds a layer, with an empty name.
                    default -> "";
                }, pattern.method_10550("Color")));
            }
        }
        // The banner value comes from the item itself, not from the stack's compound data.
        return SquadronMark.encode(banner.method_7706().method_7789(), layers);
    }
}
