/*
 * Exercises library classes of this package that need an Android context: the AppCompat drawable
 * manager's tinting and tint-list cache, ResourceManager.applyTint, a bitmap decoder, a byte-array
 * media source, refresh rate tracking, a key event reply handler and a SearchView runnable. setUp
 * themes the application with AppTheme and initializes ResourceManager before taking the shared
 * drawable manager, so theme colours resolve in every test. filter builds the expected PorterDuff
 * filter from a theme colour, and the drawable tests compare it with the filter set on each
 * fetched drawable.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.MatrixCursor;
import android.graphics.*;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.*;
import android.hardware.display.DisplayManager;
import androidx.appcompat.widget.SearchView;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The bundled library pieces that need Android. */
@RunWith(stubs.HostRunner.class)
public class LibraryPiecesTest {
    Context c;
    AppCompatDrawableManager m;

    @Before
    public void setUp() {
        c = RuntimeEnvironment.getApplication();
        c.setTheme(ru.solvario.vpn.R.style.AppTheme);
        ResourceManager.initialize();
        m = AppCompatDrawableManager.getInstance();
    }

    /**
     * Rejects a zero colour so that an attribute missing from the theme cannot pass as a match.
     */
    PorterDuffColorFilter filter(int attr, Mode mode) {
        int color = ThemeColors.getColor(c, attr);
        assertNotEquals(0, color);
        return new PorterDuffColorFilter(color, mode);
    }

    // Drawables
    @Test
    public void eachHookListPicksItsTint() {
        assertEquals(filter(2130903131, Mode.SRC_IN), m.getDrawable(c, 2131165201).getColorFilter());
        assertEquals(filter(2130903129, Mode.SRC_IN), m.getDrawable(c, 2131165199).getColorFilter());
        assertEquals(filter(android.R.attr.colorBackground, Mode.MULTIPLY), m.getDrawable(c, 2131165202).getColorFilter());
        assertEquals(filter(android.R.attr.colorBackground, Mode.SRC_IN), m.getDrawable(c, 2131165203).getColorFilter());
        // This drawable gets the foreground colour and an alpha of 41 out of 255.
        Drawable faded = m.getDrawable(c, 2131165227);
        assertEquals(filter(android.R.attr.colorForeground, Mode.SRC_IN), faded.getColorFilter());
        assertEquals(41, faded.getAlpha());
        for (int fetch = 0; fetch < 2; fetch++) {   // the second is made from the cached state
            LayerDrawable bar = (LayerDrawable) m.getDrawable(c, 2131165200);
            // The layered drawable has no filter of its own; each of its two layers is tinted
            // separately.
            assertNull(bar.getColorFilter());
            assertEquals(2, bar.getNumberOfLayers());
            assertEquals(filter(2130903129, Mode.SRC_IN), bar.getDrawable(0).getColorFilter());
            assertEquals(filter(2130903131, Mode.SRC_IN), bar.getDrawable(1).getColorFilter());
        }
    }

    @Test
    public void layeredDrawablesTintEachLayer() {
        LayerDrawable seek = (LayerDrawable) m.getDrawable(c, 2131165250);
        assertEquals(filter(2130903131, Mode.SRC_IN), seek.findDrawableByLayerId(android.R.id.secondaryProgress).getColorFilter());
        assertEquals(filter(2130903129, Mode.SRC_IN), seek.findDrawableByLayerId(android.R.id.progress).getColorFilter());
        LayerDrawable rating = (LayerDrawable) m.getDrawable(c, 2131165241);
        // The rating's background layer uses the disabled form of the attribute's colour, not the
        // colour itself.
        assertEquals(new PorterDuffColorFilter(ThemeColors.getDisabledColor(c, 2130903131), Mode.SRC_IN),
                rating.findDrawableByLayerId(android.R.id.background).getColorFilter());
    }

    @Test
    public void vectorCheckPassesAndFiltersAreShared() {
        // A new manager, not the shared instance, still returns a VectorDrawable for this id.
        assertTrue(new AppCompatDrawableManager().getDrawable(c, 2131165269) instanceof VectorDrawable);
        // Filters are cached per colour and mode. The same pair returns the same object, and
        // another mode gives a separate, equal-valued filter.
        PorterDuffColorFilter f = AppCompatDrawableManager.getPorterDuffColorFilter(7, Mode.SRC_IN);
        assertSame(f, AppCompatDrawableManager.getPorterDuffColorFilter(7, Mode.SRC_IN));
        assertEquals(new PorterDuffColorFilter(7, Mode.MULTIPLY), AppCompatDrawableManager.getPorterDuffColorFilter(7, Mode.MULTIPLY));
    }

