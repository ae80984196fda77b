// Stand-in of Forge 47's MinecraftForge (not Forge).
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;

public class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();
}
