package space.zenrevan.packlink.mixin;

import java.util.Set;

import net.minecraft.client.Options;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontOption;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Invoker onto {@link FontManager#getFontOptions(Options)}, which yields the font option set for
 * the given client options.
 */
@Mixin(FontManager.class)
public interface FontManagerAccessor {
    @Invoker("getFontOptions")
    static Set<FontOption> beton$getFontOptions(Options options) {
        // Mixin replaces this body with the invoker call when it applies, so reaching this throw
        // means the invoker was never applied.
        throw new AssertionError();
    }
}
