// Stand-in for Immersive Aircraft's DescriptionItem: an item whose tooltip is a description; the
// stand-in draws no tooltips.
package immersive_aircraft.item;

import net.minecraft.class_1792;

public class DescriptionItem extends class_1792 {
    public DescriptionItem(class_1792.class_1793 settings) {
        super(settings);
    }
}
