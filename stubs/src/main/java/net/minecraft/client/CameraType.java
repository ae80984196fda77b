// Stand-in of Minecraft 1.20.1's CameraType (not the game).
package net.minecraft.client;

/**
 * The game's enum also has isFirstPerson, isMirrored and cycle.
 */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
