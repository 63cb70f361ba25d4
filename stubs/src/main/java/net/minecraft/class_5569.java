// Stand-in for Minecraft's EntityChangeListener: what a world is told when its entity moves or goes.
package net.minecraft;

public interface class_5569 {
    /** NONE: a listener that does nothing */
    class_5569 field_27243 = new class_5569() {
        @Override
        public void method_31487() {
        }

        @Override
        public void method_31488(class_1297.class_5529 reason) {
        }
    };

    /** updateEntityPosition, remove */
    void method_31487();

    void method_31488(class_1297.class_5529 reason);
}
