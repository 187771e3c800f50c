/*
 * Snapshots an item collector at construction. Streams are wrapped read-only, and items come from
 * getItems, which for a MultiExtractor merges its sub-collectors.
 */
package data.model;

import collect.ItemCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ExtractorResult {
    public final List items;
    public final List streams;

    static {
        Collections.emptyList();
    }

    public ExtractorResult(ItemCollector extractor) {
        List list = (ArrayList) extractor.streams;
        List mappedList = Collections.unmodifiableList(list);
        this.streams = mappedList;
        this.items = extractor.getItems();
    }
}
