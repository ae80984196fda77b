// Stand-in of Minecraft 1.20.1's Util (not the game): the platform opens nothing, it prints the address.
package net.minecraft;

import java.net.URI;

public class Util {
    public enum OS {
        /**
         * The game's OS lists each platform, and getPlatform picks one from os.name; here it is
         * always ANY.
         */
        ANY;

        /** openUri */
        public void m_137648_(URI uri) { System.out.println("[open] " + uri); }
    }

    /** getPlatform */
    public static OS m_137581_() { return OS.ANY; }
}
