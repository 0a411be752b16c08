/*
 * On joining a multiplayer server whose host matches a fixed list, the client sends that server
 * one custom payload naming its selected resource packs. onInitializeClient registers the payload
 * type and a join listener. The listener checks the server with isBetonServer, which normalizes
 * the address through hostOf, then builds JSON through describeSelectedPacks and packsJson,
 * escaping each ID with quote. The codec writes the JSON as raw UTF-8 bytes with no length prefix,
 * so reading takes every remaining byte.
 */
package space.zenrevan.packlink;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class BetonPackLinkClient implements ClientModInitializer {
    /**
     * Counts only 'file/' pack IDs that were actually written.
     */
    static final int MAX_PACKS = 32;
    /**
     * Limit on the UTF-8 size of the whole JSON string, not just the pack entries.
     */
    static final int MAX_PAYLOAD_BYTES = 4096;

    /**
     * Each entry matches a host exactly or as a parent domain.
     */
    private static final List<String> BETON_HOSTS = List.of(
            "mc-server.example",
            "203.0.113.10",
            "203.0.113.11",
            "203.0.113.12"
    );

    @Override
    public void onInitializeClient() {
        // The type must be registered for serverbound play before any send, or the payload cannot
        // be encoded.
        PayloadTypeRegistry.serverboundPlay().register(ClientPacksPayload.TYPE, ClientPacksPayload.CODEC);

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Null server data yields false, so nothing is sent.
            if (isBetonServer(client.getCurrentServer())) {
                ClientPlayNetworking.send(new ClientPacksPayload(describeSelectedPacks(client)));
            }
        });
    }

    static boolean isBetonServer(ServerData server) {
        if (server == null || server.ip == null) return false;
        String host = hostOf(server.ip);
        for (String beton : BETON_HOSTS) {
            // The added dot keeps "xb" from matching an entry "b" while "a.b" still does.
            if (host.equals(beton) || host.endsWith("." + beton)) return true;
        }
        return false;
    }

    // Drops a single ':port' suffix (addresses with several colons are left as they are) and trailing dots.
    static String hostOf(String address) {
        String value = address.trim().toLowerCase(Locale.ROOT);
        int colon = value.lastIndexOf(':');
        // "host:25565" becomes "host", but "::1" keeps its colons, and a leading ':' is not
        // stripped because colon must be above 0.
        if (colon > 0 && value.indexOf(':') == colon) value = value.substring(0, colon);
        while (value.endsWith(".")) value = value.substring(0, value.length() - 1);
        return value;
    }

    static String describeSelectedPacks(Minecraft client) {
        return packsJson(client.getResourcePackRepository().getSelectedIds());
    }

    // Builds the JSON payload from the selected 'file/' pack IDs in their selection order,
    // stopping at MAX_PACKS entries or MAX_PAYLOAD_BYTES (including the closing "]}").
    static String packsJson(Iterable<String> selectedIds) {
        StringBuilder json = new StringBuilder("{\"v\":1,\"packs\":[");
        int count = 0;
        // The header is ASCII, so its 16 chars are 16 bytes; adding 2 reserves the closing "]}",
        // making the start 18.
        int bytes = json.length() + 2;

        for (String id : selectedIds) {
            // Skipped IDs do not count toward MAX_PACKS.
            if (id == null || !id.startsWith("file/")) continue;

            // The separating comma is part of the entry, so it is counted in its bytes.
            String entry = (count == 0 ? "" : ",") + quote(id);
            int entryBytes = entry.getBytes(StandardCharsets.UTF_8).length;
            // Breaking rather than skipping keeps the output a prefix of the selection order; for
            // example, a first entry "file/a" quotes to 8 bytes, taking the total from 18 to 26.
            if (count >= MAX_PACKS || bytes + entryBytes > MAX_PAYLOAD_BYTES) {
                break;
            }
            json.append(entry);
            bytes += entryBytes;
            count++;
        }
        // With no matching IDs the result is {"v":1,"packs":[]}.
        return json.append("]}").toString();
    }

    static String quote(String value) {
        StringBuilder out = new StringBuilder(value.length() + 2).append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    record ClientPacksPayload(String json) implements CustomPacketPayload {
        static final Type<ClientPacksPayload> TYPE = new Type<>(
                Identifier.fromNamespaceAndPath("beton", "client_packs"));
        static final StreamCodec<RegistryFriendlyByteBuf, ClientPacksPayload> CODEC = CustomPacketPayload.codec(
                ClientPacksPayload::write, ClientPacksPayload::read);

        private void write(RegistryFriendlyByteBuf buf) {
            // No length prefix is written, so the payload body is exactly the JSON bytes.
            buf.writeBytes(json.getBytes(StandardCharsets.UTF_8));
        }

        private static ClientPacksPayload read(RegistryFriendlyByteBuf buf) {
            // Consumes all remaining bytes, which relies on the payload body being the JSON alone.
            byte[] bytes = new byte[buf.readableBytes()];
            buf.readBytes(bytes);
            return new ClientPacksPayload(new String(bytes, StandardCharsets.UTF_8));
        }

        @Override
        public Type<ClientPacksPayload> type() {
            return TYPE;
        }
    }
}
