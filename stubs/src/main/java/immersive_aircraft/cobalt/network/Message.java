// Stand-in for Immersive Aircraft's network message (cobalt): what it does on the side that
// receives it, for the player it came to or from.
package immersive_aircraft.cobalt.network;

import net.minecraft.class_1657;

public abstract class Message {
    public abstract void receive(class_1657 player);
}
