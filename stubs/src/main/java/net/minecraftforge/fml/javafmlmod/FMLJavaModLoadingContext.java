// Stand-in of Forge 47's FMLJavaModLoadingContext (not Forge): one mod, one mod event bus.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.EventBus;

public class FMLJavaModLoadingContext {
    private static final FMLJavaModLoadingContext CONTEXT = new FMLJavaModLoadingContext();
    private final EventBus modEventBus = new EventBus();

    /**
     * Every caller gets the same single instance here, whereas Forge returns the context of the
     * mod being loaded.
     */
    public static FMLJavaModLoadingContext get() { return CONTEXT; }

    public EventBus getModEventBus() { return modEventBus; }
}
