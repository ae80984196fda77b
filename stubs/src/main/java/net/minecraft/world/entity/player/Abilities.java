// Stand-in of Minecraft 1.20.1's Abilities (not the game).
package net.minecraft.world.entity.player;

public class Abilities {
    /** invulnerable */
    public boolean f_35934_;
    /** flying */
    public boolean f_35935_;
    /** mayfly */
    public boolean f_35936_;
}
