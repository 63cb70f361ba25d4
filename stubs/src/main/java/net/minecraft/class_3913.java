// Stand-in for Minecraft's PropertyDelegate: numbered int values a menu syncs to its screen.
package net.minecraft;

public interface class_3913 {
    /** get, set, size */
    int method_17390(int index);

    void method_17391(int index, int value);

    int method_17389();
}
