/* Stand-in for Minecraft's font options, and the filter that says under which options a provider is used. */
package net.minecraft.client.gui.font;

import java.util.Map;
import java.util.Set;

public enum FontOption {
    UNIFORM,
    JAPANESE_VARIANTS;

    /** Each listed option must be set (true) or unset (false) for the filter to pass. */
    public record Filter(Map<FontOption, Boolean> values) {
        public static final Filter ALWAYS_PASS = new Filter(Map.of());

        public boolean apply(Set<FontOption> options) {
            return values.entrySet().stream().allMatch(entry -> options.contains(entry.getKey()) == entry.getValue());
        }
    }
}
