/*
 * Holds disposables that are disposed together; kind chooses the storage. Kind 0 uses an
 * open-addressing hash table of type j_2, and any other kind uses a LinkedList. The disposed flag
 * is read without a lock as a fast path, then rechecked inside synchronized(this), and items is
 * only changed under that lock. Once the group is disposed, add disposes its argument at once and
 * returns false, and remove finds nothing. dispose runs every stored disposable outside the lock
 * and gathers their failures into one thrown exception.
 */
package app.disposable;

import androidx.datastore.preferences.protobuf.j_2;

import app.common.CommonUtils;

import app.exceptions.ExceptionUtil;

import app.rxexceptions.CompositeException;

import app.scheduling.ManagedDisposable;

import app.validation.App;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class DisposableGroup implements Disposable {
    /**
     * Chosen once and read by every method: 0 selects the hash table, and any other value selects
     * the linked list.
     */
    public final int kind;
    public volatile boolean disposed;
    /**
     * Either a j_2 table or a LinkedList, depending on kind; it is null until the first add and is
     * set back to null by dispose.
     */
    public Object items;

    public DisposableGroup(int kind) {
        this.kind = kind;
    }

    @Override
    public final void dispose() {
        switch (this.kind) {
            case 0:
                if (disposed) {
                    return;
                }

                j_2 set;
                // Recheck under the lock so only one thread flips disposed and takes the items;
                // detaching them first lets the disposals run without holding the lock.
                synchronized (this) {
                    if (disposed) {
                        return;
                    }
                    disposed = true;
                    set = (j_2) this.items;
                    this.items = null;
                }

                if (set != null) {
                    List descriptor = null;
                    Object[] table = (Object[]) set.e;
                    // Walks the raw table slots; empty slots are null and are skipped by the
                    // instanceof test.
                    for (Object o : table) {
                        if (o instanceof Disposable) {
                            try {
                                ((Disposable) o).dispose();
                            } catch (Throwable t) {
                                // Fatal errors escape at once; others are collected so the
                                // remaining disposables still get disposed.
                                CommonUtils.throwIfFatal(t);
                                if (descriptor == null) {
                                    descriptor = new ArrayList();
                                }
                                descriptor.add(t);
                            }
                        }
                    }
                    if (descriptor != null) {
                        // A single failure goes through ExceptionUtil.wrapOrThrow, while two or
                        // more are combined into one CompositeException.
                        if (descriptor.size() == 1) {
                            throw ExceptionUtil.wrapOrThrow((Throwable) descriptor.get(0));
                        }
                        throw new CompositeException(descriptor);
                    }
                }
                return;
            default:
                if (disposed) {
                    return;
                }

                // Same protocol as kind 0, except items is a LinkedList visited in insertion
                // order.
                List<Disposable> items;
                synchronized (this) {
                    if (disposed) {
                        return;
                    }
                    disposed = true;
                    items = (LinkedList<Disposable>) this.items;
                    this.items = null;
                }

                if (items != null) {
                    List<Throwable> errors = null;
                    for (Disposable dr : items) {
                        try {
                            dr.dispose();
                        } catch (Throwable t) {
                            CommonUtils.throwIfFatal(t);
                            if (errors == null) {
                                errors = new ArrayList<>();
                            }
                            errors.add(t);
                        }
                    }
                    if (errors != null) {
                        if (errors.size() == 1) {
                            throw ExceptionUtil.wrapOrThrow(errors.get(0));
                        }
                        throw new CompositeException(errors);
                    }
                }
        }
    }

    public final boolean add(Disposable disposable) {
        switch (this.kind) {
            case 0:
                boolean added = true;
                if (!disposed) {
                    j_2 set;
                    // Recheck after taking the lock, since dispose may have run between the
                    // unlocked read and here.
                    synchronized (this) {
                        if (!disposed) {
                            set = (j_2) this.items;
                            if (set == null) {
                                set = new j_2(3);
                                // 16 slots with a 0.75 load factor
                                int capacity = 1 << 32 - Integer.numberOfLeadingZeros(15);
                                // With capacity 16 the mask is 15, so slot arithmetic is a bitwise
                                // and; this depends on capacity being a power of two.
                                set.b = capacity - 1;
                                // Growth threshold: 0.75 times 16 gives 12 entries.
                                set.d = (int) (0.75F * capacity);
                                set.e = new Object[capacity];
                                this.items = set;
                            }
                            set.a(disposable);
                            // Returns true whatever set.a does with the entry, since its result is
                            // not checked.
                            return added;
                        }
                    }
                }
                // Reached only when the group is already disposed, so the newcomer is disposed
                // immediately instead of being kept.
                disposable.dispose();
                return false;
            default:
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            LinkedList<Disposable> items = (LinkedList<Disposable>) this.items;
                            if (items == null) {
                                items = new LinkedList<>();
                                this.items = items;
                            }
                            items.add(disposable);
                            return true;
                        }
                    }
                }
                disposable.dispose();
                return false;
        }
    }

    public final boolean remove(Disposable disposable) {
        switch (this.kind) {
            case 0: {
                // Only kind 0 rejects a null argument up front.
                App.checkNotNull(disposable, "disposables is null");
                boolean removed = false;
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            j_2 set = (j_2) this.items;
                            if (set != null) {
                                Object[] table = (Object[]) set.e;
                                int mask = set.b;
                                // Scrambles the hash by multiplying with -1640531527, then xors
                                // the top 16 bits into the low ones and masks to a slot; with mask
                                // 15 the index is the low 4 bits.
                                int hash = disposable.hashCode() * -1640531527;
                                int index = ((hash ^ (hash >>> 16)) & mask);
                                Object previous = table[index];
                                if (previous != null) {
                                    if (previous.equals(disposable)) {
                                        set.V(table, index, mask);
                                        removed = true;
                                    } else {
                                        // Linear probing: step to the next slot, wrapping with the
                                        // mask (index 15 goes to 0), until a match or an empty
                                        // slot.
                                        while (true) {
                                            index = index + 1 & mask;
                                            Object current = table[index];
                                            // An empty slot ends the probe chain, which means the
                                            // disposable is not in the table.
                                            if (current == null) {
                                                break;
                                            }
                                            if (current.equals(disposable)) {
                                                set.V(table, index, mask);
                                                removed = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // Returns false when the group is disposed, when nothing was ever added, or when
                // there is no match; a disposed group reports false even for former members.
                return removed;
            }
            default: {
                boolean removed = false;
                if (!disposed) {
                    synchronized (this) {
                        if (!disposed) {
                            LinkedList<Disposable> items = (LinkedList<Disposable>) this.items;
                            // LinkedList.remove compares with equals and drops only the first
                            // match.
                            if (items != null && items.remove(disposable)) {
                                removed = true;
                            }
                        }
                    }
                }
                return removed;
            }
        }
    }

    public final boolean removeAndDispose(Disposable d) {
        switch (this.kind) {
            case 0:
                // Disposes d only if this call removed it, so d is left untouched when the group
                // is already disposed or never held it.
                if (remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
            default:
                // For non-zero kinds d is disposed through the Disposable interface after it was
                // removed.
                if (remove(d)) {
                    d.dispose();
                    return true;
                }
                return false;
        }
    }
}
