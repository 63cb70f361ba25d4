// Stand-in for Minecraft's PlayerEntity: a player-sized entity that receives chat messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    /** Every message sent to this player, oldest first; and every stack it dropped. */
    public final List<String> messages = new ArrayList<>();
    public final List<class_1799> dropped = new ArrayList<>();
    private final class_1661 inventory = new class_1661(this);
    /** currentScreenHandler: the open menu, or null */
    public class_1703 field_7512;

    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    /** getInventory */
    public class_1661 method_31548() {
        return inventory;
    }

    /** dropItem */
    public class_1799 method_7328(class_1799 stack, boolean retainOwnership) {
        dropped.add(stack);
        return stack;
    }

    /** openHandledScreen: the server player opens menus; see class_3222. */
    public java.util.OptionalInt method_17355(class_3908 factory) {
        return java.util.OptionalInt.empty();
    }

    /** closeHandledScreen */
    public void method_7346() {
        if (field_7512 != null) field_7512.method_7595(this);
        field_7512 = null;
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    /** getStackInHand: the main hand holds the selected slot of the inventory; the off hand is empty. */
    @Override
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_5438(inventory.field_7545) : class_1799.field_8037;
    }

    /** isSpectator, isCreative: the stand-in's players play in survival, unless their abilities say creative. */
    public boolean method_7325() {
        return false;
    }

    public boolean method_7337() {
        return abilities.field_7477;
    }

    /** getAbilities */
    public class_1656 method_31549() {
        return abilities;
    }

    /** canModifyBlocks */
    public boolean method_7294() {
        return true;
    }

    /** getName: "Player" and the player's entity id. */
    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470("Player" + method_5628());
    }

    /** The permission level the server gives this player: 0, or 2 and up for an operator. */
    public int permissionLevel;

    /** hasPermissionLevel */
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    /** getGameProfile: the player's id and name */
    public com.mojang.authlib.GameProfile method_7334() {
        return new com.mojang.authlib.GameProfile(method_5667(), method_5477().getString());
    }

    /** canPlaceOn: a player who may change blocks may place against any face. */
    public boolean method_7343(class_2338 pos, class_2350 facing, class_1799 stack) {
        return method_7294();
    }

    /** isMainPlayer: the client's own player. */
    public boolean method_7340() {
        return false;
    }

    /** sendMessage(text): to the chat */
    public void method_43496(class_2561 message) {
        method_7353(message, false);
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message.getString());
    }
}
