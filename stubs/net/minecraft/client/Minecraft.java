/*
 * Stand-in for the Minecraft client: its options, its resource packs, and joining a server (or a
 * singleplayer world), which fires Fabric API's JOIN event as the real game does.
 */
package net.minecraft.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.server.packs.repository.PackRepository;

public class Minecraft {
    private static Minecraft instance;

    public final Options options;
    private final PackRepository resourcePackRepository = new PackRepository();
    private ServerData currentServer;
    private ClientPacketListener connection;

    public Minecraft(Options options) {
        this.options = options;
        // Each new Minecraft replaces the instance here, whereas the game creates only one.
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Joins the server at this address, or a singleplayer world when it is null. */
    public void join(String address) {
        currentServer = address == null ? null : new ServerData(address);
        connection = new ClientPacketListener();
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() { }, this);
    }

    public void disconnect() {
        currentServer = null;
        connection = null;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public PackRepository getResourcePackRepository() {
        return resourcePackRepository;
    }
}
