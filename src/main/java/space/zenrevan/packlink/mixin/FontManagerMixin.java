package space.zenrevan.packlink.mixin;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.font.GlyphProvider;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.font.FontManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import space.zenrevan.packlink.FontSelection;

/**
 * Hooks font provider loading into the selection paths in {@link FontSelection}.
 */
@Mixin(FontManager.class)
abstract class FontManagerMixin {
    @Inject(method = "finalizeProviderLoading", at = @At("HEAD"), cancellable = true)
    private void beton$finalizeLinear(List<GlyphProvider.Conditional> unfiltered, GlyphProvider.Conditional reference,
            CallbackInfo ci) {
        if (!FontSelection.VERIFY) {
            // Skip vanilla's finalization: prepend the reference provider, pre-compute the
            // selection from the full list and start preloading the TrueType glyphs
            unfiltered.add(0, reference);
            beton$precompute(unfiltered);
            // Lists.reverse is a reversed view, so preloading walks the providers last to first
            // and ends with the reference provider.
            FontSelection.preloadTrueTypeGlyphs(Lists.reverse(unfiltered));
            // Cancelling at HEAD skips the vanilla body entirely.
            ci.cancel();
        }
    }

    /**
     * Runs only after vanilla finished, on the list as vanilla left it.
     */
    @Inject(method = "finalizeProviderLoading", at = @At("RETURN"))
    private void beton$precomputeForVerification(List<GlyphProvider.Conditional> unfiltered,
            GlyphProvider.Conditional reference, CallbackInfo ci) {
        if (FontSelection.VERIFY) {
            // Vanilla ran as usual; pre-compute afterwards so the results can be compared
            beton$precompute(unfiltered);
        }
    }

    @Inject(method = "apply", at = @At("RETURN"))
    private void beton$finishApply(CallbackInfo ci) {
        // Clear the pre-computed state and, in verification mode, log the comparison report
        FontSelection.clearPrecomputed();
        if (FontSelection.VERIFY) {
            FontSelection.logVerification();
        }
    }

    private static void beton$precompute(List<GlyphProvider.Conditional> unfiltered) {
        Minecraft minecraft = Minecraft.getInstance();
        // Without a client or its options nothing is precomputed.
        if (minecraft == null || minecraft.options == null) {
            return;
        }
        FontSelection.precompute(unfiltered, FontManagerAccessor.beton$getFontOptions(minecraft.options));
    }
}
