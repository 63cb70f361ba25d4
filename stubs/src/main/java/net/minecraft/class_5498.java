// Stand-in for Minecraft's Perspective. A class rather than an enum: the mods compare its constants
// by their intermediary field names and read name(), which is the constant's own name.
package net.minecraft;

public final class class_5498 {
    /** FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT */
    public static final class_5498 field_26664 = new class_5498("FIRST_PERSON", true, false);
    public static final class_5498 field_26665 = new class_5498("THIRD_PERSON_BACK", false, false);
    public static final class_5498 field_26666 = new class_5498("THIRD_PERSON_FRONT", false, true);

    private final String name;
    private final boolean firstPerson;
    private final boolean frontView;

    private class_5498(String name, boolean firstPerson, boolean frontView) {
        this.name = name;
        this.firstPerson = firstPerson;
        this.frontView = frontView;
    }

    public String name() {
        return name;
    }

    /** isFirstPerson, isFrontView */
    public boolean method_31034() {
        return firstPerson;
    }

    public boolean method_31035() {
        return frontView;
    }
}
