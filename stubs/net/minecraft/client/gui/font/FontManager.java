/*
 * Stand-in for Minecraft's font manager: a reload finalizes each font's provider list on a loader
 * thread, then applies them on the calling thread, giving each font a FontSet.
 */
package net.minecraft.client.gui.font;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.font.GlyphProvider;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.resources.Identifier;

public class FontManager {
    private final Map<Identifier, FontSet> fontSets = new LinkedHashMap<>();

    private static Set<FontOption> getFontOptions(Options options) {
        Set<FontOption> set = EnumSet.noneOf(FontOption.class);
        if (options.forceUnicodeFont) {
            set.add(FontOption.UNIFORM);
        }
        if (options.japaneseGlyphVariants) {
            set.add(FontOption.JAPANESE_VARIANTS);
        }
        return set;
    }

    /** Reloads the given fonts, each a provider list in definition order, behind the reference provider. */
    public Map<Identifier, FontSet> reload(Map<Identifier, List<GlyphProvider.Conditional>> fonts, GlyphProvider.Conditional reference) {
        Map<Identifier, List<GlyphProvider.Conditional>> finalized = new LinkedHashMap<>();
        fonts.forEach((id, providers) -> finalized.put(id, new ArrayList<>(providers)));
        // Each font runs on the common pool, off the calling thread, whereas Minecraft uses the
        // background executor its reload is given.
        CompletableFuture.allOf(finalized.values().stream()
                .map(providers -> CompletableFuture.runAsync(() -> finalizeProviderLoading(providers, reference)))
                .toArray(CompletableFuture[]::new)).join();
        apply(finalized);
        return fontSets;
    }

    /** Puts the reference provider first, then loads the glyphs ahead of use, last provider first. */
    private void finalizeProviderLoading(List<GlyphProvider.Conditional> providers, GlyphProvider.Conditional reference) {
        providers.add(0, reference);
        IntSet codepoints = new IntOpenHashSet();
        providers.forEach(provider -> codepoints.addAll(provider.provider().getSupportedGlyphs()));
        codepoints.forEach((int codepoint) -> {
            if (codepoint != ' ') {
                for (GlyphProvider.Conditional provider : Lists.reverse(providers)) {
                    if (provider.provider().getGlyph(codepoint) != null) {
                        break;
                    }
                }
            }
        });
    }

    private void apply(Map<Identifier, List<GlyphProvider.Conditional>> finalized) {
        Set<FontOption> options = getFontOptions(Minecraft.getInstance().options);
        fontSets.clear();
        finalized.forEach((id, providers) -> {
            FontSet fontSet = new FontSet();
            fontSet.reload(Lists.reverse(providers), options);
            fontSets.put(id, fontSet);
        });
    }
}
