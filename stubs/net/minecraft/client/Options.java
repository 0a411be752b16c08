/* Stand-in for Minecraft's client options: the two font switches. */
package net.minecraft.client;

public class Options {
    /**
     * Plain fields here; Minecraft exposes these options as OptionInstance<Boolean> getters.
     */
    public boolean forceUnicodeFont;
    public boolean japaneseGlyphVariants;
}
