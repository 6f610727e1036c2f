/*
 * Loads and tints drawables by resource id for a given Context. getDrawable hands off to
 * getDrawableInternal, which runs a one-time platform check, asks loadDrawableFromCache for a
 * drawable, falls back to DrawableLoader.load, and passes any result through tintDrawable. Tinting
 * first looks for a ColorStateList kept per context in tintLists, which addTintList fills from
 * hooks. Without one, it applies a color filter picked by resource id from the id lists in hooks.
 * Constant states are cached per context behind weak references, and color filters are shared
 * across instances through a static cache locked on the class.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class AppCompatDrawableManager {
    public static final PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;
    /**
     * Singleton, created on the first getInstance call; getInstance creates and reads it under the
     * class monitor.
     */
    public static AppCompatDrawableManager instance;
    /**
     * Shared by every instance and touched in the shown code only inside getPorterDuffColorFilter
     * under the class lock, keyed by the int that combines color and mode.
     */
    public static final SmallIntKey colorFilterCache = new SmallIntKey(6);
    /**
     * Created lazily by addTintList; each context gets its own array of ColorStateList values
     * whose resource-id keys are kept ascending for binary search, and an entry goes away when the
     * WeakHashMap drops a collected context.
     */
    public WeakHashMap<Context, IntKeyedArray> tintLists;
    /**
     * Scratch value reused by every loadDrawableFromCache call instead of allocating one per
     * lookup; nested loads overwrite it, so any field still needed must be copied out before a
     * nested getDrawable call.
     */
    public TypedValue tmpValue;
    /**
     * When null, getTintList returns null, tintDrawable leaves the drawable untinted, and
     * loadDrawableFromCache builds nothing itself.
     */
    public DrawableHook hooks;
    /**
     * Set before the test load so that the nested getDrawable call skips the check instead of
     * recursing forever; cleared again on failure so a later call retries.
     */
    public boolean vectorChecked;
    /**
     * Maps each context to a LongKeyedArray from the resource key built in loadDrawableFromCache
     * to a WeakReference of a ConstantState.
     */
    public final WeakHashMap<Context, LongKeyedArray> drawableCache = new WeakHashMap<>(0);

    /**
     * The synchronized static method and the inner block lock the same class monitor; Java
     * monitors are reentrant, so the nested lock never blocks.
     */
    public static synchronized AppCompatDrawableManager getInstance() {
        AppCompatDrawableManager appCompatDrawableManager;
        synchronized (AppCompatDrawableManager.class) {
            if (instance == null) {
                instance = new AppCompatDrawableManager();
            }
            appCompatDrawableManager = instance;
        }
        return appCompatDrawableManager;
    }

    public static synchronized PorterDuffColorFilter getPorterDuffColorFilter(int color, PorterDuff.Mode mode) {
        PorterDuffColorFilter filter;
        synchronized (AppCompatDrawableManager.class) {
            IntKey intKey = colorFilterCache;
            // The key is mode.hashCode() + (31 + color) * 31; for color 1 the color part is 32 *
            // 31 = 992, and the mode's hash is added to it.
            int hash = (31 + color) * 31;
            filter = (PorterDuffColorFilter) intKey.get(mode.hashCode() + hash);
            // On a miss a new filter is made and stored, so later calls with the same color and
            // mode get the same object back.
            if (filter == null) {
                filter = new PorterDuffColorFilter(color, mode);
                intKey.put(mode.hashCode() + hash, filter);
            }
        }
        return filter;
    }

    /**
     * Both methods are synchronized on this, so the delegation only re-enters a lock already held.
     */
    public final synchronized Drawable getDrawable(Context context, int resId) {
        return getDrawableInternal(context, resId);
    }

    public final synchronized Drawable getDrawableInternal(Context context, int resId) {
        // The check loads one fixed resource and requires the platform VectorDrawable class; any
        // other result, null included, throws IllegalStateException out to the getDrawable caller.
        if (!vectorChecked) {
            vectorChecked = true;
            Drawable testDrawable = getDrawable(context, 2131165269);
            if (testDrawable == null || !"android.graphics.drawable.VectorDrawable".equals(testDrawable.getClass().getName())) {
                vectorChecked = false;
                throw new IllegalStateException("This app has been built with an incorrect configuration. Please configure your build for VectorDrawableCompat.");
            }
        }
        // Cache first, then the general loader; tinting runs only on a non-null drawable, so null
        // comes back when neither source produces one.
        Drawable drawable = loadDrawableFromCache(context, resId);
        if (drawable == null) {
            drawable = DrawableLoader.load(context, resId);
        }
        if (drawable != null) {
            drawable = tintDrawable(context, resId, drawable);
        }
        return drawable;
    }

    /**
     * Looks up the context's sorted array by binary search, where a negative index or a DELETED
     * marker counts as absent. On a miss it asks hooks and stores a non-null answer through
     * addTintList so the next call hits. A null answer is not stored, so hooks is asked again on
     * every call for that id.
     */
    public final synchronized ColorStateList getTintList(Context context, int resId) {
        WeakHashMap<Context, IntKeyedArray> tintLists = this.tintLists;
        ColorStateList colorStateList = null;
        IntKeyedArray array;
        ColorStateList cached;
        if (tintLists != null && (array = tintLists.get(context)) != null) {
            int index = Equality.binarySearchInts(array.keys, array.size, resId);
            Object value;
            if (index < 0 || (value = array.values[index]) == IntKeyedArray.DELETED) {
                value = null;
            }
            cached = (ColorStateList) value;
        } else {
            cached = null;
        }
        if (cached == null) {
            DrawableHook drawableHook = this.hooks;
            if (drawableHook != null) {
                colorStateList = drawableHook.getTintList(context, resId);
            }
            if (colorStateList != null) {
                addTintList(context, resId, colorStateList);
            }
            cached = colorStateList;
        }
        return cached;
    }

    /**
     * Returns a fresh drawable from a cached constant state while that state is still reachable.
     * Otherwise it builds a LayerDrawable for one id and caches its state, and returns null for
     * every other id so the caller falls back to DrawableLoader. It takes the manager's monitor
     * for the lookup and for the store; getDrawableInternal, its caller here, already holds it.
     */
    public final Drawable loadDrawableFromCache(Context context, int resId) {
        if (tmpValue == null) {
            tmpValue = new TypedValue();
        }
        TypedValue typedValue = tmpValue;
        // With resolveRefs true, getValue follows references, so the key describes the final
        // resource rather than an alias.
        context.getResources().getValue(resId, typedValue, true);
        // Nested loads reuse the TypedValue, so this resource's mask is kept now.
        int changingConfigurations = typedValue.changingConfigurations;
        // The asset cookie fills the upper 32 bits and data the lower; cookie 2 with data 5 gives
        // 0x0000000200000005.
        long key = ((long) typedValue.assetCookie) << 32 | typedValue.data;
        Drawable drawable = null;
        Drawable cached = null;
        synchronized (this) {
            LongKeyedArray cache = drawableCache.get(context);
            if (cache != null) {
                int index = Equality.binarySearchLongs(cache.keys, cache.size, key);
                Object entry;
                if (index < 0 || (entry = cache.values[index]) == LongKeyedArray.DELETED) {
                    entry = null;
                }
                WeakReference weakReference = (WeakReference) entry;
                // The reference returns null once the collector has cleared it; only in that case
                // is the entry dropped.
                if (weakReference != null) {
                    Drawable.ConstantState constantState = (Drawable.ConstantState) weakReference.get();
                    if (constantState != null) {
                        cached = constantState.newDrawable(context.getResources());
                    } else {
                        // the constant state was collected, drop the stale entry
                        int staleIndex = Equality.binarySearchLongs(cache.keys, cache.size, key);
                        // The key is marked DELETED and garbage is flagged instead of removing the
                        // key, so the sorted key array keeps its shape; the repeated search finds
                        // the same slot because nothing changed under the lock.
                        if (staleIndex >= 0) {
                            Object[] values = cache.values;
                            Object deleted = LongKeyedArray.DELETED;
                            if (values[staleIndex] != deleted) {
                                values[staleIndex] = deleted;
                                cache.garbage = true;
                            }
                        }
                    }
                }
            }
        }
        if (cached != null) {
            return cached;
        }
        // Only with hooks set and for this one id does the method build a drawable itself: a
        // LayerDrawable of two other resources loaded through getDrawable, so each layer is itself
        // looked up, loaded and tinted. Only this layered drawable ever reaches the store step
        // below.
        if (this.hooks != null && resId == 2131165200) {
            drawable = new LayerDrawable(new Drawable[]{getDrawable(context, 2131165199), getDrawable(context, 2131165201)});
        }
        // Nothing was built, and returning null sends getDrawableInternal on to DrawableLoader.
        if (drawable == null) {
            return drawable;
        }
        // The built drawable reports this resource's changing configurations, so its constant
        // state carries them into the cache.
        drawable.setChangingConfigurations(changingConfigurations);
        synchronized (this) {
            Drawable.ConstantState constantState = drawable.getConstantState();
            // A drawable without a constant state cannot be re-created from the cache, so it is
            // returned without being stored.
            if (constantState == null) {
                return drawable;
            }
            LongKeyedArray cache = drawableCache.get(context);
            if (cache == null) {
                cache = new LongKeyedArray();
                cache.garbage = false;
                // smallest (1 << shift) - 12 bytes that holds at least 80 bytes, counted in longs
                int shift = 4;
                int bytes;
                // Worked sizing: shift 4 gives 4 bytes, 5 gives 20, 6 gives 52 and 7 gives 116,
                // the first at least 80, so the capacity is 116 / 8 = 14 slots.
                while (true) {
                    bytes = 80;
                    if (shift >= 32) {
                        break;
                    }
                    bytes = (1 << shift) - 12;
                    if (80 <= bytes) {
                        break;
                    }
                    shift++;
                }
                int capacity = bytes / 8;
                cache.keys = new long[capacity];
                cache.values = new Object[capacity];
                drawableCache.put(context, cache);
            }
            // The WeakReference lets the collector reclaim the state once nothing else holds it; a
            // later lookup then drops the stale key.
            cache.put(key, new WeakReference<>(constantState));
        }
        return drawable;
    }

    /**
     * A ColorStateList from getTintList wins and is set as the tint. Without one, hooks decides by
     * resource id: one id and a set of three ids are treated as LayerDrawables with per-layer
     * color filters. Other ids get a single filter whose theme color, mode and alpha depend on
     * which hooks list holds the id. Ids matched by none of these, and every id when hooks is
     * null, come back unchanged.
     */
    public final Drawable tintDrawable(Context context, int resId, Drawable drawable) {
        PorterDuff.Mode mode;
        ColorStateList tintList = getTintList(context, resId);
        if (tintList != null) {
            // Mutating first gives this drawable its own state, so the tint does not reach other
            // drawables sharing the same constant state; DrawableCompat decides when that is
            // allowed.
            if (DrawableCompat.canSafelyMutate(drawable)) {
                drawable = drawable.mutate();
            }
            DrawableTint.setTintList(drawable, tintList);
            // Only this id overrides the tint mode, to MULTIPLY; every other id keeps the
            // drawable's current mode.
            if (hooks != null && resId == 2131165253) {
                mode = PorterDuff.Mode.MULTIPLY;
            } else {
                mode = null;
            }
            if (mode != null) {
                DrawableTint.setTintMode(drawable, mode);
            }
            return drawable;
        }
        DrawableHook drawableHook = hooks;
        // Default theme attribute, used for ids in the normal list; the branches below replace it.
        int colorAttr = 2130903131;
        if (drawableHook != null) {
            if (resId == 2131165250) {
                // The cast assumes the resource is a LayerDrawable, so any other type throws
                // ClassCastException here. The background and secondaryProgress layers take the
                // color of one theme attribute and the progress layer that of another, all with
                // the default tint mode.
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                int color = ThemeColors.getColor(context, 2130903131);
                PorterDuff.Mode layerMode = ResourceManager.defaultTintMode;
                DrawableHook.applyColorFilter(background, color, layerMode);
                DrawableHook.applyColorFilter(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), ThemeColors.getColor(context, 2130903131), layerMode);
                DrawableHook.applyColorFilter(layerDrawable.findDrawableByLayerId(android.R.id.progress), ThemeColors.getColor(context, 2130903129), layerMode);
                return drawable;
            }
            // Works like the branch above, but the background uses the disabled color of the first
            // attribute, and both progress layers share the second attribute's color.
            if (resId == 2131165241 || resId == 2131165240 || resId == 2131165242) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                Drawable background = layerDrawable.findDrawableByLayerId(android.R.id.background);
                int color = ThemeColors.getDisabledColor(context, 2130903131);
                PorterDuff.Mode layerMode = ResourceManager.defaultTintMode;
                DrawableHook.applyColorFilter(background, color, layerMode);
                DrawableHook.applyColorFilter(layerDrawable.findDrawableByLayerId(android.R.id.secondaryProgress), ThemeColors.getColor(context, 2130903129), layerMode);
                DrawableHook.applyColorFilter(layerDrawable.findDrawableByLayerId(android.R.id.progress), ThemeColors.getColor(context, 2130903129), layerMode);
                return drawable;
            }
        }
        DrawableHook drawableHook2 = hooks;
        if (drawableHook2 != null) {
            PorterDuff.Mode filterMode = ResourceManager.defaultTintMode;
            // Lists are checked in order (normal, activated, multiply, then two single ids), so
            // the first match decides color, mode and alpha.
            boolean inNormalList = DrawableHook.contains(drawableHook2.normalTintIds, resId);
            boolean tint = true;
            // -1 leaves the drawable's alpha unchanged
            int alpha;
            if (!inNormalList) {
                // Activated ids switch to the second theme attribute and keep the default mode.
                if (DrawableHook.contains(drawableHook2.activatedTintIds, resId)) {
                    colorAttr = 2130903129;
                    alpha = -1;
                } else {
                    // Multiply-list ids and the two single ids below start from the platform
                    // colorBackground attribute; the multiply list also switches the mode to
                    // MULTIPLY.
                    boolean inMultiplyList = DrawableHook.contains(drawableHook2.multiplyTintIds, resId);
                    colorAttr = android.R.attr.colorBackground;
                    if (inMultiplyList) {
                        filterMode = PorterDuff.Mode.MULTIPLY;
                        alpha = -1;
                    } else if (resId == 2131165227) {
                        // 40.8F rounds to an alpha of 41 out of 255, paired with the platform
                        // colorForeground.
                        alpha = Math.round(40.8F);
                        colorAttr = android.R.attr.colorForeground;
                    } else {
                        // An id matched by nothing so far gets no filter; only the one listed id
                        // keeps colorBackground with the default mode.
                        if (resId != 2131165203) {
                            colorAttr = 0;
                            tint = false;
                        }
                        alpha = -1;
                    }
                }
            } else {
                alpha = -1;
            }
            if (tint) {
                Drawable target;
                if (DrawableCompat.canSafelyMutate(drawable)) {
                    target = drawable.mutate();
                } else {
                    target = drawable;
                }
                int color = ThemeColors.getColor(context, colorAttr);
                PorterDuffColorFilter filter;
                // The filter comes from the static cache, so drawables tinted with the same color
                // and mode share one filter object; this takes the ResourceManager class monitor
                // and then, inside getPorterDuffColorFilter, this class's monitor.
                synchronized (ResourceManager.class) {
                    filter = getPorterDuffColorFilter(color, filterMode);
                }
                target.setColorFilter(filter);
                // -1 keeps the drawable's alpha, so only the single id given 41 above changes it.
                if (alpha != -1) {
                    target.setAlpha(alpha);
                }
            }
        }
        return drawable;
    }

    /**
     * Keeps the context's keys ascending so getTintList can binary-search them. A key above the
     * last one, or any key into an empty array, is appended. Otherwise an existing key is
     * overwritten, a DELETED slot at the insertion point is reused, or the tail is shifted right
     * by one. Growth uses the same (1 << shift) - 12 byte steps as creation. The method is not
     * synchronized itself; in the shown code it is called only from the synchronized getTintList.
     */
    public final void addTintList(Context context, int resId, ColorStateList tintList) {
        if (tintLists == null) {
            tintLists = new WeakHashMap<>();
        }
        IntKeyedArray array = tintLists.get(context);
        if (array == null) {
            array = new IntKeyedArray();
            // smallest (1 << shift) - 12 bytes that holds at least 40 bytes, counted in ints
            int shift = 4;
            int bytes;
            // Shift 4 gives 4 bytes, 5 gives 20 and 6 gives 52, the first at least 40, so the new
            // array holds 52 / 4 = 13 ids.
            while (true) {
                bytes = 40;
                if (shift >= 32) {
                    break;
                }
                bytes = (1 << shift) - 12;
                if (40 <= bytes) {
                    break;
                }
                shift++;
            }
            int capacity = bytes / 4;
            array.keys = new int[capacity];
            array.values = new Object[capacity];
            tintLists.put(context, array);
        }
        int size = array.size;
        if (size != 0) {
            int[] keys = array.keys;
            // Only a key not above the current last key needs a search; larger keys go to the
            // append path below.
            if (resId <= keys[size - 1]) {
                int index = Equality.binarySearchInts(keys, size, resId);
                if (index >= 0) {
                    array.values[index] = tintList;
                    return;
                }
                // The complement of a negative search result is the insertion point, so a result
                // of -3 means insert at index 2.
                int insertAt = ~index;
                int currentSize = array.size;
                if (insertAt < currentSize) {
                    Object[] values = array.values;
                    // A DELETED slot at the insertion point already sits between the right
                    // neighbours, so filling it keeps the order without shifting.
                    if (values[insertAt] == IntKeyedArray.DELETED) {
                        array.keys[insertAt] = resId;
                        values[insertAt] = tintList;
                        return;
                    }
                }
                // For a full array of 13 entries, (13 + 1) * 4 = 56 bytes are needed and the first
                // step at least 56 is 116, so the arrays grow to 29 slots with the old contents
                // copied to the front.
                if (currentSize >= array.keys.length) {
                    int bytes = (currentSize + 1) * 4;
                    for (int shift = 4; shift < 32; shift++) {
                        int candidate = (1 << shift) - 12;
                        if (bytes <= candidate) {
                            bytes = candidate;
                            break;
                        }
                    }
                    int capacity = bytes / 4;
                    int[] newKeys = new int[capacity];
                    Object[] newValues = new Object[capacity];
                    int[] oldKeys = array.keys;
                    System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
                    Object[] oldValues = array.values;
                    System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
                    array.keys = newKeys;
                    array.values = newValues;
                }
                // System.arraycopy copies overlapping ranges as if through a temporary buffer, so
                // shifting within one array by one slot keeps every entry.
                int tail = array.size - insertAt;
                if (tail != 0) {
                    int[] shiftedKeys = array.keys;
                    int next = insertAt + 1;
                    System.arraycopy(shiftedKeys, insertAt, shiftedKeys, next, tail);
                    Object[] shiftedValues = array.values;
                    System.arraycopy(shiftedValues, insertAt, shiftedValues, next, array.size - insertAt);
                }
                array.keys[insertAt] = resId;
                array.values[insertAt] = tintList;
                array.size++;
                return;
            }
        }
        // Applies the same growth rule as above before writing at the end.
        if (size >= array.keys.length) {
            int bytes = (size + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
                int candidate = (1 << shift) - 12;
                if (bytes <= candidate) {
                    bytes = candidate;
                    break;
                }
            }
            int capacity = bytes / 4;
            int[] newKeys = new int[capacity];
            Object[] newValues = new Object[capacity];
            int[] oldKeys = array.keys;
            System.arraycopy(oldKeys, 0, newKeys, 0, oldKeys.length);
            Object[] oldValues = array.values;
            System.arraycopy(oldValues, 0, newValues, 0, oldValues.length);
            array.keys = newKeys;
            array.values = newValues;
        }
        array.keys[size] = resId;
        array.values[size] = tintList;
        array.size = size + 1;
    }
}
