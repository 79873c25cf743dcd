/*
 * Builds a full-screen overlay that shows a vertical stack of JBCarouselView cards over a glass
 * image made from a background bitmap, with a dimming layer and a close button at the bottom. One
 * float, scrollOffset, kept within [-(n-1), 0] for n cards, drives the display: drags and
 * programmatic scrolls change it, and refreshChild recomputes each card's visibility, alpha, scale
 * and position from it. Flings and scrollToPosition share one posted Runnable that replays
 * constant-deceleration motion frame by frame and snaps to a whole offset at the end. Single taps
 * either bring a tapped card to the front or report the front card through Callback.
 */
package com.privodex.lib.ui.carousel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Scroller;

import com.privodex.lib.engine.JBBitmap;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;
import com.privodex.lib.ui.text.JBTextAutoResizeView;

import java.util.ArrayList;

public class JBCarouselLayout extends ViewGroup {


	private static final String TAG = "CarouselLayout";
	/**
	 * Scales a touch's Y fraction into scroll units; with the later "- 5.0" and halving, a
	 * full-height drag spans 2.5 cards.
	 */
	private static float MOVE_POS_MULTIPLE = 5.0f;
	private static final float MIN_SCALE_RATIO = 0.15f;
	/**
	 * Deceleration in scroll units per second squared; a fling of speed v travels v*v / 50 units
	 * before stopping.
	 */
	private static final float FRICTION = 25f;
	/**
	 * Upper bound, in scroll units per second, for the fling speed derived from the velocity
	 * tracker.
	 */
	private static final float MAX_SPEED = 15f;
	private static final float MOVE_SPEED_MULTIPLE = 1.0f;
	/**
	 * Movement in pixels, on either axis, a touch must exceed before it counts as a drag rather
	 * than a tap.
	 */
	private static final int TOUCH_MINIMUM_MOVE = (int) JBResource.getPx(13.0f);
	/**
	 * Cards more than this many positions behind the front card are set to GONE, so at most seven
	 * cards are shown at once.
	 */
	private static final int HIDDEN_CHILD_COUNT = 6;

	public interface Callback {
		void timeMachineView(JBCarouselLayout carousel, final JBCarouselView view, final int index);
		void timeMachineViewClosed(JBCarouselLayout carousel, JBCarouselView view);
	}

	protected Callback eventCallback;

	// IVars
	protected View backgroundView;
	protected ImageView glassView;
	protected Bitmap glassBitmap;
	protected ArrayList<JBCarouselView> childViewList;
	private float touchStartX, touchStartY, touchStartPos;
	protected ImageView closeView;
	protected boolean imageClickable = true;
	/**
	 * Used as the index base for scale calculation; the n cards are treated as the last n of
	 * maxChildCount slots.
	 */
	protected int maxChildCount = 20;
	protected RectF targetGlassRect;
	protected boolean released = false;

	// for fling, scroll
	private Scroller scroller;
	private GestureDetector gestureDetector;
	private SingleTapListener gestureListener;
	private int layoutWidth, layoutHeight;
	/**
	 * Current scroll position: 0 puts the last list item in front, -k puts item n-1-k in front,
	 * and fractions are mid-transition.
	 */
	private float scrollOffset;
	/**
	 * Offset at the start of the current gesture or animation; motion deltas are added to this,
	 * not to scrollOffset.
	 */
	private float startedScrollOffset;
	private long startTime;
	private VelocityTracker velocityTracker;
	private boolean touchMoved;
	public boolean dataSetChanged;

	/**
	 * Multiplies FRICTION during updates; scrollToPosition may change it, startFlingAnimation
	 * resets it to 1.
	 */
	private float extraFriction = 1.0F;
	private float firstBitmapRatio = -1.0f;

	private float startSpeed;
	private float flingDuration;
	/**
	 * Non-null exactly while a fling or scroll animation is queued; scrollToPosition and
	 * startFlingAnimation do nothing while it is set.
	 */
	private Runnable flingAnimationRunnable = null;

	public void setMaximumChildCount(int count) {
		maxChildCount = count;
	}

