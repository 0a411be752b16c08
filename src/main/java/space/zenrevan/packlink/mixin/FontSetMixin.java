/*
 * Swaps in FontSelection's provider choice for vanilla's selectProviders. When VERIFY is off, the
 * HEAD hook supplies the result and vanilla never runs. When VERIFY is on, vanilla runs and the
 * RETURN hook then computes FontSelection's result separately and compares the two.
 */
package space.zenrevan.packlink.mixin;

import com.mojang.blaze3d.font.GlyphProvider;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.font.FontOption;
import net.minecraft.client.gui.font.FontSet;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import space.zenrevan.packlink.FontSelection;

/**
 * Replaces vanilla's provider selection with the one in {@link FontSelection} as the live code
 * path. In verification mode the replacement only runs as a cross-check: the vanilla selection
 * stays active and both results are compared.
 */
@Mixin(FontSet.class)
abstract class FontSetMixin {
    /**
     * Vanilla's own width index; normal mode hands it to FontSelection, and verification mode
     * compares against it.
     */
    @Shadow
    @Final
    private Int2ObjectMap<IntList> glyphsByWidth;

    @Inject(method = "selectProviders", at = @At("HEAD"), cancellable = true)
    private void beton$selectLinear(List<GlyphProvider.Conditional> list, Set<FontOption> options,
            CallbackInfoReturnable<List<GlyphProvider>> cir) {
        if (!FontSelection.VERIFY) {
            // Null means nothing precomputed matches, so select computes it now.
            List<GlyphProvider> precomputed = FontSelection.takePrecomputed(list, options, glyphsByWidth);
            // Setting a return value on this cancellable callback skips the vanilla body.
            cir.setReturnValue(precomputed != null ? precomputed : FontSelection.select(list, options, glyphsByWidth));
        }
    }

    @Inject(method = "selectProviders", at = @At("RETURN"))
    private void beton$verify(List<GlyphProvider.Conditional> list, Set<FontOption> options,
            CallbackInfoReturnable<List<GlyphProvider>> cir) {
        if (FontSelection.VERIFY) {
            // A separate map keeps the replacement's output apart from vanilla's glyphsByWidth.
            Int2ObjectMap<IntList> linearMap = new Int2ObjectOpenHashMap<>();
            List<GlyphProvider> linearList = FontSelection.takePrecomputed(list, options, linearMap);
            if (linearList == null) {
                linearList = FontSelection.select(list, options, linearMap);
            }
            // The HEAD hook did not cancel, so the return value is vanilla's own selection.
            FontSelection.compare(cir.getReturnValue(), glyphsByWidth, linearList, linearMap);
        }
    }
}
