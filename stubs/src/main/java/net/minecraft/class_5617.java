// Stand-in for Minecraft's EntityRendererFactory: makes an entity type's renderer from the renderer
// context.
package net.minecraft;

@FunctionalInterface
public interface class_5617<T extends class_1297> {
    class_897<T> create(class_5618 context);

    /** Context */
    final class class_5618 {
        public class_5618() {
        }
    }
}
