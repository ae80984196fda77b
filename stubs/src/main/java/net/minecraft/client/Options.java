// Stand-in of Minecraft 1.20.1's Options (not the game): the key mappings the game knows, sprint among them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

public class Options {
    /** keySprint */
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", 341, "key.categories.movement");
    /** hideGui */
    public boolean f_92062_;
    /**
     * The game keeps its mappings in a KeyMapping array that holds every key; this list starts
     * with sprint alone.
     */
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(f_92091_));
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType m_92176_() { return cameraType; }

    public void m_92157_(CameraType type) { cameraType = type; }
}
