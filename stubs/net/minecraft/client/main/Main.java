/*
 * Example standing in for the game's start, run through the stand-in loader:
 *   Main PACK,PACK,... SERVER,SERVER,... FILE MAX_BYTES
 * It reloads a small font, selects the packs and joins each server in turn, then downloads FILE
 * with a limit of MAX_BYTES, printing what each step produced.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.SpaceProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;

import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontOption;
import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.client.gui.font.providers.BitmapProvider;
import net.minecraft.client.gui.font.providers.UnihexProvider;
import net.minecraft.resources.Identifier;
import net.minecraft.util.HttpUtil;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // Minecraft's entry point parses named options such as --username, but this one takes
        // exactly four positional arguments and exits with status 2 if it gets any other count.
        if (args.length != 4) {
            System.err.println("usage: Main PACK,PACK,... SERVER,SERVER,... FILE MAX_BYTES");
            System.exit(2);
        }
        Minecraft minecraft = new Minecraft(new Options());

        GlyphProvider reference = new GlyphProvider() {
            @Override
            public UnbakedGlyph getGlyph(int codepoint) {
                return codepoint == 68 ? SpecialGlyphs.MISSING : null;
            }

            @Override
            public IntSet getSupportedGlyphs() {
                return IntSet.of(68);
            }
        };
        List<String> names = List.of("truetype", "unihex subclass", "bitmap", "space", "reference");
        List<GlyphProvider> providers = List.of(new TrueTypeGlyphProvider(Map.of(65, 7.0F, 67, 8.0F, 69, 8.0F)),
                new UnihexProvider(Map.of(66, 9.0F, 67, 2.0F)) { }, new BitmapProvider(Map.of(65, 5.5F, 66, 6.0F)),
                new SpaceProvider(Map.of(32, 4.0F)), reference);
        List<GlyphProvider.Conditional> font = providers.stream()
                .map(provider -> new GlyphProvider.Conditional(provider, FontOption.Filter.ALWAYS_PASS)).toList();
        new FontManager().reload(Map.of(Identifier.fromNamespaceAndPath("minecraft", "default"), font.subList(0, 4)), font.get(4))
                .forEach((id, fontSet) -> System.out.println("font " + id + ": providers "
                        + fontSet.providers().stream().map(provider -> names.get(providers.indexOf(provider))).toList()
                        + ", codepoints by width " + fontSet.glyphsByWidth()));

        minecraft.getResourcePackRepository().setSelected(List.of(args[0].split(",")));
        for (String server : args[1].split(",")) {
            minecraft.join(server);
            List<?> received = minecraft.getConnection().receivedByServer();
            System.out.println("server " + server + ": " + (received.isEmpty() ? "nothing received" : "received " + received));
            minecraft.disconnect();
        }

        try {
            Path saved = HttpUtil.downloadFile(Files.createTempDirectory("downloads"), Path.of(args[2]).toUri().toURL(),
                    Integer.parseInt(args[3]));
            System.out.println("download: saved " + Files.size(saved) + " bytes with a limit of " + args[3]);
        } catch (IOException e) {
            System.out.println("download failed: " + e.getMessage());
        }
    }
}