	public JBCarouselLayout(Context context, View rootView, Bitmap backgroundBitmap, RectF rootBound) {
		super(context);
		targetGlassRect = rootBound;
		// Takes the root view's measured size up front so size-based getters such as
		// getCloseViewBounds have values before the first real measure pass.
		setMeasuredDimension(rootView.getMeasuredWidth(), rootView.getMeasuredHeight());

		initGlassView(backgroundBitmap);
		initLayout();
		// Adding order sets drawing order: the glass image at the bottom, then the dimming layer,
		// then the close button above both.
		addView(glassView);
		addView(backgroundView);
		addView(closeView);
	}

	@Override
	protected void finalize() throws Throwable {
		// The released flag keeps the child release and bitmap recycle from running a second time.
		if ( ! released) {
			released = true;
			removeAllViews();
			for (JBCarouselView view : childViewList) {
				view.release();
			}
			glassBitmap.recycle();
		}
		eventCallback = null;
	}

	// Initiation

	private void initGlassView(Bitmap backgroundBitmap) {
		glassBitmap = JBBitmap.glassBitmap(backgroundBitmap);

		glassView = new ImageView(getContext());
		glassView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts transparent; showAnimated fades it in to alpha 1.
		glassView.setAlpha(0.0f);
		glassView.setImageBitmap(glassBitmap);
	}

	private void initLayout() {
		backgroundView = new ImageView(getContext());
		// Black at alpha 178 of 255, roughly 70 percent, for the dimming layer behind the cards.
		backgroundView.setBackgroundColor(Color.argb(178, 0, 0, 0));
		backgroundView.setAlpha(0.0f);

		Rect closeViewRect = getCloseDrawableBounds();
		Drawable closeButton = JBResource.getDrawable("bottom_close");
		closeButton.setBounds(closeViewRect.left, closeViewRect.top, closeViewRect.right, closeViewRect.bottom);
		closeView = new ImageView(getContext());
		closeView.setAlpha(0.0f);
		closeView.setScaleType(ImageView.ScaleType.CENTER);
		closeView.setImageDrawable(closeButton);
		closeView.setOnClickListener(new CloseButtonListener());

		childViewList = new ArrayList<>();

		scroller = new Scroller(getContext(), JBAnimator.Interpolator.get(JBAnimator.Interpolator.EaseType.EaseInOut, JBAnimator.Interpolator.CurveType.Quad));
		gestureListener = new SingleTapListener();
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	// Measure & Layout

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The cached layout size is always updated. The measured size is only replaced while a data
		// change is pending and there are items to place.
		layoutWidth = MeasureSpec.getSize(widthMeasureSpec);
		layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Only a pending data change with at least one card replaces the measured size with the
		// spec size.
		if ((childViewList != null) && (!childViewList.isEmpty()) && dataSetChanged) {

			setMeasuredDimension(layoutWidth, layoutHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Layout work runs only on a size or position change or after a data change, and clears
		// the dataSetChanged flag when done.
		if (changed || dataSetChanged) {
			// global position values
			RectF animatedRectFromScreen = new RectF(targetGlassRect);
			// The glass rect is in screen coordinates, so it is shifted by this view's screen
			// origin; e.g. target left 100 and this view at left 40 gives a child left of 60.
			RectF recyclerViewFrameRect = JBViewUtil.getRectFOnScreen(this);
			int relativeMarginLeft = (int)(animatedRectFromScreen.left - recyclerViewFrameRect.left);
			int relativeMarginTop = (int)(animatedRectFromScreen.top - recyclerViewFrameRect.top);

			glassView.layout(relativeMarginLeft,
					relativeMarginTop,
					(int)animatedRectFromScreen.width() + relativeMarginLeft,
					(int)animatedRectFromScreen.height() + relativeMarginTop);

			backgroundView.layout(l, t, r, b);

			RectF closeViewRect = getCloseViewBounds();
			closeView.layout((int)closeViewRect.left, (int)closeViewRect.top, (int)closeViewRect.right, (int)closeViewRect.bottom);

			// Cards are laid out at their own unscaled bounds; scale and X/Y offsets from
			// refreshChildTransform are applied on top as view transforms.
			for (int i = 0; i < childViewList.size(); i++) {
				JBCarouselView childView = childViewList.get(i);
				RectF childViewRect = childView.getViewBounds();
				childView.layout((int) childViewRect.left, (int) childViewRect.top,
						(int) childViewRect.right, (int) childViewRect.bottom);
			}

			dataSetChanged = false;
		}
	}

	// Layout
	class CloseButtonListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			onCloseButton();
		}

	}

