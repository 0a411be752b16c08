/* Stand-in for Minecraft's glyph provider: a glyph per supported codepoint, and the options it is used under. */
package com.mojang.blaze3d.font;

import it.unimi.dsi.fastutil.ints.IntSet;

import net.minecraft.client.gui.font.FontOption;

public interface GlyphProvider {
    /** The glyph of this codepoint, or null when this provider has none. */
    UnbakedGlyph getGlyph(int codepoint);

    IntSet getSupportedGlyphs();

    record Conditional(GlyphProvider provider, FontOption.Filter filter) {
    }
}
