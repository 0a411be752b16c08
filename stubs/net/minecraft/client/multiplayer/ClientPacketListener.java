/*
 * Stand-in for Minecraft's client play connection. Its far end stands in for the server: it
 * decodes each payload with the codec it was sent with and keeps it.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public class ClientPacketListener {
    private final List<CustomPacketPayload> receivedByServer = new ArrayList<>();

    /**
     * This decodes locally at once, while Minecraft's listener sends the packet over the network.
     */
    public void send(RegistryFriendlyByteBuf buf, StreamCodec<RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec) {
        receivedByServer.add(codec.decode(buf));
    }

    public List<CustomPacketPayload> receivedByServer() {
        return receivedByServer;
    }
}