	public void onCloseButton() {
		doClose();
	}

	public void doClose() {

	}

	public void enableImageClick(boolean value) {
		imageClickable = value;
	}

	public RectF getCloseViewBounds() {
		// A full-width strip at the bottom whose height is the close drawable height plus spacing
		// above and below, getPx(20) + 2 × getPx(10).
		return new RectF(0, getMeasuredHeight() - (getCloseDrawableHeight() + getCloseViewVerticalSpacing() * 2.0f)
				, getMeasuredWidth(), getMeasuredHeight());
	}

	public Rect getCloseDrawableBounds() {
		return new Rect(0, 0, (int)getCloseDrawableWidth(), (int)getCloseDrawableHeight());
	}

	/**
	 * Clamps a raw offset to [-(n-1), 0]; e.g. with 5 cards, 0.3 becomes 0, -6 becomes -4 and -2.5
	 * stays -2.5.
	 */
	private float getScrollOffset(float num) {
		if (num > 0.0f) {
			return 0.0f;
		} else if (Math.abs(num) >= childViewList.size() - 1) { // last posi. -1 0 0 0 0 0 ... -(n-1)
			return  -(childViewList.size() - 1);
		} else {

			return num;
		}
	}

	private float getTopStackLength() {
		return JBResource.getPx(50.0f);
	}

	private float getCloseViewVerticalSpacing() {
		return JBResource.getPx(10.0f);
	}

	private float getCloseDrawableWidth() {
		return JBResource.getPx(26.0f);
	}

	private float getCloseDrawableHeight() {
		return JBResource.getPx(20.0f);
	}

	public void setEventCallback(Callback delegate) {
		eventCallback = delegate;
	}

	// item position must be reset (when sort, add, delete)
	private int convertListPositionToItemPosition(int listPosition) {
		// Maps a slot index in [maxChildCount - n, maxChildCount) to a list index in [0, n); e.g.
		// maxChildCount 20 and 5 cards map slot 15 to item 0.
		return listPosition - (maxChildCount - childViewList.size());
	}

	private void resetLayoutValues() {
		dataSetChanged = true;
	}

	/**
	 * Applies one card's alpha, visibility, scale and position, given its list index, the front
	 * card's index and its slot index minus scrollOffset.
	 */
	private void refreshChildTransform(int itemPosi, int curPosi, float realPosi) {

		JBCarouselView nextView;
		nextView = childViewList.get(itemPosi);

		// The front card fades as the offset moves past a whole number: at realPosi 19.3 its alpha
		// is 1 - 0.3 = 0.7.
		if (itemPosi == curPosi) { // current view
			nextView.setVisibility(View.VISIBLE);
			nextView.setAlpha((float)(1.0 - Math.abs(realPosi - Math.floor(realPosi)))); // fade-in
		} else if (itemPosi < curPosi) { // other views
			nextView.setVisibility(View.VISIBLE);
			nextView.setAlpha(1.0f); // show
		} else { // hidden
			nextView.setAlpha(0.0f);
			nextView.setVisibility(View.GONE);
			return;
		}

		// set title
		if (itemPosi == curPosi) { // if cur
			nextView.textView.setAlpha((float)(1.0 - Math.abs(realPosi - Math.floor(realPosi))));
		} else if (itemPosi == curPosi - 1) { // if next
			nextView.textView.setAlpha(Math.abs((float)(realPosi - Math.floor(realPosi))));
		} else {
			nextView.textView.setAlpha(0.0f);
		}

		// The scale curve reaches 1.0 when |realPosi| equals maxChildCount - 1 and shrinks toward
		// MIN_SCALE_RATIO below it; with maxChildCount 20, realPosi 18 gives about 0.15 + 0.85 ×
		// 0.65 ≈ 0.70.
		float newScale = (float)(MIN_SCALE_RATIO + (1.0f - MIN_SCALE_RATIO) * Math.pow(1.5f, (Math.abs(realPosi) / (float)(maxChildCount - 1) - 1.0f) / 0.05f));

		if (itemPosi < curPosi - HIDDEN_CHILD_COUNT) { // hide views too far behind the current one
			nextView.setVisibility(View.GONE);
		} else {
			nextView.setVisibility(View.VISIBLE);

			// Centres the scaled width horizontally.
			float newX = (getMeasuredWidth() - nextView.getViewBounds().width() * newScale) / 2.0f;
			// At scale 1 the card is centred in the area above the close button; smaller scales
			// lift it by up to getTopStackLength, so cards behind stack upward.
			float newY = ((getMeasuredHeight() - nextView.getViewBounds().height() - getCloseDrawableHeight() - getCloseViewVerticalSpacing()) / 2.0f - getTopStackLength()) + (getTopStackLength() * newScale);

			nextView.setScaleX(newScale);
			nextView.setScaleY(newScale);
			nextView.setX(newX);
			nextView.setY(newY);
		}
	}

