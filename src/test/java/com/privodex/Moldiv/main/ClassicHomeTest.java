/*
 * Robolectric tests that start the home activity through its intro start-up, drive it with
 * synthetic taps and settings clicks, and check which screens, switches and shop items result,
 * plus direct checks of the filter chain and its cache. Helpers walk the view tree to find views
 * by class, tag or title text. Interactions are followed by advancing the main looper so posted
 * work and animations settle before assertions. Shared state outside each test, such as the filter
 * service and in-app ownership, is read only after startHome has run the start-up path.
 */
package com.privodex.Moldiv.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.MoldivInfo;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.main.filter.FilterManager;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.home.HomeMenuButton;
import com.privodex.Moldiv.main.home.HomeMenuType;
import com.privodex.Moldiv.main.setting.SettingLayout;
import com.privodex.Moldiv.main.setting.SettingSwitch;
import com.privodex.Moldiv.main.shop.ShopItemControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.engine.JBBitmapInfo;
import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.preset.JBPresetFilter;
import com.privodex.lib.engine.preset.JBPresetFunction;
import com.privodex.lib.others.JBResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClassicHomeTest {

    /**
     * Runs the activity through create, start and resume with start=intro, then advances the main
     * looper three seconds so delayed start-up work finishes before any test inspects the view
     * tree.
     */
    private static MainActivity startHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("start", "intro")).setup().get();
        idle(3000);
        return home;
    }

    /**
     * Advances the main looper clock by ms and runs every message due within that span.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Depth-first, pre-order walk: the view itself is added before its children, so a parent
     * always precedes its descendants. The caller's list is filled and returned, which lets a call
     * be written inline.
     */
    private static <T extends View> List<T> find(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) find(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /**
     * Matches by identity against the tag, which holds the tile's HomeMenuType; returns null when
     * no tile carries that type.
     */
    private static HomeMenuButton tile(MainActivity home, HomeMenuType type) {
        for (HomeMenuButton button : find(home.getWindow().getDecorView(), HomeMenuButton.class, new ArrayList<HomeMenuButton>())) {
            if (button.getTag() == type) return button;
        }
        return null;
    }

    /** A finger down and up in the middle of the view, as the tiles read raw coordinates. */
    private static void tap(View view) {
        Rect rect = new Rect();
        // Fails early if the view has no visible area, instead of sending a touch to a point it
        // does not cover.
        assertTrue(view.getGlobalVisibleRect(rect));
        long now = SystemClock.uptimeMillis();
        // Down and up share the down time, with the up event 50 ms later, both at the centre of
        // the visible rect in window coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        idle(1000);
    }

    /**
     * Returns the parent of the first TextView whose text equals title, taken as the whole
     * settings row; null when none matches.
     */
    private static View rowTitled(View root, String title) {
        for (TextView text : find(root, TextView.class, new ArrayList<TextView>())) {
            if (title.contentEquals(text.getText())) return (View) text.getParent();
        }
        return null;
    }

    @Test
    public void homeShowsItsTilesAndCollageOpensTheFrameList() {
        MainActivity home = startHome();

        // start=intro ran the one-time start-up
        assertNotNull(FilterService.getService());
        for (HomeMenuType type : new HomeMenuType[]{HomeMenuType.SHOP, HomeMenuType.CLASSIC, HomeMenuType.MAGAZINE,
                HomeMenuType.CAMERA, HomeMenuType.BEAUTY}) {
            assertNotNull(type + " tile", tile(home, type));
        }

        tap(tile(home, HomeMenuType.CLASSIC));

        // getNextStartedActivity returns the earliest recorded start intent and removes it from
        // the shadow's queue.
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), started.getComponent().getClassName());
        // The mode is a static field, so the test expects the tap itself to have left it at
        // CLASSIC.
        assertEquals(CollageActivity.FunctionMode.CLASSIC, CollageActivity.currentMode);
    }

    @Test
    public void startUpListsTheFiltersOfEachFilterFile() {
        startHome();
        // xml/filter_themes_photo.xml: Basic's three filters and Mood's two
        assertEquals(5, ((List<?>) FilterService.getService().presetFiltersMap.get("xml/filter_themes_photo.xml")).size());
    }

    /** The options the camera screens open their settings with (CaptureSettingService). */
    private static View openCameraSettings(ViewGroup host) {
        HashMap<String, String> options = new HashMap<>();
        options.put("route", "Camera");
        options.put("type", SettingLayout.ViewType.CAMERA.asString());
        options.put("ignoreBackground", "false");
        // The two null arguments are passed as they stand; the returned view is the settings
        // layout added to host.
        View settings = SettingLayout.presentSettingLayout(host, options, null, null);
        idle(1000);
        return settings;
    }

    @Test
    public void cameraSettingsKeepTheGridSwitchAfterReopening() {
        MainActivity home = startHome();
        // The first child of the content frame is the host the settings layout is attached to.
        RelativeLayout host = (RelativeLayout) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
        String grid = JBResource.getString("grid");

        // The first pass expects the click to turn the grid on and the second to turn it off, so
        // the loop checks both toggles and ends in the state it started from.
        for (boolean expected : new boolean[]{true, false}) {
            View settings = openCameraSettings(host);
            rowTitled(settings, grid).performClick();
            idle(1000);
            // Checked before dismissing, so the switch's look must follow the click at once, not
            // only after reopening.
            assertShows(expected, find(rowTitled(settings, grid), SettingSwitch.class, new ArrayList<SettingSwitch>()).get(0));
            SettingLayout.dismissSettingLayout(settings, null, null);
            idle(1000);

            // A newly opened layout must read the saved value back, both into the on field and
            // into how the switch draws.
            View reopened = openCameraSettings(host);
            SettingSwitch gridSwitch = find(rowTitled(reopened, grid), SettingSwitch.class, new ArrayList<SettingSwitch>()).get(0);
            assertEquals(expected, gridSwitch.on);
            assertShows(expected, gridSwitch);
            SettingLayout.dismissSettingLayout(reopened, null, null);
            idle(1000);
        }
    }

    @Test
    public void cameraSettingsShowTheInstagramHashtag() {
        MainActivity home = startHome();
        View settings = openCameraSettings((ViewGroup) ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0));
        boolean hashtag = false;
        for (TextView text : find(settings, TextView.class, new ArrayList<TextView>())) {
            // Any text longer than one character that starts with '#' counts; |= keeps the flag
            // set once found.
            hashtag |= text.getText().length() > 1 && text.getText().charAt(0) == '#';
        }
        assertTrue("no hashtag shown", hashtag);
    }

    @Test
    public void switchMadeOnPutsItsKnobLeftWhenTurnedOff() {
        // The switch's own layout params supply its size, so measuring and laying it out exactly
        // at that size gives the knob a real position before it animates.
        SettingSwitch settingSwitch = new SettingSwitch(startHome(), true);
        ViewGroup.LayoutParams size = settingSwitch.getLayoutParams();
        settingSwitch.measure(View.MeasureSpec.makeMeasureSpec(size.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size.height, View.MeasureSpec.EXACTLY));
        settingSwitch.layout(0, 0, size.width, size.height);
        settingSwitch.changeEnableStateWithAnimate(false, false);
        idle(100);
        View knob = settingSwitch.getChildAt(2);
        // The left edge plus translation is where the knob is drawn; zero, within half a pixel,
        // means flush left.
        assertEquals(0f, knob.getLeft() + knob.getTranslationX(), 0.5f);
    }

    /** On: the on track (second child) shows and the knob (third) sits at the right; off: neither. */
    private static void assertShows(boolean on, SettingSwitch settingSwitch) {
        // The on track's alpha must end at 1 when on and 0 when off, with 0.01 tolerance for float
        // animation end values.
        assertEquals(on ? 1f : 0f, settingSwitch.getChildAt(1).getAlpha(), 0.01f);
        // Any positive translation counts as the knob sitting to the right.
        assertEquals(on, settingSwitch.getChildAt(2).getTranslationX() > 0);
    }

    @Test
    public void buyingInTheShopLeavesTheItemLockedUntilOwned() {
        MainActivity home = startHome();
        tap(tile(home, HomeMenuType.SHOP));

        // Takes the first ShopView in pre-order.
        ShopView shop = find(home.getWindow().getDecorView(), ShopView.class, new ArrayList<ShopView>()).get(0);
        ShopItemControl stickers = null;
        for (ShopItemControl item : find(shop, ShopItemControl.class, new ArrayList<ShopItemControl>())) {
            // Matches by in-app key; if several items match, the last one found wins.
            if (MoldivInfo.IAB_STICKER_KEY.equals(item.inAppKey)) stickers = item;
        }
        assertNotNull(stickers);
        assertTrue(stickers.hasOnClickListeners());

        // the billing stand-in answers unpaid: no purchase-done dialog, the pack stays locked
        stickers.performClick();
        idle(2000);
        // A null latest dialog means no alert dialog was shown during this test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(JBCInAppService.getOwnedInApp(MoldivInfo.IAB_STICKER_KEY));
        assertTrue(stickers.viewType != ShopItemControl.ViewType.PURCHASED);

        // once owned (only a test may set this), the reopened shop lists it as purchased
        JBCInAppService.setOwned(true, MoldivInfo.IAB_STICKER_KEY);
        // Back closes the shop so it can be opened again and read the new ownership.
        home.onBackPressed();
        idle(2000);
        tap(tile(home, HomeMenuType.SHOP));
        ShopItemControl owned = null;
        // Scans every ShopView because the earlier one may still be in the tree; the last matching
        // item found is the one checked.
        for (ShopView view : find(home.getWindow().getDecorView(), ShopView.class, new ArrayList<ShopView>())) {
            for (ShopItemControl item : find(view, ShopItemControl.class, new ArrayList<ShopItemControl>())) {
                if (MoldivInfo.IAB_STICKER_KEY.equals(item.inAppKey)) owned = item;
            }
        }
        assertEquals(ShopItemControl.ViewType.PURCHASED, owned.viewType);
        // A purchased item keeps no click listener.
        assertFalse(owned.hasOnClickListeners());
    }

    /** A 24x16 gradient photo for the filter chain. */
    private static JBBitmapInfo photo() {
        Bitmap bitmap = Bitmap.createBitmap(24, 16, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 16; y++) {
            // Red is x*10 and green y*16, so the largest values are 230 at x=23 and 240 at y=15,
            // both within 0..255, and every pixel differs from the others.
            for (int x = 0; x < 24; x++) bitmap.setPixel(x, y, Color.rgb(x * 10, y * 16, 128));
        }
        return JBImage.createBitmapInfoWithBitmap(bitmap);
    }

    private static int[] pixels(JBBitmapInfo info) {
        Bitmap bitmap = info.getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void filterChainWithCacheKeepsTheUnchangedStepWhenALaterOneChanges() {
        JBBitmapInfo photo = photo();
        JBPresetFunction overlay = JBPresetFunction.getFunctionWithType("overlay");
        JBPresetFunction exposure = JBPresetFunction.getFunctionWithType("exposure");
        exposure.value = 0.5f;
        ArrayList<JBPresetFunction> steps = new ArrayList<>(Arrays.asList(overlay, exposure));

        FilterManager manager = new FilterManager();
        // The first cached run records each step's output; the third argument is true for the
        // cached runs and false for the fresh run.
        manager.processedImage(photo, JBPresetFilter.getDefaultFilter(), steps, true, false);
        // only the exposure moves: the cached overlay must still come before it
        exposure.value = 0.25f;
        JBBitmapInfo cached = manager.processedImage(photo, JBPresetFilter.getDefaultFilter(), steps, true, false);
        JBBitmapInfo fresh = new FilterManager().processedImage(photo, JBPresetFilter.getDefaultFilter(), steps, false, false);
        // Exact pixel equality with no tolerance: the cached run must match a from-scratch run
        // with the same steps.
        assertTrue(Arrays.equals(pixels(fresh), pixels(cached)));
    }

    @Test
    public void filterManagerClearCachesReleasesItsCachedImagesButNotTheResult() throws Exception {
        FilterManager manager = new FilterManager();
        JBBitmapInfo result = manager.processedImage(photo(), JBPresetFilter.getDefaultFilter(),
                new ArrayList<>(Arrays.asList(JBPresetFunction.getFunctionWithType("overlay"))), true, false);
        // Reads the private cache by reflection; each entry is keyed by the function type and
        // holds a map whose "image" entry is the cached output.
        Field field = FilterManager.class.getDeclaredField("cacheMap");
        field.setAccessible(true);
        HashMap<?, ?> cacheMap = (HashMap<?, ?>) field.get(manager);
        JBBitmapInfo cachedImage = (JBBitmapInfo) ((HashMap<?, ?>) cacheMap.get("overlay")).get("image");

        // Clearing must empty the map and drop the cached image's bitmap, while the result
        // returned earlier keeps its own bitmap.
        manager.clearCaches();
        assertTrue(cacheMap.isEmpty());
        assertNull(cachedImage.getBitmap());
        assertNotNull(result.getBitmap());
    }

    @Test
    public void defaultFilterHasNoSliderTypes() {
        assertFalse(JBPresetFilter.getDefaultFilter().useSliderTypes());
    }
}
