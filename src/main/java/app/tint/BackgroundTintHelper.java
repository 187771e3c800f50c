/*
 * Serves two unrelated jobs through the same untyped fields. Built on a View, it applies one of
 * three background tints to the view's drawable: a tint derived from the background resource, a
 * tint set through the support setters, or the view's own compat tint. Built on a BufferConsumer,
 * it keeps copied buffers in a priority queue of timestamp groups limited by resourceId. Once that
 * limit is passed, it hands the earliest groups to the consumer and recycles buffers and groups
 * through two pools. Other methods post runnables through a HandlerWrapper and forward a changed
 * Integer to a player engine.
 */
package app.tint;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import app.coroutines.Preconditions;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.PriorityQueue;

import l2.HandlerWrapper;
import l2.ScratchBuffer;

import lf.UserRecentBinding;

import m2.BufferConsumer;
import m2.BufferGroup;

import o.TintModes;

import p2.PlayerEngine;

import app.core.BackgroundTintCompat;
import app.core.ViewAttributes;

// The fields are shared between uses: the View constructor uses them for background tinting,
// the consumer constructor for a timestamp-ordered queue of buffers.
public final class BackgroundTintHelper {
    /**
     * Holds a View, BufferConsumer, HandlerWrapper or String, depending on the constructor; each
     * method casts it to the type it expects.
     */
    public Object view;
    /**
     * Holds either the DrawableManager that looks up tint lists or the pool of free
     * ScratchBuffers.
     */
    public Object tintManager;
    /**
     * Holds the resource-derived tint, the pool of free BufferGroups, or the EngineHolder used by
     * setSelectedIndex.
     */
    public Object backgroundTintInfo;
    /**
     * Holds the support-setter tint, the priority queue of pending BufferGroups, or the current
     * selected value.
     */
    public Object tintInfo;
    /**
     * Holds either a reusable TintState for the view's compat tint or the most recently created
     * group, which later buffers with the same timestamp join.
     */
    public Object tmpInfo;
    /**
     * Holds the background resource id or the queue's maximum group count; -1 marks none or
     * unbounded, and 0 makes enqueue pass every buffer straight through.
     */
    public int resourceId;

    public BackgroundTintHelper(BufferConsumer callback) {
        resourceId = -1;
        view = callback;
        tintManager = new ArrayDeque();
        backgroundTintInfo = new ArrayDeque();
        tintInfo = new PriorityQueue();
    }

    public BackgroundTintHelper(String f1, String f2, String f3, String f4, String f5, int f6) {
        view = f1;
        tintManager = f2;
        backgroundTintInfo = f3;
        tintInfo = f4;
        tmpInfo = f5;
        resourceId = f6;
    }

    public BackgroundTintHelper(View view) {
        resourceId = -1;
        this.view = view;
        tintManager = o.DrawableManager.get();
    }

    /**
     * Leaves every object field null and resourceId at 0.
     */
    public BackgroundTintHelper() {
    }

    public void enqueue(long timestamp, ScratchBuffer buffer) {
        ArrayDeque arrayDeque = (ArrayDeque) backgroundTintInfo;
        PriorityQueue priorityQueue = (PriorityQueue) tintInfo;
        // The sentinel timestamp and a limit of zero both skip the queue: the buffer goes to the
        // consumer at once and is not copied.
        if (timestamp == -9223372036854775807L || resourceId == 0) {
            ((BufferConsumer) this.view).consume(timestamp, buffer);
            return;
        }
        // With a limited and full queue, a buffer earlier than the head group is delivered at once
        // instead of queued. For example, with a limit of 2 and groups at 10 and 20, a buffer at 5
        // is consumed directly. A buffer at 30 is queued, making three groups, and trimQueue(2)
        // then delivers the group at 10.
        if (resourceId != -1 && priorityQueue.size() >= resourceId) {
            if (timestamp < ((BufferGroup) priorityQueue.peek()).timestamp) {
                ((BufferConsumer) this.view).consume(timestamp, buffer);
                return;
            }
        }
        ArrayDeque arrayDeque2 = (ArrayDeque) tintManager;
        // The copy is reset to the source's remaining byte count, and that many bytes are copied
        // from the source's position, so the queue never holds the caller's buffer.
        ScratchBuffer copy = arrayDeque2.isEmpty() ? new ScratchBuffer() : (ScratchBuffer) arrayDeque2.pop();
        copy.reset(buffer.bytesLeft());
        System.arraycopy(buffer.data, buffer.position, copy.data, 0, copy.bytesLeft());
        BufferGroup last = (BufferGroup) tmpInfo;
        // A buffer with the same timestamp as the last created group joins that group, without a
        // new queue entry or a trim.
        if (last != null && timestamp == last.timestamp) {
            ((BufferGroup) this.tmpInfo).buffers.add(copy);
            return;
        }
        // A pooled group must come back empty, which trimQueue ensures by clearing its list before
        // pooling it; the checks also reject the sentinel timestamp.
        BufferGroup group = arrayDeque.isEmpty() ? new BufferGroup() : (BufferGroup) arrayDeque.pop();
        ArrayList arrayList = group.buffers;
        Preconditions.checkArgument(timestamp != -9223372036854775807L);
        Preconditions.checkState(arrayList.isEmpty());
        group.timestamp = timestamp;
        arrayList.add(copy);
        priorityQueue.add(group);
        this.tmpInfo = group;
        // A new group can exceed the limit, so the earliest groups are delivered until the queue
        // fits again.
        if (this.resourceId != -1) {
            trimQueue(this.resourceId);
        }
    }