	protected void refreshChild() {
		// Truncation toward zero picks the front card; with 5 cards, offset -2.5 gives 4 - 2 = 2.
		int curPosi = childViewList.size() - 1 - Math.abs((int)scrollOffset);

		// Walks the slots in order, so realPosi for the last card equals maxChildCount - 1 -
		// scrollOffset.
		for (int i = maxChildCount - childViewList.size(); i < maxChildCount; i++) {
			int itemPosi = convertListPositionToItemPosition(i); // get item position of list
			refreshChildTransform(itemPosi, curPosi, i - scrollOffset);
		}
	}

	private void runFlingAnimation(Runnable completion) {
/*
		v = v0 + (a * t);
		x = x0 + (v0 * t) + (a * (t * t) / 2)
*/
		float interval = (AnimationUtils.currentAnimationTimeMillis() - startTime) / 1000.0f; // seconds

		// Past the computed duration the animation snaps, clears its Runnable and then runs the
		// completion; otherwise it draws this frame and reposts itself for the next.
		if (interval >= flingDuration) {
			endFlingAnimation();
			if (completion != null) {
				completion.run();
			}
		} else {
			updateAnimationAtElapsed(interval);
			post(flingAnimationRunnable);
		}
	}

	private void updateAnimationAtElapsed(float sec) {
		if (sec > flingDuration) {
			sec = flingDuration;
		}

		// Distance under constant deceleration, |v0|·t - a·t²/2; at t = flingDuration it equals
		// the planned distance exactly, e.g. v0 10 and a 25 give 4 - 2 = 2 units at 0.4 s.
		float delta = Math.abs(startSpeed) * sec - extraFriction * FRICTION * sec * sec / 2.0f;

		if (startSpeed < 0) {
			delta = -delta;
		}

		scrollOffset = getScrollOffset(startedScrollOffset + delta);
		refreshChild();
	}

	private void endFlingAnimation() {
		if (flingAnimationRunnable != null) {
			// Rounds to the nearest whole card, half up: -2.4 becomes -2 and -2.6 becomes -3.
			scrollOffset = (float)Math.floor((scrollOffset + 0.5));
			refreshChild();
			removeCallbacks(flingAnimationRunnable);
			flingAnimationRunnable = null;
		}
	}

	// Scroll Animation

	public void scrollToPosition(final int targetPosi, float specialFriction, final Runnable completion) {
		// Stops any running animation first, so the new one starts from the snapped current
		// offset.
		endFlingAnimation();
		startedScrollOffset = scrollOffset;
		touchStartPos = scrollOffset;
		extraFriction = specialFriction;
		// Converts the offset into the front card's index; with 5 cards and offset -2 the current
		// index is 2.
		scrollToPosition((int)(childViewList.size() - 1 + scrollOffset), targetPosi, specialFriction, completion);
	}

	public void scrollToPosition(final int targetPosi, final Runnable completion) {
		scrollToPosition(targetPosi, 1.0f, completion);
	}

