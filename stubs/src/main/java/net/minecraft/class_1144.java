// Stand-in for Minecraft's SoundManager: the sounds playing on the client. A sound that starts is
// recorded in class_1297.SOUNDS_PLAYED ("id volume pitch"); one at no volume is skipped unless it
// should always play; tickable sounds update each client tick until they are done or stopped.
// Nothing is heard.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> playing = new ArrayList<>();

    /** play */
    public void method_4873(class_1113 sound) {
        if (!sound.method_26273() || playing.contains(sound)) return;
        if (sound.method_4781() <= 0.0F && !sound.method_4785()) return;
        playing.add(sound);
        class_1297.SOUNDS_PLAYED.add(sound.method_4775() + " " + sound.method_4781() + " " + sound.method_4782());
    }

    /** stop */
    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** isPlaying */
    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** The sounds playing now. */
    public List<class_1113> playing() {
        return List.copyOf(playing);
    }

    /** One client tick: tickable sounds update; finished ones stop. */
    void tick() {
        for (class_1113 sound : new ArrayList<>(playing)) {
            if (sound instanceof class_1117 tickable) {
                if (!tickable.method_4793()) tickable.method_16896();
                if (tickable.method_4793()) playing.remove(sound);
            }
        }
    }
}
