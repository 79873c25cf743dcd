/*
 * Draws one layout cell and moves its photo. onDraw paints a blurred shadow, then the path-clipped
 * content (a background colour, a grey placeholder, or the photo with its filter overlay,
 * optionally cached in a bitmap), then the outline and the show string. onTouchEvent pans with one
 * finger and pinch-zooms with two by editing imageMatrix, and reports each stage to the
 * SlotActionDelegate. After a gesture, fitToBoundary makes the photo cover the cell again. setPath
 * must come before anything is drawn. The photo is placed lazily at the first draw after a key
 * change. The save and restore pairs keep matrix, turn and filter state for a cancel.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.JBMath;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

/**
 * One photo cell of a layout. The view is 20 px larger than its cell on every side, which leaves
 * room for the shadow and the highlight; the cell's content starts at (20, 20). The photo is the
 * ImageManager preview of the image key, placed by a scale + translation matrix (getZoomScale,
 * getOffset) and turned by the inner + outer degrees and flips about the centre of the placed
 * photo, the same way LayoutSaveImageCreator places it in the saved picture. The path clips the
 * photo to the cell's shape.
 */
public class SlotView extends RelativeLayout {

	/**
	 * Grabbed drops the shadow, draws the photo at alpha 0xB0, passes moves to the delegate
	 * instead of panning, and turns off the end-of-gesture fit and the tap.
	 */
	public enum Status {
		Normal, Selected, Grabbed
	}

	public interface SlotActionDelegate {
		public void finishAutoScrolling();

		public boolean isOtherSlotTouched(SlotView slot);

		public void onBeginTouch(SlotView slot, MotionEvent event);

		public void onLongPress(SlotView slot);

		public void onMove(SlotView slot, MotionEvent event, PointF curPt, PointF prevPt);

		public void onMoveEnd(SlotView slot, MotionEvent event, PointF curPt, PointF prevPt);

		public void onSingleTap(SlotView slot);

		public void onZoom(SlotView slot);

		public void setWasGrabbed(boolean wasGrabbed);
	}

	/** Room around the cell on every side. */
	private static final int MARGIN = 20;
	/**
	 * The cap is relative to defaultZoomScale: with a cover scale of 0.5, zoom stops at 1.5.
	 */
	private static final float MAXIMUM_ZOOM_SCALE = 3f;

	/**
	 * 0 means no photo; getImageSet then returns null and an empty cell is drawn.
	 */
	private int imageKey = 0;
	private Status status = Status.Normal;
	private boolean highlighted = false;
	private String showString = null;
	private boolean shouldDrawImage = true;
	private boolean shouldRefreshIfShow = false;
	private boolean useDrawingCache = false;
	private Bitmap drawingCache = null;
	private boolean compare = false;

	// shape
	private SVGSmartPath smartPath = null;
	private Path clipPath = null;
	private Path shadowPath = null;
	private Path outlinePath = null;
	/**
	 * Flat x,y arrays, one per subpath of the clip path, built in setPath and tested by
	 * containsPoint.
	 */
	private ArrayList<float[]> hitPolygons = new ArrayList<float[]>();
	private float contentWidth = 0, contentHeight = 0;
	/**
	 * Fractions of the cell size, e.g. (0.5, 0.3) centres the photo 30% down the cell instead of
	 * halfway.
	 */
	private PointF centerException = null;
	private Rect currentShowRect = null;
	private int originalPosition = 0;

	// look
	private boolean shadowOn = true;
	private float shadowPosition = 0;
	private int shadowRadius = 0;
	private int slotBackgroundColor = Color.TRANSPARENT;
	/**
	 * Divides the outline width, so the stroke keeps about 4 px on screen when the holder is
	 * scaled.
	 */
	private float scaleOfOuterView = 1f;

	// photo placement
	private Matrix imageMatrix = new Matrix();
	/**
	 * False until resetZoomScale runs; fitToBoundary and restoreRelativeOffsetAndZoom do nothing
	 * before that.
	 */
	private boolean imagePlaced = false;
	/**
	 * The cover scale last computed; the pinch cap and the relative save are measured against it.
	 */
	private float defaultZoomScale = 1f;
	private float innerDegree = 0, outerDegree = 0;
	private boolean horizontalFlipped = false, verticalFlipped = false;

	// collage / stitch
	private CollageControlView collageSlot = null;
	private boolean isCollage = false;
	private StitchDelegate stitchDelegate = null;

	// interaction
	private SlotActionDelegate slotActionDelegate = null;
	private boolean interactionEnabled = true;
	private boolean imageScrollingEnabled = true;
	private boolean imageScrollingLocked = false;
	private boolean longTouchEnabled = true;
	private boolean singleTapEnabled = true;

	private boolean isTouching = false;
	private boolean isMultiTouch = false;
	/**
	 * Once true, it stays true for the whole gesture: no long press and no tap.
	 */
	private boolean movedBeyondSlop = false;
	private boolean longPressed = false;
	/**
	 * Slop is measured from the down point in raw screen pixels, so a slow drift still counts once
	 * it adds up past touchSlop.
	 */
	private float downRawX, downRawY;
	private PointF prevRawPoint = new PointF();
	private PointF prevLocalPoint = null;
	private float prevMultiTouchDistance = 0;
	private PointF prevMultiTouchCenter = null;
	private final int touchSlop;

