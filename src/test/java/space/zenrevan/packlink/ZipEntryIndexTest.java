/*
 * Builds a zip of six empty entries and checks that ZipEntryIndex.of(zip).withPrefix returns the
 * entries under a prefix in the order they were written, with directory entries included, and an
 * empty enumeration for a prefix that no entry has.
 */
package space.zenrevan.packlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipEntryIndexTest {
    @Test
    void entriesUnderAPrefixComeInArchiveOrder(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("pack.zip");
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            // assetsx/e.png shares the text assets but not assets/, and pack.mcmeta sits between
            // matching entries, so neither may appear in the result.
            for (String name : List.of("assets/b.png", "pack.mcmeta", "assets/", "assetsx/e.png", "assets/c/d.json", "assets/a.png")) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        try (ZipFile zip = new ZipFile(file.toFile())) {
            List<String> names = Collections.list(ZipEntryIndex.of(zip).withPrefix("assets/")).stream().map(ZipEntry::getName).toList();
            assertEquals(List.of("assets/b.png", "assets/", "assets/c/d.json", "assets/a.png"), names);
            assertFalse(ZipEntryIndex.of(zip).withPrefix("data/").hasMoreElements());
        }
    }
}
