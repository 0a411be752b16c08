/*
 * Keeps a name-sorted copy of each ZipFile's entries so that prefix lookups avoid scanning the
 * archive. The index is built from the full entry list on first request. It is cached in a
 * synchronized weak map, so it lives only while its ZipFile stays reachable. withPrefix
 * binary-searches for the first candidate name and walks forward while names share the prefix. It
 * then reorders that run by archiveOrder.
 */
package space.zenrevan.packlink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Index of a zip file's entries sorted by name, built once per ZipFile. Entries starting with a
 * prefix are found by binary search and returned in their order within the archive.
 */
public final class ZipEntryIndex {
    private static final Map<ZipFile, ZipEntryIndex> INDEXES = Collections.synchronizedMap(new WeakHashMap<>());

    private final String[] names;
    private final ZipEntry[] entries;
    /**
     * archiveOrder[i] is the enumeration position of entries[i].
     */
    private final int[] archiveOrder;

    private ZipEntryIndex(ZipFile zip) {
        final List<ZipEntry> all = new ArrayList<>(zip.size());
        for (Enumeration<? extends ZipEntry> source = zip.entries(); source.hasMoreElements(); ) {
            all.add(source.nextElement());
        }

        // Sort archive positions by entry name, so each sorted entry keeps its archive position.
        final Integer[] sorted = new Integer[all.size()];
        for (int i = 0; i < sorted.length; i++) {
            sorted[i] = i;
        }

        // String.compareTo gives the same order that Arrays.binarySearch assumes, and the object
        // sort is stable.
        Arrays.sort(sorted, (left, right) -> all.get(left).getName().compareTo(all.get(right).getName()));
        this.names = new String[sorted.length];
        this.entries = new ZipEntry[sorted.length];
        this.archiveOrder = new int[sorted.length];

        for (int i = 0; i < sorted.length; i++) {
            this.entries[i] = all.get(sorted[i]);
            this.names[i] = this.entries[i].getName();
            this.archiveOrder[i] = sorted[i];
        }
    }

    public static ZipEntryIndex of(ZipFile zip) {
        ZipEntryIndex index = INDEXES.get(zip);
        if (index == null) {
            index = new ZipEntryIndex(zip);
            INDEXES.put(zip, index);
        }
        return index;
    }

    public Enumeration<ZipEntry> withPrefix(String prefix) {
        // All names with the prefix sort together, starting at the insertion point. For names
        // ["a.txt","assets/x","b"] and prefix "assets/", the search returns -2, so from is 1.
        int from = Arrays.binarySearch(this.names, prefix);
        if (from < 0) {
            from = -from - 1;
        }

        int to = from;
        // Stops at the first non-matching name, so the walk only costs as much as the matches.
        while (to < this.names.length && this.names[to].startsWith(prefix)) {
            to++;
        }
        if (to == from) {
            return Collections.emptyEnumeration();
        }

        final Integer[] range = new Integer[to - from];
        for (int i = 0; i < range.length; i++) {
            range[i] = from + i;
        }

        // Restores archive order, which the name sort discarded.
        Arrays.sort(range, (left, right) -> Integer.compare(this.archiveOrder[left], this.archiveOrder[right]));

        final List<ZipEntry> matches = new ArrayList<>(range.length);
        for (Integer position : range) {
            matches.add(this.entries[position]);
        }
        return Collections.enumeration(matches);
    }
}
