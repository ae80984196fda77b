// Stand-in of Forge 47's FMLEnvironment (not Forge): the launcher in stubs/ is a client.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed to CLIENT here, whereas Forge sets it from how the game was launched.
     */
    public static final Dist dist = Dist.CLIENT;
}