	// saved states
	private Matrix savedMatrix = null;
	private PointF savedRelativeOffset = new PointF();
	private float savedRelativeZoomScale = 1f;
	private float savedInnerDegree, savedOuterDegree;
	private boolean savedHorizontalFlipped, savedVerticalFlipped;
	private String savedFilterName, savedFilterCategoryName;
	private int savedFilterNumber;
	private float savedFilterOpacity, savedFilterOpacityDefaultValue;
	private Bitmap savedFilteredPreview = null;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			// Each condition is checked again when the timer fires, since the touch may have
			// moved, ended or gained a finger. longPressed stops the lift from also counting as a
			// tap.
			if (isTouching && !movedBeyondSlop && !isMultiTouch && longTouchEnabled && slotActionDelegate != null) {
				longPressed = true;
				slotActionDelegate.onLongPress(SlotView.this);
			}
		}
	};

	/** Moves the photo back inside the cell in five steps, 3 ms apart. */
	private final Handler fitAnimationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is {step scale, pivot x, pivot y, step dx, step dy}; arg1 counts down from 5 to
			// 1. The last step calls fitToBoundary(false) to clear whatever rounding the steps
			// left.
			float[] step = (float[]) msg.obj;
			imageMatrix.postScale(step[0], step[0], step[1], step[2]);
			imageMatrix.postTranslate(step[3], step[4]);
			if (msg.arg1 <= 1) {
				fitToBoundary(false);
			}
			redraw();
		}
	};

	public SlotView(Context context) {
		super(context);

		// A ViewGroup skips onDraw unless this flag is cleared.
		setWillNotDraw(false);
		// Clipping to a path and the blurred shadow need a software layer.
		setLayerType(LAYER_TYPE_SOFTWARE, null);

		// The device's slop distance in pixels, used to tell a drag from a tap or long press.
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.rgb(0xFF, 0x8A, 0x00));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
	}

	// ------------------------------------------------------------------ image

	public int getImageKey() {
		return imageKey;
	}

	/** A new key places its photo afresh the next time the cell is drawn or refreshed. */
	public void setImageKey(int imageKey) {
		// Only a different key drops the placement and the cache; setting the same key keeps the
		// current zoom and pan.
		if (this.imageKey != imageKey) {
			imagePlaced = false;
			drawingCache = null;
		}
		this.imageKey = imageKey;
	}

	private ImageSet getImageSet() {
		if (imageKey == 0) return null;
		ImageSet imageSet = ImageManager.sharedInstance().getImage(imageKey);
		// A missing key, a missing entry or a missing preview all read as no photo to every
		// caller.
		if (imageSet == null || imageSet.getPreview() == null) return null;
		return imageSet;
	}

	/** Places the photo afresh: covering the cell, centred (or on the centre exception). */
	public void refreshImage() {
		resetZoomScale();
	}

	/** Invalidates, rebuilding the drawing cache when it is on. */
	public void redraw() {
		// Clearing the cache makes the next onDraw render the content again when the cache is on.
		drawingCache = null;
		invalidate();
	}

	public void setShouldDrawImage(boolean shouldDrawImage) {
		this.shouldDrawImage = shouldDrawImage;
	}

	/** When set, the photo is placed afresh the next time the cell is drawn on screen. */
	public void setShouldRefreeshIfShow(boolean shouldRefresh) {
		this.shouldRefreshIfShow = shouldRefresh;
	}

	/** Numbers shown over the cells while switching slots; null hides it. */
	public void setShowString(String showString) {
		this.showString = showString;
	}

	/** With the cache on, the cell is rendered once into a bitmap and that bitmap is drawn. */
	public void setDrawingCache(boolean flag) {
		useDrawingCache = flag;
		// Switching the cache either way drops any bitmap already rendered.
		drawingCache = null;
	}

	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	// ------------------------------------------------------------------ shape and position

	public void setPath(SVGSmartPath path) {
		setPath(path, null, null);
	}

	/**
	 * path clips the photo; shadowShape (or the path) casts the shadow; outline (or the path) is
	 * stroked when the cell is selected or highlighted. All are in cell coordinates.
	 */
	public void setPath(SVGSmartPath path, SVGSmartPath shadowShape, SVGSmartPath outline) {
		this.smartPath = path;
		this.clipPath = path.e();
		this.shadowPath = shadowShape != null ? shadowShape.e() : clipPath;
		this.outlinePath = outline != null ? outline.e() : clipPath;

		// The hit polygons are rebuilt from the clip path only; the shadow and outline shapes play
		// no part in hit testing.
		hitPolygons.clear();
		// Path.approximate returns triples of (fraction along the path, x, y) with an error of at
		// most 0.5 px.
		float[] approx = clipPath.approximate(0.5f);
		ArrayList<Float> polygon = new ArrayList<Float>();
		float lastFraction = -1;
		for (int i = 0; i + 2 < approx.length; i += 3) {
			// Two points that share a fraction mark a jump to a new subpath, so the current
			// polygon is closed there. A shape of two separate squares yields two polygons.
			if (approx[i] == lastFraction && !polygon.isEmpty()) {
				addHitPolygon(polygon);
				polygon.clear();
			}
			polygon.add(approx[i + 1]);
			polygon.add(approx[i + 2]);
			lastFraction = approx[i];
		}
		// Adds the last subpath, which no repeated fraction closes.
		addHitPolygon(polygon);
		redraw();
	}

	private void addHitPolygon(ArrayList<Float> polygon) {
		// Fewer than 6 numbers is fewer than three points, which encloses no area.
		if (polygon.size() < 6) return;
		float[] points = new float[polygon.size()];
		for (int i = 0; i < points.length; i++) points[i] = polygon.get(i);
		hitPolygons.add(points);
	}

	/** Places the cell at rect (in the parent's coordinates), keeping the photo covering it. */
	public void setPosition(RectF rect) {
		// Compared before the fields change, so only a real resize refits the photo.
		boolean sizeChanged = rect.width() != contentWidth || rect.height() != contentHeight;
		contentWidth = rect.width();
		contentHeight = rect.height();

		// The view is the ceiling of the rect plus 40 px in each direction, and sits 20 px up and
		// left. A 100.4 × 80 rect gives a 141 × 120 view, whose content origin lands on rect.left,
		// rect.top.
		setLayoutParams(new RelativeLayout.LayoutParams((int) Math.ceil(rect.width()) + MARGIN * 2, (int) Math.ceil(rect.height()) + MARGIN * 2));
		setX(rect.left - MARGIN);
		setY(rect.top - MARGIN);

		// After a resize, fitToBoundary only scales up when the photo is below the new cover
		// scale; it never shrinks a larger zoom.
		if (sizeChanged && imagePlaced) {
			defaultZoomScale = coverScale();
			fitToBoundary(false);
		}
		redraw();
	}

	public void setCenterException(PointF centerException) {
		this.centerException = centerException;
	}

	/** The part of the stitch content on screen; the photo is drawn only when the cell is in it. */
	public void setCurrentShowRect(Rect rect) {
		// Copied, so later changes to the caller's Rect do not move the visible area.
		this.currentShowRect = rect == null ? null : new Rect(rect);
	}

	public int getOriginalPosition() {
		return originalPosition;
	}

	public void setOriginalPosition(int originalPosition) {
		this.originalPosition = originalPosition;
	}

	public int getIndex() {
		ViewGroup parent = (ViewGroup) getParent();
		// Valid only while attached to a ViewGroup parent.
		return parent.indexOfChild(this);
	}

	/** The middle of the cell's shape, in this view's coordinates (margin included). */
	public PointF getCenterPoint() {
		if (smartPath != null) {
			PointF center = smartPath.c();
			return new PointF(center.x + MARGIN, center.y + MARGIN);
		}
		return new PointF(getWidth() / 2.0f, getHeight() / 2.0f);
	}

	/**
	 * Whether the point lies on the cell's shape. In a stitch layout the point is in the stitch
	 * content's coordinates (this view's parent); otherwise it is a screen point.
	 */
	public boolean containsPoint(Point point) {
		float x, y;
		// In stitch mode, the point is shifted by the view's position in its parent and by the
		// margin, and no screen mapping is done.
		if (stitchDelegate != null) {
			x = point.x - getX() - MARGIN;
			y = point.y - getY() - MARGIN;
		} else {
			float[] local = screenToLocal(point.x, point.y);
			x = local[0] - MARGIN;
			y = local[1] - MARGIN;
		}
		boolean inside = false;
		for (float[] polygon : hitPolygons) {
			int n = polygon.length / 2;
			// Even-odd ray casting: each edge crossed by a ray to the right of the point flips
			// inside. The flips run across all polygons, so a point covered by two overlapping
			// subpaths reads as outside.
			for (int i = 0, j = n - 1; i < n; j = i++) {
				float xi = polygon[i * 2], yi = polygon[i * 2 + 1], xj = polygon[j * 2], yj = polygon[j * 2 + 1];
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
					inside = !inside;
				}
			}
		}
		return inside;
	}

	/** Maps a screen point into this view's coordinates through every parent's move and scale. */
	private float[] screenToLocal(float screenX, float screenY) {
		// Root first, so the point can be carried down from the screen one level at a time.
		ArrayList<View> chain = new ArrayList<View>();
		View view = this;
		while (view != null) {
			chain.add(0, view);
			ViewParent parent = view.getParent();
			view = parent instanceof View ? (View) parent : null;
		}
		int[] rootLocation = new int[2];
		// The root's screen location turns the screen point into root coordinates.
		chain.get(0).getLocationOnScreen(rootLocation);
		float[] point = {screenX - rootLocation[0], screenY - rootLocation[1]};
		for (int i = 0; i < chain.size(); i++) {
			View v = chain.get(i);
			// Each child is offset by its left and top within its parent.
			if (i > 0) {
				point[0] -= v.getLeft();
				point[1] -= v.getTop();
			}
			// getMatrix holds the view's own translation, scale and rotation; its inverse undoes
			// them.
			Matrix matrix = v.getMatrix();
			if (!matrix.isIdentity()) {
				Matrix inverse = new Matrix();
				matrix.invert(inverse);
				inverse.mapPoints(point);
			}
			// A parent's scroll moves its children, so it is added for every ancestor but not for
			// this view itself.
			if (v != this) {
				point[0] += v.getScrollX();
				point[1] += v.getScrollY();
			}
		}
		return point;
	}

	// ------------------------------------------------------------------ look

	public boolean isShadowOn() {
		return shadowOn;
	}

	public void setShadowOn(boolean shadowOn) {
		this.shadowOn = shadowOn;
		redraw();
	}

	public void setShadowPosition(float shadowPosition) {
		this.shadowPosition = shadowPosition;
	}

	public void setShadowRadius(int shadowRadius) {
		this.shadowRadius = shadowRadius;
	}

	public void setSlotBackgroundColor(int color) {
		this.slotBackgroundColor = color;
		redraw();
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public void setHighlited(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
		redraw();
	}

	/** The scale of the view that holds this cell, so the highlight keeps its width on screen. */
	public void setScaleOfOuterView(float scale) {
		// Zero or negative falls back to 1, which keeps the stroke width division finite; at scale
		// 2 the stroke is 2 px, or 4 px on screen.
		this.scaleOfOuterView = scale > 0 ? scale : 1f;
	}

	// ------------------------------------------------------------------ collage and stitch

	public CollageControlView getCollageSlot() {
		return collageSlot;
	}

	public void setCollageSlot(CollageControlView collageSlot) {
		this.collageSlot = collageSlot;
	}

	/** Collage cells are shown by their collage item, which draws its own frame and shadow. */
	public void setIsCollage(boolean isCollage) {
		this.isCollage = isCollage;
	}

	public void setStitchDelegate(StitchDelegate stitchDelegate) {
		this.stitchDelegate = stitchDelegate;
	}

	// ------------------------------------------------------------------ interaction flags

	public void setSlotActionDelegate(SlotActionDelegate delegate) {
		this.slotActionDelegate = delegate;
	}

	public void setInteractionEnabled(boolean enabled) {
		this.interactionEnabled = enabled;
	}

	public void setImageScrollingEnabled(boolean enabled) {
		this.imageScrollingEnabled = enabled;
	}

	public void imageScrollingLock() {
		imageScrollingLocked = true;
	}

	public void imageScrollingUnlock() {
		imageScrollingLocked = false;
	}

	public void setLongTouchEnabled(boolean enabled) {
		this.longTouchEnabled = enabled;
		// A long press already pending is cancelled at once.
		if (!enabled) removeCallbacks(longPressRunnable);
	}

	public void setSingleTapEnabled(boolean enabled) {
		this.singleTapEnabled = enabled;
	}

	// ------------------------------------------------------------------ zoom and offset

	private float areaWidth() {
		// Before setPosition has run, the size comes from the view minus both margins, at least 1.
		if (contentWidth > 0) return contentWidth;
		return Math.max(1, getWidth() - MARGIN * 2);
	}

	private float areaHeight() {
		if (contentHeight > 0) return contentHeight;
		return Math.max(1, getHeight() - MARGIN * 2);
	}

	/** The smallest scale at which the turned photo still covers the whole cell. */
	private float coverScale() {
		ImageSet imageSet = getImageSet();
		if (imageSet == null) return 1f;
		Bitmap bitmap = imageSet.getPreview();
		// The cell rotated back by the drawing angle has a bounding box of w·cos + h·sin by w·sin
		// + h·cos, and the bitmap must cover that box. A 200 × 100 cell and a 400 × 400 bitmap
		// give 0.5 at 0° or 90°, and about 0.53 at 45°.
		double radians = Math.toRadians(innerDegree + outerDegree);
		double cos = Math.abs(Math.cos(radians)), sin = Math.abs(Math.sin(radians));
		double w = areaWidth(), h = areaHeight();
		return (float) Math.max((w * cos + h * sin) / bitmap.getWidth(), (w * sin + h * cos) / bitmap.getHeight());
	}

	public float getZoomScale() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		// MSCALE_X is the zoom because imageMatrix holds only a uniform scale and a translation;
		// the turn and flips are applied separately in drawContent.
		return values[Matrix.MSCALE_X];
	}

	public float getDefaultZoomScale() {
		return defaultZoomScale;
	}

	/** Top-left corner of the placed (unturned) photo, in cell coordinates. */
	public PointF getOffset() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
	}

	private RectF getImageRect() {
		ImageSet imageSet = getImageSet();
		if (imageSet == null) return new RectF();
		Bitmap bitmap = imageSet.getPreview();
		RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		imageMatrix.mapRect(rect);
		return rect;
	}

	private void moveBy(float dx, float dy) {
		imageMatrix.postTranslate(dx, dy);
	}

	private void moveTo(float x, float y) {
		PointF current = getOffset();
		moveBy(x - current.x, y - current.y);
	}

	/** Places the photo afresh: covering the cell, centred (or on the centre exception). */
	public void resetZoomScale() {
		ImageSet imageSet = getImageSet();
		if (imageSet == null) return;
		Bitmap bitmap = imageSet.getPreview();

		defaultZoomScale = coverScale();
		// A new matrix discards any earlier zoom and pan.
		imageMatrix = new Matrix();
		imageMatrix.postScale(defaultZoomScale, defaultZoomScale);
		float width = bitmap.getWidth() * defaultZoomScale, height = bitmap.getHeight() * defaultZoomScale;
		float centerX = areaWidth() / 2f, centerY = areaHeight() / 2f;
		if (centerException != null) {
			centerX = areaWidth() * centerException.x;
			centerY = areaHeight() * centerException.y;
		}
		// For a 200 × 100 cell and a 400 × 400 bitmap at scale 0.5, the 200 × 200 photo goes to
		// (0, −50).
		moveTo(centerX - width / 2f, centerY - height / 2f);
		imagePlaced = true;
		// A centre exception may leave a cell edge uncovered, so the photo is pulled back in
		// without animation.
		if (centerException != null) fitToBoundary(false);
		redraw();
	}

	/** Scales the photo about center (cell coordinates), up to three times the cover scale. */
	public void zoomBy(float scale, Point center) {
		float currentZoom = getZoomScale();
		// Only the upper bound is clamped here: with default 0.5, current 1.2 and a request of
		// 1.5, the step becomes 1.25 and zoom ends at 1.5. Going below the cover scale is
		// corrected later by fitToBoundary.
		if (currentZoom * scale > defaultZoomScale * MAXIMUM_ZOOM_SCALE) {
			scale = defaultZoomScale * MAXIMUM_ZOOM_SCALE / currentZoom;
		}
		imageMatrix.postScale(scale, scale, center.x, center.y);
	}

	private void zoomTo(float zoom, Point center) {
		// Converts an absolute zoom into the factor that zoomBy expects, so the 3× cap still
		// applies.
		zoomBy(zoom / getZoomScale(), center);
	}

	/** Moves the photo's centre onto the cell's centre. */
	public void toCenter() {
		RectF imageRect = getImageRect();
		moveBy(areaWidth() / 2f - imageRect.centerX(), areaHeight() / 2f - imageRect.centerY());
		redraw();
	}

	/**
	 * Scales and moves the photo so that, turned as it is drawn, it covers the whole cell again.
	 * Returns false when it already did (nothing to do). Animated, the change runs in five steps.
	 */
	public boolean fitToBoundary(boolean isAnimation) {
		ImageSet imageSet = getImageSet();
		if (imageSet == null || !imagePlaced) return false;
		Bitmap bitmap = imageSet.getPreview();

		float zoom = getZoomScale();
		float cover = coverScale();
		// Only scales up, and about the photo's centre, so the centre used below stays put.
		float scale = zoom < cover ? cover / zoom : 1f;
		RectF imageRect = getImageRect();
		float centerX = imageRect.centerX(), centerY = imageRect.centerY();

		// In the photo's own turned frame, every corner of the cell must lie inside the photo.
		float halfWidth = bitmap.getWidth() * zoom * scale / 2f, halfHeight = bitmap.getHeight() * zoom * scale / 2f;
		double radians = Math.toRadians(innerDegree + outerDegree);
		double cos = Math.cos(radians), sin = Math.sin(radians);
		float[][] corners = {{0, 0}, {areaWidth(), 0}, {areaWidth(), areaHeight()}, {0, areaHeight()}};
		double shiftX = 0, shiftY = 0;
		double maxOverX = 0, minOverX = 0, maxOverY = 0, minOverY = 0;
		for (float[] corner : corners) {
			double dx = corner[0] - centerX, dy = corner[1] - centerY;
			// Each cell corner is rotated into the photo's turned frame. maxOver is how far a
			// corner sticks past the right or bottom half-size, and minOver (negative) how far it
			// sticks past the left or top.
			double localX = dx * cos + dy * sin, localY = -dx * sin + dy * cos;
			maxOverX = Math.max(maxOverX, localX - halfWidth);
			minOverX = Math.min(minOverX, localX + halfWidth);
			maxOverY = Math.max(maxOverY, localY - halfHeight);
			minOverY = Math.min(minOverY, localY + halfHeight);
		}
		// The local shift is rotated back into cell coordinates. At 0° with a 200 × 100 cell and a
		// 220-wide photo centred at x = 130, the left corners overhang by 20, so the move is −20
		// and the photo spans 0 to 220.
		shiftX = maxOverX + minOverX;
		shiftY = maxOverY + minOverY;
		float moveX = (float) (shiftX * cos - shiftY * sin);
		float moveY = (float) (shiftX * sin + shiftY * cos);

		// Below 0.01 px with no scale, the photo already covers the cell and nothing is queued.
		if (scale == 1f && Math.abs(moveX) < 0.01f && Math.abs(moveY) < 0.01f) {
			return false;
		}

		if (isAnimation) {
			// Steps still pending from an earlier fit are dropped before new ones are queued.
			fitAnimationHandler.removeMessages(0);
			// The fifth root makes five steps multiply to the full scale, e.g. 1.1 per step for
			// 1.61; each step also moves a fifth of the shift.
			float stepScale = (float) Math.pow(scale, 1 / 5.0);
			for (int i = 0; i < 5; i++) {
				Message message = fitAnimationHandler.obtainMessage(0, 5 - i, 0,
						new float[]{stepScale, centerX, centerY, moveX / 5f, moveY / 5f});
				// The steps go out at 3, 6, 9, 12 and 15 ms, with arg1 from 5 down to 1.
				fitAnimationHandler.sendMessageDelayed(message, 3 * (i + 1));
			}
		} else {
			imageMatrix.postScale(scale, scale, centerX, centerY);
			imageMatrix.postTranslate(moveX, moveY);
			redraw();
		}
		return true;
	}

	// ------------------------------------------------------------------ rotate and flip

	public float getOuterDegree() {
		return outerDegree;
	}

	/** Degrees add up without wrapping. */
	public void addOuterDegree(float degree) {
		// Four turns of 90 give 360, not 0.
		outerDegree += degree;
	}

	public void resetOuterDegree() {
		outerDegree = 0;
	}

	public float getInnerDegree() {
		return innerDegree;
	}

	public void setInnerDegree(float innerDegree) {
		this.innerDegree = innerDegree;
	}

	public boolean getHorizontalFlipped() {
		return horizontalFlipped;
	}

	public boolean getVerticalFlipped() {
		return verticalFlipped;
	}

	public void toggleHorizontalFlipped() {
		horizontalFlipped = !horizontalFlipped;
	}

	public void toggleVerticalFlipped() {
		verticalFlipped = !verticalFlipped;
	}

	public void resetFlip() {
		horizontalFlipped = false;
		verticalFlipped = false;
	}

	// ------------------------------------------------------------------ saved states

	public void saveOffsetAndZoom() {
		// A copy, so later pans and zooms leave the saved matrix as it was.
		savedMatrix = new Matrix(imageMatrix);
	}

	public void restoreOffsetAndZoom() {
		if (savedMatrix != null) {
			imageMatrix = new Matrix(savedMatrix);
			redraw();
		}
	}

	/** Saves offset and zoom relative to the cell size and cover scale, to survive a resize. */
	public void saveRelativeOffsetAndZoom() {
		PointF offset = getOffset();
		// Stored as fractions: an offset of −50 in a 200-wide cell is −0.25, which restores as −75
		// in a 300-wide cell. Zoom is stored as a multiple of the cover scale.
		savedRelativeOffset.set(offset.x / areaWidth(), offset.y / areaHeight());
		savedRelativeZoomScale = getZoomScale() / defaultZoomScale;
	}

	public void restoreRelativeOffsetAndZoom() {
		if (!imagePlaced) return;
		defaultZoomScale = coverScale();
		// Zooming about (0, 0) scales the offset too, and moveTo then sets the offset exactly
		// before the fit.
		zoomTo(defaultZoomScale * savedRelativeZoomScale, new Point(0, 0));
		moveTo(areaWidth() * savedRelativeOffset.x, areaHeight() * savedRelativeOffset.y);
		fitToBoundary(false);
		redraw();
	}

	/** Keeps the photo's filter (name, number, opacity and filtered preview) for a cancel. */
	public void saveFilterState() {
		ImageSet imageSet = getImageSet();
		if (imageSet == null) return;
		savedFilterName = imageSet.getFilterName();
		savedFilterCategoryName = imageSet.getFilterCategoryName();
		savedFilterNumber = imageSet.getFilterNumber();
		savedFilterOpacity = imageSet.getFilterOpacity();
		savedFilterOpacityDefaultValue = imageSet.getFilterOpacityDefaultValue();
		Bitmap filtered = imageSet.getFilteredPreview();
		// The saved preview is a copy, or null when there was none or it was already recycled.
		savedFilteredPreview = filtered == null || filtered.isRecycled() ? null : filtered.copy(filtered.getConfig(), false);
	}

	public void restoreFilterState() {
		ImageSet imageSet = getImageSet();
		// A null saved name means nothing was saved, so the image set is left untouched.
		if (imageSet == null || savedFilterName == null) return;
		imageSet.setFilterName(savedFilterName);
		imageSet.setFilterCategoryName(savedFilterCategoryName);
		imageSet.setFilterNumber(savedFilterNumber);
		imageSet.setFilterOpacity(savedFilterOpacity);
		imageSet.setFilterOpacityDefaultValue(savedFilterOpacityDefaultValue);
		imageSet.setFilteredPreview(savedFilteredPreview);
		// The copy is handed to the image set and the field drops it; a second restore would hand
		// over null.
		savedFilteredPreview = null;
		redraw();
	}

	public void saveRotateState() {
		savedInnerDegree = innerDegree;
		savedOuterDegree = outerDegree;
		savedHorizontalFlipped = horizontalFlipped;
		savedVerticalFlipped = verticalFlipped;
	}

	public void restoreRotateState() {
		innerDegree = savedInnerDegree;
		outerDegree = savedOuterDegree;
		horizontalFlipped = savedHorizontalFlipped;
		verticalFlipped = savedVerticalFlipped;
		redraw();
	}

	// ------------------------------------------------------------------ drawing

	@Override
	protected void onDraw(Canvas canvas) {
		// Without setPath, nothing at all is drawn, not even the shadow.
		if (clipPath == null) return;

		// The blur radius is capped at the 20 px margin, so a radius of 30 is drawn as 20.
		if (shadowOn && !isCollage && shadowRadius > 0 && status != Status.Grabbed) {
			fillPaint.setColor(Color.argb(0x70, 0, 0, 0));
			fillPaint.setMaskFilter(new BlurMaskFilter(Math.min(shadowRadius, MARGIN), BlurMaskFilter.Blur.NORMAL));
			canvas.save();
			// The shadow is offset by shadowPosition on both axes, on top of the margin.
			canvas.translate(MARGIN + shadowPosition, MARGIN + shadowPosition);
			canvas.drawPath(shadowPath, fillPaint);
			canvas.restore();
			fillPaint.setMaskFilter(null);
		}

		if (useDrawingCache) {
			// The cache is built lazily, only once the view has a size, and at the full view size.
			// The shadow, outline and text outside it are drawn fresh on each pass.
			if (drawingCache == null && getWidth() > 0 && getHeight() > 0) {
				Bitmap cache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				drawContent(new Canvas(cache), MARGIN);
				drawingCache = cache;
			}
			if (drawingCache != null) {
				canvas.drawBitmap(drawingCache, 0, 0, null);
			}
		} else {
			drawContent(canvas, MARGIN);
		}

		if (status == Status.Selected || highlighted) {
			// At holder scale 2 the stroke is 2 px, which shows as 4 px on screen.
			strokePaint.setStrokeWidth(4f / scaleOfOuterView);
			canvas.save();
			canvas.translate(MARGIN, MARGIN);
			canvas.drawPath(outlinePath, strokePaint);
			canvas.restore();
		}

		if (showString != null) {
			// A quarter of the shorter side, but at least 12: a 200 × 100 cell gets 25.
			textPaint.setTextSize(Math.max(12f, Math.min(areaWidth(), areaHeight()) / 4f));
			PointF center = getCenterPoint();
			// ascent is negative, so this shift puts the text's vertical middle on the centre
			// point.
			canvas.drawText(showString, center.x, center.y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
		}
	}

	/** Draws the cell itself without the margin, e.g. into a collage item's bitmap. */
	public void drawCanvasForCollage(Canvas canvas) {
		drawContent(canvas, 0);
	}

	private void drawContent(Canvas canvas, float origin) {
		canvas.save();
		canvas.translate(origin, origin);
		// The clip is set after the translate, so the path's cell coordinates line up with the
		// content origin.
		canvas.clipPath(clipPath);

		if (slotBackgroundColor != Color.TRANSPARENT) {
			canvas.drawColor(slotBackgroundColor);
		}

		ImageSet imageSet = getImageSet();
		if (imageSet == null) {
			// The grey placeholder shows only for a cell with no key and no background; a key
			// whose image is not loaded draws just the background.
			if (imageKey == 0 && slotBackgroundColor == Color.TRANSPARENT) {
				// an empty cell shows as a light grey shape
				fillPaint.setColor(Color.rgb(0xE4, 0xE4, 0xE4));
				canvas.drawPath(clipPath, fillPaint);
			}
		} else if (shouldDrawImage && isShownInStitch()) {
			// The photo is placed on first show, and once again when setShouldRefreeshIfShow asked
			// for it; the flag is cleared so that happens only once.
			if (!imagePlaced || shouldRefreshIfShow) {
				shouldRefreshIfShow = false;
				resetZoomScale();
			}
			RectF imageRect = getImageRect();
			Matrix turn = new Matrix();
			// The turn pivots on the placed photo's centre. Because imageMatrix is concatenated
			// after it, bitmap points are placed first and then turned and flipped.
			turn.postRotate(innerDegree + outerDegree, imageRect.centerX(), imageRect.centerY());
			turn.postScale(horizontalFlipped ? -1 : 1, verticalFlipped ? -1 : 1, imageRect.centerX(), imageRect.centerY());
			canvas.concat(turn);
			canvas.concat(imageMatrix);

			Bitmap preview = imageSet.getPreview();
			BitmapDrawable previewDrawable = imageSet.getPreviewDrawable(getResources());
			previewDrawable.setBounds(0, 0, preview.getWidth(), preview.getHeight());
			// A grabbed cell draws at 0xB0 of 0xFF, about 69% opacity.
			previewDrawable.setAlpha(status == Status.Grabbed ? 0xB0 : 0xFF);
			previewDrawable.setFilterBitmap(true);
			previewDrawable.draw(canvas);

			BitmapDrawable filtered = imageSet.getFilteredDrawable(getResources());
			// The filtered bitmap is drawn over the preview unless compare is on or the filter is
			// "None". Its alpha is opacity times the base, so 0.5 × 255 gives 127.
			if (!compare && filtered != null && !"None".equalsIgnoreCase(imageSet.getFilterName())) {
				filtered.setBounds(0, 0, preview.getWidth(), preview.getHeight());
				filtered.setAlpha((int) (imageSet.getFilterOpacity() * (status == Status.Grabbed ? 0xB0 : 0xFF)));
				filtered.draw(canvas);
			}
		}
		canvas.restore();
	}

	private boolean isShownInStitch() {
		// Outside stitch mode, or without a visible rect, the photo is always drawn; otherwise the
		// view's bounds, margin included, must meet the rect.
		if (currentShowRect == null || stitchDelegate == null) return true;
		return Rect.intersects(currentShowRect, new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight()));
	}

	// ------------------------------------------------------------------ touch

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the whole gesture to the parent.
		if (!interactionEnabled || slotActionDelegate == null) {
			return false;
		}

		int action = ev.getActionMasked();
		PointF rawPoint = new PointF(ev.getRawX(), ev.getRawY());

		if (action == MotionEvent.ACTION_DOWN) {
			// Another cell already owns this gesture.
			if (slotActionDelegate.isOtherSlotTouched(this)) {
				return false;
			}
			// Per-gesture state is reset here, since the previous gesture may have ended in any
			// state.
			isTouching = true;
			isMultiTouch = false;
			movedBeyondSlop = false;
			longPressed = false;
			downRawX = ev.getRawX();
			downRawY = ev.getRawY();
			prevRawPoint.set(rawPoint);
			prevLocalPoint = new PointF(ev.getX(), ev.getY());
			// Stops a fit animation still running, so it does not fight the new finger.
			fitAnimationHandler.removeMessages(0);
			slotActionDelegate.onBeginTouch(this, ev);
			if (longTouchEnabled) {
				postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		}

		// Later events of a gesture that did not start here are not handled.
		if (!isTouching) {
			return false;
		}

		switch (action) {
			case MotionEvent.ACTION_POINTER_DOWN:
				// A second finger cancels the long press and clears the pinch baseline, so the
				// first two-finger move only records distance and centre.
				isMultiTouch = true;
				removeCallbacks(longPressRunnable);
				prevMultiTouchDistance = 0;
				prevMultiTouchCenter = null;
				break;

			case MotionEvent.ACTION_MOVE: {
				// Raw screen coordinates, so the slop test is not thrown off by panning or scaling
				// of the view or its parents.
				if (Math.hypot(ev.getRawX() - downRawX, ev.getRawY() - downRawY) > touchSlop) {
					movedBeyondSlop = true;
					removeCallbacks(longPressRunnable);
				}
				// While grabbed, the delegate moves the whole cell and the photo matrix is left
				// alone.
				if (status == Status.Grabbed) {
					slotActionDelegate.onMove(this, ev, rawPoint, new PointF(prevRawPoint.x, prevRawPoint.y));
				} else if (imageScrollingEnabled && !imageScrollingLocked && getImageSet() != null) {
					if (ev.getPointerCount() >= 2) {
						PointF first = new PointF(ev.getX(0), ev.getY(0)), second = new PointF(ev.getX(1), ev.getY(1));
						float distance = (float) JBMath.getDistanceBetween(first, second);
						// The pinch centre is taken from the first two pointers and turned into
						// cell coordinates by removing the margin.
						PointF center = new PointF((first.x + second.x) / 2f - MARGIN, (first.y + second.y) / 2f - MARGIN);
						// Zoom and pan use the change since the last move; without a baseline this
						// move only sets one.
						if (prevMultiTouchCenter != null && prevMultiTouchDistance > 0) {
							zoomBy(distance / prevMultiTouchDistance, new Point((int) center.x, (int) center.y));
							// Panning by the centre's movement lets two fingers drag and zoom at
							// the same time.
							moveBy(center.x - prevMultiTouchCenter.x, center.y - prevMultiTouchCenter.y);
							slotActionDelegate.onZoom(this);
						}
						prevMultiTouchDistance = distance;
						prevMultiTouchCenter = center;
					} else if (!isMultiTouch && prevLocalPoint != null) {
						moveBy(ev.getX() - prevLocalPoint.x, ev.getY() - prevLocalPoint.y);
					}
					redraw();
				}
				// Updated on every move, even when nothing scrolls, so a later pan does not jump.
				prevLocalPoint = new PointF(ev.getX(), ev.getY());
				prevRawPoint.set(rawPoint);
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				removeCallbacks(longPressRunnable);
				isTouching = false;
				boolean grabbed = status == Status.Grabbed;
				// A tap is a lift that never passed the slop, never long-pressed, never had a
				// second finger, and was not grabbed; a cancel is never a tap.
				boolean tap = action == MotionEvent.ACTION_UP && !movedBeyondSlop && !longPressed && !isMultiTouch && !grabbed;

				// Stitch cells are fitted only after a pinch; a one-finger drag there is left as
				// it is.
				if (!grabbed && (stitchDelegate == null || isMultiTouch)) {
					fitToBoundary(true);
				}
				// onMoveEnd is always reported before a possible onSingleTap.
				slotActionDelegate.onMoveEnd(this, ev, rawPoint, new PointF(prevRawPoint.x, prevRawPoint.y));
				if (tap && singleTapEnabled) {
					slotActionDelegate.onSingleTap(this);
				}
				// Clearing these keeps a later gesture from using this gesture's points as its
				// starting point.
				prevLocalPoint = null;
				prevMultiTouchCenter = null;
				prevMultiTouchDistance = 0;
				break;
			}
		}
		// Every event of a gesture this view started is consumed.
		return true;
	}
}
