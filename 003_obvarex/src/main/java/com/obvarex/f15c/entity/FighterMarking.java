/*
 * Turns a banner item stack into a SquadronMark string made of the banner's base colour and up to
 * six pattern layers. Each pattern code is mapped to a long name and kept with its colour number.
 * Non-banner stacks return null, and a banner without a tag encodes its base colour alone.
 */
package com.obvarex.f15c.entity;

import java.util.ArrayList;

import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/** Translates vanilla banner data into a renderer-neutral squadron mark. */
public final class FighterMarking {
    private FighterMarking() {}

    public static String design(ItemStack stack) {
        if (!(stack.m_41720_() instanceof BannerItem banner)) return null;
        var layers = new ArrayList<SquadronMark.Layer>();
        var tag = BlockItem.m_186336_(stack);
        if (tag != null) {
            // 10 is the compound tag type
            var patterns = tag.m_128437_("Patterns", 10);
            // Layers after the sixth are dropped; fewer patterns just give a shorter list.
            for (int i = 0; i < Math.min(6, patterns.size()); i++) {
                var pattern = patterns.m_128728_(i);
                // Unrecognized codes map to an empty name but still add a layer with their colour.
                var name = switch (pattern.m_128461_("Pattern")) {
                    case "bl" -> "square_bottom_left"; case "br" -> "square_bottom_right";
                    case "tl" -> "square_top_left"; case "tr" -> "square_top_right";
                    case "bs" -> "stripe_bottom"; case "ts" -> "stripe_top";
                    case "ls" -> "stripe_left"; case "rs" -> "stripe_right";
                    case "cs" -> "stripe_center"; case "ms" -> "stripe_middle";
                    case "drs" -> "stripe_downright"; case "dls" -> "stripe_downleft";
                    case "ss" -> "small_stripes"; case "cr" -> "cross";
                    case "sc" -> "straight_cross"; case "bt" -> "triangle_bottom";
                    case "tt" -> "triangle_top"; case "bts" -> "triangles_bottom";
                    case "tts" -> "triangles_top"; case "ld" -> "diagonal_left";
                    case "rd" -> "diagonal_up_right"; case "lud" -> "diagonal_up_left";
                    case "rud" -> "diagonal_right"; case "mc" -> "circle";
                    case "mr" -> "rhombus"; case "vh" -> "half_vertical";
                    case "hh" -> "half_horizontal"; case "vhr" -> "half_vertical_right";
                    case "hhb" -> "half_horizontal_bottom"; case "bo" -> "border";
                    case "cbo" -> "curly_border"; case "gra" -> "gradient";
                    case "gru" -> "gradient_up"; case "bri" -> "bricks";
                    case "glb" -> "globe"; case "cre" -> "creeper";
                    case "sku" -> "skull"; case "flo" -> "flower";
                    case "moj" -> "mojang"; case "pig" -> "piglin"; default -> "";
                };
                layers.add(new SquadronMark.Layer(name, pattern.m_128451_("Color")));
            }
        }
        // The base colour comes from the banner item through m_40545_ and m_41060_, not from the
        // tag.
        return SquadronMark.encode(banner.m_40545_().m_41060_(), layers);
    }
}
