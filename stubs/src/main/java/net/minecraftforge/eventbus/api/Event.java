// Stand-in of Forge 47's Event (not Forge).
package net.minecraftforge.eventbus.api;

/**
 * Empty here, unlike Forge's Event, which carries cancel and result state.
 */
public class Event {
}
