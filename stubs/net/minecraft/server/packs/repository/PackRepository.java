/* Stand-in for Minecraft's resource pack repository: the selected pack IDs in selection order. */
package net.minecraft.server.packs.repository;

import java.util.Collection;
import java.util.List;

public class PackRepository {
    private List<String> selected = List.of();

    public void setSelected(Collection<String> ids) {
        // This keeps unknown IDs, while Minecraft's drops them.
        selected = List.copyOf(ids);
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }
}
