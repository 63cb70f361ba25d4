// Stand-in for Minecraft's PlayerEntity: a player-sized entity that receives chat messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1657 extends class_1309 {
    /** Every message sent to this player, oldest first. */
    public final List<String> messages = new ArrayList<>();

    protected class_1657(class_1937 world) {
        super(class_1299.field_6097, world);
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    /** isMainPlayer: the client's own player. */
    public boolean method_7340() {
        return false;
    }

    /** sendMessage(text, overlay) */
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message.getString());
    }
}
