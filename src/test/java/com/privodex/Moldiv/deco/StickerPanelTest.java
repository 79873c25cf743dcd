/*
 * Tests the sticker panel and the deco layer that stickers are added to, hosted in plain Activity
 * instances rather than the edit screen. The long test parses the sticker XML into StickerObject's
 * static category list and builds a collage layout with a DecoLayout over it. It then opens
 * StickerCategoryLayout with a delegate that adds the tapped sticker through
 * DecoLayout.stamp_layout, and follows taps through a free category, a locked premium category and
 * a bitmap category. Other tests check that DecoLayout gets its static item layout back after
 * cleanUp, and that a StickerItemAdapter thumbnail shows in a view bound while another view loads
 * it. Further tests check that SVG path numbers such as ".5" parse, and that the stamp shop
 * adapters inflate rows when no view is recycled. Much of this state is static, so tests clear or
 * set it before use.
 */
package com.privodex.Moldiv.deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.privodex.Moldiv.billing.DecoShopUtil;
import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.deco.sticker.adapter.StickerItemAdapter;
import com.privodex.Moldiv.deco.sticker.stamp.DragListAdapter;
import com.privodex.Moldiv.deco.sticker.stamp.ExpandableChildAdapter;
import com.privodex.Moldiv.deco.sticker.stamp.ExpandableGroupAdapter;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.parser.XmlParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

@RunWith(RobolectricTestRunner.class)
public class StickerPanelTest {

