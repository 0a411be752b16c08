/* Stand-in for Minecraft's TrueType provider: the glyphs of the advances it is built with. */
package com.mojang.blaze3d.font;

import java.util.Map;

/**
 * Extends SpaceProvider here and serves the given advances, whereas Minecraft's reads glyphs from
 * a font file.
 */
public class TrueTypeGlyphProvider extends SpaceProvider {
    public TrueTypeGlyphProvider(Map<Integer, Float> advances) {
        super(advances);
    }
}
