/*
 * Checks layout and touch handling of JBCBaseLayout and JBCViewGroup and of widgets built on them:
 * the auto-resizing label, state-list colours, thumbnail buttons and bars, and transform views.
 * Most tests build views on the application context and lay them out by hand through layout(),
 * which measures with exact specs and places the group at the origin. Tests that need a window
 * attach to a fresh Activity through screenHost and idle the main looper so posted layout work
 * runs. frame reads a child's laid-out bounds for comparison with an expected Rect.
 */
package com.privodex.lib.control.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.text.JBTextAutoResizeView;
import com.privodex.lib.ui.thumbnailbar.JBThumbnailBar;
import com.privodex.lib.ui.thumbnailbar.JBThumbnailCategoryButton;
import com.privodex.lib.ui.thumbnailbar.JBThumbnailItemButton;
import com.privodex.lib.ui.transformView.JBTransformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JBCBaseLayoutTest {

    /**
     * Reads left, top, right and bottom, so translations set with setX or setY are not included.
     */
    private static Rect frame(View view) {
        return new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    /**
     * Exact specs give the group exactly width by height, whatever its children ask for.
     */
    private static void layout(ViewGroup group, int width, int height) {
        group.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        group.layout(0, 0, width, height);
    }

    @Test
    public void alignmentPlacesChildren() {
        JBCBaseLayout layout = new JBCBaseLayout(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        layout.addView(child, new ViewGroup.LayoutParams(50, 20));

        // FILL is expected to stretch the child to the group's bounds, ignoring its 50x20 params.
        layout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);
        layout(layout, 200, 100);
        assertEquals(new Rect(0, 0, 200, 100), frame(child));

        layout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);
        layout(layout, 200, 100);
        // Centred: (200 - 50) / 2 = 75 across and (100 - 20) / 2 = 40 down.
        assertEquals(new Rect(75, 40, 125, 60), frame(child));

        // NONE keeps the child's own origin and gives it the size of its params.
        child.layout(10, 30, 20, 40);
        layout.setViewAlignment(JBCBaseLayout.ViewAlignment.NONE);
        layout(layout, 200, 100);
        assertEquals(new Rect(10, 30, 60, 50), frame(child));
    }

    /** A wrapped child is wrapped again when its text grows; a size that code measured is kept. */
    @Test
    public void wrappedChildGrowsAndCodeMeasuredChildKeepsItsSize() {
        JBCBaseLayout layout = new JBCBaseLayout(RuntimeEnvironment.getApplication());
        layout.setViewAlignment(JBCBaseLayout.ViewAlignment.CENTER);
        TextView text = new TextView(RuntimeEnvironment.getApplication());
        text.setText("a");
        layout.addView(text);
        View sized = new View(RuntimeEnvironment.getApplication());
        // Measured to 40x30 before it is added; this is the size the layout is expected to keep.
        sized.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
        layout.addView(sized);

        layout(layout, 400, 100);
        int narrow = text.getWidth();
        // Longer text must be measured again on the next pass, not kept at its first width.
        text.setText("a much longer text");
        layout(layout, 400, 100);
        assertTrue(text.getWidth() > narrow);
        // Centred in 400x100: (400 - 40) / 2 = 180 and (100 - 30) / 2 = 35.
        assertEquals(new Rect(180, 35, 220, 65), frame(sized));
    }

    /** A code-placed child keeps its frame through a new layout pass; disabled groups let touches pass. */
    @Test
    public void viewGroupKeepsFramesAndPassesTouchesWhenDisabled() {
        JBCViewGroup group = new JBCViewGroup(RuntimeEnvironment.getApplication());
        View child = new View(RuntimeEnvironment.getApplication());
        group.addView(child);
        child.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Placed by code at (5, 6), 40 by 20; the requestLayout that follows forces the group's
        // next pass to lay the child out again.
        child.layout(5, 6, 45, 26);
        child.requestLayout();

        layout(group, 100, 100);
        assertEquals(new Rect(5, 6, 45, 26), frame(child));

        child.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        group.setInteractionEnabled(false);
        long now = SystemClock.uptimeMillis();
        // The child's listener would consume the touch, so false shows the disabled group did not
        // hand it on.
        assertFalse(group.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }

    /** An auto-resize label shrunk in a narrow box is drawn at its full size once the box is wide. */
    @Test
    public void autoResizeTextGrowsBackWithAFreshLayout() {
        JBTextAutoResizeView text = new JBTextAutoResizeView(RuntimeEnvironment.getApplication());
        String label = "a label far wider than its box";
        text.setText(label);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40);
        // The first pass in a 100 px box shrinks the text; the second, at 1000 px, must bring it
        // back to full size.
        for (int width : new int[] {100, 1000}) {
            text.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
            text.layout(0, 0, width, 50);
        }
        // Drawing runs any resizing done at draw time before the checks.
        text.draw(new Canvas(Bitmap.createBitmap(1000, 50, Bitmap.Config.ARGB_8888)));

        assertEquals(40f, text.getTextSize(), 0.01f);
        // A first line as wide as the whole label at 40 px shows it is on one line and not shrunk.
        assertEquals(text.getPaint().measureText(label), text.getLayout().getLineWidth(0), 1f);
    }

    /** A colour state list shows its selected and pressed colours on an enabled view, else the default. */
    @Test
    public void colorStateListShowsSelectedAndPressedColors() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The asserts map GREEN to selected, RED to pressed and BLUE to neither on this enabled
        // view.
        Drawable background = JBStateList.getColorStateList(Color.TRANSPARENT, Color.BLUE, Color.GREEN, Color.RED);
        view.setBackground(background);

        view.setSelected(true);
        assertEquals(Color.GREEN, ((ColorDrawable) background.getCurrent()).getColor());
        view.setSelected(false);
        view.setPressed(true);
        assertEquals(Color.RED, ((ColorDrawable) background.getCurrent()).getColor());
        view.setPressed(false);
        assertEquals(Color.BLUE, ((ColorDrawable) background.getCurrent()).getColor());
    }

    private static JBCBaseLayout screenHost() {
        // The host becomes the activity's content view, so views added to it are attached to a
        // window.
        Activity activity = Robolectric.setupActivity(Activity.class);
        JBCBaseLayout host = new JBCBaseLayout(activity);
        activity.setContentView(host);
        return host;
    }

    /** A thumbnail away from the screen's corner: the press overlay covers it less the insets, over the content. */
    @Test
    public void thumbnailOverlayCoversTheButtonLessItsInsetsAboveTheContent() {
        JBCBaseLayout host = screenHost();
        Context context = host.getContext();
        JBThumbnailItemButton button = new JBThumbnailItemButton(context);
        host.addView(button, new ViewGroup.LayoutParams(120, 80));
        // Placed away from the screen's corner, so the check below shows the overlay is positioned
        // relative to the button, not the screen.
        button.setX(200);
        button.setY(300);
        View content = new View(context), selected = new View(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        selected.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        button.setContentView(content, selected);
        button.setHighlightedViewInsets(new Rect());
        button.setAccessoryView(new View(context), new Point());
        // Runs layout work posted while the button was set up.
        ShadowLooper.idleMainLooper();

        // On a 120x80 button, insets of 10, 5, 10, 5 leave an overlay from (10, 5) to (110, 75).
        button.setHighlightedViewInsets(new Rect(10, 5, 10, 5));
        button.refreshSubViews();

        // Defaults to the first child; the last ImageView child, if any, is taken as the overlay.
        View overlay = button.getChildAt(0);
        for (int i = 0; i < button.getChildCount(); i++) {
            if (button.getChildAt(i) instanceof ImageView) overlay = button.getChildAt(i);
        }
        // The rectangle is built from the overlay's position and layout param size, relative to
        // the button.
        assertEquals(new Rect(10, 5, 110, 75), new Rect((int) overlay.getX(), (int) overlay.getY(),
                (int) overlay.getX() + overlay.getLayoutParams().width, (int) overlay.getY() + overlay.getLayoutParams().height));
        // Child order is draw order: content, then selected content, then the overlay on top.
        assertTrue(button.indexOfChild(content) < button.indexOfChild(selected));
        assertTrue(button.indexOfChild(selected) < button.indexOfChild(overlay));
    }

    /** A thumbnail bar laid out below the screen's top keeps its content at the top of the bar. */
    @Test
    public void thumbnailBarKeepsItsContentInTheBar() {
        JBCBaseLayout host = screenHost();
        JBThumbnailBar bar = new JBThumbnailBar(host.getContext(), new JBSize<Integer>(360, 100));
        host.addView(bar, new ViewGroup.LayoutParams(360, 100));
        // Moved 500 px down the screen; its content must still sit at y 0 inside the bar.
        bar.setY(500);
        ShadowLooper.idleMainLooper();
        JBThumbnailCategoryButton category = new JBThumbnailCategoryButton(host.getContext());
        category.setLayoutParams(new ViewGroup.LayoutParams(60, 100));

        bar.addCategoryButton(category);
        ShadowLooper.idleMainLooper();
        // The content view is the first child of the bar's first child.
        assertEquals(0f, ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getY(), 0f);
    }

    /** Categories added in a row before a layout pass sit side by side and the content spans them all. */
    @Test
    public void thumbnailBarPlacesCategoriesAddedBeforeALayoutPassSideBySide() {
        JBCBaseLayout host = screenHost();
        JBThumbnailBar bar = new JBThumbnailBar(host.getContext(), new JBSize<Integer>(360, 100));
        host.addView(bar, new ViewGroup.LayoutParams(360, 100));
        // One idle before adding; the three categories are then added with no layout pass between
        // them.
        ShadowLooper.idleMainLooper();
        JBThumbnailCategoryButton[] categories = new JBThumbnailCategoryButton[3];
        for (int i = 0; i < categories.length; i++) {
            categories[i] = new JBThumbnailCategoryButton(host.getContext());
            categories[i].setLayoutParams(new ViewGroup.LayoutParams(60, 100));
            bar.addCategoryButton(categories[i]);
        }

        // With 60 px widths the categories are expected at x 0, 60 and 120, and the content at 3 x
        // 60 = 180 px wide.
        assertEquals(0f, categories[0].getX(), 0f);
        assertEquals(60f, categories[1].getX(), 0f);
        assertEquals(120f, categories[2].getX(), 0f);
        assertEquals(180, ((ViewGroup) bar.getChildAt(0)).getChildAt(0).getLayoutParams().width);
    }

    /** A thumbnail given no accessory view can be selected, and shows its selected content. */
    @Test
    public void thumbnailWithoutAccessoryCanBeSelected() {
        JBCBaseLayout host = screenHost();
        Context context = host.getContext();
        JBThumbnailItemButton button = new JBThumbnailItemButton(context);
        host.addView(button, new ViewGroup.LayoutParams(120, 80));
        View content = new View(context), selected = new View(context);
        content.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        selected.setLayoutParams(new ViewGroup.LayoutParams(0, 0));
        button.setContentView(content, selected);
        // No setAccessoryView call, unlike the overlay test.
        button.setHighlightedViewInsets(new Rect());

        button.setSelected(true);
        // Alpha 1 means the selected content is fully shown.
        assertEquals(1f, selected.getAlpha(), 0f);
    }

    /**
     * Each view gets a 100x100 frame and one 10x10 bitmap for both images, centred at (centerX,
     * 100).
     */
    private static JBTransformView transformView(ViewGroup parent, float centerX) {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        JBTransformView view = new JBTransformView(parent.getContext(), new Rect(0, 0, 100, 100), bitmap, bitmap);
        view.setViewCenter(new PointF(centerX, 100));
        parent.addView(view);
        return view;
    }

    /** A touch hides a sibling's controls; the push-away animation moves every overlapped sibling. */
    @Test
    public void transformViewTouchHidesSiblingControlsAndPushesEveryOverlap() {
        JBCViewGroup parent = new JBCViewGroup(RuntimeEnvironment.getApplication());
        JBTransformView view = transformView(parent, 100);
        // Centres 80 px apart with 100 px frames, so each sibling overlaps the middle view by 20
        // px.
        final JBTransformView right = transformView(parent, 180);
        final JBTransformView left = transformView(parent, 20);

        // Shows the right sibling's controls so the touch has something to hide.
        right.doControl(true, false);
        long now = SystemClock.uptimeMillis();
        // A DOWN at (50, 50) in the middle view's coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertFalse(right.getControl());

        final float[] pushed = new float[2];
        // The completion runnable records the siblings' translations once the animation ends.
        view.animateWithType(JBTransformView.JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews,
                new ArrayList<Object>(Arrays.asList(right, left)), new Runnable() {
                    @Override
                    public void run() {
                        pushed[0] = right.getTranslationX();
                        pushed[1] = left.getTranslationX();
                    }
                }, null);
        // Advances the main looper by one second so the animation can finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Positive for the right sibling and negative for the left: each is pushed away from the
        // middle view.
        assertTrue(pushed[0] > 0);
        assertTrue(pushed[1] < 0);
    }
}
