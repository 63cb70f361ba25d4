// Stand-in for Minecraft's BlockView: where blocks and their block entities are read.
package net.minecraft;

public interface class_1922 {
    /** getBlockEntity, getBlockState */
    class_2586 method_8321(class_2338 pos);

    class_2680 method_8320(class_2338 pos);
}
