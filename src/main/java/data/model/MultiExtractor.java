/*
 * Collects items of three source kinds by routing each ItemInfo to one of three SubCollectors. All
 * three share the parser mode and are numbered 0, 1 and 2. extract picks the collector by the
 * runtime type of the source, checked in stream, listing, group order, and hands any other type to
 * TypeChecks.reject. getItems merges the base collector's items with each sub-collector's items,
 * in that fixed order, into one read-only list.
 */
package data.model;

import checks.TypeChecks;
import collect.ItemCollector;
import exceptions.ExtractionException;
import extractor.StreamItemSource;
import extractor.SubCollector;
import grouping.GroupItemSource;
import listing.ListingItemSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MultiExtractor extends ItemCollector {
    public final SubCollector primaryExtractor;
    public final SubCollector secondaryExtractor;
    public final SubCollector tertiaryExtractor;

    public MultiExtractor(int parserMode) {
        super(parserMode);
        this.primaryExtractor = new SubCollector(parserMode, 0);
        this.secondaryExtractor = new SubCollector(parserMode, 1);
        this.tertiaryExtractor = new SubCollector(parserMode, 2);
    }

    @Override
    public final Object extract(ItemInfo source) throws ExtractionException {
        if (source instanceof StreamItemSource) {
            return this.primaryExtractor.extractStream((StreamItemSource) source);
        }
        if (source instanceof ListingItemSource) {
            return this.secondaryExtractor.extractListing((ListingItemSource) source);
        }
        if (source instanceof GroupItemSource) {
            return this.tertiaryExtractor.extractGroup((GroupItemSource) source);
        }
        TypeChecks.reject(source, "Invalid extractor type: ");
        return null;
    }

    @Override
    public final List getItems() {
        // A new copy is built on each call, so later collection does not change a list already
        // returned.
        ArrayList list = new ArrayList(Collections.unmodifiableList((ArrayList) this.items));
        list.addAll(Collections.unmodifiableList((ArrayList) this.primaryExtractor.items));
        list.addAll(Collections.unmodifiableList((ArrayList) this.secondaryExtractor.items));
        list.addAll(Collections.unmodifiableList((ArrayList) this.tertiaryExtractor.items));
        return Collections.unmodifiableList(list);
    }
}
