/* Stand-in for Minecraft's server list entry: the address the player joined. */
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    /**
     * Minecraft's constructor also takes a name.
     */
    public ServerData(String ip) {
        this.ip = ip;
    }
}
