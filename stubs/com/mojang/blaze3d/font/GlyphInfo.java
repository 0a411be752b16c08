/* Stand-in for Minecraft's glyph metrics: the advance. */
package com.mojang.blaze3d.font;

@FunctionalInterface
public interface GlyphInfo {
    float getAdvance(boolean bold);
}
