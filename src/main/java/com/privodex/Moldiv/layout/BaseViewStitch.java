/*
 * Scrolls a column of slot views vertically inside a content rectangle, with an "add photos" bar
 * drawn one margin below the content. One offset point holds the scroll position. scrollBy,
 * scrollTo, refreshOffset and the offset setters all pass through setOffset, which clamps it to
 * zero at the top and to a computed lower limit. Touches are intercepted here, tested against the
 * bar, then copied into each slot, and single-finger drags and flings go through a GestureDetector
 * into scrollBy or a Scroller. dispatchDraw clips and shifts the background and children by the
 * offset, reports the scroll to the delegate and advances any running Scroller one frame per draw.
 */
package com.privodex.Moldiv.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.privodex.lib.engine.JBImage;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.Size;
import com.privodex.Util.SystemStringSize;
import com.privodex.Util.ViewAssist;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public class BaseViewStitch extends BaseView implements StitchDelegate {

    /**
     * The gap in pixels between the content bottom and the button. It is counted again below the
     * button in every scroll limit that includes the button.
     */
    private static final int endMargin = 40; // 겹치지 않고 표시할 최소한의 영역
    /**
     * Static, so every instance shares it. Each constructor overwrites it with the icon's pixel
     * height.
     */
    private static int addPhotoButtonHeight = 0;

    private final int addPhotoButtonOffColor = Color.argb(70, 0, 0, 0);
    private final int addPhotoButtonOnColor = Color.argb(160, 0, 0, 0);

    private LinearLayout addPhotoLayout = null;
    /**
     * The content rectangle in view coordinates before scrolling. contentSize caches its width and
     * height, and both stay zero until setContentRect runs.
     */
    private Rect contentRect = new Rect();
    private Size<Integer> contentSize = new Size<Integer>(0, 0);
    private BaseViewStitchDelegate delegate = null;
    protected GestureDetector gestureDetector = null;
    private boolean isAddPhotoButtonShow = true;
    private boolean isInteractionEnabled = true;
    private boolean isMultiTouch = false;
    private boolean isTouchDownInsideAddPhotoButton = false;
    /**
     * The scroll translation applied to content. After setOffset both coordinates are at most 0,
     * and a more negative y moves the content further up.
     */
    private Point offset = new Point(0, 0);
    protected Scroller scroller = null;
    private ArrayList<SlotView> slots = new ArrayList<SlotView>();
    boolean stitchLocationIndicatorVisible = true;

    public BaseViewStitch(Context context) {

        super(context);

        ImageView addPhotoImageView = new ImageView(context);

        Bitmap addPhotoIcon = BitmapResourceManager.loadBitmap(R.drawable.stitch_add);
        addPhotoButtonHeight = addPhotoIcon.getHeight();
        addPhotoImageView.setImageBitmap(addPhotoIcon);

        TextView addPhotoTextView = new TextView(context);
        addPhotoTextView.setText(context.getString(R.string.stitch_add_photos));
        addPhotoTextView.setTextColor(getResources().getColor(R.color.stitch_add_photos));
        SystemStringSize.setEditStitchAddPhotoSize(addPhotoTextView, addPhotoButtonHeight, context);
        addPhotoTextView.setTextColor(Color.WHITE);

        addPhotoLayout = new LinearLayout(context);
        addPhotoLayout.setBackgroundColor(addPhotoButtonOffColor);
        addPhotoLayout.setGravity(Gravity.CENTER);
        addPhotoLayout.setOrientation(LinearLayout.HORIZONTAL);
        addPhotoLayout.addView(addPhotoImageView);
        addPhotoLayout.addView(addPhotoTextView);

        addView(addPhotoLayout);

        scroller = new Scroller(context, new DecelerateInterpolator());
        gestureDetector = new GestureDetector(context, new StitchGestureListener());
    }

    /**
     * The most negative y offset when the button area is included, whatever isAddPhotoButtonShow
     * says. Example: bottom 2000, height 1000, margin 40, button 100 gives -(2000-1000+40+100+40)
     * = -1180.
     */
    private float getStitchYLimit() {
        return -(contentRect.bottom - getHeight() + endMargin + addPhotoButtonHeight + endMargin);
    }

    private void setAddPhotoButtonSelected(boolean selected) {
        addPhotoLayout.setBackgroundColor(selected ? addPhotoButtonOnColor : addPhotoButtonOffColor);
        invalidate();
    }

    /**
     * dispatchDraw hides this view and the button when it draws with no slots, so the first added
     * slot must show both again.
     */
    public void addSlot(SlotView slotView) {
        slots.add(slotView);
        if (getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
            addPhotoLayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void animateHideAddPhotoButton() {
        // Works on a copy, which shadows the field, and clamps it to a limit that leaves out the
        // button area. The animation then moves only y from the current offset to that target.
        // Example: content height 1900, top 100, view 1000, margin 40 gives yMin -1040, so an
        // offset of -1180 scrolls back by 140 over 500 ms.
        Point offset = new Point(this.offset);

        int yMin = -(contentSize.height + contentRect.top - getHeight() + endMargin);

        if (offset.x < -contentSize.width) offset.x = -(contentSize.width - getWidth());
        if (offset.y < yMin) offset.y = yMin;

        if (offset.x > 0) offset.x = 0;
        if (offset.y > 0) offset.y = 0;

        // A fling turns deco interaction off, and only dispatchDraw's finished-scroller branch
        // turns it back on. Cancelling the fling here must therefore restore it.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }
        // Nothing advances the Scroller except dispatchDraw, which calls scrollTo and so
        // invalidates again. That repeats every frame until the animation ends.
        scroller.startScroll(this.offset.x, this.offset.y, 0, -(this.offset.y - offset.y), 500);

        invalidate();
    }

    // 스티치 클리핑 부분을 여기서 함
    // 각각의 뷰는 자기 클립핑 필요 없음
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int ox = offset.x;
        int oy = offset.y;

        // The content rectangle moved by the scroll offset, in view coordinates. It serves as the
        // clip and as the anchor for the button.
        Rect contentAreaInView = new Rect(
                contentRect.left + ox, contentRect.top + oy,
                contentRect.left + ox + contentSize.width, contentRect.top + oy + contentSize.height
        );

        Rect viewArea = new Rect(0, 0, this.getWidth(), this.getHeight());

        if(stitchLocationIndicatorVisible) {
            // Location Indicator
            int locationHeight = (int) (viewArea.height() * ((float) viewArea.height() / contentSize.height));
            int locationTop = (int) ((viewArea.height() - locationHeight) * ((float) -offset.y / (contentRect.bottom - viewArea.height() + addPhotoButtonHeight + endMargin * 2)));

            // A bar 10 px wide sitting 2 px from the right edge. The 5 px corner radius rounds
            // both ends.
            int locationRight = this.getWidth() - 10 - 2;
            Paint locationPaint = new Paint();
            locationPaint.setAntiAlias(true);
            locationPaint.setColor(Color.BLACK);
            locationPaint.setStyle(Paint.Style.FILL);
            locationPaint.setAlpha(100);
            RectF halfEllipse = new RectF(locationRight, (float) locationTop, locationRight + 10, (float) locationTop + locationHeight);
            canvas.drawRoundRect(halfEllipse, 5, 5, locationPaint);
        }

        // Moves the visible area into unscrolled content coordinates so each slot can tell which
        // part of itself is on screen.
        viewArea.offset(-ox, -oy);

        for(SlotView slotView : slots) slotView.setCurrentShowRect(viewArea);

        // The clip is set in plain view coordinates before the matrix changes. drawBackground
        // applies its own translation inside this clip.
        canvas.save();
        canvas.clipRect(contentAreaInView);
        drawBackground(canvas);

        // setMatrix replaces the canvas matrix rather than adding to it, so children draw shifted
        // by exactly the offset. The restore below undoes both the clip and the matrix.
        Matrix matrix = new Matrix();
        matrix.postTranslate(ox, oy);
        canvas.setMatrix(matrix);

        super.dispatchDraw(canvas);

        canvas.restore();

        // With no slots both the view and the button are hidden. They are shown again once a
        // slot is added.
        if (slots.size() == 0) {
            setVisibility(INVISIBLE);
            addPhotoLayout.setVisibility(INVISIBLE);
        } else if (getVisibility() == INVISIBLE) {
            setVisibility(VISIBLE);
            addPhotoLayout.setVisibility(VISIBLE);
        }

        // The button is drawn by hand one margin below the scrolled content, so it moves with it.
        // Hit testing instead uses the unscrolled X and Y set in setContentRect.
        if (slots.size() != 0) {
            canvas.save();
            canvas.translate(contentAreaInView.left, (contentAreaInView.bottom + endMargin));
            addPhotoLayout.draw(canvas);
            canvas.restore();
        }

        // The delegate receives the live offset field, not a copy, on every draw.
        if (delegate != null) {
            delegate.onScrolling(offset, contentAreaInView);
        }

        // Advances any running scroll one step per frame. While no scroll runs, every draw
        // re-enables deco interaction.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
        } else {
            DecoLayout.setInteractionEnabled(true);
        }

    }

    @Override
    public void drawBackground(Canvas canvas) {

        // Fills a content-sized rectangle at the scrolled content origin.
        int ox = contentRect.left + offset.x;
        int oy = contentRect.top + offset.y;

        Rect clipRect = new Rect(0, 0, contentSize.width, contentSize.height);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        switch (bgType) {
            case Image:
                Bitmap image = (Bitmap) bgInfo;
                // Image backgrounds are scaled to the content width, clamped sideways and repeated
                // downward.
                paint.setShader(new BitmapShader(JBImage.resizeByRatio(image, (float) clipRect.width() / image.getWidth()), Shader.TileMode.CLAMP, Shader.TileMode.REPEAT));
                break;

            case Color:
                // bgInfo holds the colour as a decimal string. Integer.parseInt throws
                // NumberFormatException for anything else.
                paint.setColor(Integer.parseInt((String) bgInfo));
                break;

            case Pattern:
                Bitmap pattern = (Bitmap) bgInfo;
                float sizeForRetina = Constants.BG_PATTERN_BASE_SIZE / (float) pattern.getWidth();
                // The ratio simplifies to contentWidth / (BASE / patternWidth) / patternWidth =
                // contentWidth / BG_PATTERN_BASE_SIZE. The tile scale is therefore independent of
                // the pattern bitmap's own width.
                paint.setShader(new BitmapShader(JBImage.resizeByRatio(pattern, (float) clipRect.width() / sizeForRetina / pattern.getWidth()), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                break;

            default:
                break;

        }

        canvas.save();

        Matrix matrix = new Matrix();
        matrix.setTranslate(ox, oy);
        canvas.concat(matrix);

        canvas.drawRect(clipRect, paint);

        canvas.restore();

    }

    @Override
    public void drawBackgroundForKitkat(Canvas canvas) {

        // Same rectangle and translation as drawBackground, but image backgrounds become plain
        // white and patterns tile at their native size with no resizing.
        int ox = contentRect.left + offset.x;
        int oy = contentRect.top + offset.y;

        Rect clipRect = new Rect(0, 0, contentSize.width, contentSize.height);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        switch (bgType) {
            case Image:
                paint.setColor(Color.WHITE);
                break;

            case Color:
                paint.setColor(Integer.parseInt((String) bgInfo));
                break;

            case Pattern:
                paint.setShader(new BitmapShader((Bitmap) bgInfo, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                break;

            default:
                break;

        }

        canvas.save();

        Matrix matrix = new Matrix();
        matrix.setTranslate(ox, oy);
        canvas.concat(matrix);

        canvas.drawRect(clipRect, paint);

        canvas.restore();
    }

    public Rect getContentRect() {
        // Returns a copy. getContentSize, by contrast, hands out the stored Size, which
        // setContentRect replaces with a new object.
        return new Rect(contentRect);
    }

    public Size<Integer> getContentSize() {
        return contentSize;
    }

    @Override
    public Rect getDecoClippingRect() {
        // The scrolled content rectangle in view coordinates. Unlike getInnerArea it is not cut to
        // the view bounds.
        int ox = contentRect.left + offset.x;
        int oy = contentRect.top + offset.y;
        return new Rect(ox, oy, ox + contentSize.width, oy + contentSize.height);
    }

    @Override
    public Rect getInnerArea() {

        int ox = offset.x;
        int oy = offset.y;
        Rect area = new Rect(
                contentRect.left + ox, contentRect.top + oy,
                contentRect.left + ox + contentSize.width, contentRect.top + oy + contentSize.height
        );
        // If the rectangles do not overlap, Rect.intersect returns false and leaves area as it
        // was, so fully off-screen content is returned uncut.
        area.intersect(new Rect(0, 0, getWidth(), getHeight()));
        return area;

    }

    public Point getOffset() {
        return new Point(offset);
    }

    @Override
    public Point getStitchOffset() {
        // Returns the live field. Changing the returned point moves the content without clamping.
        return offset;
    }

    @Override
    public int getStitchOffsetY() {
        return offset.y;
    }

    @Override
    public float getStitchRelativeOffsetY() {
        // Gives 0 at the top and 1 at getStitchYLimit. Example: -590 / -1180 = 0.5.
        return offset.y / getStitchYLimit();
    }

    @Override
    public float getStitchContentRelativeOffsetY() {
        return (float) (contentRect.top + offset.y) / contentSize.height;
    }

    @Override
    public Rect getStitchShowingRect() {

        // Example: contentRect (0,100,1000,4100), offset y -500 and a 1000x1000 view. The scrolled
        // rect is (0,-400,1000,3600), the visible part is (0,0,1000,1000), and subtracting the
        // offset gives (0,500,1000,1500).
        int ox = contentRect.left + offset.x;
        int oy = contentRect.top + offset.y;
        Rect showingRect = new Rect(ox, oy, ox + contentSize.width, oy + contentSize.height);
        showingRect.intersect(new Rect(0, 0, getWidth(), getHeight()));
        showingRect.left -= offset.x;
        showingRect.right -= offset.x;
        showingRect.top -= offset.y;
        showingRect.bottom -= offset.y;
        return showingRect;

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every touch is taken here. Slots only receive the translated copies that onTouchEvent
        // sends them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When interaction is off, only down and up are reported to the delegate and nothing
        // scrolls.
        if (isInteractionEnabled) {

            switch (ev.getActionMasked()) {

                // A second pointer marks the gesture as multi-touch until the next ACTION_DOWN.
                // While it is marked, the gesture detector gets no events, so a pinch never
                // scrolls the content.
                case MotionEvent.ACTION_DOWN:
                    isMultiTouch = false;
                    SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    isMultiTouch = true;
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);
                    break;

                case MotionEvent.ACTION_UP:
                    SlotManager.sharedInstance().setSlotImageScrollingEnabled(false);
                    break;

            }

            int ox = offset.x + 0;
            int oy = offset.y + 0;

            // The raw screen position minus the offset is compared with the button's unscrolled
            // layout rectangle.
            int x = (int) ev.getRawX() - ox;
            int y = (int) ev.getRawY() - oy;
            Rect buttonRect = new Rect();
            buttonRect.left = (int) addPhotoLayout.getX();
            buttonRect.top = (int) addPhotoLayout.getY();
            buttonRect.right = (int) addPhotoLayout.getX() + addPhotoLayout.getWidth();
            buttonRect.bottom = (int) addPhotoLayout.getY() + addPhotoLayout.getHeight();

            if (buttonRect.contains(x, y)) {

                // getAction is unmasked, so it equals ACTION_DOWN or ACTION_UP only for the first
                // or last pointer with no index bits.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    setAddPhotoButtonSelected(true);
                    isTouchDownInsideAddPhotoButton = true;
                } else if (ev.getAction() == MotionEvent.ACTION_UP && isTouchDownInsideAddPhotoButton) {
                    setAddPhotoButtonSelected(false);
                    invalidate();

                    if (delegate != null) {
                        // The delegate receives a point at the button's horizontal centre, 3 px
                        // above its scrolled top.
                        delegate.addPhotoButtonOn(new Point(buttonRect.centerX() + offset.x, buttonRect.top + offset.y - 3));
                    }
                }

            } else {

                // Leaving the button while pressed clears the press, so a later release inside it
                // does not fire addPhotoButtonOn.
                if (isTouchDownInsideAddPhotoButton) {
                    setAddPhotoButtonSelected(false);
                    isTouchDownInsideAddPhotoButton = false;
                }

            }

            // Forward a copy of the event to each slot in its own coordinates
            for (SlotView slotView : slots) {
                // The slot gets a pooled copy so that transforming it leaves the original event
                // intact for the gesture detector below. recycle returns the copy to the pool.
                MotionEvent copiedEvent = MotionEvent.obtain(ev);
                Point location = ViewAssist.getViewLocationOnScreen(slotView);

                Matrix matrix = new Matrix();
                // Shifts the event by the slot's screen location and by the scroll offset before
                // the slot handles it.
                matrix.postTranslate(-location.x - offset.x, -location.y - offset.y);

                copiedEvent.transform(matrix);
                slotView.onTouchEvent(copiedEvent);

                copiedEvent.recycle();
            }

            if (!isMultiTouch) {
                gestureDetector.onTouchEvent(ev);
            }

        } else {

            if (ev.getAction() == MotionEvent.ACTION_DOWN && delegate != null) {
                delegate.onTouchDownOnBase();
            }

            if (ev.getAction() == MotionEvent.ACTION_UP && delegate != null) {
                delegate.onTouchUpOnBase();
            }

        }

        return true;
    }

    @Override
    public void refreshOffset() {
        // Clamps the current offset again against the current content rect, view height and button
        // flag, for example after the content has changed.
        setOffset(offset);
    }

    @Override
    public void refreshStitchView() {
        invalidate();
    }

    @Override
    public Point requestScrollBy(Point offsetDistance) {

        // Cancels any animation, clamps the requested target, applies the real change and returns
        // it so the caller knows how much was consumed. Example: offset y -1100, limit -1180,
        // request -200 gives a target of -1300, clamped to -1180, and returns (0,-80).
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        Point offset = new Point(this.offset.x + offsetDistance.x, this.offset.y + offsetDistance.y);

        float yMin = getStitchYLimit();

        // If x falls below -contentWidth it resets to -(contentWidth - viewWidth), which is 0 when
        // the content is as wide as the view.
        if (offset.x < -contentSize.width) offset.x = -(contentSize.width - getWidth());
        if (offset.y < yMin) offset.y = (int) yMin;

        if (offset.x > 0) offset.x = 0;
        if (offset.y > 0) offset.y = 0;

        Point result = new Point(offset.x - this.offset.x, offset.y - this.offset.y);
        scrollBy(result.x, result.y);
        return result;
    }

    @Override
    public void requestShowPopupMenuAt(SlotView slotView) {

        if (delegate != null) {
            delegate.requestShowPopupMenuAt(slotView);
        }

    }

    @Override
    public void scrollBy(int x, int y) {
        // Overrides View scrolling without calling super, so the View's own scrollX and scrollY
        // never change. Only the offset moves.
        setOffset(new Point(offset.x + x, offset.y + y));
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        setOffset(new Point(x, y));
        invalidate();
    }

    @Override
    public void setAddPhotoButtonShow(boolean show) {
        isAddPhotoButtonShow = show;
    }

    public void setContentRect(Rect contentRect) {
        // Copies the rectangle, derives the size, and places the button one margin below the
        // content at the content's width. The layout params exist because addView assigned them in
        // the constructor.
        this.contentRect.set(contentRect);
        contentSize = new Size<>(this.contentRect.width(), this.contentRect.height());
        addPhotoLayout.setX(this.contentRect.left);
        addPhotoLayout.setY(this.contentRect.bottom + endMargin);

        addPhotoLayout.getLayoutParams().width = contentSize.width;
    }

    public void setDelegate(BaseViewStitchDelegate delegate) {
        this.delegate = delegate;
    }

    public void setInteractionEnabled(boolean interactionEnabled) {
        this.isInteractionEnabled = interactionEnabled;
    }

    public void setOffset(Point offset) {

        // Changes the given Point in place and stores that same object as the field. Example with
        // bottom 2000, view 1000 and margin 40: the limit is -1040, or -1180 with a 100 px button.
        // Content shorter than the view gives a positive limit, for example 160 when bottom is
        // 800, and y is then clamped to 160 and then to 0.
        int yMin = -(contentRect.bottom - getHeight() + endMargin);

        if (isAddPhotoButtonShow) {
            yMin -= addPhotoButtonHeight + endMargin;
        }

        if (offset.x < -contentSize.width) offset.x = -(contentSize.width - getWidth());
        if (offset.y < yMin) offset.y = yMin;

        if (offset.x > 0) offset.x = 0;
        if (offset.y > 0) offset.y = 0;

        this.offset = offset;
    }

    @Override
    public void setStitchLocationIndicatorVisible(boolean visible){
        stitchLocationIndicatorVisible = visible;
    }

    @Override
    public void setStitchOffsetY(int offsetY) {
        setOffset(new Point(offset.x, offsetY));
    }

    @Override
    public void setStitchRelativeOffsetY(float relativeOffset) {
        // Turns a fraction of the limit into pixels, so 0.5 of -1180 gives -590. setOffset still
        // clamps the result.
        setOffset(new Point(offset.x, (int) (getStitchYLimit() * relativeOffset)));
    }

    @Override
    public void stitchRemoveSlot(SlotView slotView) {
        slots.remove(slotView);
    }

    @Override
    public void stitchScrollTo(float y, int duration, Executor completion) {
        // Blocks touches for the length of the animation by default.
        stitchScrollTo(y, duration, completion, true);
    }

    @Override
    public void stitchScrollTo(float y, int duration, Executor completion, final boolean touchBlock) {

        // y is an absolute target offset. It is not clamped here, but each frame's scrollTo passes
        // it through setOffset.
        if (!scroller.isFinished()) {
            scroller.forceFinished(true);
            DecoLayout.setInteractionEnabled(true);
        }

        if (touchBlock && EditActivity.globalAccess != null) {
            EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
        }

        Common.isAnimationWorking = true;
        scroller.startScroll(offset.x, offset.y, 0, (int) (y - offset.y), duration);

        invalidate();

        final Executor finalCompletion = completion;
        // Completion runs on the main looper duration + 100 ms after the start, whether the scroll
        // finished or was cancelled. The animation flag is cleared and any touch block is released
        // at that same moment.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Common.isAnimationWorking = false;
                if (finalCompletion != null) finalCompletion.execute();
                if (touchBlock && EditActivity.globalAccess != null) {
                    EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
                }
            }
        }.sendEmptyMessageDelayed(0, duration + 100);
    }

    @Override
    public void stitchScrollToLast(int duration, Executor completion) {
        // Scrolls to the limit that includes the button area, so the button ends up in view.
        stitchScrollTo(getStitchYLimit(), duration, completion);
    }

    /**
     * Callbacks invoked from drawing and touch handling. onScrolling fires on every draw, not only
     * when the offset changes.
     */
    public interface BaseViewStitchDelegate {
        void addPhotoButtonOn(Point clickPoint);
        void onScrolling(Point offset, Rect showingRect);
        void onTouchDownOnBase();
        void onTouchUpOnBase();
        void requestShowPopupMenuAt(SlotView slotView);
    }

    class StitchGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {

            // Any new touch stops a running fling or animated scroll.
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                DecoLayout.setInteractionEnabled(true);
            }

            return true;

        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            if (isMultiTouch || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
                DecoLayout.setInteractionEnabled(true);
            }

            // Vertical fling from the current y between 0 and a minimum equal to getStitchYLimit,
            // since top + height = bottom. Deco interaction stays off until dispatchDraw sees the
            // Scroller finished.
            scroller.fling(0, offset.y, 0, (int) velocityY, 0, 0, -(contentSize.height + contentRect.top - getHeight() + addPhotoButtonHeight + endMargin * 2), 0);
            invalidate();
            DecoLayout.setInteractionEnabled(false);

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            // Ignored while a slot is grabbed or more than one pointer is down.
            if (SlotManager.sharedInstance().isSlotGrabbed() || isMultiTouch || e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                return false;
            }

            // Once the finger drags, a later tap can no longer count as a slot tap. distanceY is
            // positive when the finger moves up, so the content follows the finger.
            SlotManager.sharedInstance().setSlotSingleTapEnabled(false);
            scrollBy(0, (int) -distanceY);

            return true;

        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Returns false, so taps go to the slots through the forwarded events.
            return false;
        }

    }

}
