package space.zenrevan.packlink;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.SpaceProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.gui.font.FontOption;
import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.client.gui.font.providers.BitmapProvider;
import net.minecraft.client.gui.font.providers.UnihexProvider;
import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Selects the providers of a font set and groups its codepoints by glyph width, meant to give
 * the same result as vanilla's selection.
 *
 * For bitmap, space, unihex and TrueType providers the winner of a codepoint is looked up as
 * the earliest such provider that has a glyph for it. Providers of any other kind are probed
 * per codepoint, but only those placed before that earliest exact provider.
 *
 * With verification enabled, results can be checked against vanilla's; differences are logged
 * and the totals are reported by {@link #logVerification()}.
 */
public final class FontSelection {
    public static final boolean VERIFY = Boolean.getBoolean("beton.fontSelection.verify");

    private static final Logger LOGGER = LoggerFactory.getLogger("BETON Pack Link");

    /**
     * Matched by exact class through getClass(), so subclasses of these types are probed rather
     * than looked up.
     */
    private static final Set<Class<?>> EXACT_TYPES = Set.of(
            BitmapProvider.class,
            SpaceProvider.class,
            UnihexProvider.class,
            TrueTypeGlyphProvider.class
    );

    /**
     * Results computed ahead of time, keyed by the identity of the forward provider list they
     * were computed for. Each entry is removed when it is taken.
     */
    private static final Map<List<GlyphProvider.Conditional>, Precomputed> PRECOMPUTED =
            Collections.synchronizedMap(new IdentityHashMap<>());
    private static final AtomicInteger VERIFIED = new AtomicInteger();
    private static final AtomicInteger MISMATCHES = new AtomicInteger();
    private static final AtomicInteger PRECOMPUTED_USED = new AtomicInteger();

    private FontSelection() {
    }

    /**
     * Returns the selected providers that win at least one codepoint, in their original order,
     * and adds every codepoint whose glyph is not the missing glyph to {@code glyphsByWidth}.
     */
    public static List<GlyphProvider> select(List<GlyphProvider.Conditional> providers,
                                             Set<FontOption> options,
                                             Int2ObjectMap<IntList> glyphsByWidth) {
        // The union of the supported glyphs of every provider whose filter accepts the options.
        final IntSet supportedGlyphs = new IntOpenHashSet();
        final List<GlyphProvider> selectedProviders = new ArrayList<>();
        final List<IntSet> ownGlyphs = new ArrayList<>();

        for (GlyphProvider.Conditional conditionalProvider : providers) {
            if (conditionalProvider.filter().apply(options)) {
                IntSet glyphs = conditionalProvider.provider().getSupportedGlyphs();
                selectedProviders.add(conditionalProvider.provider());
                ownGlyphs.add(glyphs);
                supportedGlyphs.addAll(glyphs);
            }
        }

        // No codepoint is negative, so Integer.MIN_VALUE skips nothing here.
        final Int2IntOpenHashMap firstExact = firstExactProviders(selectedProviders, ownGlyphs, Integer.MIN_VALUE);
        final int[] probed = probedProviders(selectedProviders);

        final Set<GlyphProvider> usedProviders = Sets.newHashSet();
        supportedGlyphs.forEach((int codepoint) -> {
            int exact = firstExact.get(codepoint);
            // With no exact provider, every probed provider is tried.
            int limit = exact < 0 ? Integer.MAX_VALUE : exact;

            GlyphProvider winner = null;
            UnbakedGlyph glyph = null;
            for (int index : probed) {
                // Probed indices ascend, so the loop ends once it passes the earliest exact
                // provider. That provider's index is never in probed.
                if (index > limit) {
                    break;
                }
                glyph = selectedProviders.get(index).getGlyph(codepoint);
                if (glyph != null) {
                    winner = selectedProviders.get(index);
                    break;
                }
            }
            // The exact provider's glyph is fetched again because the probe loop left glyph null.
            if (winner == null && exact >= 0) {
                winner = selectedProviders.get(exact);
                glyph = winner.getGlyph(codepoint);
            }

            // A codepoint that every provider reports but none returns a glyph for is left out of
            // both results.
            if (winner != null) {
                usedProviders.add(winner);
                // A provider that yields only the missing glyph still counts as used.
                if (glyph.info() != SpecialGlyphs.MISSING) {
                    // Widths are rounded up, for example an advance of 5.5 goes under 6.
                    glyphsByWidth.computeIfAbsent(Mth.ceil(glyph.info().getAdvance(false)), k -> new IntArrayList())
                            .add(codepoint);
                }
            }
        });

        // Keeps the original order and drops providers that won no codepoint.
        return selectedProviders.stream().filter(usedProviders::contains).toList();
    }

    /**
     * Computes and stores the selection for a provider list and options, as {@code select}
     * computes it for the reversed list.
     */
    public static void precompute(List<GlyphProvider.Conditional> forwardProviders, Set<FontOption> options) {
        Int2ObjectMap<IntList> glyphsByWidth = new Int2ObjectOpenHashMap<>();
        // Runs on the reversed list, but the result is keyed by the forward list instance.
        List<GlyphProvider> active = select(Lists.reverse(forwardProviders), options, glyphsByWidth);
        PRECOMPUTED.put(forwardProviders, new Precomputed(Set.copyOf(options), active, glyphsByWidth));
    }

    /**
     * Removes and returns the stored result for these providers and options, merging its width
     * map into the caller's - or null when none was stored for the same options.
     */
    public static @Nullable List<GlyphProvider> takePrecomputed(List<GlyphProvider.Conditional> providers,
                                                                Set<FontOption> options,
                                                                Int2ObjectMap<IntList> glyphsByWidth) {
        // Lookup is by identity. It hits only when providers is the reversed view of the list
        // given to precompute, because reversing that view gives back the same instance. The entry
        // is removed even when the options then differ.
        Precomputed result = PRECOMPUTED.remove(Lists.reverse(providers));
        if (result == null || !result.options().equals(options)) {
            return null;
        }
        // putAll replaces the caller's list for any width it already holds.
        glyphsByWidth.putAll(result.glyphsByWidth());
        PRECOMPUTED_USED.incrementAndGet();
        return result.active();
    }

    /** Drops stored results that were never taken. */
    public static void clearPrecomputed() {
        PRECOMPUTED.clear();
    }

    private record Precomputed(Set<FontOption> options, List<GlyphProvider> active, Int2ObjectMap<IntList> glyphsByWidth) {
    }

    /**
     * When any TrueType provider is present, requests the glyphs of all exact-type providers
     * once (except the space character), so they are loaded before selection needs them.
     */
    public static void preloadTrueTypeGlyphs(List<GlyphProvider.Conditional> providersInOrder) {
        if (providersInOrder.stream().noneMatch(p -> p.provider() instanceof TrueTypeGlyphProvider)) {
            return;
        }

        final List<GlyphProvider> providers = providersInOrder.stream().map(GlyphProvider.Conditional::provider).toList();
        final List<IntSet> ownGlyphs = providers.stream().map(GlyphProvider::getSupportedGlyphs).toList();
        // The result is discarded. The call is made only for its getGlyph requests.
        firstExactProviders(providers, ownGlyphs, 32);
    }

    /**
     * The index of the earliest exact-type provider that has a glyph for each codepoint, or -1
     * when there is none. {@code skippedCodepoint} is never looked up.
     */
    private static Int2IntOpenHashMap firstExactProviders(List<GlyphProvider> providers, List<IntSet> ownGlyphs,
                                                          int skippedCodepoint) {
        Int2IntOpenHashMap first = new Int2IntOpenHashMap();
        first.defaultReturnValue(-1);
        for (int i = 0; i < providers.size(); i++) {
            GlyphProvider provider = providers.get(i);
            if (EXACT_TYPES.contains(provider.getClass())) {
                int index = i;
                ownGlyphs.get(i).forEach((int codepoint) -> {
                    // Providers are visited in ascending order and an existing key is kept, so the
                    // earliest index wins.
                    if (codepoint != skippedCodepoint && !first.containsKey(codepoint) && provider.getGlyph(codepoint) != null) {
                        first.put(codepoint, index);
                    }
                });
            }
        }
        return first;
    }

    private static int[] probedProviders(List<GlyphProvider> providers) {
        final IntArrayList probed = new IntArrayList();
        for (int i = 0; i < providers.size(); i++) {
            if (!EXACT_TYPES.contains(providers.get(i).getClass())) {
                probed.add(i);
            }
        }
        return probed.toIntArray();
    }

    public static void compare(List<GlyphProvider> vanillaActive,
                               Int2ObjectMap<IntList> vanillaWidths,
                               List<GlyphProvider> linearActive,
                               Int2ObjectMap<IntList> linearWidths) {
        // Both comparisons depend on order: provider order, and codepoint order within each width.
        if (vanillaActive.equals(linearActive) && vanillaWidths.equals(linearWidths)) {
            VERIFIED.incrementAndGet();
        } else {
            MISMATCHES.incrementAndGet();
            LOGGER.error("Font selection differs from vanilla: providers {} vs {}, widths {} vs {}",
                    vanillaActive.size(), linearActive.size(), vanillaWidths.size(), linearWidths.size());
        }
    }

    public static void logVerification() {
        // Counters reset to zero, so each report covers only the time since the previous one.
        LOGGER.info("Font selection verified against vanilla: {} font sets identical, {} different, {} precomputed on loader threads",
                VERIFIED.getAndSet(0), MISMATCHES.getAndSet(0), PRECOMPUTED_USED.getAndSet(0));
    }
}