    /**
     * Applies at most one tint to the background, and nothing when there is no background
     * drawable. When a resource-derived tint exists, the view's compat tint list or mode is copied
     * into the reusable tmpInfo and wins if either is set. Otherwise the support tint is used if
     * set, else the resource-derived tint.
     */
    public void applyBackgroundTint() {
        View view = (View) this.view;
        Drawable background = view.getBackground();
        if (background != null) {
            boolean updated = false;
            if (this.backgroundTintInfo != null) {
                kh.TintState backupInfo;
                if ((backupInfo = (kh.TintState) this.tmpInfo) == null) {
                    backupInfo = (kh.TintState) (this.tmpInfo = new kh.TintState());
                }
                backupInfo.tintList = null;
                backupInfo.hasTintList = false;
                backupInfo.tintMode = null;
                backupInfo.hasTintMode = false;
                ColorStateList bg = BackgroundTintCompat.getTintList(view);
                if (bg != null) {
                    ((kh.TintState) backupInfo).hasTintList = true;
                    ((kh.TintState) backupInfo).tintList = bg;
                }
                PorterDuff.Mode tintMode = BackgroundTintCompat.getTintMode(view);
                if (tintMode != null) {
                    backupInfo.hasTintMode = true;
                    backupInfo.tintMode = tintMode;
                }
                if (backupInfo.hasTintList || backupInfo.hasTintMode) {
                    o.DrawableManager.tintDrawable(background, backupInfo, ((View) this.view).getDrawableState());
                    updated = true;
                }
            }
            if (!updated && (tintInfo != null)) {
                o.DrawableManager.tintDrawable((Drawable) background, (kh.TintState) tintInfo, ((View) this.view).getDrawableState());
            } else if (!updated && this.backgroundTintInfo != null) {
                o.DrawableManager.tintDrawable((Drawable) background, (kh.TintState) backgroundTintInfo, ((View) this.view).getDrawableState());
            }
        }
    }

    /**
     * Each removed group's buffers go to the consumer first and are then returned to the buffer
     * pool. The list is cleared before the group is pooled, so enqueue's empty check holds on
     * reuse.
     */
    public void trimQueue(int maxSize) {
        PriorityQueue priorityQueue = (PriorityQueue) tintInfo;
        while (priorityQueue.size() > maxSize) {
            BufferGroup group = (BufferGroup) priorityQueue.poll();
            ArrayList arrayList = group.buffers;
            for (int index = 0; index < arrayList.size(); index++) {
                ((BufferConsumer) this.view).consume(group.timestamp, (ScratchBuffer) arrayList.get(index));
                ((ArrayDeque) this.tintManager).push((ScratchBuffer) arrayList.get(index));
            }
            arrayList.clear();
            BufferGroup last = (BufferGroup) tmpInfo;
            // Dropping the last-group reference means a later buffer with this timestamp starts a
            // new group and does not join one already delivered.
            if (last != null && last.timestamp == group.timestamp) {
                this.tmpInfo = null;
            }
            ((ArrayDeque) this.backgroundTintInfo).push(group);
        }
    }

    /**
     * Reports only the tint set through the support setters, not the resource-derived or compat
     * tint; returns null when none was set.
     */
    public ColorStateList getSupportBackgroundTintList() {
        kh.TintState backgroundTintInfo = (kh.TintState) tintInfo;
        if (backgroundTintInfo != null) {
            return (ColorStateList) backgroundTintInfo.tintList;
        }
        return null;
    }

    public PorterDuff.Mode getSupportBackgroundTintMode() {
        kh.TintState backgroundTintInfo = (kh.TintState) tintInfo;
        if (backgroundTintInfo != null) {
            return (PorterDuff.Mode) backgroundTintInfo.tintMode;
        }
        return null;
    }

