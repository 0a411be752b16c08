package space.zenrevan.packlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.stream.IntStream;

import net.fabricmc.loader.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ServerData;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class BetonPackLinkClientTest {
    @BeforeAll
    static void loadTheMod() throws Exception {
        StandInLoader.boot();
    }

    @Test
    void joiningAListedServerSendsTheSelectedFilePacks() {
        Minecraft minecraft = new Minecraft(new Options());
        minecraft.getResourcePackRepository().setSelected(List.of("file/b.zip", "vanilla", "file/é.zip", "fabric", "file/a.zip"));

        minecraft.join("Play.MC-Server.example.:25565");
        assertEquals(List.of(new BetonPackLinkClient.ClientPacksPayload("{\"v\":1,\"packs\":[\"file/b.zip\",\"file/é.zip\",\"file/a.zip\"]}")),
                minecraft.getConnection().receivedByServer());
        minecraft.join("xmc-server.example");
        assertEquals(List.of(), minecraft.getConnection().receivedByServer());
        minecraft.join(null);
        assertEquals(List.of(), minecraft.getConnection().receivedByServer());
    }

    @Test
    void hostOfDropsASinglePortThenTrailingDotsAndIgnoresCase() {
        assertEquals("play.mc-server.example", BetonPackLinkClient.hostOf(" Play.MC-Server.example..:25565 "));
        assertEquals("[::1]:25565", BetonPackLinkClient.hostOf("[::1]:25565"));
    }

    @Test
    void onlyWholeLabelsOfAListedHostMatch() {
        assertTrue(BetonPackLinkClient.isBetonServer(new ServerData("mc-server.example")));
        assertFalse(BetonPackLinkClient.isBetonServer(new ServerData("mc-server.example.org")));
        assertFalse(BetonPackLinkClient.isBetonServer(new ServerData(null)));
        assertFalse(BetonPackLinkClient.isBetonServer(null));
    }

    @Test
    void packsJsonKeepsAtMost32Packs() {
        String json = BetonPackLinkClient.packsJson(IntStream.range(0, 40).mapToObj(i -> "file/" + i).toList());
        assertTrue(json.endsWith(",\"file/31\"]}"), json);
    }

    @Test
    void packsJsonStopsAtTheFirstPackPastTheUtf8ByteLimit() {
        // 18 bytes of frame and 4007 of this pack, so 71 bytes remain: a pack of 68 characters fills them exactly.
        String wide = "file/" + "é".repeat(2000);
        String fits = "file/" + "x".repeat(63);
        String json = BetonPackLinkClient.packsJson(List.of(wide, fits));
        assertEquals(BetonPackLinkClient.MAX_PAYLOAD_BYTES, json.getBytes(StandardCharsets.UTF_8).length);
        assertTrue(json.contains(fits));

        json = BetonPackLinkClient.packsJson(List.of(wide, fits + "x", "file/y"));
        assertEquals("{\"v\":1,\"packs\":[" + BetonPackLinkClient.quote(wide) + "]}", json);
    }

    @Test
    void quoteEscapesQuotesBackslashesAndControlCharacters() {
        assertEquals("\"a\\\"b\\\\c\\u000a\\u001fd\"", BetonPackLinkClient.quote("a\"b\\c\n\u001fd"));
    }
}
