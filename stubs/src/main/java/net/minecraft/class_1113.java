// Stand-in for Minecraft's SoundInstance: a sound to play, its id, and how it fades with distance.
package net.minecraft;

public interface class_1113 {
    /** AttenuationType: NONE, LINEAR */
    enum class_1114 {
        field_5478,
        field_5476
    }

    /** getId */
    class_2960 method_4775();

    /** getVolume, getPitch */
    float method_4781();

    float method_4782();

    /** shouldAlwaysPlay: played even at no volume */
    default boolean method_4785() {
        return false;
    }

    /** canPlay */
    default boolean method_26273() {
        return true;
    }

    /** createRandom */
    static class_5819 method_43221() {
        return new class_5819();
    }
}
