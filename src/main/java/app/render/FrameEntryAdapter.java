/*
 * A size-bounded cache that measures each entry by its resource size and counts a null entry as 1.
 * When putEntry reports an old value, that value goes to the load engine's recycler if an engine
 * is set.
 */
package app.render;

import loading.CachedResource;

import lru.SizeBoundedCache;

public final class FrameEntryAdapter extends SizeBoundedCache {
    public FrameEntryAdapter(long maxSize) {
        super(maxSize);
    }

    @Override
    public final int getSize(Object obj) {
        CachedResource size = (CachedResource) obj;
        if (size == null) return 1;
        return size.getSize();
    }

    /**
     * Stays null until assigned, and while it is null old entries are not recycled.
     */
    public loading.LoadEngine cache;

    @Override
    public final void putEntry(Object key, Object oldValue) {
        keys.ResourceKey key1 = (keys.ResourceKey) key;
        CachedResource entryRemoved = (CachedResource) oldValue;
        loading.LoadEngine cache;
        if ((cache = this.cache) != null && entryRemoved != null) {
            cache.recycler.recycle(entryRemoved, true);
        }
    }
}