    /**
     * Reads three background attributes. Index 0 is the background resource, whose tint list is
     * looked up under the DrawableManager's lock and stored as the resource-derived tint. Index 1
     * sets the view's compat tint list, and index 2 is parsed into a tint mode with null as
     * fallback. The wrapper is recycled in finally, even if a lookup throws.
     */
    public void loadFromAttributes(AttributeSet attributeSet, int defStyle) {
        View view = (View) this.view;
        Context context = view.getContext();
        int[] iArr = i.Styleables.VIEW_BACKGROUND;
        UserRecentBinding tintArray = UserRecentBinding.obtain(context, attributeSet, iArr, defStyle);
        TypedArray typedArray = (TypedArray) tintArray.typedArray;
        View view2 = (View) this.view;
        ViewAttributes.saveAttributeData(view2, view2.getContext(), iArr, attributeSet, (TypedArray) tintArray.typedArray, defStyle);
        try {
            if (typedArray.hasValue(0)) {
                this.resourceId = typedArray.getResourceId(0, -1);
                o.DrawableManager drawableManager = (o.DrawableManager) this.tintManager;
                Context context2 = view.getContext();
                int id = this.resourceId;
                ColorStateList colorStateList;
                synchronized (drawableManager) {
                    colorStateList = drawableManager.resourceManager.getTintList(context2, id);
                }
                if (colorStateList != null) {
                    setInternalBackgroundTint(colorStateList);
                }
            }
            if (typedArray.hasValue(1)) {
                BackgroundTintCompat.setTintList(view, tintArray.getColorStateList(1));
            }
            if (typedArray.hasValue(2)) {
                BackgroundTintCompat.setTintMode(view, TintModes.parseTintMode(typedArray.getInt(2, -1), null));
            }
        } finally {
            tintArray.recycle();
        }
    }

    /**
     * Forgets the background resource and its derived tint, then reapplies, so a support tint can
     * still take effect.
     */
    public void reset() {
        resourceId = -1;
        setInternalBackgroundTint(null);
        applyBackgroundTint();
    }

    /**
     * Without a DrawableManager, the derived tint is cleared instead of looked up.
     */
    public void setBackgroundResource(int i) {
        ColorStateList colorStateList;
        resourceId = i;
        o.DrawableManager drawableManager = (o.DrawableManager) this.tintManager;
        if (drawableManager != null) {
            Context context = ((View) this.view).getContext();
            synchronized (drawableManager) {
                colorStateList = drawableManager.resourceManager.getTintList(context, i);
            }
        } else {
            colorStateList = null;
        }
        setInternalBackgroundTint(colorStateList);
        applyBackgroundTint();
    }

    /**
     * Drops the runnable when the handler's looper thread has died, rather than posting it.
     */
    public void post(Runnable runnable) {
        HandlerWrapper handlerWrapper = (HandlerWrapper) view;
        if (!handlerWrapper.handler.getLooper().getThread().isAlive()) {
            return;
        }
        handlerWrapper.post(runnable);
    }

    /**
     * A non-null list creates or updates the resource-derived TintState, while null removes it;
     * the tint is reapplied either way.
     */
    public void setInternalBackgroundTint(ColorStateList colorStateList) {
        if (colorStateList != null) {
            if (backgroundTintInfo == null) {
                backgroundTintInfo = new kh.TintState();
            }
            kh.TintState backgroundTintInfo = (kh.TintState) this.backgroundTintInfo;
            backgroundTintInfo.tintList = colorStateList;
            backgroundTintInfo.hasTintList = true;
        } else {
            this.backgroundTintInfo = null;
        }
        applyBackgroundTint();
    }

    /**
     * Negative limits are rejected, so only the consumer constructor sets -1 (unbounded); lowering
     * the limit delivers the excess earliest groups at once.
     */
    public void setMaxSize(int maxSize) {
        Preconditions.checkState(maxSize >= 0);
        resourceId = maxSize;
        trimQueue(maxSize);
    }

    /**
     * Marks the list as set even when it is null; a null list here still takes precedence over the
     * resource-derived tint in applyBackgroundTint.
     */
    public void setSupportBackgroundTintList(ColorStateList colorStateList) {
        if ((kh.TintState) tintInfo == null) {
            tintInfo = new kh.TintState();
        }
        kh.TintState backgroundTintInfo = (kh.TintState) this.tintInfo;
        backgroundTintInfo.tintList = colorStateList;
        backgroundTintInfo.hasTintList = true;
        applyBackgroundTint();
    }

    /**
     * Creates the support TintState on first use and keeps any tint list set earlier.
     */
    public void setSupportBackgroundTintMode(PorterDuff.Mode mode) {
        if ((kh.TintState) tintInfo == null) {
            tintInfo = new kh.TintState();
        }
        kh.TintState backgroundTintInfo = (kh.TintState) this.tintInfo;
        backgroundTintInfo.tintMode = mode;
        backgroundTintInfo.hasTintMode = true;
        applyBackgroundTint();
    }

    /**
     * Stores the new value first. Only if it differs from the old one by equals does it check the
     * engine's thread, send two messages carrying the new Integer, and notify listeners with an
     * event holding its int value.
     */
    public void setSelectedIndex(Object value) {
        Object previous = tintInfo;
        tintInfo = value;
        if (!previous.equals(value)) {
            PlayerEngine engine = ((p2.EngineHolder) backgroundTintInfo).engine;
            ((Integer) previous).intValue();
            Integer num = (Integer) value;
            int intValue = num.intValue();
            engine.checkThread();
            engine.sendMessage(num, 1, 10);
            engine.sendMessage(num, 2, 10);
            engine.listeners.send(21, new p2.IntValueEvent(intValue, 0));
        }
    }
}
