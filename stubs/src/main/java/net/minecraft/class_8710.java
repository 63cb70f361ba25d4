// Stand-in for Minecraft's CustomPayload: a mod's packet with its type id.
package net.minecraft;

public interface class_8710 {
    /** getId */
    class_9154<? extends class_8710> method_56479();

    /** Id: the payload type, named by an identifier. */
    record class_9154<T extends class_8710>(class_2960 comp_2242) {
    }
}
