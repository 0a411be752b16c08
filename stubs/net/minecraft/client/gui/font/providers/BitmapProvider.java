/* Stand-in for Minecraft's bitmap provider: the glyphs of the advances it is built with. */
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.SpaceProvider;

import java.util.Map;

public class BitmapProvider extends SpaceProvider {
    /**
     * Takes advances, not an image.
     */
    public BitmapProvider(Map<Integer, Float> advances) {
        super(advances);
    }
}
