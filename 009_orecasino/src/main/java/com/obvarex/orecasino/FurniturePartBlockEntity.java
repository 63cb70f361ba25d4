/*
 * Holds a part's link to its anchor machine: the anchor position, the machine kind and the facing.
 * bind sets the link and pushes it to clients, and furnitureState rebuilds the machine's full-size
 * state from the kind and facing. The server tick deletes parts that are out of range, unbound or
 * orphaned. The link fields are saved to disk and also sent in the chunk and update data, so the
 * client can compute shapes from them.
 */
package com.obvarex.orecasino;

import java.util.List;

import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class FurniturePartBlockEntity extends class_2586 {
    private class_2338 anchor;
    private String machineKind = "";
    private class_2350 facing = class_2350.field_11043;

    public FurniturePartBlockEntity(class_2338 pos, class_2680 state) {
        super(OreCasinoMod.FURNITURE_PART_ENTITY, pos, state);
        // The anchor starts as the part's own position, which validDistance rejects until bind
        // sets a real anchor.
        this.anchor = pos;
    }

    public class_2338 anchor() {
        return anchor;
    }

    public String machineKind() {
        return machineKind;
    }

    // A part must sit beside or one level above its anchor, never on it
    public boolean validDistance() {
        // Example: an anchor at (0,64,0) allows parts from (-1,64,-1) to (1,65,1), except the
        // anchor itself; a part at (0,63,0) fails because it is below.
        return Math.abs(anchor.method_10263() - field_11867.method_10263()) <= 1 && Math.abs(anchor.method_10260() - field_11867.method_10260()) <= 1
                && field_11867.method_10264() >= anchor.method_10264() && field_11867.method_10264() - anchor.method_10264() <= 1 && !field_11867.equals(anchor);
    }

    public void bind(class_2338 anchor, String kind, class_2350 facing) {
        // An unchanged link returns early, so no save mark or block update is sent.
        if (this.anchor.equals(anchor) && machineKind.equals(kind) && this.facing == facing) return;
        // Stored as an immutable copy, so later changes to a mutable position passed in do not
        // move the anchor.
        this.anchor = anchor.method_10062();
        machineKind = kind;
        this.facing = facing;
        method_5431();
        // Flag 3 notifies neighbors and sends the change to clients, which then receive the new
        // link data for their shapes.
        if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
    }

    public class_2680 furnitureState() {
        // Only these five kinds resolve; any other kind, including that of a part never bound,
        // yields null.
        if (!List.of("slot_machine", "blackjack_machine", "roulette_machine", "derby_machine", "ore_hunt_machine").contains(machineKind)) {
            return null;
        }
        class_2248 block = class_7923.field_41175.method_10223(class_2960.method_60655("ore_casino", machineKind));
        // The result is also null when the registry entry is not a casino furniture block.
        return block instanceof CasinoFurnitureBlock
                ? block.method_9564().method_11657(CasinoFurnitureBlock.FACING, facing).method_11657(CasinoFurniture.FULL_SIZE, true)
                : null;
    }

    // Checked once per second per part; removes parts whose machine is gone
    public static void tick(class_1937 level, class_2338 pos, class_2680 state, FurniturePartBlockEntity link) {
        // The position's long value staggers parts so they do not all check on the same tick. A
        // part runs when the game time plus that value is a multiple of 20.
        if (level.field_9236 || Math.floorMod(level.method_8510() + pos.method_10063(), 20) != 0) return;
        if (!link.validDistance() || link.furnitureState() == null) {
            level.method_8650(pos, false);
        } else {
            // When the anchor's chunk is not loaded, the part returns without checking its
            // machine, so it is kept.
            if (!level.method_22340(link.anchor)) return;
            if (CasinoFurniture.resolveMachine(level, pos) == null) {
                level.method_8650(pos, false);
            }
        }
    }

    private void writeLink(class_2487 tag) {
        tag.method_10544("Anchor", anchor.method_10063());
        tag.method_10582("Machine", machineKind);
        tag.method_10582("Facing", facing.method_10151());
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        writeLink(tag);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // A missing anchor falls back to the part's own position, which validDistance rejects.
        this.anchor = tag.method_10545("Anchor") ? class_2338.method_10092(tag.method_10537("Anchor")) : field_11867;
        this.machineKind = tag.method_10558("Machine");
        class_2350 stored = class_2350.method_10168(tag.method_10558("Facing"));
        // An unknown or vertical facing falls back to north.
        this.facing = stored != null && stored.method_10166().method_10179() ? stored : class_2350.field_11043;
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        // Only the link fields are written, without the base data, which gives the client what
        // partShape needs.
        writeLink(tag);
        return tag;
    }

    public class_2622 getUpdatePacket() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2596 method_38235() {
        return getUpdatePacket();
    }
}
