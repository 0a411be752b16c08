package space.zenrevan.packlink;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.Lists;
import com.mojang.blaze3d.font.GlyphProvider;
import com.mojang.blaze3d.font.SpaceProvider;
import com.mojang.blaze3d.font.TrueTypeGlyphProvider;
import com.mojang.blaze3d.font.UnbakedGlyph;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.font.FontManager;
import net.minecraft.client.gui.font.FontOption;
import net.minecraft.client.gui.font.FontSet;
import net.minecraft.client.gui.font.glyphs.SpecialGlyphs;
import net.minecraft.client.gui.font.providers.BitmapProvider;
import net.minecraft.client.gui.font.providers.UnihexProvider;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class FontSelectionTest {
    /** Has only the missing glyph, for 68, and notes the threads that ask for it. */
    static final class Reference implements GlyphProvider {
        /**
         * Concurrent because reload finalizes each font in its own async task, so getGlyph can be
         * called from several pool threads at once.
         */
        final Set<Thread> callers = ConcurrentHashMap.newKeySet();

        @Override
        public UnbakedGlyph getGlyph(int codepoint) {
            callers.add(Thread.currentThread());
            // Only 68 yields a glyph, and that one is the missing glyph, so this provider never
            // adds a width to any selection.
            return codepoint == 68 ? SpecialGlyphs.MISSING : null;
        }

        @Override
        public IntSet getSupportedGlyphs() {
            return IntSet.of(68);
        }
    }

    static final Identifier FONT = Identifier.fromNamespaceAndPath("minecraft", "default");

    static List<GlyphProvider.Conditional> conditionals(GlyphProvider... providers) {
        // Every provider passes its filter here, so only glyphs, provider order and the probed or
        // exact kind decide the selection.
        return Arrays.stream(providers).map(p -> new GlyphProvider.Conditional(p, FontOption.Filter.ALWAYS_PASS)).toList();
    }

    /**
     * The previous stream is restored in finally, so a failing action still leaves System.err as
     * it was; only what the action writes to System.err is returned.
     */
    static String logged(Runnable action) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** Reloads a font defined as truetype, unihex subclass, bitmap, and checks the selection worked out by hand. */
    static void reloadAndCheck(Reference reference) {
        // Constructing it sets the static instance whose options FontManager.apply reads; both
        // switches stay false, so the option set is empty.
        new Minecraft(new Options());
        GlyphProvider trueType = new TrueTypeGlyphProvider(Map.of(65, 7.0F, 69, 8.0F));
        // The empty body makes an anonymous subclass, which selection probes glyph by glyph rather
        // than trusting its supported-glyph list.
        GlyphProvider probed = new UnihexProvider(Map.of(66, 9.0F, 67, 2.0F)) { };
        GlyphProvider bitmap = new BitmapProvider(Map.of(65, 5.5F, 66, 4.0F));
        // The reference is passed apart from the definitions so reload can put it ahead of them;
        // once apply reverses the list it ends up last.
        FontSet fontSet = new FontManager().reload(Map.of(FONT, conditionals(trueType, probed, bitmap)),
                conditionals(reference).get(0)).get(FONT);

        // The last definition comes first and the reference provider last.
        assertEquals(List.of(bitmap, probed, trueType, reference), fontSet.providers());
        // Worked out: 65 comes from bitmap at 5.5, rounded up to 6, ahead of trueType's 7.0; 66
        // from bitmap at 4.0 ahead of probed's 9.0; 67 only from probed at 2.0; 69 only from
        // trueType at 8.0; the reference's 68 is the missing glyph and gets no width.
        assertEquals(Map.of(6, IntList.of(65), 4, IntList.of(66), 2, IntList.of(67), 8, IntList.of(69)), fontSet.glyphsByWidth());
    }

    @Test
    void reloadSelectsThePrecomputedProvidersOnTheLoaderThread() {
        Reference reference = new Reference();
        reloadAndCheck(reference);
        // The reference was asked only on loader threads, so FontSet.reload on this thread is
        // expected to query no provider and take the selection made while finalizing.
        assertFalse(reference.callers.contains(Thread.currentThread()));
    }

    @Test
    void aProbedProviderWinsOnlyBeforeTheEarliestExactProvider() {
        // A subclass of an exact type is probed, so its glyph is found though it lists none.
        GlyphProvider hidden = new BitmapProvider(Map.of(65, 1.0F)) {
            @Override
            public IntSet getSupportedGlyphs() {
                return IntSet.of();
            }
        };
        GlyphProvider exact = new BitmapProvider(Map.of(65, 2.0F, 66, 2.0F));
        GlyphProvider after = new UnihexProvider(Map.of(66, 3.0F)) { };
        Int2ObjectMap<IntList> widths = new Int2ObjectOpenHashMap<>();

        // hidden comes before exact, so its unlisted 65 at 1.0 wins; after is probed but follows
        // exact, so exact keeps 66 at 2.0 and after, supplying nothing, is left out.
        assertEquals(List.of(hidden, exact), FontSelection.select(conditionals(hidden, exact, after), Set.of(), widths));
        assertEquals(Map.of(1, IntList.of(65), 2, IntList.of(66)), widths);
    }

    @Test
    void missingGlyphsAddNoWidthAndRejectedProvidersAreLeftOut() {
        GlyphProvider rejected = new BitmapProvider(Map.of(32, 9.0F, 70, 9.0F));
        GlyphProvider space = new SpaceProvider(Map.of(32, 2.25F));
        GlyphProvider reference = new Reference();
        List<GlyphProvider.Conditional> providers = new ArrayList<>(conditionals(space, reference));
        // Inserted first with a filter that requires UNIFORM, which the empty option set given to
        // select lacks, so its 9.0 glyphs for 32 and 70 never count.
        providers.add(0, new GlyphProvider.Conditional(rejected, new FontOption.Filter(Map.of(FontOption.UNIFORM, true))));
        Int2ObjectMap<IntList> widths = new Int2ObjectOpenHashMap<>();

        assertEquals(List.of(space, reference), FontSelection.select(providers, Set.of(), widths));
        // Space's 2.25 rounds up to 3; 70 gets no entry because only the rejected provider has it.
        assertEquals(Map.of(3, IntList.of(32)), widths);
    }

    @Test
    void aPrecomputedSelectionIsTakenOnceThroughTheReversedViewForTheSameOptions() {
        GlyphProvider bitmap = new BitmapProvider(Map.of(65, 1.0F));
        List<GlyphProvider.Conditional> forward = conditionals(bitmap);
        Int2ObjectMap<IntList> widths = new Int2ObjectOpenHashMap<>();
        FontSelection.precompute(forward, Set.of());

        // A copy with the same elements is not matched, while a fresh reversed view of forward is,
        // so lookup goes by the list the view reverses, not by contents.
        assertNull(FontSelection.takePrecomputed(new ArrayList<>(Lists.reverse(forward)), Set.of(), widths));
        assertEquals(List.of(bitmap), FontSelection.takePrecomputed(Lists.reverse(forward), Set.of(), widths));
        assertEquals(Map.of(1, IntList.of(65)), widths);
        // A second take finds nothing, since a precomputed selection is handed out only once.
        assertNull(FontSelection.takePrecomputed(Lists.reverse(forward), Set.of(), widths));

        FontSelection.precompute(forward, Set.of());
        // Precomputed again for no options, it is not returned when asked for with UNIFORM.
        assertNull(FontSelection.takePrecomputed(Lists.reverse(forward), Set.of(FontOption.UNIFORM), widths));
    }

    @Test
    void aDifferenceFromVanillaIsCountedAndLogged() {
        String log = logged(() -> {
            // A selection holding the reference, compared with an empty one, counts as one
            // difference in the report.
            FontSelection.compare(List.of(new Reference()), new Int2ObjectOpenHashMap<>(), List.of(), new Int2ObjectOpenHashMap<>());
            FontSelection.logVerification();
        });
        assertTrue(log.contains("Font selection differs from vanilla"), log);
        assertTrue(log.contains("0 font sets identical, 1 different"), log);
    }
}
