package space.zenrevan.packlink.mixin;

import net.minecraft.util.HttpUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Raises the byte limit for downloads to at least 1 GiB, so larger server resource packs are
 * accepted.
 */
@Mixin(HttpUtil.class)
abstract class HttpUtilMixin {
    private static final int BETON_MAX_SERVER_PACK_BYTES = 1024 * 1024 * 1024;

    /**
     * ordinal 0 targets the first int parameter of downloadFile.
     */
    @ModifyVariable(method = "downloadFile", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private static int beton$raiseServerPackLimit(int maxSize) {
        // Math.max keeps any larger limit. 1024^3 = 1,073,741,824 still fits in an int.
        return Math.max(maxSize, BETON_MAX_SERVER_PACK_BYTES);
    }
}
