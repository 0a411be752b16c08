/* Stand-in for Minecraft's unbaked glyph: its metrics. */
package com.mojang.blaze3d.font;

@FunctionalInterface
public interface UnbakedGlyph {
    GlyphInfo info();
}
