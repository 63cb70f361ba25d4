// Stand-in for Minecraft's ModelPartData: a model part and its named children, before baking.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_5610 {
    private final Map<String, class_5610> children = new LinkedHashMap<>();

    /** addChild(name, builder, transform) */
    public class_5610 method_32117(String name, class_5606 builder, class_5603 transform) {
        class_5610 child = new class_5610();
        children.put(name, child);
        return child;
    }
}
