// Stand-in of Forge 47's NetworkRegistry (not Forge): the channels built on this side, and the ones both
// ends accept at login.
package net.minecraftforge.network;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final List<ChannelBuilder> CHANNELS = new CopyOnWriteArrayList<>();

    /** The channels a server that runs this mod shares with its client. */
    public static Set<ResourceLocation> agreedChannels() {
        // Each channel's own version is tested against both predicates here, whereas Forge tests
        // each side's predicate against the version the other side announces.
        return CHANNELS.stream()
                .filter(c -> c.clientAccepted.test(c.version.get()) && c.serverAccepted.test(c.version.get()))
                .map(c -> c.name).collect(Collectors.toSet());
    }

    public static class ChannelBuilder {
        private final ResourceLocation name;
        private Supplier<String> version;
        private Predicate<String> clientAccepted, serverAccepted;

        private ChannelBuilder(ResourceLocation name) {
            this.name = name;
        }

        public static ChannelBuilder named(ResourceLocation name) { return new ChannelBuilder(name); }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) {
            this.version = version;
            return this;
        }

        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) {
            this.clientAccepted = accepted;
            return this;
        }

        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) {
            this.serverAccepted = accepted;
            return this;
        }

        public SimpleChannel simpleChannel() {
            CHANNELS.add(this);
            return new SimpleChannel(name);
        }
    }
}