	private void scrollToPosition(int curPosi, int targetPosi, float specialFriction, final Runnable completion) {

/*
		v ^ 2 = v0 ^ 2 + 2 * a * (x - x0)
		v = v0 + (a * t)
		x = x0 + (v0 * t)
 		x = x0 + (v0 * t) + (a * (t * t) / 2)
*/

		if (flingAnimationRunnable == null) { // animation is not started yet
			// A target index maps to offset target - (n-1); e.g. from index 2 to 0, dir -2 and the
			// offset goes from -2 to -4.
			int dir = targetPosi - curPosi;
			double reservedX = Math.floor(startedScrollOffset + dir + 0.5);
			// x0 is current
			double toAnimateX = Math.abs(reservedX - (double)startedScrollOffset); // x - x0
			// Initial speed chosen so deceleration stops exactly on the target: 2 units at
			// friction 1 gives sqrt(100) = 10, lasting 10 / 25 = 0.4 s.
			startSpeed = (float)Math.sqrt(2.0 * specialFriction * FRICTION * toAnimateX); // v0 = sqrt(2 * a * (x - x0))

			if (reservedX < startedScrollOffset) {
				startSpeed = -startSpeed;
			}
			flingDuration = Math.abs(startSpeed / FRICTION / specialFriction);
			startTime = AnimationUtils.currentAnimationTimeMillis();
			flingAnimationRunnable = new Runnable() {
				@Override
				public void run() {
					runFlingAnimation(completion);
				}
			};
			post(flingAnimationRunnable);
		} // if
	}

	// Touch Events
	private void touchBegan(MotionEvent event) {
		endFlingAnimation();

		touchStartX = event.getX();
		touchStartY = event.getY();
		startTime = AnimationUtils.currentAnimationTimeMillis();
		startedScrollOffset = scrollOffset;
		touchMoved = false; // for touch begin

		// Maps Y from [0, height] to [-2.5, 0] scroll units, so drag deltas are measured in cards.
		touchStartPos = (float)(event.getY() / layoutHeight * MOVE_POS_MULTIPLE - 5.0);
		touchStartPos /= 2.0f;

		// fling
		velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
	}

	private void touchEnded(MotionEvent event) {
		float endPosi = (float)(event.getY() / layoutHeight * MOVE_POS_MULTIPLE - 5.0);
		endPosi /= 2.0;

		// A tap with no drag while resting on a whole offset leaves the offset unchanged and only
		// releases the tracker.
		if ( ! touchMoved && scrollOffset - Math.floor(scrollOffset) == 0.0) { // if touch only
			velocityTracker.clear();
			velocityTracker.recycle();
			return;
		}

		// startedScrollOffset absorbs the whole drag and is left unclamped, while scrollOffset
		// gets the clamped value; the fling then continues from startedScrollOffset.
		startedScrollOffset += touchStartPos - endPosi;
		scrollOffset = getScrollOffset(startedScrollOffset);

		// fling
		velocityTracker.addMovement(event);
		velocityTracker.computeCurrentVelocity(1000);
		// Y velocity in pixels per second divided by the layout width, then clamped to ±MAX_SPEED;
		// it is negated below because dragging down lowers the offset.
		double velocityValue = velocityTracker.getYVelocity() / layoutWidth * MOVE_SPEED_MULTIPLE;
		if ( velocityValue > MAX_SPEED) {
			velocityValue = MAX_SPEED;
		} else if (velocityValue < -MAX_SPEED) {
			velocityValue = -MAX_SPEED;
		}
		startFlingAnimation(-velocityValue, null);

		velocityTracker.clear();
		velocityTracker.recycle();
	}

	private void startFlingAnimation(double velocityValue, final Runnable completion) {
		if (flingAnimationRunnable == null) {

			// Stopping distance v²/(2a), rounded to land on a whole card; a zero velocity just
			// snaps to the nearest card, e.g. 10 units/s travels 2 cards.
			double distance = velocityValue * velocityValue / (FRICTION * 2); // distance = v^2 / (2a)
			// when plus direction
			double reservedX = startedScrollOffset + distance;
			if (velocityValue < 0) {
				reservedX = startedScrollOffset - distance; // when minus direction
			}
			reservedX = Math.floor(reservedX + 0.5);
			extraFriction = 1.0F;

			double toAnimateX = Math.abs(reservedX - (double)startedScrollOffset); // distance
			// The speed is recomputed from the rounded distance so the motion ends exactly on that
			// card.
			startSpeed = (float)Math.sqrt(2.0 * FRICTION * toAnimateX); // s = (v^2) / (2a)

			if (reservedX < (double)startedScrollOffset) { // minus direction
				startSpeed = -startSpeed;
			}
			flingDuration = Math.abs(startSpeed / FRICTION);
			startTime = AnimationUtils.currentAnimationTimeMillis();
			flingAnimationRunnable = new Runnable() {
				@Override
				public void run() {
					runFlingAnimation(completion);
				}
			};
			post(flingAnimationRunnable);
		} // if
	}

