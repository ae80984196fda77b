// Stand-in of Forge 47's SimpleChannel (not Forge): a message sent to the server is encoded to bytes behind
// its index, decoded on the server's side and handed to its handler with the sender's context.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public class SimpleChannel {
    private record Message<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byClass = new ConcurrentHashMap<>();
    private final Map<Integer, Message<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        Message<M> message = new Message<>(index, encoder, decoder, handler);
        byClass.put(type, message);
        byIndex.put(index, message);
    }

    public boolean isRemotePresent(Connection connection) { return connection.remoteChannels.contains(name); }

    @SuppressWarnings("unchecked")
    public <M> void sendToServer(M message) {
        Connection connection = Minecraft.m_91087_().m_91403_().m_104910_();
        if (!isRemotePresent(connection)) return;
        Message<M> m = (Message<M>) byClass.get(message.getClass());
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.source.writeByte(m.index);
        m.encoder.accept(message, out);
        byte[] bytes = new byte[out.source.readableBytes()];
        out.source.readBytes(bytes);
        // The bytes never leave the process here: the server's handler runs on the caller's thread
        // before sendToServer returns, whereas Forge sends a packet and handles it later on the
        // server.
        receiveOnServer(bytes, new NetworkEvent.Context(connection.player));
    }

    @SuppressWarnings("unchecked")
    private <M> void receiveOnServer(byte[] bytes, NetworkEvent.Context context) {
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        Message<M> m = (Message<M>) byIndex.get((int) in.source.readByte());
        m.handler.accept(m.decoder.apply(in), () -> context);
    }
}
