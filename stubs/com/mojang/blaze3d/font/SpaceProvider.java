/*
 * Stand-in for Minecraft's space provider: a glyph of the given advance for each codepoint of its
 * map. The bitmap, unihex and TrueType stand-ins serve their map the same way.
 */
package com.mojang.blaze3d.font;

import it.unimi.dsi.fastutil.ints.Int2FloatMap;
import it.unimi.dsi.fastutil.ints.Int2FloatOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntSet;
import it.unimi.dsi.fastutil.ints.IntSets;

import java.util.Map;

public class SpaceProvider implements GlyphProvider {
    private final Int2FloatMap advances;

    public SpaceProvider(Map<Integer, Float> advances) {
        this.advances = new Int2FloatOpenHashMap(advances);
    }

    @Override
    public UnbakedGlyph getGlyph(int codepoint) {
        if (!advances.containsKey(codepoint)) {
            return null;
        }
        float advance = advances.get(codepoint);
        return () -> bold -> advance;
    }

    @Override
    public IntSet getSupportedGlyphs() {
        return IntSets.unmodifiable(advances.keySet());
    }
}
