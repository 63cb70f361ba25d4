// Stand-in for Minecraft's AbstractBlock: a block's settings and the behaviour blocks override.
package net.minecraft;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** onUse: a plain block does nothing when used. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5814;
    }

    /** rotate, mirror */
    protected class_2680 method_9598(class_2680 state, class_2470 rotation) {
        return state;
    }

    protected class_2680 method_9569(class_2680 state, class_2415 mirror) {
        return state;
    }

    /** getOutlineShape: a full cube (nothing for air); getCollisionShape: the outline */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.air ? class_259.method_1073() : class_259.method_1077();
    }

    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9530(state, world, pos, context);
    }

    /** getRenderType */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** onStateReplaced: the block entity goes when another block takes the place. */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (!state.method_27852(newState.method_26204())) world.method_8544(pos);
    }

    /**
     * calcBlockBreakingDelta: the share of the block one tick of mining breaks, a bare hand's speed
     * of 1 over the hardness and over 30, or 100 for a block that needs a tool; 0 for an
     * unbreakable one (hardness -1).
     */
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        if (settings.hardness == -1.0F) return 0.0F;
        return 1.0F / settings.hardness / (settings.requiresTool ? 100 : 30);
    }

    /** Settings: what the mods set is kept; only air changes how the stand-in world treats a block. */
    public static class class_2251 {
        boolean air;
        class_5321<class_2248> key;
        float hardness;
        float resistance;
        boolean nonOpaque;
        boolean requiresTool;

        /** create */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** registryKey */
        public class_2251 method_63500(class_5321<class_2248> key) {
            this.key = key;
            return this;
        }

        /** mapColor */
        public class_2251 method_31710(class_3620 color) {
            return this;
        }

        /** strength */
        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = resistance;
            return this;
        }

        /** sounds */
        public class_2251 method_9626(class_2498 sounds) {
            return this;
        }

        /** nonOpaque, requiresTool */
        public class_2251 method_22488() {
            nonOpaque = true;
            return this;
        }

        public class_2251 method_29292() {
            requiresTool = true;
            return this;
        }
    }
}