    /**
     * Runs every main-looper task that falls due within one simulated second.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void categoriesFromTheXmlAndATapAddsTheStickerToTheDecoLayer() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        // A plain RelativeLayout root gives the views added later a window to attach to.
        activity.setContentView(root);

        new XmlParser().parseStickerXML(activity);
        // The sticker xml holds three categories: the second has two items and the third is
        // premium.
        assertEquals(3, StickerObject.stickerCategoryList.size());
        assertEquals("stickers/sticker_01_bubble/bubble_01.svg", assetPath(0, 0));
        assertEquals(2, StickerObject.getStickerCategory(1).getItemListSize());
        assertTrue(StickerObject.isPremiumSticker(2));

        // the edit screen's deco layer over a collage layout
        CollageActivity.loadLayoutXML(activity);
        while (!CollageActivity.isLayoutLoaded) Thread.sleep(20);
        SlotManager.sharedInstance().setContext(activity);
        // Layout 0 is the first collage layout in the catalogue.
        LayoutViewController controller = LayoutViewControllerCreator.createLayoutView(activity, LayoutManager.sharedInstance().selectLayout(0));
        root.addView(controller.wrapView);
        // deco_list is static and may hold stamps from another test; the counts below start at
        // zero.
        DecoLayout.deco_list.clear();
        DecoLayout deco = new DecoLayout(activity.getApplicationContext());
        deco.setController(activity, controller);
        // The idle lets work posted by setController run, so stamp_layout and deco_item_layout are
        // ready before any sticker is added.
        idle();

        // the panel as the edit screen opens it; a tap on the second bubble adds it
        StickerCategoryLayout.selectedCategory = 0;
        final StickerCategoryLayout panel = StickerCategoryLayout.newSharedCategoryLayout(activity);
        // Records the category and item of the last delegate call; -1 means the delegate was not
        // called.
        final int[] picked = {-1, -1};
        panel.setOnStickerCategoryDelegate(new StickerCategoryLayout.StickerCategoryDelegate() {
            @Override
            public void stickerCategoryItemClickListener(int category, int item) {
                picked[0] = category;
                picked[1] = item;
                // The delegate adds the tapped sticker to the deco layer through the shared stamp
                // layout.
                DecoLayout.stamp_layout.addStamp(panel.getContext(), category, item, null, 0.3f);
            }

            @Override
            public void stickerCategoryCancelListener() {
                panel.toggleLayoutState(false, false);
            }
        });
        root.addView(panel);
        panel.toggleLayoutState(false, true);
        idle();

        HorizontalListView categories = (HorizontalListView) panel.findViewById(R.id.sticker_category_list);
        // One child for each of the three categories.
        assertEquals(3, categories.getChildCount());
        GridView stickers = (GridView) panel.findViewById(R.id.sticker_item_grid);
        assertEquals(2, stickers.getAdapter().getCount());
        // Item 1 of category 0 is the second bubble, so its asset path ends in bubble_02.svg.
        stickers.performItemClick(stickers.getChildAt(1), 1, 1);
        idle();

        assertEquals(0, picked[0]);
        assertEquals(1, picked[1]);
        assertEquals(1, DecoLayout.deco_list.size());
        StampControlView stamp = (StampControlView) DecoLayout.deco_list.get(0);
        // The new stamp must sit in the static item layout that setController prepared.
        assertSame(DecoLayout.deco_item_layout, stamp.getParent());
        assertEquals("stickers/sticker_01_bubble/bubble_02.svg", stamp.getStampInfo().getString("assetPath"));
        // A drawable can be built from the stamp's info, so the SVG asset path resolves.
        assertNotNull(StampInfo.getStampDrawable(activity, stamp.getStampInfo()));

        // the premium category is locked: a tap opens the sticker shop instead
        categories.performItemClick(categories.getChildAt(2), 2, 2);
        idle();
        // Reset so that any delegate call made by the next tap would show up as a changed value.
        picked[0] = -1;
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        idle();
        // Still -1: the tap on the locked category never reached the delegate, a shop view opened
        // instead, and no stamp was added.
        assertEquals(-1, picked[0]);
        assertNotNull(panel.getShopView());
        assertEquals(1, DecoLayout.deco_list.size());

        // Closing the shop must clear the panel's reference to it.
        panel.onInAppShopViewClosed(panel.getShopView());
        idle();
        assertNull(panel.getShopView());

        // the Heart category (bitmap stickers): both thumbnails show, and a tap adds the heart
        categories.performItemClick(categories.getChildAt(1), 1, 1);
        // (they load on a background thread)
        for (int i = 0; i < 100 && !thumbnailsShown(stickers); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(2, stickers.getChildCount());
        assertTrue("Heart thumbnails", thumbnailsShown(stickers));
        stickers.performItemClick(stickers.getChildAt(0), 0, 0);
        idle();
        // The heart is the second stamp, after the bubble added earlier.
        assertEquals(2, DecoLayout.deco_list.size());
        StampInfo heart = ((StampControlView) DecoLayout.deco_list.get(1)).getStampInfo();
        assertEquals("stickers/sticker_02_heart/heart_01.png", heart.getString("assetPath"));
        assertNotNull(StampInfo.getStampDrawable(activity, heart));
    }

    @Test
    public void decoLayerSetUpAgainAfterItsCleanUpGetsItsItemLayoutBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout root = new RelativeLayout(activity);
        activity.setContentView(root);
        CollageActivity.loadLayoutXML(activity);
        while (!CollageActivity.isLayoutLoaded) Thread.sleep(20);
        SlotManager.sharedInstance().setContext(activity);
        LayoutViewController controller = LayoutViewControllerCreator.createLayoutView(activity, LayoutManager.sharedInstance().selectLayout(0));
        root.addView(controller.wrapView);
        DecoLayout deco = new DecoLayout(activity.getApplicationContext());
        deco.setController(activity, controller);
        idle();

        // The deco layer is torn down and taken off the wrap view, then attached again to the same
        // controller.
        deco.cleanUp(controller);
        controller.wrapView.removeView(deco.deco_layout);
        deco.setController(activity, controller);
        idle();

        // The static item layout must be the one inside the current deco layout, not one left from
        // before cleanUp.
        assertSame(deco.deco_layout.findViewById(R.id.deco_item_layout), DecoLayout.deco_item_layout);
        assertNotNull(DecoLayout.stamp_layout);
    }

    @Test
    public void thumbnailShowsInAViewBoundWhileAnotherViewStillLoadsIt() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new XmlParser().parseStickerXML(activity);
        // Clears cached thumbnails from earlier tests, so every getView below has to start a real
        // load.
        StickerItemAdapter.releaseMemCache();
        List<Runnable> loads = new ArrayList<>();
        // Queues each AsyncTask body instead of running it, so the test decides when the loads
        // finish.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);

        // the Heart category: a view starts loading heart 0, is recycled for heart 1 before that
        // load ends, and a second view is bound to heart 0
        StickerItemAdapter adapter = new StickerItemAdapter(activity, 1, 3);
        View recycled = adapter.getView(0, null, null);
        adapter.getView(1, recycled, null);
        ViewGroup second = (ViewGroup) adapter.getView(0, null, null);
        // The loads run only after the first view has been rebound to heart 1 and the second view
        // bound to heart 0.
        for (Runnable load : loads) load.run();
        idle();

        Drawable thumbnail = ((ImageView) second.getChildAt(0)).getDrawable();
        // After every load has run, the second view must hold a BitmapDrawable with a bitmap.
        assertTrue(thumbnail instanceof BitmapDrawable && ((BitmapDrawable) thumbnail).getBitmap() != null);
    }

    /**
     * Returns true only when the grid has cells and each cell's first child shows a BitmapDrawable
     * with a bitmap. An empty grid returns false, so polling does not stop before the cells exist.
     */
    private static boolean thumbnailsShown(GridView grid) {
        if (grid.getChildCount() == 0) return false;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Drawable thumbnail = ((ImageView) ((ViewGroup) grid.getChildAt(i)).getChildAt(0)).getDrawable();
            if (!(thumbnail instanceof BitmapDrawable) || ((BitmapDrawable) thumbnail).getBitmap() == null) return false;
        }
        return true;
    }

    /**
     * Builds a StampInfo from the category and item objects and reads back its "assetPath" entry.
     */
    private static String assetPath(int category, int item) {
        StampInfo info = new StampInfo();
        info.setStampInfo(StickerObject.getStickerCategory(category), StickerObject.getStickerItem(category, item));
        return info.getString("assetPath");
    }

    @Test
    public void svgNumbersWithoutALeadingZeroAreRead() throws Exception {
        final org.w3c.dom.Element path = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .newDocument().createElement("path");
        // In SVG, coordinates after L repeat the L, so M, L, a second L for ".5 .5" and Z make
        // four entries.
        path.setAttribute("d", "M0 0 L1 1 .5 .5 Z");
        java.util.concurrent.FutureTask<com.privodex.lib.engine.JBPath> parse =
                new java.util.concurrent.FutureTask<>(() -> unnamed.SvgShapeParser.parseElement(path, "path"));
        // Parsing runs on a daemon thread with a ten-second limit on get, so a parse that never
        // returns fails the test instead of stalling the run.
        Thread worker = new Thread(parse);
        worker.setDaemon(true);
        worker.start();
        assertEquals(4, parse.get(10, TimeUnit.SECONDS).getTypeList().size());
    }

    @Test
    public void stampShopListsInflateTheirRowsWhenNoneIsRecycled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // stampItemState is static, so it is filled here with only the two groups the checks below
        // read.
        DecoShopUtil.stampItemState.clear();
        DecoShopUtil.stampItemState.add(new StampItemInfo("owned", true, true));
        DecoShopUtil.stampItemState.add(new StampItemInfo("FREE9", true, false));
        // Set so that the free group shows its tap-here hint.
        StampLayout.isFreeStampTapHereOn = true;

        // the reorder list's first row
        View dndRow = new DragListAdapter(activity).getView(0, null, new ListView(activity));
        assertNotNull(dndRow.findViewById(R.id.child_name));

        // the shop list: an owned group shows its indicator, a free one its tap-here hint
        ExpandableGroupAdapter groups = new ExpandableGroupAdapter(activity, new ViewFlipper(activity));
        groups.setDefaultGroupView();
        ExpandableListView list = new ExpandableListView(activity);
        View owned = groups.getGroupView(0, true, null, list);
        View free = groups.getGroupView(1, false, null, list);
        assertEquals(View.VISIBLE, owned.findViewById(R.id.child_indicator).getVisibility());
        assertEquals(View.VISIBLE, free.findViewById(R.id.shop_tap_here).getVisibility());

        // a group's thumbnail grid: the cell's image gives the row height
        ExpandableChildAdapter thumbs = new ExpandableChildAdapter(activity, false, 0);
        // One drawable, so position 0 exists in the grid.
        thumbs.group_item = new Integer[] {R.drawable.add};
        View cell = thumbs.getView(0, null, new GridView(activity));
        assertNotNull(cell.findViewById(R.id.image));
        // After getView, childHeight equals 60 dp in pixels for this activity's display.
        assertEquals((int) Util.changeDipToPixels(activity, 60), thumbs.childHeight);
        // Clears the static list again so later tests do not see these two entries.
        DecoShopUtil.stampItemState.clear();
    }
}
