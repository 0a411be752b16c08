/* Stand-in for Minecraft's font set: the providers it selects for the options, and its codepoints by glyph width. */
package net.minecraft.client.gui.font;

import com.google.common.collect.Sets;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.util.Mth;

public class FontSet {
    private final Int2ObjectMap<IntList> glyphsByWidth = new Int2ObjectOpenHashMap<>();
    private List<GlyphProvider> providers = List.of();

    public void reload(List<GlyphProvider.Conditional> list, Set<FontOption> options) {
        // Only the width index and the provider list are reset here, while Minecraft's font set
        // also drops its cached glyphs and textures on reload.
        glyphsByWidth.clear();
        providers = selectProviders(list, options);
    }

    /** Each codepoint goes to the first accepted provider in list order that has a glyph for it. */
    private List<GlyphProvider> selectProviders(List<GlyphProvider.Conditional> list, Set<FontOption> options) {
        List<GlyphProvider> accepted = list.stream().filter(c -> c.filter().apply(options)).map(GlyphProvider.Conditional::provider).toList();
        IntSet codepoints = new IntOpenHashSet();
        accepted.forEach(provider -> codepoints.addAll(provider.getSupportedGlyphs()));
        Set<GlyphProvider> used = Sets.newHashSet();
        codepoints.forEach((int codepoint) -> {
            for (GlyphProvider provider : accepted) {
                UnbakedGlyph glyph = provider.getGlyph(codepoint);
                if (glyph != null) {
                    used.add(provider);
                    if (glyph.info() != SpecialGlyphs.MISSING) {
                        glyphsByWidth.computeIfAbsent(Mth.ceil(glyph.info().getAdvance(false)), k -> new IntArrayList()).add(codepoint);
                    }
                    break;
                }
            }
        });
        return accepted.stream().filter(used::contains).toList();
    }

    public List<GlyphProvider> providers() {
        return providers;
    }

    public Int2ObjectMap<IntList> glyphsByWidth() {
        return glyphsByWidth;
    }
}
