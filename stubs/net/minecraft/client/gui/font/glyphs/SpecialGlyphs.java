/* Stand-in for Minecraft's special glyphs: the missing glyph, a 6-wide box. */
package net.minecraft.client.gui.font.glyphs;

import com.mojang.blaze3d.font.GlyphInfo;
import com.mojang.blaze3d.font.UnbakedGlyph;

public enum SpecialGlyphs implements GlyphInfo, UnbakedGlyph {
    MISSING;

    /**
     * This ignores bold, while Minecraft's adds one for bold.
     */
    @Override
    public float getAdvance(boolean bold) {
        return 6.0F;
    }

    @Override
    public GlyphInfo info() {
        return this;
    }
}
