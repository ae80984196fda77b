// Stand-in of Forge 47's EventPriority (not Forge): listeners run in the order they were added.
package net.minecraftforge.eventbus.api;

/**
 * Only NORMAL exists here, while Forge also has HIGHEST, HIGH, LOW and LOWEST.
 */
public enum EventPriority {
    NORMAL
}
