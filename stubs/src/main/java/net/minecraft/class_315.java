// Stand-in for Minecraft's GameOptions: only the options the mods read or set.
package net.minecraft;

public class class_315 {
    /** hudHidden */
    public boolean field_1842;
    private class_5498 perspective = class_5498.field_26664;

    /** getPerspective, setPerspective */
    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }
}
