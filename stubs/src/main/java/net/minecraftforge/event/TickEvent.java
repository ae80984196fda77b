// Stand-in of Forge 47's TickEvent (not Forge).
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Holds only the phase, while Forge's TickEvent also carries a type and a logical side.
 */
public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    protected TickEvent(Phase phase) {
        this.phase = phase;
    }

    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) { super(phase); }
    }

    public static class ServerTickEvent extends TickEvent {
        public ServerTickEvent(Phase phase) { super(phase); }
    }

    public static class RenderTickEvent extends TickEvent {
        public final float renderTickTime;

        public RenderTickEvent(Phase phase, float renderTickTime) {
            super(phase);
            this.renderTickTime = renderTickTime;
        }
    }
}