	private void touchMove(MotionEvent event) {
		float currentPosi = (float)(event.getY() / layoutHeight * MOVE_POS_MULTIPLE - 5.0);
		currentPosi /= 2.0;

		if ( ! touchMoved) {

			float deltaX = Math.abs(event.getX() - touchStartX);
			float deltaY = Math.abs(event.getY() - touchStartY);

			// Until the finger leaves the TOUCH_MINIMUM_MOVE box, moves are ignored so a tap does
			// not nudge the stack.
			if (deltaX >= TOUCH_MINIMUM_MOVE || deltaY >= TOUCH_MINIMUM_MOVE) {
				touchMoved = true; // allow start move
			} else {
				return;
			}
		}
		// Dragging down raises currentPosi and makes the offset more negative, bringing earlier
		// cards forward.
		scrollOffset = getScrollOffset(startedScrollOffset + touchStartPos - currentPosi);
		refreshChild();

		velocityTracker.addMovement(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (getParent() != null) {
			// Stops ancestors from intercepting later events of this gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}

		if (gestureDetector != null) {
			// Every event also goes to the gesture detector, which only reports single taps
			// through SingleTapListener.
			gestureDetector.onTouchEvent(event);
		}

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: { // begin touch
				if (scroller.computeScrollOffset()) {
					scroller.abortAnimation();
					refreshChild();
				}
				touchBegan(event);
				return true;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: { // touch end
				touchEnded(event);
				return true;
			}
			case MotionEvent.ACTION_MOVE: {
				touchMove(event);
				return true;
			}
			default: {
				// Other actions, such as extra pointers, are not consumed.
				return false;
			}
		} // switch
	}

	// =============================================================================================================
	class SingleTapListener extends GestureDetector.SimpleOnGestureListener {

		private SingleTapListener() {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (!imageClickable) return false;

			// Searches from the last list item down, so a point covered by several visible cards
			// picks the highest index.
			for (int i = childViewList.size() - 1; i >= 0 ; i--) {
				JBCarouselView v = childViewList.get(i);
				if (v.isShown() && v.getDisplayedDrawableBounds().contains((int)event.getX(), (int)event.getY())) {

					int index = childViewList.indexOf(v);

					// A tapped card that is not at the front is scrolled to the front; a tap on
					// the front card is reported to the callback instead.
					if ((int)(childViewList.size() - 1 + scrollOffset) != index) { //when touch non-zero-scale view
						scrollToPosition(index, null);
					} else {
						if (( eventCallback != null) && imageClickable) { // when touch zero scale
							eventCallback.timeMachineView(JBCarouselLayout.this, v, index);
						}
					}

					return true;
				}
			}
			return false;
		}

	}

	// =============================================================================================================

	public void showAnimated(final Animator additionalAni, Animator additionalAni2, final Runnable completion, boolean excuteImmediately) {
		// Fades the glass image to full opacity over 100 ms, together with additionalAni when one
		// is given.
		Animator ani = JBAnimator.getObjectAnimator(glassView, JBAnimator.Property.ALPHA, 1.0f);
		ani.setDuration(100);

		AnimatorSet aniSet = new AnimatorSet();
		if (additionalAni != null) {
			aniSet.playTogether(ani, additionalAni);
		} else {
			aniSet.play(ani);
		}

		aniSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animator) {
				// When excuteImmediately is true the completion runs as soon as this set ends;
				// otherwise the second animator and the completion go to the two-argument
				// overload.
				if (excuteImmediately) {
					if (completion != null) {
						completion.run();
					}
				} else {
					showAnimated(additionalAni2, completion);
				}

			}

			class EmptyRunnable implements Runnable {
				@Override
				public void run() {

				}
			}
		});
		aniSet.start();

	}

	public void showAnimated(final Animator additionalAni, final Runnable completion) {
	}

	public int getOffsetToPosition() {
		// The front card's index plus one; with 5 cards and offset -2 this returns 3.
		return (int)(childViewList.size() + scrollOffset);
	}

}