    @Test
    public void tintListsAreCachedInKeyOrder() {
        ColorStateList thumb = m.getTintList(c, 2131165253);
        assertSame(thumb, m.getTintList(c, 2131165253));
        // An id with no tint list gives null.
        assertNull(m.getTintList(c, 2131165203));
        ColorStateList[] lists = new ColorStateList[30];
        // Keys 1000, 1002, up to 1058 go in from the top down, and 1003 then falls between two of
        // them. Every lookup must still find its own list.
        for (int i = 29; i >= 0; i--) {
            lists[i] = ColorStateList.valueOf(i);
            m.addTintList(c, 1000 + i * 2, lists[i]);
        }
        m.addTintList(c, 1003, lists[0]);
        for (int i = 0; i < 30; i++) assertSame(lists[i], m.getTintList(c, 1000 + i * 2));
        assertSame(lists[0], m.getTintList(c, 1003));
        // The entry fetched first survives the 31 keys added after it.
        assertSame(thumb, m.getTintList(c, 2131165253));
    }

    @Test
    public void applyTintUsesTheStateColour() {
        Drawable d = new ColorDrawable(Color.WHITE);
        TintParams p = new TintParams();
        p.hasTintList = true;
        p.tintList = new ColorStateList(new int[][]{{android.R.attr.state_checked}, {}}, new int[]{Color.RED, Color.BLUE});
        // With a tint list and no tint mode, the checked state picks red and the mode falls back
        // to SRC_IN.
        ResourceManager.applyTint(d, p, new int[]{android.R.attr.state_checked});
        assertEquals(new PorterDuffColorFilter(Color.RED, Mode.SRC_IN), d.getColorFilter());
        p.hasTintMode = true;
        p.tintMode = Mode.MULTIPLY;
        // An empty state falls to the list's default, blue, and the mode now comes from tintMode.
        ResourceManager.applyTint(d, p, new int[0]);
        assertEquals(new PorterDuffColorFilter(Color.BLUE, Mode.MULTIPLY), d.getColorFilter());
        p.hasTintList = p.hasTintMode = false;
        // With neither flag set, applyTint clears the filter.
        ResourceManager.applyTint(d, p, new int[0]);
        assertNull(d.getColorFilter());
    }

    // Images
    @Test
    public void bitmapDecoderResizesOnlyWhereItsVariantSays() {
        Bitmap b = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        ByteBuffer png = ByteBuffer.wrap(out.toByteArray());
        // A 40×20 PNG decoded by variant 1 with these options comes back 10×5, keeping its 2:1
        // ratio. Variant 0 with the same options keeps the width at 40.
        Bitmap resized = new BitmapDecoder(new BitmapPool(), 1).decode(png, new DecodeOptions(0, 10));
        assertEquals(10, resized.getWidth());
        assertEquals(5, resized.getHeight());
        assertEquals(40, new BitmapDecoder(new BitmapPool(), 0).decode(png, new DecodeOptions(0, 10)).getWidth());
    }

    @Test
    public void mediaSourceShortensReadsAtTheEnd() {
        ByteArrayMediaSource s = new ByteArrayMediaSource(new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9});
        byte[] buf = new byte[6];
        // Reading 5 bytes at offset 8 into buf from index 1 gets only the 2 bytes left, 8 and 9,
        // and leaves the rest of buf untouched. At offset 10, the end, the result is -1.
        assertEquals(2, s.readAt(8, buf, 1, 5));
        assertArrayEquals(new byte[]{0, 8, 9, 0, 0, 0}, buf);
        assertEquals(-1, s.readAt(10, buf, 0, 1));
    }

    // Flutter and AndroidX
    @Test
    public void defaultDisplayFeedsTheRefreshRate() {
        FlutterJNI jni = new FlutterJNI();
        RefreshRateTracker t = new RefreshRateTracker(jni);
        DisplayRefreshListener l = new DisplayRefreshListener(t, c.getSystemService(DisplayManager.class));
        // Display 1 is not the default display, so the interval stays 0. Display 0 is the default,
        // and its 60 Hz gives 1e9 / 60 = 16666666 ns per frame.
        l.onDisplayChanged(1);
        assertEquals(0, t.refreshInterval);
        l.onDisplayChanged(0);
        assertEquals(16666666, t.refreshInterval);
        assertEquals(60f, jni.refreshRateFPS, 0);
    }

    @Test
    public void keyEventReplyCompletesWithHandled() throws Exception {
        boolean[] got = {false, true, true};
        // Each handler wraps another handler around a callback. handled:true yields true, while a
        // null reply or one without the key yields false.
        new VpnMethodHandler(new VpnMethodHandler((ReplyCallback) b -> got[0] = b)).onReply(new JSONObject("{\"handled\":true}"));
        new VpnMethodHandler(new VpnMethodHandler((ReplyCallback) b -> got[1] = b)).onReply(null);
        new VpnMethodHandler(new VpnMethodHandler((ReplyCallback) b -> got[2] = b)).onReply(new JSONObject("{}"));
        assertArrayEquals(new boolean[]{true, false, false}, got);
    }

    @Test
    public void searchViewRunnableReleasesTheAdaptersCursor() {
        SearchView v = new SearchView(c);
        Callback adapter = new Callback();
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
        adapter.setData(cursor);
        v.suggestionsAdapter = adapter;
        // Running it closes the cursor held by the adapter and clears the adapter's reference to
        // it.
        new SearchViewRunnable(v, 1).run();
        assertTrue(cursor.isClosed());
        assertNull(adapter.cursor);
    }
}
