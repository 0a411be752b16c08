/* Stand-in for Minecraft's unihex provider: the glyphs of the advances it is built with. */
package net.minecraft.client.gui.font.providers;

import com.mojang.blaze3d.font.SpaceProvider;

import java.util.Map;

public class UnihexProvider extends SpaceProvider {
    /**
     * Takes advances, not hex data.
     */
    public UnihexProvider(Map<Integer, Float> advances) {
        super(advances);
    }
}
