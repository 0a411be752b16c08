/* Stand-in for Minecraft's download helper: copies a URL into a file, refusing more than maxSize bytes. */
package net.minecraft.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public final class HttpUtil {
    private HttpUtil() {
    }

    /**
     * There is no hash check here, while Minecraft's verifies a given hash and reuses a matching
     * cached file.
     */
    public static Path downloadFile(Path dir, URL url, int maxSize) throws IOException {
        Path file = Files.createTempFile(dir, "download", ".tmp");
        // One byte past the limit is read, which is enough to tell that the limit was exceeded.
        try (InputStream in = ByteStreams.limit(url.openStream(), maxSize + 1L)) {
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
        }
        if (Files.size(file) > maxSize) {
            Files.delete(file);
            throw new IOException("Download of " + url + " exceeds " + maxSize + " bytes");
        }
        return file;
    }
}
