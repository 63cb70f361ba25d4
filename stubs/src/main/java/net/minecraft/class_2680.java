// Stand-in for Minecraft's BlockState: a block and the values of its properties.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    /** getBlock */
    public class_2248 method_26204() {
        return block;
    }

    /** isOf */
    public boolean method_27852(class_2248 block) {
        return this.block == block;
    }

    /** isIn: whether the block is listed in the tag. */
    public boolean method_26164(class_6862<class_2248> tag) {
        return tag.contains(class_7923.field_41175.method_10221(block));
    }

    /** isAir */
    public boolean method_26215() {
        return block.isAir();
    }

    /** get */
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property.name() + " on " + block);
        return property.type().cast(values.get(property));
    }

    /** with */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("No property " + property.name() + " on " + block);
        // Each call makes a new state, unlike Minecraft, which returns its one shared state for
        // those values, so compare states here with equals, not ==; a value not in the property's
        // list is also taken, where Minecraft throws.
        Map<class_2769<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return new class_2680(block, changed);
    }

    /** calcBlockBreakingDelta */
    public float method_26165(class_1657 player, class_1922 world, class_2338 pos) {
        return block.method_9594(this, player, world, pos);
    }

    /** getOutlineShape, getCollisionShape */
    public class_265 method_26218(class_1922 world, class_2338 pos) {
        return block.method_9530(this, world, pos, class_3726.method_16194());
    }

    public class_265 method_26220(class_1922 world, class_2338 pos) {
        return block.method_9549(this, world, pos, class_3726.method_16194());
    }

    /** rotate */
    public class_2680 method_26186(class_2470 rotation) {
        return block.method_9598(this, rotation);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2680 state && state.block == block && state.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }
}
