/*
 * Writes a 2048-byte pack, then expects HttpUtil.downloadFile, given its file URL and a limit of
 * 1024, to save all 2048 bytes rather than stop at the limit.
 */
package space.zenrevan.packlink;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.util.HttpUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DownloadLimitTest {
    @Test
    void aServerPackOverTheGivenLimitIsSavedWhole(@TempDir Path dir) throws IOException {
        Path pack = Files.write(dir.resolve("pack.zip"), new byte[2048]);
        assertEquals(2048, Files.size(HttpUtil.downloadFile(dir, pack.toUri().toURL(), 1024)));
    }
}
