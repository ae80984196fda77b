// Stand-in of Minecraft 1.20.1's Player (not the game). A copy of a player on one side knows its copy on
// the other side (remote), which is where onUpdateAbilities sends the abilities.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;

public class Player extends Entity {
    private final Abilities abilities = new Abilities();
    /** spectator game mode */
    public boolean spectator;
    public Player remote;

    public Player(UUID uuid, String name) {
        super(uuid, name);
    }

    public Abilities m_150110_() { return abilities; }

    /** onUpdateAbilities: the copies of other players send nothing. */
    public void m_6885_() {}

    public boolean m_5833_() { return spectator; }
}
