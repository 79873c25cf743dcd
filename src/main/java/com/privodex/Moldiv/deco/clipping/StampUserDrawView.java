/*
 * An Android view that lets the user outline the part of a photo that becomes a stamp. When
 * current_stamp_idx is 0 it draws a freehand line that can be closed into a cut shape; any other
 * index loads a preset SVG figure that can be dragged, rotated, resized and stretched. onTouch
 * sends events to the touch_down, touch_move and touch_up handlers and the multi-touch handlers,
 * which update the point list, linePath or figurePath. onDraw then dims everything outside the
 * shape and draws the markers or control buttons. onSizeChanged must run before touches or
 * drawing, because it sets the view centre, the thumbnail rectangle and the image origin.
 * scaleUserDrawStamp uses the same state to mask and crop the full photo.
 */
package com.privodex.Moldiv.deco.clipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privodex.Moldiv.deco.PhotoStampActivity;
import com.privodex.Moldiv.others.Util;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.SvgPathParser;

public class StampUserDrawView extends View implements View.OnTouchListener {
		
	/**
	 * Set at the end of the constructor and cleared by scaleUserDrawStamp; while false, onDraw
	 * returns at once, so the view stops painting after the final stamp has been produced.
	 */
	public  boolean isViewSet;
	
	/**
	 * True during ACTION_MOVE and false after a finger lifts; onDraw uses it to choose between the
	 * clipPath rendering used while dragging and the buffered DST_OUT compositing used at rest.
	 */
	public boolean isLowQualityProcess;
	
	/**
	 * 0 selects freehand line mode; any other value n selects figure_svg_list[n-1], so every
	 * figure branch depends on this being nonzero.
	 */
	private int current_stamp_idx;
	
	// Line Color & Line Thickness & Line Type
	private final int alpha_max = 255;
	/**
	 * The dimming alpha peaks at 0.7 × 255 = 178.5, which the int cast turns into 178, the same
	 * value onDraw and adjustBackgroundAlpha use for a settled shape.
	 */
	private final float maximum_alpha_ratio = 0.7f;
	/**
	 * For paths no longer than standardDistance, the end counts as "near the start" within 30% of
	 * the path length; a 150 px path can close when its end is within 45 px of its first point.
	 */
	private final float path_length_finish_ratio = 0.3f;
	/**
	 * Upper bound on the stroke width in the output stamp, where the on-screen thickness is
	 * divided by the scale ratio and can grow large.
	 */
	private final int maximum_path_thickness = 100;
	/**
	 * Already multiplied by the density factor; setCurrentLineThickness rescales it, and a value
	 * of 0 makes setPathProperties treat the border as absent.
	 */
	public  float line_thickness = 4.5f;
	private float basic_line_thickness = 4.5f;
	public int pathPaintColor = Color.parseColor("#ff9000");
	public enum LINETYPE { LINE, DOT, };
	public  LINETYPE lineType = LINETYPE.LINE;
	
	// Orientation & color state
	private boolean isPortrait;
	/**
	 * Set from outside the view; checkOrientation consumes it once, remapping the stored line
	 * points and the figure from the previous layout to the new one.
	 */
	public boolean isOrientationChange;
	/**
	 * When set, onDraw rebuilds the tinted pin bitmap once and clears the flag, so a colour change
	 * reaches the pin only after this flag is raised.
	 */
	public boolean isPaintColorChange;
	
	// Magnify View 
	public enum VISIBILITY {VISIBLE, INVISIBLE, GONE};
	/**
	 * Mirrors the magnifier's visibility, so that changeCurrentStamp can hide it in figure mode
	 * and bring it back on return to line mode.
	 */
	public VISIBILITY magnifyViewVisibility = VISIBILITY.INVISIBLE;
	private boolean isOnceVisibleMagnifyView;
	
	// Paints
	private Paint pathPaint;
	private Paint backgroundPaint;
	private Paint pathInsideFillPaint;
	private Paint curColorIndicatePaint;
	private Paint bitmapDrawPaint;
		
	// User Draw Mode
	private int viewWidth;
	private int viewHeight;
	private int viewCenterX;
	private int viewCenterY;
	private int displayWidth;
	private int displayHeight;
	/**
	 * Top-left corner of the centred thumbnail in view coordinates; the portrait and landscape
	 * copies let a remap subtract the old origin and add the new one.
	 */
	private PointF imageLeftTopPoint;	
	private PointF portraitImageLeftTopPoint;
	private PointF landscapeImageLeftTopPoint;
	private int thumbnailWidth;
	private int thumbnailHeight;
	private int portraitThumbnailWidth;
	private int portraitThumbnailHeight;
	private int landscapeThumbnailWidth;
	private int landscapeThumbnailHeight;
	/**
	 * Ratio of the current thumbnail size to the thumbnail size in the other orientation, computed
	 * in checkOrientation and used by both coordinate-mapping methods.
	 */
	private float widthScaleRatio;
	private float heightScaleRatio;
	
	// touch event
	private final float touch_tolerance = 10f;
	/**
	 * Last accepted freehand sample; touch_move adds a new point only after the finger moves at
	 * least touch_tolerance pixels on either axis from here.
	 */
	private float beforeX;
	private float beforeY;
	private PointF pathLastPoint;
	private PointF pathStartPoint;
	private float pathLength;
	private float pathStartToEndPointDistance;
	/**
	 * Scaled by valueByDPI in the constructor: at xhigh density (factor 2) this becomes 80 px, and
	 * standardDistance becomes 400 px.
	 */
	private float finishStandardDistance = 40.0f;
	private float standardDistance = 200f;
	private boolean isRightFirst;
	private boolean isFirstMultiTouch;
	private boolean isPinVisible;
	private boolean isScissorsVisible;
	private boolean isPossibleFinishLinePath;
	/**
	 * Radius, after density scaling, within which a new touch-down near an existing line resumes
	 * that line in continue_draw instead of starting over.
	 */
	private float  touchArea = 30.0f;
	private boolean isFinishLinePath;
	private boolean isSetPathProperties;
	/**
	 * Set when a line is closed; onDraw's low-quality branch clears it while rebuilding the cached
	 * clip bitmap, after which the cache can be reused.
	 */
	private boolean isFirstDrawAfterFinishPath;
	private boolean isTouchUp;
	private PointF viewCenterAfterPoint;
	/**
	 * Density factor chosen in the constructor: 1, 1.5, 2 or 3 for medium, high, xhigh and higher
	 * densities.
	 */
	private float valueByDPI = 1.5f;
	
	// Boolean of button touch
	private boolean isCreateScissorsBitmap;
	private boolean isSingleTouch;
	private boolean isSizeControlButtonTouch;
	private boolean isHorizontalScaleButtonTouch;
	private boolean isVerticalScaleButtonTouch;
	private boolean isMultiTouch;
	private boolean isMagnifyViewAreaLeftTop;	
	/**
	 * Starts true, so no border is drawn on the stamp until setPathProperties is called with a
	 * nonzero thickness.
	 */
	private boolean isZeroFigurePathLineThickness = true;
	
	// View Location
	private Rect viewRect = new Rect();
	/**
	 * Global top and right of the view, used to turn the magnifier's window-space corners into
	 * view coordinates for the side-switch areas.
	 */
	private int viewAbsoluteCoorinateTop;
	private int viewAbsoluteCoorinateRight;
	
	// Touch areas in which the magnify view switches sides
	private RectF leftTopTouchAreaRect = new RectF();
	private RectF rightTopTouchAreaRect = new RectF();
	
	/**
	 * Position of the view centre when the figure was loaded, kept so that an orientation change
	 * can work out how far the figure's reference point moved.
	 */
	private PointF viewCenterPoint;
	private PointF viewCenterBeforePoint;
	
	private Canvas canvas_line_clipPath;
	/**
	 * Bitmap cache holding the dimmed area outside a closable line, redrawn in onDraw's
	 * low-quality branch and first allocated in onSizeChanged.
	 */
	private Bitmap line_clipPath;
	
	// Line Path
	private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<PointF>();
	/**
	 * linePath follows the sampled points in allLineModePathPathPoint; linePathSub is a copy with
	 * the closing segment added, used to dim the outside of the shape.
	 */
	private Path linePath = new Path();
	private Path linePathSub = new Path();
	
	// pin Drawable
	private final float pin_resource_translate_ratio = 0.9f;
	private Drawable pin;
	private Drawable scissors;
	private Drawable pin_line;
	private Drawable scissors_line;
	
	// Bitmap for pin & scissors image
	private Bitmap pin_area;
	private Bitmap scissors_area;
	private Bitmap pin_color_area;
	private Bitmap scissors_color_area;
	private Bitmap result;
	
	// Canvas Of Pin & Scissors
	private Canvas canvas_pin_area;
	private Canvas canvas_pin_color_area;
	private Canvas canvas_scissors_area;
	private Canvas canvas_scissors_color_area;
	
	// Xfer paints
	private Paint xfermodeDSTINPaint; 
	private Paint xfermodeDSTOUTPaint; 
	
	// size & Height of pin & scissors & Line
	private int pin_height;
	private int scissors_height;
	private int pin_width;
	private int scissors_width;
	
	private int pin_line_height;
	private int scissors_line_height;
	private int pin_line_width;
	private int scissors_line_width;
	
	/**
	 * Rotation of the scissors marker in degrees, derived in touch_up from the direction of the
	 * last drawn segment.
	 */
	private float scissorsDegree;
	
	/**
	 * Figure rotation in degrees; figurePath itself is never rotated, and onDraw and
	 * scaleUserDrawStamp apply this angle as a canvas rotation instead.
	 */
	private float curDegree;
	
	private Drawable sizeControlButton;
	private RectF sizeControlButtonAreaRect = new RectF();
	/**
	 * Reference length for the size button: its scale equals the current pointer-to-centre
	 * distance divided by this value, refreshed by updateInitialValue after each change.
	 */
	private float figureCenterToSizeControlButtonCenterDistance;
	/**
	 * startAngle is the pointer angle subtracted when rotating with the size button; startDegree
	 * and multiDegree hold the rotation and finger angle at the start of a two-finger gesture.
	 */
	private float startAngle;
	private float startDegree;
	private float size_control_buttton_width;
	private float size_control_buttton_height;
	private float basicDegree;
	private float multiDegree;
	
	private Drawable horizontalScaleControlButton;
	private float horizontal_scale_button_width;
	private float horizontal_scale_button_height;
	private float horizontalDistance;
	
	private Drawable verticalScaleControlButton;
	private float vertical_scale_button_width;
	private float vertical_scale_button_height;
	private float verticalDistance;
	
	/**
	 * Raised when a stretch button is grabbed, so that the first move takes the pointer's current
	 * offset as the base distance and the ratio starts at exactly 1 with no jump.
	 */
	private boolean isFirstScaleButton;
		
	private RectF horizontalScaleControlButtonAreaRect = new RectF();
	private float movedHorizontalDistance;
	
	/**
	 * Last incremental horizontal stretch, undone at the start of the next move; a negative value
	 * means the pointer crossed the centre and mirrored the figure.
	 */
	private float horizontalScaleRatio = 1f;
	private float curHorizontalDegree;
	private float beforeHorizontalDegree;  
	private float isHorizontalPlusMinusSign = 1.0f;
	
	/**
	 * Initial enlargement of a freshly loaded figure: the path is scaled by the first ratio and
	 * its border rectangle by the larger second ratio, which leaves a margin around the shape.
	 */
	private float firstFigurePathScaleRatio = 1.5f;
	private float firstFigureRectScaleRatio = 2f;
	
	/**
	 * Only scale operations about the view centre are ever applied to this matrix, so a scale and
	 * its inverse cancel it back to identity.
	 */
	private Matrix horizontalScaleMatrix = new Matrix();
	
	private RectF verticalScaleControlButtonAreaRect = new RectF();
	private float movedVerticalDistance;
	
	private float verticalScaleRatio = 1f;
	private float curVerticalDegree;
	private float beforeVerticalDegree;
	private float isVerticalPlusMinusSign = 1.0f;
	
	private Matrix verticalScaleMatrix = new Matrix();

	/**
	 * Figure outline in untranslated view coordinates; the drag offset in
	 * figureCoordinateVariationX/Y is applied only when drawing.
	 */
	private Path figurePath = new Path();
	private RectF figureBorderRect;
	
	private float figureBeforeCoordinateX;
	private float figureBeforeCoordinateY;
	private float figureCoordinateVariationX;
	private float figureCoordinateVariationY;
	
	/**
	 * Holds the pinch or size-button scale for the current step; each use first multiplies by
	 * 1/curScale, which brings it back to identity.
	 */
	private Matrix figureControlMatrix = new Matrix();
	private Matrix figurePathMappingMatrix = new Matrix();

	private Paint figureModeBorderPaint;
	private float border_thickness = 3.0f;
	
	/**
	 * Incremental scale of the last resize step, not the total figure scale.
	 */
	private float curScale = 1f;
	private float beforeDistance;
	
	/**
	 * Scratch array for mapping a touch point back into untransformed figure coordinates.
	 */
	private float[] mappingBeforeCoordinatePoint;
	private PointF mappingAfterCoordinatePoint = new PointF();

	public StampUserDrawView(Context context) {
		super(context);
		
		setFocusable(true);
		setFocusableInTouchMode(true);		
		setOnTouchListener(this);		
				
		// Picks the thickness, distance factor and initial figure scale from the activity's
		// density bucket; at 240 dpi (high), for example, the line is 4.5 px and distances are
		// multiplied by 1.5.
		if (PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_MEDIUM)
		{
			valueByDPI = 1.0f;
			line_thickness = 3f;
			basic_line_thickness = 3f;
			
			firstFigurePathScaleRatio = 2.0f;
			firstFigureRectScaleRatio = 3f;
		}
		else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_MEDIUM &&  PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_HIGH)
		{
			valueByDPI = 1.5f;
			line_thickness = 4.5f;
			basic_line_thickness = 4.5f;
			
			firstFigurePathScaleRatio = 1.5f;
			firstFigureRectScaleRatio = 2f;
		}
		else if (PhotoStampActivity.densityDPI > DisplayMetrics.DENSITY_HIGH &&  PhotoStampActivity.densityDPI <= DisplayMetrics.DENSITY_XHIGH)
		{
			valueByDPI = 2.0f;
			line_thickness = 6.0f;
			basic_line_thickness = 6.0f;
			
			firstFigurePathScaleRatio = 2.5f;
			firstFigureRectScaleRatio = 3.5f;
		}
		else
		{
			valueByDPI = 3.0f;
			line_thickness = 9.0f;
			basic_line_thickness = 9.0f;
			
			firstFigurePathScaleRatio = 4f;
			firstFigureRectScaleRatio = 5.5f;
		}
		
		// Converts the touch thresholds from base values into pixels for this density.
		finishStandardDistance *= valueByDPI;
		standardDistance *= valueByDPI;
		touchArea *= valueByDPI;
		
		// The paints must exist before getDrawableResource, which fills the pin bitmap with
		// curColorIndicatePaint and masks it with xfermodeDSTINPaint.
		setPaintValue();
		getDrawableResource();
		
		isViewSet = true; 
	}

		
	/**
	 * Fades in the dimming as the end of the line approaches its start. At high density the finish
	 * distance is 60 px, so with the end 30 px from the start the alpha is 178.5 × (1 − 0.5), or
	 * 89. Outside that range the alpha keeps its previous value.
	 */
	private void adjustBackgroundAlpha()
	{ 
		if (pathLength > standardDistance)
		{
			if (pathStartToEndPointDistance < finishStandardDistance)
				backgroundPaint.setAlpha((int)((maximum_alpha_ratio*alpha_max)*(1-(pathStartToEndPointDistance/finishStandardDistance))));
		}
		else
		{
			if (pathStartToEndPointDistance < pathLength*path_length_finish_ratio)
				backgroundPaint.setAlpha((int)((maximum_alpha_ratio*alpha_max)*(1-(pathStartToEndPointDistance/(pathLength*path_length_finish_ratio)))));
		}
		
		// Once the finger lifts, the dimming jumps to its full 178, however far apart the ends
		// are.
		if (isTouchUp) backgroundPaint.setAlpha(178);		
	}
		
	/**
	 * Works out which part of the figure a touch lands on. It maps the point back through the drag
	 * offset, the inverse rotation and the inverse scale into the coordinate space of the button
	 * rectangles, then tests the size, horizontal and vertical buttons in that order. A touch on
	 * none of them becomes a body drag.
	 */
	private void checkControlButtonTouch(float curX, float curY)
	{		
		Matrix mappingAfterToBeforeMatrix = new Matrix();
		mappingAfterToBeforeMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);		
		mappingAfterToBeforeMatrix.postRotate(-curDegree, viewCenterX, viewCenterY);
		mappingAfterToBeforeMatrix.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY);
	
		float[] mappingAfterCoordinatePoint = new float[2];
		mappingAfterCoordinatePoint[0] = curX;
		mappingAfterCoordinatePoint[1] = curY;
		mappingAfterToBeforeMatrix.mapPoints(mappingAfterCoordinatePoint);
		
		// The mapped point is kept in a field, replacing the previous object.
		this.mappingAfterCoordinatePoint = new PointF(mappingAfterCoordinatePoint[0], mappingAfterCoordinatePoint[1]);		
		
		if (sizeControlButtonAreaRect.contains(this.mappingAfterCoordinatePoint.x, this.mappingAfterCoordinatePoint.y) == true)
		{			
			isSizeControlButtonTouch = true;
		}
		else if (horizontalScaleControlButtonAreaRect.contains(this.mappingAfterCoordinatePoint.x, this.mappingAfterCoordinatePoint.y) == true)
		{
			isHorizontalScaleButtonTouch = true;
			isFirstScaleButton = true;
			
			// Swaps in the highlighted drawable; updateControlButton restores the normal one when
			// the finger lifts.
			horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_on);
		}
		else if (verticalScaleControlButtonAreaRect.contains(this.mappingAfterCoordinatePoint.x, this.mappingAfterCoordinatePoint.y) == true)
		{
			isVerticalScaleButtonTouch = true;
			isFirstScaleButton = true;
			
			verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_on);
		}
		else isSingleTouch = true;		
	}
	
	/**
	 * Shows the magnifier the first time line drawing starts, and records that fact so that
	 * changeCurrentStamp can restore it later.
	 */
	private void checkMagnifyViewVisibility()
	{
		if (((PhotoStampActivity)getContext()).magnifyView.getVisibility() == INVISIBLE)
		{			
			magnifyViewVisibility = VISIBILITY.VISIBLE;
			((PhotoStampActivity)getContext()).magnifyView.setVisibility(VISIBLE);	
						
			isOnceVisibleMagnifyView = true;
		}
	}

	
	/**
	 * Stores the current thumbnail layout in the portrait or landscape slot and computes the scale
	 * from the other slot to this one. If an orientation change is pending, it remaps the existing
	 * line points and figure from the other layout's origin to this one's.
	 */
	private void checkOrientation(Boolean isPortrait)
	{		
		if (isPortrait)
		{						
			this.portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
			
			this.portraitThumbnailWidth = thumbnailWidth;
			this.portraitThumbnailHeight = thumbnailHeight;
			
			this.widthScaleRatio = (float)this.portraitThumbnailWidth / (float)this.landscapeThumbnailWidth;
			this.heightScaleRatio = (float)this.portraitThumbnailHeight/ (float)this.landscapeThumbnailHeight;
			
			if (isOrientationChange)
			{
				isOrientationChange = false;				
						
				// The line remap needs at least one point, because linePathCoordinateMapping
				// starts the path at index 0.
				if (!allLineModePathPathPoint.isEmpty()) linePathCoordinateMapping(this.landscapeImageLeftTopPoint, this.portraitImageLeftTopPoint);	
			
				if (current_stamp_idx !=0) figurePathCoordinateMapping(this.landscapeImageLeftTopPoint, this.portraitImageLeftTopPoint);
			}		
		}
		else
		{
			this.landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);				
								
			this.landscapeThumbnailWidth = thumbnailWidth;
			this.landscapeThumbnailHeight = thumbnailHeight;	
			
			this.widthScaleRatio = (float)this.landscapeThumbnailWidth / (float)this.portraitThumbnailWidth;
			this.heightScaleRatio = (float)this.landscapeThumbnailHeight/ (float)this.portraitThumbnailHeight;
			
			if (isOrientationChange)
			{
				isOrientationChange = false;			
		
				if (!allLineModePathPathPoint.isEmpty()) linePathCoordinateMapping(this.portraitImageLeftTopPoint, this.landscapeImageLeftTopPoint);	
				
				if (current_stamp_idx !=0) figurePathCoordinateMapping(this.portraitImageLeftTopPoint, this.landscapeImageLeftTopPoint);
			}
		}
	}

	/**
	 * Starts a freehand touch-down, either resuming the existing line or starting fresh. It finds
	 * the stored point nearest the touch. If that point is within touchArea, the points after it
	 * are dropped and the path is rebuilt up to the touch; otherwise the old line is discarded.
	 * The caller then appends the touch point itself.
	 */
	private void continue_draw(float curX, float curY)
	{
		// With no line yet, the touch only seeds the start and last points used by the pin and
		// scissors markers.
		if (allLineModePathPathPoint.isEmpty() && linePath.isEmpty())
		{
			pathStartPoint = new PointF(curX, curY);
			pathLastPoint = new PointF(curX, curY);
			return;
		}
		
		Point point = new Point();
		float distance = Float.MAX_VALUE;
		float idx = 0;
		
		for (int i = 0; i < allLineModePathPathPoint.size(); i++)
		{
			PointF pathPoint = allLineModePathPathPoint.get(i);
			float temp = (float) Math.sqrt(Math.pow((double) curX - pathPoint.x, 2)+Math.pow((double) curY - pathPoint.y, 2));
			if (temp < distance)
			{
				distance = temp;
				point.x = (int)pathPoint.x;
				point.y = (int)pathPoint.y;
				idx = i;
			}
		}
		
		if (distance < touchArea)
		{
			// Number of points after the nearest one: with 10 points and the nearest at index 6,
			// 10 − 7 = 3 are removed, leaving indices 0 to 6.
			float removeCount = allLineModePathPathPoint.size() - (idx + 1);
			
			while (removeCount > 0)
			{
				allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
				removeCount --;
			}
			
			linePath.reset();
			linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
			
			// With more than two points, the path runs through all but the last point, that point
			// is removed, and the line jumps to the touch. With two or fewer points, the line is
			// cleared and restarts at the touch.
			if (allLineModePathPathPoint.size() > 2)
			{
				for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++)
					linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
				
				allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
				linePath.lineTo(curX, curY);
			}
			else
			{
				allLineModePathPathPoint.clear();
				pathStartPoint = new PointF(curX, curY);			
			}
		}
		else
		{			
			// A touch away from the line starts a new one, discarding the old points and path.
			allLineModePathPathPoint.clear();			
			linePath.reset();

			pathStartPoint = new PointF(curX, curY);
			pathLastPoint = new PointF(curX, curY);
		}		
	}
	
	/**
	 * Moves a loaded figure into a new thumbnail layout. The accumulated stretch and scale state
	 * is cleared, the drag offsets are rescaled, and the path is shifted by the change in its
	 * reference centre, then scaled about the view centre. The border rectangle and the three
	 * button rectangles are rebuilt around the remapped centre. It needs viewCenterPoint and
	 * figureBorderRect, which exist only after changeCurrentStamp has run.
	 */
	private void figurePathCoordinateMapping(PointF before, PointF after)
	{	
		// The ratios and matrices restart, so the next stretch or resize begins from identity in
		// the new layout.
		horizontalScaleRatio = 1;
		verticalScaleRatio = 1;
		curScale = 1;

		figureControlMatrix.reset();		
		horizontalScaleMatrix.reset();
		verticalScaleMatrix.reset();
		
		this.figureCoordinateVariationX *= widthScaleRatio;
		this.figureCoordinateVariationY *= heightScaleRatio;
		this.figureBeforeCoordinateX *= widthScaleRatio;
		this.figureBeforeCoordinateY *= heightScaleRatio;
		
		// The old centre is recorded before viewCenterPoint is overwritten, so that the
		// translation can use the difference between the two.
		this.viewCenterBeforePoint = new PointF (this.viewCenterPoint.x, this.viewCenterPoint.y);
		this.viewCenterPoint.x = (this.viewCenterPoint.x - before.x)*widthScaleRatio + after.x;
		this.viewCenterPoint.y = (this.viewCenterPoint.y - before.y)*heightScaleRatio + after.y;
		this.viewCenterAfterPoint = new PointF (this.viewCenterPoint.x, this.viewCenterPoint.y);		
		
		figurePathMappingMatrix = new Matrix();
		figurePathMappingMatrix.postTranslate(this.viewCenterAfterPoint.x - this.viewCenterBeforePoint.x, this.viewCenterAfterPoint.y - this.viewCenterBeforePoint.y);
		figurePathMappingMatrix.postScale(this.widthScaleRatio, this.heightScaleRatio, viewCenterX, viewCenterY);
		
		this.figurePath.transform(this.figurePathMappingMatrix);
		
		PointF sizeControlButtonAreaRectCenterPoint = new PointF(this.figureBorderRect.centerX(), this.figureBorderRect.centerY());
		
		float tempRectWidth = this.figureBorderRect.width();
		float tempRectHeight = this.figureBorderRect.height();
		
		// Same mapping as for line points: (coordinate − old origin) × ratio + new origin, applied
		// to the centre of the border rectangle.
		sizeControlButtonAreaRectCenterPoint.x = (sizeControlButtonAreaRectCenterPoint.x - before.x)*widthScaleRatio + after.x;
		sizeControlButtonAreaRectCenterPoint.y = (sizeControlButtonAreaRectCenterPoint.y - before.y)*heightScaleRatio + after.y;		
		
		tempRectWidth *= widthScaleRatio;
		tempRectHeight *= heightScaleRatio;
		
		figureBorderRect.set((sizeControlButtonAreaRectCenterPoint.x - tempRectWidth/2) , 
				(sizeControlButtonAreaRectCenterPoint.y - tempRectHeight/2) ,
				(sizeControlButtonAreaRectCenterPoint.x + tempRectWidth/2) ,
				(sizeControlButtonAreaRectCenterPoint.y + tempRectHeight/2) );
				
		// The buttons sit on the rectangle's top-right corner (size), left-edge midpoint
		// (horizontal) and bottom-edge midpoint (vertical), each sized to its drawable.
		sizeControlButtonAreaRect = new RectF(figureBorderRect.right - size_control_buttton_width/2,		
				figureBorderRect.top - size_control_buttton_height/2, 
				figureBorderRect.right + size_control_buttton_width/2,
				figureBorderRect.top + size_control_buttton_height/2);
		
		horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontal_scale_button_width/2,		
				figureBorderRect.top + figureBorderRect.height()/2 - horizontal_scale_button_height/2, 
				figureBorderRect.left + horizontal_scale_button_width/2,
				figureBorderRect.top + figureBorderRect.height()/2 + horizontal_scale_button_height/2);
		
		verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width()/2 - vertical_scale_button_width/2,		
				figureBorderRect.bottom - vertical_scale_button_height/2, 
				figureBorderRect.left + figureBorderRect.width()/2 + vertical_scale_button_width/2,
				figureBorderRect.bottom + vertical_scale_button_height/2);	
		
		updateInitialValue();
	}
	
	/**
	 * Loads the marker and button drawables and records their intrinsic sizes, which later serve
	 * as the hit-rectangle sizes. It also renders the pin once into pin_area and builds its tinted
	 * copy.
	 */
	private void getDrawableResource()
	{
		pin = getResources().getDrawable(R.drawable.user_stamp_pin);   
		scissors = getResources().getDrawable(R.drawable.user_stamp_pin);
		
		pin_line = getResources().getDrawable(R.drawable.user_stamp_pin_line);
		scissors_line = getResources().getDrawable(R.drawable.user_stamp_sc_line);
		
		pin_width = pin.getIntrinsicWidth();
		pin_height = pin.getIntrinsicHeight();
		scissors_width = scissors.getIntrinsicWidth();
		scissors_height = scissors.getIntrinsicHeight();
		
		pin_line_width = pin_line.getIntrinsicWidth();
		pin_line_height = pin_line.getIntrinsicHeight();
		scissors_line_width = scissors_line.getIntrinsicWidth();
		scissors_line_height = scissors_line.getIntrinsicHeight();
		
		sizeControlButton = getResources().getDrawable(R.drawable.stamp_substamp_size);
		
		horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
		verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);
		
		size_control_buttton_width = sizeControlButton.getIntrinsicWidth();  
		size_control_buttton_height = sizeControlButton.getIntrinsicHeight(); 
		
		horizontal_scale_button_width = horizontalScaleControlButton.getIntrinsicWidth();
		horizontal_scale_button_height = horizontalScaleControlButton.getIntrinsicHeight();
				
		vertical_scale_button_width = verticalScaleControlButton.getIntrinsicWidth();
		vertical_scale_button_height = verticalScaleControlButton.getIntrinsicHeight();
		
		pin_area = Bitmap.createBitmap(pin_width, pin_height, Config.ARGB_8888);
		canvas_pin_area = new Canvas(pin_area);
		pin.setBounds(0, 0, pin_width, pin_height);
		pin.draw(canvas_pin_area);
		
		// The tint is made by filling the bitmap with the line colour and then drawing the pin
		// with DST_IN, which keeps the colour only where the pin is opaque.
		pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Config.ARGB_8888);
		canvas_pin_color_area = new Canvas(pin_color_area);
		canvas_pin_color_area.drawPaint(curColorIndicatePaint);
		canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
	}
	
	/*
	 * 
	 * 원본 이미지 Xfer 과정이 끝난 후  
	 * 이미지의 최외곽 부분을 기준으로 이미지를 자르는 메소드
	 * 
	 */
	private Bitmap getFinalStamp(Bitmap temp)
	{
		// Scans every pixel top to bottom; the first nonzero pixel seeds all four bounds, after
		// which the code widens left and right and moves the bottom down, so the top stays at the
		// first row where a pixel was found.
		int[] pos = new int[4]; // 0 -> left, 1 -> right, 2 -> top, 3-> bottom;	
		for (int h = 0; h < temp.getHeight(); h ++)
		{
			for (int w = 0; w < temp.getWidth(); w ++)
			{
				if (temp.getPixel(w, h) != 0)
				{
					if (pos[0] == 0 && pos[1] == 0 && pos[2] == 0 && pos[3] == 0)
					{
						pos[0] = w;
						pos[1] = w;
						pos[2] = h;
						pos[3] = h;
					}
					
					if (pos[0] > w) pos[0] = w;
					else if (pos[1] < w) pos[1] = w;
					
					if (pos[3] < h) pos[3] = h;
				}
			}
		}
		
		// The crop size is the difference between the bounds, measured in pixels of the source
		// bitmap.
		int bWidth = pos[1] - pos[0];
		int bHeight = pos[3] - pos[2];
		
		// A result smaller than 8 dp on either side is rejected with null, which callers of
		// scaleUserDrawStamp receive as its return value.
		if (Math.min(bWidth, bHeight) < Util.changeDipToPixels(getContext(), 8)) return null;
				
		Bitmap result = Bitmap.createBitmap(bWidth, bHeight, Config.ARGB_8888);
		
		// Copies the bounded region pixel by pixel into a new bitmap; the uncropped input is left
		// for the caller.
		for (int y = 0; y < bHeight; y++)
		{
			for (int x= 0; x < bWidth; x++)
			{
				result.setPixel(x, y, temp.getPixel(pos[0]+x, pos[2]+y));
			}
		}
		
		return result;
	}
	
	/**
	 * Sums the straight-line distance between consecutive stored points; with zero or one point
	 * the length stays 0.
	 */
	private void getPathLength()
	{
		pathLength = 0;
		
		for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++)
		{
			pathLength += (float) Math.sqrt(Math.pow(allLineModePathPathPoint.get(i+1).x-allLineModePathPathPoint.get(i).x, 2) + Math.pow(allLineModePathPathPoint.get(i+1).y-allLineModePathPathPoint.get(i).y, 2));
		}
	}
	
	/**
	 * Stretches the figure horizontally with the left-edge button. Post-scaling by
	 * 1/horizontalScaleRatio about the same pivot cancels the previous move's scale, so the matrix
	 * returns to identity before this move's ratio is added. The ratio is the pointer's horizontal
	 * offset from the figure centre divided by horizontalDistance. If the border is 200 px wide,
	 * horizontalDistance is 100, and a 120 px offset gives a ratio of 1.2.
	 */
	private void horizontal_scale_button_move(float curX, float curY)
	{
		horizontalScaleMatrix.postScale(1/horizontalScaleRatio, 1, viewCenterX, viewCenterY);
		
		figurePath.transform(horizontalScaleMatrix);
		
		horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);		
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);

		movedHorizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - curX, 2)+Math.pow(figureBorderRect.centerY() - curY, 2));
		float differencePI = (float) Math.atan2(figureBorderRect.centerY() - curY, figureBorderRect.centerX() - curX);
		
		// distance × cos(atan2(dy, dx)) is the horizontal component of the offset, and its
		// absolute value is the half-width being asked for.
		float moveWidth = Math.abs((float)(movedHorizontalDistance*Math.cos(differencePI)));
		
		if (isFirstScaleButton)
		{
			horizontalDistance = moveWidth;
			isFirstScaleButton = false;
		}
		
		horizontalScaleRatio = moveWidth/horizontalDistance;
		
		curHorizontalDegree = (float)Math.cos(differencePI);
		
		// A sign change in the cosine between moves means the pointer crossed the figure centre,
		// so the ratio goes negative and the figure is mirrored; the flip is also recorded in
		// isHorizontalPlusMinusSign.
		if (beforeHorizontalDegree * curHorizontalDegree < 0) 
		{
			horizontalScaleRatio *= -1.0f;
			isHorizontalPlusMinusSign *= -1.0f;
		}
		
		beforeHorizontalDegree = curHorizontalDegree;
		
		horizontalScaleMatrix.postScale(horizontalScaleRatio, 1, viewCenterX, viewCenterY);
		
		figurePath.transform(horizontalScaleMatrix);
		
		horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect);		
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		
		// After the path and rectangles change, the reference distances and angles are recomputed
		// so that the next move is relative to the new shape.
		updateInitialValue();
	}
		
	/**
	 * Remaps every stored line point from the old thumbnail origin to the new one: (p − before) ×
	 * ratio + after. With before (0,100), after (50,0) and a ratio of 0.5, the point (200,300)
	 * becomes (150,100). The points are changed in place, and the start and last markers get the
	 * same mapping. The path is then rebuilt, closed if the line was finished, and copied into
	 * linePathSub.
	 */
	private void linePathCoordinateMapping(PointF before, PointF after)
	{	
		for (int i =0; i <= allLineModePathPathPoint.size()-1; i++)
		{
			allLineModePathPathPoint.get(i).x = (allLineModePathPathPoint.get(i).x - before.x)*widthScaleRatio + after.x;
			allLineModePathPathPoint.get(i).y = (allLineModePathPathPoint.get(i).y - before.y)*heightScaleRatio + after.y;
		}

		linePath.reset();
		linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
		
		pathStartPoint.x = (pathStartPoint.x - before.x)*widthScaleRatio + after.x;
		pathStartPoint.y = (pathStartPoint.y - before.y)*heightScaleRatio + after.y;
		pathLastPoint.x = (pathLastPoint.x - before.x)*widthScaleRatio + after.x;
		pathLastPoint.y = (pathLastPoint.y - before.y)*heightScaleRatio + after.y;
		
		// As in touch_up, the path runs through all but the last stored point and ends at
		// pathLastPoint; two or fewer points leave only the moveTo.
		if (allLineModePathPathPoint.size() > 2)
		{
			for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++)
				linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
			
			linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
		}	
		
		if (isFinishLinePath) linePath.close();
		
		linePathSub.reset();
		linePathSub.set(linePath);
	}
	
	/**
	 * Rotates and scales the figure with two fingers. The rotation is the change in the angle
	 * between the fingers since the first move of the gesture, added to the rotation held at
	 * pointer-down. The scale is incremental: the half-distance between the fingers is compared
	 * with its value on the previous move, so growing from 100 to 110 px gives 1.1 for this step.
	 */
	private void multi_touch_move(MotionEvent event)
	{
		float fixX = event.getX(0);
		float movX = event.getX(1);
		float fixY = event.getY(0);
		float movY = event.getY(1);
		
		// isRightFirst is fixed at pointer-down, and swapping the roles keeps the angle measured
		// between the same two fingers even if their indices swap sides.
		if (isRightFirst)
		{
			fixX = event.getX(1);
			movX = event.getX(0);
			fixY = event.getY(1);
			movY = event.getY(0);
		}

		float fixMovDegree = (float)Math.toDegrees((float)Math.atan2(fixY - movY, fixX - movX));

		// The first move of a gesture records the base finger angle; multi_touch_up resets it to 0
		// for the next gesture.
		if (multiDegree == 0)	multiDegree = fixMovDegree;

		startAngle = startDegree + (fixMovDegree - multiDegree);
		curDegree = startAngle;
		
		// Undoes the previous step's scale about the view centre, as in size_control_button_move,
		// before the new incremental scale is applied.
		figureControlMatrix.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY);
		figurePath.transform(figureControlMatrix);
		
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);		
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);	
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);	
		
		// dX and dY are half the finger separation, because the midpoint is subtracted from one
		// finger.
		float dX = Math.abs(fixX - (fixX + movX)/2);
		float dY = Math.abs(fixY - (fixY + movY)/2);
		
		float moveDelta = (float) Math.sqrt(dX*dX + dY*dY);
		
		// On the first move the base distance equals the current one, so the first scale step is
		// exactly 1.
		if (!isFirstMultiTouch)
		{
			isFirstMultiTouch = true;
			beforeDistance = moveDelta;
		}
		
		curScale = moveDelta/beforeDistance;
		beforeDistance = moveDelta;	
		
		figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
		
		figurePath.transform(figureControlMatrix);
		
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);	
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}
	
	/**
	 * Ends a two-finger gesture: in figure mode the button hit rectangles go back to their
	 * drawable sizes, and the gesture state is cleared so that the next pinch starts fresh.
	 */
	private void multi_touch_up(float curX, float curY)
	{
		if (current_stamp_idx ==0) return;
		
		if (isMultiTouch)
		{
			if (current_stamp_idx != 0) updateControlButton();
		}
		
		multiDegree = 0;
		
		startAngle = basicDegree;
		
		isMultiTouch = false;
		isRightFirst = false;
		isFirstMultiTouch = false;		
	}
	
	/**
	 * Clamps a point in place to the thumbnail rectangle, so the line never leaves the image area.
	 */
	private void point_move(PointF curPoint)
	{
		if (curPoint.x < imageLeftTopPoint.x)
			curPoint.x = imageLeftTopPoint.x; 
		
		if (curPoint.y < imageLeftTopPoint.y)
			curPoint.y = imageLeftTopPoint.y; 
		
		if (curPoint.x >  (imageLeftTopPoint.x + thumbnailWidth))
			curPoint.x = imageLeftTopPoint.x + thumbnailWidth; 
		
		if (curPoint.y > (imageLeftTopPoint.y + thumbnailHeight))
			curPoint.y = imageLeftTopPoint.y + thumbnailHeight; 		
	}
	
	/**
	 * Closes the finished freehand line: it clamps every stored point to the image, then feeds
	 * SVGSmartPath a MOVE_TO at the first point, a LINE_TO for every point except the last, and a
	 * CLOSE. The path produced by the chained calls replaces linePath.
	 */
	private void removeOverlapPath()
	{	
		if (allLineModePathPathPoint.isEmpty()) return;
		
		SVGSmartPath smartPath = new SVGSmartPath();		
			
		smartPath.a(SVGSmartPath.f.MOVE_TO, allLineModePathPathPoint.get(0));
		
		for (int i = 0; i < allLineModePathPathPoint.size(); i ++)
		{
			point_move(allLineModePathPathPoint.get(i));
		}
		
        for (int i = 0; i < allLineModePathPathPoint.size()-1; i++)
		{		
			smartPath.a(SVGSmartPath.f.LINE_TO, allLineModePathPathPoint.get(i));		
		}	
		smartPath.a(SVGSmartPath.f.CLOSE, allLineModePathPathPoint.get(0));
        
        linePath.reset();
        linePath = smartPath.g().h().e();
	}
	
	/**
	 * Places each button drawable at the centre of its hit rectangle with its intrinsic size. The
	 * expressions reduce to centre ± half the drawable size, so the drawn button keeps its size
	 * while the rectangle may have been scaled with the figure.
	 */
	private void setButtonDrawableArea()
	{
		sizeControlButton.setBounds((int)(sizeControlButtonAreaRect.left + sizeControlButtonAreaRect.width()/2 - size_control_buttton_width/2), 
				(int)(sizeControlButtonAreaRect.top + sizeControlButtonAreaRect.height()/2 - size_control_buttton_height/2), 
				(int)(sizeControlButtonAreaRect.left + size_control_buttton_width + sizeControlButtonAreaRect.width()/2 - size_control_buttton_width/2), 
				(int)(sizeControlButtonAreaRect.top + size_control_buttton_height + sizeControlButtonAreaRect.height()/2 - size_control_buttton_height/2));
		
		horizontalScaleControlButton.setBounds((int)(horizontalScaleControlButtonAreaRect.left + horizontalScaleControlButtonAreaRect.width()/2 - horizontal_scale_button_width/2), 
				(int)(horizontalScaleControlButtonAreaRect.top + horizontalScaleControlButtonAreaRect.height()/2 - horizontal_scale_button_height/2), 
				(int)(horizontalScaleControlButtonAreaRect.left + horizontal_scale_button_width + horizontalScaleControlButtonAreaRect.width()/2 - horizontal_scale_button_width/2), 
				(int)(horizontalScaleControlButtonAreaRect.top + horizontal_scale_button_height + horizontalScaleControlButtonAreaRect.height()/2 - horizontal_scale_button_height/2));
		
		verticalScaleControlButton.setBounds((int)(verticalScaleControlButtonAreaRect.left + verticalScaleControlButtonAreaRect.width()/2 - vertical_scale_button_width/2), 
				(int)(verticalScaleControlButtonAreaRect.top + verticalScaleControlButtonAreaRect.height()/2 - vertical_scale_button_height/2), 
				(int)(verticalScaleControlButtonAreaRect.left + vertical_scale_button_width + verticalScaleControlButtonAreaRect.width()/2 - vertical_scale_button_width/2), 
				(int)(verticalScaleControlButtonAreaRect.top + vertical_scale_button_height + verticalScaleControlButtonAreaRect.height()/2 - vertical_scale_button_height/2));
	}
	
	/**
	 * Creates every paint once. pathPaint starts semi-transparent (alpha 150) for the drawing
	 * preview. The two xfermode paints do the masking: DST_IN keeps the destination only where the
	 * source is opaque, and DST_OUT removes it there.
	 */
	private void setPaintValue()
	{
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setColor(pathPaintColor);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(line_thickness);
		pathPaint.setAlpha(150);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setAlpha(0);
		
		figureModeBorderPaint = new Paint();
		figureModeBorderPaint.setAntiAlias(true);
		figureModeBorderPaint.setColor(Color.parseColor("#ffffff"));
		figureModeBorderPaint.setStyle(Paint.Style.STROKE);
		figureModeBorderPaint.setStrokeWidth(border_thickness);
		
		curColorIndicatePaint = new Paint();
		curColorIndicatePaint.setColor(pathPaintColor);
		
		pathInsideFillPaint = new Paint();
		pathInsideFillPaint.setAntiAlias(true);
		pathInsideFillPaint.setStyle(Paint.Style.FILL);
		pathInsideFillPaint.setColor(Color.WHITE);
		pathInsideFillPaint.setPathEffect(null);
		
		bitmapDrawPaint = new Paint();
		bitmapDrawPaint.setAntiAlias(true);
		bitmapDrawPaint.setFilterBitmap(true);
		
		xfermodeDSTINPaint = new Paint();
		xfermodeDSTINPaint.setFilterBitmap(true);
		xfermodeDSTINPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		xfermodeDSTOUTPaint = new Paint();
		xfermodeDSTOUTPaint.setFilterBitmap(true);
		xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	
	/**
	 * Rotates and resizes the figure with the corner button. The rotation is the pointer's angle
	 * around the border centre minus startAngle, which is the angle of the button at rest. The
	 * scale is the pointer distance over figureCenterToSizeControlButtonCenterDistance. The
	 * previous step's scale is undone first, and updateInitialValue then makes that distance the
	 * new reference, so each step scales relative to the last.
	 */
	private void size_control_button_move(float curX, float curY)
	{
		float difference = (float)Math.toDegrees((float)Math.atan2(figureBorderRect.centerY() - curY, figureBorderRect.centerX() - curX));
		
		curDegree = difference - startAngle;
		
		figureControlMatrix.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY);
		
		figurePath.transform(figureControlMatrix);
		
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);	
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		// touch_move has already removed the drag offset from the pointer, so the distance is
		// measured in the same untranslated space as figureBorderRect.
		float dX = Math.abs(figureBorderRect.centerX() - curX);
		float dY = Math.abs(figureBorderRect.centerY() - curY);
		
		curScale = (float) Math.sqrt(dX*dX + dY*dY)/figureCenterToSizeControlButtonCenterDistance;
		
		figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
		
		figurePath.transform(figureControlMatrix);
		
		figureControlMatrix.mapRect(figureBorderRect);
		figureControlMatrix.mapRect(sizeControlButtonAreaRect);	
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
				
		updateInitialValue();
	}
		
	/**
	 * Begins a touch. In line mode it shows the magnifier and sets up its side-switch areas. It
	 * discards a finished line, since a new line is then drawn, and otherwise may resume the open
	 * one through continue_draw. The touch point is then appended as a new sample. In figure mode
	 * it records which control was hit and where the drag started.
	 */
	private void touch_down(float curX, float curY)
	{
		((PhotoStampActivity) getContext()).setSubMenuPosition(isTouchUp);
		
		if (current_stamp_idx == 0)
		{
			isPinVisible = true;
			isScissorsVisible = false;
			
			checkMagnifyViewVisibility();
			
			((PhotoStampActivity)getContext()).magnifyView.touch_down(curX, curY);
			
			// The magnifier is laid out from the top of the window, so subtracting the view's
			// global top converts its corner rectangles into this view's coordinates, partly above
			// the view.
			leftTopTouchAreaRect = new RectF(0 , -viewAbsoluteCoorinateTop, ((PhotoStampActivity)getContext()).magnifyView.getWidth(), (((PhotoStampActivity)getContext()).magnifyView.getHeight()-viewAbsoluteCoorinateTop));
			rightTopTouchAreaRect = new RectF(viewAbsoluteCoorinateRight - ((PhotoStampActivity)getContext()).magnifyView.getWidth() , -viewAbsoluteCoorinateTop, viewAbsoluteCoorinateRight, (((PhotoStampActivity)getContext()).magnifyView.getHeight()-viewAbsoluteCoorinateTop));
						
			if (isFinishLinePath)
			{
				allLineModePathPathPoint.clear();
				linePath.reset();
				
				isFinishLinePath = false;
				isPossibleFinishLinePath = false;
			}
		
			continue_draw(curX, curY);
			
			// continue_draw must run first, because it may truncate or clear the list that this
			// point is added to.
			allLineModePathPathPoint.add(new PointF(curX, curY));
			linePath.moveTo(curX, curY);
			
			beforeX = curX;
			beforeY = curY;	
		}
		else
		{	
			checkControlButtonTouch(curX, curY);	
		
			figureBeforeCoordinateX = curX;
			figureBeforeCoordinateY = curY;
		}
	}

	 
	/**
	 * Handles a drag. In line mode it samples points, keeps the magnifier on the side away from
	 * the finger, and works out whether the line can be closed. In figure mode it moves the
	 * figure, or maps the pointer back into untransformed figure space and passes it to the size
	 * or stretch handler.
	 */
	private void touch_move(float curX, float curY)
	{
		if (current_stamp_idx == 0)
		{	
			((PhotoStampActivity)getContext()).magnifyView.touch_move(curX, curY);
			
			float dx = Math.abs(curX - beforeX);
			float dy = Math.abs(curY - beforeY);
			// Points closer than touch_tolerance (10 px) on both axes are skipped, which bounds
			// the number of samples and the cost of the nearest-point and length loops.
			if (dx >= touch_tolerance || dy >= touch_tolerance)
			{
				allLineModePathPathPoint.add(new PointF(curX, curY));	
				linePath.lineTo(curX, curY);
				
				beforeX = curX;
				beforeY = curY;
			}
			
			// A finger inside the magnifier's current corner moves the magnifier to the other
			// side; outside both areas it stays where it is.
			if (leftTopTouchAreaRect.contains(curX, curY) == true)
			{				
				isMagnifyViewAreaLeftTop = true;
				((PhotoStampActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
			}
			else if (rightTopTouchAreaRect.contains(curX, curY) == true)
			{
				isMagnifyViewAreaLeftTop = false;
				((PhotoStampActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
			}
			
			getPathLength();	
			
			if (!allLineModePathPathPoint.isEmpty())	
			{	
				pathStartToEndPointDistance = (float) Math.sqrt(Math.pow(curY-allLineModePathPathPoint.get(0).y, 2)+Math.pow(curX-allLineModePathPathPoint.get(0).x, 2));
			}
			
			// Long paths (beyond standardDistance) can close when the end is within
			// finishStandardDistance of the start; shorter ones when it is within 30% of their
			// length. At high density that means 60 px for paths over 300 px.
			if ((pathLength > standardDistance) ? (pathStartToEndPointDistance < finishStandardDistance) : (pathStartToEndPointDistance < pathLength*path_length_finish_ratio))
				isPossibleFinishLinePath = true;
			else
				isPossibleFinishLinePath = false;
			
			// linePathSub gets the closing segment back to the first point, so that onDraw can
			// preview the dimmed outside while the finger is still down.
			if (isPossibleFinishLinePath)
			{
				linePathSub.reset();
				linePathSub.set(linePath);
				linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
			}
				
			pathLastPoint = new PointF(curX, curY);
		}
		else if (isSingleTouch)
		{
			// A body drag only accumulates an offset; the path is not changed, and onDraw
			// translates the canvas by this offset.
			figureCoordinateVariationX += curX - figureBeforeCoordinateX;
			figureCoordinateVariationY += curY - figureBeforeCoordinateY;
			
			figureBeforeCoordinateX = curX;
			figureBeforeCoordinateY = curY;
		}
		else if (isSizeControlButtonTouch)
		{
			// The size button works in the rotated frame and only needs the drag offset removed,
			// while the stretch buttons below also undo the rotation, so that their axes follow
			// the figure.
			Matrix mappingAfterToBeforeMatrix = new Matrix();
			mappingAfterToBeforeMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);					
			
			mappingBeforeCoordinatePoint = new float[2];
			mappingBeforeCoordinatePoint[0] = curX;
			mappingBeforeCoordinatePoint[1] = curY;
			mappingAfterToBeforeMatrix.mapPoints(mappingBeforeCoordinatePoint);
			
			mappingAfterCoordinatePoint = new PointF(mappingBeforeCoordinatePoint[0], mappingBeforeCoordinatePoint[1]);		
			
			size_control_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
		}
		else
		{
			Matrix mappingAfterToBeforeMatrix = new Matrix();
			mappingAfterToBeforeMatrix.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);		
			mappingAfterToBeforeMatrix.postRotate(-curDegree, viewCenterX, viewCenterY);
			
			mappingBeforeCoordinatePoint = new float[2];
			mappingBeforeCoordinatePoint[0] = curX;
			mappingBeforeCoordinatePoint[1] = curY;
			mappingAfterToBeforeMatrix.mapPoints(mappingBeforeCoordinatePoint);
			
			mappingAfterCoordinatePoint = new PointF(mappingBeforeCoordinatePoint[0], mappingBeforeCoordinatePoint[1]);	
			
			if (isHorizontalScaleButtonTouch)
			{
				horizontal_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
			}
			else if (isVerticalScaleButtonTouch)
			{
				vertical_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
			}
		}
	}
	 
	/**
	 * Ends a single-finger touch. A closable line is finished: the pin is hidden and the
	 * overlap-free closed path is built. Otherwise the open line is clamped to the image and
	 * rebuilt ending at the last sample, and the scissors marker is shown there. In figure mode
	 * the button hit areas are restored and every drag flag is cleared.
	 */
	private void touch_up(float curX, float curY)
	{
		((PhotoStampActivity) getContext()).setSubMenuPosition(isTouchUp);

		if (current_stamp_idx == 0)
		{
			((PhotoStampActivity)getContext()).magnifyView.touch_up(curX, curY);
			
			if (isPossibleFinishLinePath)
			{				
				isFinishLinePath = true; 
				isFirstDrawAfterFinishPath = true;
				
				isPinVisible = false;
				
				// removeOverlapPath replaces linePath, so the copy into linePathSub must come
				// after it to hold the finished shape.
				removeOverlapPath();
				
				linePathSub.reset();
				linePathSub.set(linePath);
			}
			else
			{
				isScissorsVisible = true;		
				isCreateScissorsBitmap = true;
				
				for (int i = 0; i < allLineModePathPathPoint.size(); i++)
				{
					point_move(allLineModePathPathPoint.get(i));
				}
				
				// The last accepted sample, not the lift position, becomes the end of the open
				// line and the scissors position.
				pathLastPoint = new PointF(beforeX, beforeY);				
				point_move(pathStartPoint);
				point_move(pathLastPoint);
				
				linePath.reset();
				
					if (!allLineModePathPathPoint.isEmpty())
					linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
				
				if (allLineModePathPathPoint.size() > 2)
				{
					for (int i = 0; i < allLineModePathPathPoint.size()-1; i++)
						linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);
					
					// atan2 is called with (dx, dy), the reverse of the usual order, and then 90°
					// is subtracted; a last segment pointing right (dx > 0, dy = 0) gives 90 − 90
					// = 0°.
					scissorsDegree = (float)(Math.atan2((allLineModePathPathPoint.get(allLineModePathPathPoint.size()-1).x 
											    - allLineModePathPathPoint.get(allLineModePathPathPoint.size()-2).x), 
										   (allLineModePathPathPoint.get(allLineModePathPathPoint.size()-1).y
										    - allLineModePathPathPoint.get(allLineModePathPathPoint.size()-2).y))*180/Math.PI - 90);
			
					linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
				}			
				else
					allLineModePathPathPoint.clear();		
			}
		}
		else
		{
			// Zeroing the previous sign values means the next stretch gesture cannot register a
			// false crossing on its first move.
			beforeHorizontalDegree = 0;
			beforeVerticalDegree = 0;		
			
			if (isHorizontalScaleButtonTouch || isVerticalScaleButtonTouch || isSizeControlButtonTouch) 
			{
				updateControlButton();
			}	
			
			isSingleTouch = false;
			isSizeControlButtonTouch = false;
			
			isHorizontalScaleButtonTouch = false;
			isVerticalScaleButtonTouch = false;	
		}
	}
	
  	/**
  	 * Resizes each button hit rectangle back to its drawable size around its current centre, since
  	 * resize and stretch steps scale the rectangles together with the figure. It also puts back
  	 * the normal button images.
  	 */
  	private void updateControlButton()
	{
		float sizeButtonX = sizeControlButtonAreaRect.centerX();
		float sizeButtonY = sizeControlButtonAreaRect.centerY();
		sizeControlButtonAreaRect.set(sizeButtonX - size_control_buttton_width/2,		
				sizeButtonY - size_control_buttton_height/2, 
				sizeButtonX + size_control_buttton_width/2,
				sizeButtonY + size_control_buttton_height/2);	
		
		float horizontalScaleButtonX = horizontalScaleControlButtonAreaRect.centerX();
		float horizontalScaleButtonY = horizontalScaleControlButtonAreaRect.centerY();
		horizontalScaleControlButtonAreaRect.set(horizontalScaleButtonX - horizontal_scale_button_width/2,		
				horizontalScaleButtonY - horizontal_scale_button_height/2, 
				horizontalScaleButtonX + horizontal_scale_button_width/2,
				horizontalScaleButtonY + horizontal_scale_button_height/2);
		
		float verticalScaleButtonX = verticalScaleControlButtonAreaRect.centerX();
		float verticalScaleButtonY = verticalScaleControlButtonAreaRect.centerY();
		verticalScaleControlButtonAreaRect.set(verticalScaleButtonX - vertical_scale_button_width/2,		
				verticalScaleButtonY - vertical_scale_button_height/2, 
				verticalScaleButtonX + vertical_scale_button_width/2,
				verticalScaleButtonY + vertical_scale_button_height/2);
		
		horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
		verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);
	}
	 
	/**
	 * Switches between line mode and a figure. Index 0 only restores the magnifier if it was shown
	 * before, and keeps any line. A figure index hides the magnifier, clears the offset, rotation
	 * and mirroring, parses the figure's SVG path, centres it on the view and enlarges it, then
	 * builds the border, the button rectangles and the reference values. setCurrentStamp updates
	 * current_stamp_idx only after this returns.
	 */
	public void changeCurrentStamp(int curStamp)
	{
		if (curStamp == 0)
		{
			if (isOnceVisibleMagnifyView)
			{
				((PhotoStampActivity)getContext()).magnifyView.setVisibility(VISIBLE);
				magnifyViewVisibility = VISIBILITY.VISIBLE;
			}
			
			return;
		}
		
		if (magnifyViewVisibility == VISIBILITY.VISIBLE)
		{
			((PhotoStampActivity)getContext()).magnifyView.setVisibility(INVISIBLE);
			magnifyViewVisibility = VISIBILITY.INVISIBLE;
		}
	
		figurePath.reset();
		
		figureCoordinateVariationX = 0;
		figureCoordinateVariationY = 0;
		
		curDegree = 0;
		
		isVerticalPlusMinusSign = 1.0f;
		isHorizontalPlusMinusSign = 1.0f;
		
		String input = FigureSVGList.figure_svg_list[curStamp-1];
		int len = input.length();
		SvgPathParser parser = new SvgPathParser(input);
		parser.skipWhitespace();
		char lastCommand = 0; // Last found command, repeated if next token is not a command 
		char command = 0;
		float x = 0, y = 0; // Last processed position, use for relative coords and H/V commands
		float controlX = 0, controlY = 0; // last control point, for smooth curves
		float startX = 0, startY = 0; // last moveTo command, for close path 
		Path path = new Path();
		boolean commit; // true when the command left its own control point
		
    	while (parser.position < len)
    	{
    		// Reads the character at the parse position: a digit or sign means the previous
    		// command repeats and nothing is consumed; anything else is taken as a command letter
    		// and consumed.
    		command = input.charAt(parser.position);
    		
			switch (command)
			{
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9':
				case '+':
				case '-':
					// Extra coordinate pairs after a moveto are linetos: 'M' − 1 is 'L' and 'm' −
					// 1 is 'l' in character codes.
					if (lastCommand == 'm' || lastCommand == 'M') command = (char) (lastCommand - 1);
					else command = lastCommand;
				break;
				
				default:
					parser.advance();
				break;
			}
			
			// Only curve and close commands set commit; every other command resets the control
			// point to the current point, so a following S reflects about the current point
			// itself.
			commit = false;
			
			switch (command)
			{
				case 'M':
				case 'm':
				{
					float p1x = parser.nextFloat();
					float p1y = parser.nextFloat();
					
					if (command == 'm')
					{
						startX += p1x;
						startY += p1y;
						path.rMoveTo(p1x, p1y);
						x += p1x;
						y += p1y;
					}
					else
					{
						startX = p1x;
						startY = p1y;
						path.moveTo(p1x, p1y);
						x = p1x;
						y = p1y;
					}
					break;
				}
				case 'L':
				case 'l':
				{
					float p1x = parser.nextFloat();
					float p1y = parser.nextFloat();
					
					if (command == 'l') 
					{
						path.rLineTo(p1x, p1y);
						x += p1x;
						y += p1y;
					}
					else 
					{
						path.lineTo(p1x, p1y);
						x = p1x;
						y = p1y;
					}
					break;				
				}
				case 'C':
				case 'c':
				{
					float p1x = parser.nextFloat();
					float p1y = parser.nextFloat();
					float p2x = parser.nextFloat();
					float p2y = parser.nextFloat();
					float p3x = parser.nextFloat();
					float p3y = parser.nextFloat();
					if (command == 'c') 
					{
						p1x += x;
						p2x += x;
						p3x += x;
						
						p1y += y;
						p2y += y;
						p3y += y;
					}
					path.cubicTo(p1x, p1y, p2x, p2y, p3x, p3y);
					controlX = p2x;
					controlY = p2y;
					x = p3x;
					y = p3y;
					commit = true;
					break;
				}
				case 'S':
				case 's':	
				{
					float p1x = parser.nextFloat();
					float p1y = parser.nextFloat();
					float p2x = parser.nextFloat();
					float p2y = parser.nextFloat();

					if (command == 's') 
					{
						p1x += x;
						p2x += x;
						
						p1y += y;
						p2y += y;
					}
					
					// Smooth curve: the first control point is the previous curve's second control
					// point reflected through the current point, 2 × current − control.
					float reflectedX = 2 * x - controlX;
					float reflectedY = 2 * y - controlY;
					
					path.cubicTo(reflectedX, reflectedY, p1x, p1y, p2x, p2y);
					
					controlX = p1x;
					controlY = p1y;
					x = p2x;
					y = p2y;
					commit = true;
					break;
				}
				case 'Z':
				case 'z':
				{
					path.close();
					// After closing, the pen returns to the subpath's start, so later relative
					// commands are measured from there.
					path.moveTo(startX, startY);
					x = startX;
					y = startY;
					controlX = x;
					controlY = y;
					commit = true;
					break;
				}
				case 'A':
				case 'a':
				{
					// Arcs are not drawn; only the end point is kept
					parser.nextFloat();
					parser.nextFloat();
					parser.nextFloat();
					parser.nextFloat();
					parser.nextFloat();
					x = parser.nextFloat();
					y = parser.nextFloat();
					break;
				}
				case 'H':
				case 'h':
				{
					float p1x = parser.nextFloat();
					
					if (command != 'h') 
					{
						path.lineTo(p1x, y);
						x = p1x;
					}
					else 
					{
						path.rLineTo(p1x, 0);
						x += p1x;
					}
					break;
				}
				case 'V':
				case 'v':
				{
					float p1y = parser.nextFloat();
					
					if (command != 'v') 
					{
						path.lineTo(x, p1y);
						y = p1y;
					}
					else 
					{
						path.rLineTo(0, p1y);
						y += p1y;
					}						
					break;				
				}
				default:
				break;
			}
			
			if (!commit)
			{
				controlX = x;
				controlY = y;
			}
            lastCommand = command;
            parser.skipWhitespace();
       }
    	
    	// The parsed path is in the SVG's own coordinates; the steps below move its bounds centre
    	// onto the view centre and then enlarge it.
    	figurePath = path;		   					 				
		
		// Saved for remapping the figure when the orientation changes
		viewCenterPoint = new PointF(viewCenterX, viewCenterY);
		
		// The path and its border start from the same bounds, but the border is enlarged by the
		// larger ratio; at high density the path grows 1.5× and the border 2×, both about the view
		// centre.
		figureBorderRect = new RectF();
		figurePath.computeBounds(figureBorderRect, false);
		
		Matrix rectToCenterMatrix = new Matrix();
		rectToCenterMatrix.postTranslate(viewCenterX-figureBorderRect.centerX(), viewCenterY-figureBorderRect.centerY());   
				
		figurePath.transform(rectToCenterMatrix);
		rectToCenterMatrix.mapRect(figureBorderRect);		
		
		Matrix pathFirstScaleMatrix = new Matrix();
		pathFirstScaleMatrix.postScale(firstFigurePathScaleRatio, firstFigurePathScaleRatio, viewCenterX, viewCenterY);
		
		figurePath.transform(pathFirstScaleMatrix);
		
		Matrix rectFirstScaleMatrix = new Matrix();
		rectFirstScaleMatrix.postScale(firstFigureRectScaleRatio, firstFigureRectScaleRatio, viewCenterX, viewCenterY);
		rectFirstScaleMatrix.mapRect(figureBorderRect);
		
		// Same button layout as in figurePathCoordinateMapping: top-right corner for size, left
		// midpoint for horizontal and bottom midpoint for vertical.
		sizeControlButtonAreaRect = new RectF(figureBorderRect.right - size_control_buttton_width/2,		
				figureBorderRect.top - size_control_buttton_height/2, 
				figureBorderRect.right + size_control_buttton_width/2,
				figureBorderRect.top + size_control_buttton_height/2);		
	
		horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontal_scale_button_width/2,		
				figureBorderRect.top + figureBorderRect.height()/2 - horizontal_scale_button_height/2, 
				figureBorderRect.left + horizontal_scale_button_width/2,
				figureBorderRect.top + figureBorderRect.height()/2 + horizontal_scale_button_height/2);
	
		verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width()/2 - vertical_scale_button_width/2,		
				figureBorderRect.bottom - vertical_scale_button_height/2, 
				figureBorderRect.left + figureBorderRect.width()/2 + vertical_scale_button_width/2,
				figureBorderRect.bottom + vertical_scale_button_height/2);	
		
		/*
		 * Values updated every time the stamp is changed, used by the later touch events.
		 */
		
		updateInitialValue();
    }
	
	public int getBorderColor()
	{
		return pathPaintColor;
	}
	
	/**
	 * Reports "None" whenever no border is applied, and otherwise "SolidLine" or "DottedLine" from
	 * lineType.
	 */
	public String getBorderStyle()
	{
		if (isZeroFigurePathLineThickness) return "None";
		else if (lineType == LINETYPE.LINE) return "SolidLine";
		else if (lineType == LINETYPE.DOT) return "DottedLine";
		else return "None";
	}

	/**
	 * True if the last horizontal or vertical stretch step left a ratio other than 1; the ratios
	 * reset to 1 on orientation remapping.
	 */
	public boolean isRatioChanged()
	{
		if (horizontalScaleRatio != 1 || verticalScaleRatio != 1) return true;
		return false;
	}
	
	public boolean isZeroFigurePathLineThickness()
	{
		return isZeroFigurePathLineThickness;
	}
	
	/**
	 * Draws the current mode. Figure mode dims everything outside the offset and rotated figure,
	 * then draws its outline, border and buttons onto a full-size bitmap. Line mode dims the
	 * outside of a closable or finished line, draws the stroke, and overlays the pin at the start
	 * and the scissors at the end. The full-size bitmaps are allocated and recycled within each
	 * call.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);		
		
		if (!isViewSet) return;
		
		if (current_stamp_idx !=0)
		{
			// Figure mode always uses full dimming, because the figure is a closed shape from the
			// start.
			backgroundPaint.setAlpha(178);
			
			if (isLowQualityProcess)
			{
				Bitmap resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
				Canvas canvas_resultBitmap = new Canvas(resultBitmap);
				
				canvas_resultBitmap.save();
				canvas_resultBitmap.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				canvas_resultBitmap.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
				// Drag rendering clips out the rotated figure and fills everything else with the
				// dimming paint.
				canvas_resultBitmap.clipPath(figurePath, Region.Op.DIFFERENCE);
	            canvas_resultBitmap.drawPaint(backgroundPaint);	
	            canvas_resultBitmap.restore();
	            
	            canvas_resultBitmap.save();
	            canvas_resultBitmap.translate(figureCoordinateVariationX, figureCoordinateVariationY);
	            canvas_resultBitmap.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());	           
	            if (!isZeroFigurePathLineThickness) canvas_resultBitmap.drawPath(figurePath, pathPaint);
	            canvas_resultBitmap.drawRect(figureBorderRect, figureModeBorderPaint);
	           
	            // The buttons are drawn inside the same translate and rotate as the figure, so
	            // they follow its corner and edges.
	            setButtonDrawableArea();
	            horizontalScaleControlButton.draw(canvas_resultBitmap);
				verticalScaleControlButton.draw(canvas_resultBitmap);
	            sizeControlButton.draw(canvas_resultBitmap);
	            canvas_resultBitmap.restore();
	            
	            canvas.drawBitmap(resultBitmap, 0, 0, null);
	            
	            resultBitmap.recycle();
			}
			else
			{	
				Bitmap resultBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
				Canvas canvas_resultBitmap = new Canvas(resultBitmap);
				
				Bitmap bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
				Canvas canvas_bufferBitmap = new Canvas(bufferBitmap);
							
				canvas_bufferBitmap.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				canvas_bufferBitmap.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
				// At rest, the figure is filled opaque white in a buffer, and DST_OUT then cuts
				// that shape out of the dimmed layer.
				canvas_bufferBitmap.drawPath(figurePath, pathInsideFillPaint);
				
				canvas_resultBitmap.save();
				canvas_resultBitmap.drawPaint(backgroundPaint);
		    	canvas_resultBitmap.drawBitmap(bufferBitmap, 0, 0, xfermodeDSTOUTPaint);	   		     		  
		    	canvas_resultBitmap.restore();
		    	
		    	canvas_resultBitmap.save();
		    	canvas_resultBitmap.translate(figureCoordinateVariationX, figureCoordinateVariationY);
		    	canvas_resultBitmap.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());
		    	if (!isZeroFigurePathLineThickness) canvas_resultBitmap.drawPath(figurePath, pathPaint);
		    	canvas_resultBitmap.drawRect(figureBorderRect, figureModeBorderPaint);  
		    		    
		    	setButtonDrawableArea();
		    	horizontalScaleControlButton.draw(canvas_resultBitmap);
		    	verticalScaleControlButton.draw(canvas_resultBitmap);
		    	sizeControlButton.draw(canvas_resultBitmap);
		    	canvas_resultBitmap.restore();
		    	
		    	canvas.drawBitmap(resultBitmap, 0, 0, null);
		    	
		    	resultBitmap.recycle();
		    	bufferBitmap.recycle();
			}
		}
		else 
		{
			if (allLineModePathPathPoint.isEmpty()) return;
			
			// Updates the dimming alpha from the latest distance between the line's ends before
			// any dimmed layer is drawn.
			adjustBackgroundAlpha();
			
			if (isLowQualityProcess)
			{
				// A finished line whose cache was already built is drawn from line_clipPath; while
				// the line is still closable, the cache is rebuilt from linePathSub on every
				// frame.
				if (isFinishLinePath && !isFirstDrawAfterFinishPath)
				{
					if (isFinishLinePath)	canvas.drawBitmap(line_clipPath, 0, 0, null);
				}
				else if (isPossibleFinishLinePath)
				{				
					if (isFirstDrawAfterFinishPath) isFirstDrawAfterFinishPath = false;				
					
					line_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
					canvas_line_clipPath = new Canvas(line_clipPath); 
					
					canvas_line_clipPath.save();
					canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
					canvas_line_clipPath.drawPaint(backgroundPaint);
					canvas_line_clipPath.restore();
	
					canvas.drawBitmap(line_clipPath, 0, 0, null);
				}
			}
			else
			{
				if (isFinishLinePath)
				{
					// At rest, a finished line is composited like a figure: a filled mask in a
					// buffer, cut out of the dimming with DST_OUT.
					Bitmap bufferBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
					Canvas canvas_bufferBitmap = new Canvas(bufferBitmap); 
					
					canvas_bufferBitmap.drawPath(linePathSub, pathInsideFillPaint);
					
					Bitmap tempBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
					Canvas canvas_tempBitmap = new Canvas(tempBitmap); 
					
					canvas_tempBitmap.save();
					canvas_tempBitmap.drawPaint(backgroundPaint);
			    	canvas_tempBitmap.drawBitmap(bufferBitmap, 0, 0, xfermodeDSTOUTPaint);	   		     		  
			    	canvas_tempBitmap.restore();				     
					
					canvas.drawBitmap(tempBitmap, 0, 0, null);
		
					bufferBitmap.recycle();
					tempBitmap.recycle();
				}
			}	
			
			// The stroke is hidden on a finished line unless a border has been set through
			// setPathProperties.
			if (!isFinishLinePath || isSetPathProperties) canvas.drawPath(linePath, pathPaint);

			if (pathStartPoint != null && isPinVisible)
			{
				if (isPaintColorChange)
				{
					isPaintColorChange = false;		
					
					pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Config.ARGB_8888);
		    		canvas_pin_color_area = new Canvas(pin_color_area);
					canvas_pin_color_area.drawPaint(curColorIndicatePaint);
					canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
				}
				
				// The pin is placed with 90% of its height above the start point and centred
				// horizontally, so that its tip sits on the line's first point.
				canvas.drawBitmap(pin_color_area, pathStartPoint.x - pin_width/2, pathStartPoint.y - pin_height * pin_resource_translate_ratio, null); 
				
				pin_line.setBounds((int)(pathStartPoint.x - pin_line_width/2), (int)(pathStartPoint.y - pin_line_height * pin_resource_translate_ratio), (int)(pathStartPoint.x + pin_line_width/2), (int)(pathStartPoint.y + pin_line_height * (1- pin_resource_translate_ratio)));
				pin_line.draw(canvas);
				
			}
				
			if (pathLastPoint != null && isScissorsVisible)
			{
				// The rotated scissors image is rendered only once after each open-line touch-up,
				// when touch_up raises isCreateScissorsBitmap.
				if (isCreateScissorsBitmap)
				{
					isCreateScissorsBitmap = false;
					
					scissors_area = Bitmap.createBitmap(scissors_width, scissors_height, Config.ARGB_8888);
		    		canvas_scissors_area = new Canvas(scissors_area);				
					canvas_scissors_area.save();
					canvas_scissors_area.rotate(-scissorsDegree, scissors_width/2, scissors_height/2);
					
					scissors.setBounds(0, 0, scissors_width, scissors_height);
					scissors.draw(canvas_scissors_area);		
					canvas_scissors_area.restore();				
				}
				
				// The tinted scissors copy is rebuilt from the cached rotated image on every frame
				// and recycled right after drawing.
				scissors_color_area = Bitmap.createBitmap(scissors_width, scissors_height, Config.ARGB_8888);
	    		canvas_scissors_color_area = new Canvas(scissors_color_area);
				canvas_scissors_color_area.drawPaint(curColorIndicatePaint);
				canvas_scissors_color_area.drawBitmap(scissors_area, 0, 0, xfermodeDSTINPaint);
				
				canvas.drawBitmap(scissors_color_area, pathLastPoint.x - scissors_width/2, pathLastPoint.y - scissors_height/2, null); 
				
				canvas.save();
				canvas.rotate(-scissorsDegree, pathLastPoint.x, pathLastPoint.y);			
				
				scissors_line.setBounds((int)(pathLastPoint.x - scissors_line_width/2), (int)(pathLastPoint.y - scissors_line_height/2), (int)(pathLastPoint.x + scissors_line_width/2), (int)(pathLastPoint.y + scissors_line_height/2));
				scissors_line.draw(canvas);
				
				canvas.restore();
				
				scissors_color_area.recycle();
				scissors_color_area = null;
			}
		}
	}
	
	/**
	 * Records the new size and centre, then re-derives the thumbnail layout through
	 * viewSizeChange, which needs the centre first. It reallocates the clip cache at the new size,
	 * reads the view's global position for the magnifier areas, and passes the layout to the
	 * magnifier.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		this.viewWidth = w;
		this.viewHeight = h;	
	
		this.viewCenterX = viewWidth/2;
		this.viewCenterY = viewHeight/2;
		
		viewSizeChange();
		
		line_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Config.ARGB_8888);
		canvas_line_clipPath = new Canvas(line_clipPath);
			
		getGlobalVisibleRect(viewRect);
		
		this.viewAbsoluteCoorinateTop = viewRect.top;
		this.viewAbsoluteCoorinateRight = viewRect.right;
	
		((PhotoStampActivity)getContext()).magnifyView.transmitLayoutSize(viewWidth, viewHeight);
		((PhotoStampActivity)getContext()).magnifyView.transmitImageLTPoint(imageLeftTopPoint);
		((PhotoStampActivity)getContext()).magnifyView.viewSizeChange();
 	} 
	
	/**
	 * Sends each touch action to its handler and redraws afterwards; unhandled actions are
	 * consumed without a redraw.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		float curX = e.getX();
		float curY = e.getY();
		
		switch (e.getAction() & MotionEvent.ACTION_MASK)
		{
			// For first touch
			case MotionEvent.ACTION_DOWN: 
				isTouchUp = false;
				touch_down(curX, curY);
				break;
			// For moving
			case MotionEvent.ACTION_MOVE:  
				isLowQualityProcess = true;
				isTouchUp = false;
				// During a pinch this applies rotation and scale; the following touch_move then
				// finds the single-drag and size flags cleared by ACTION_POINTER_DOWN and no
				// stretch flag set, so it changes nothing.
				if (isMultiTouch && current_stamp_idx !=0 && !isHorizontalScaleButtonTouch && !isVerticalScaleButtonTouch) multi_touch_move(e);
				touch_move(curX, curY); 
				break;	
			// For final touch 
			case MotionEvent.ACTION_UP:  
				isLowQualityProcess = false;
				isTouchUp = true;
				touch_up(curX, curY);
				break;
			// For two finger touch down
			case MotionEvent.ACTION_POINTER_DOWN:  
				// A second finger is ignored in line mode; in figure mode it cancels any single
				// drag or size drag and takes a snapshot of the current rotation for the gesture.
				if (current_stamp_idx == 0) break;
				isSingleTouch = false;
				isSizeControlButtonTouch = false;
				isTouchUp = false;
				isMultiTouch = true;
				startDegree = curDegree;
				if (e.getX(0) > e.getX(1))						
					isRightFirst = true;
				break;
			// For two finger touch up	
			case MotionEvent.ACTION_POINTER_UP: 
				isLowQualityProcess = false;
				isTouchUp = true;
				multi_touch_up(curX, curY); 
				break;
			// For other touch event
			default:										
				return true;
		}
		
		invalidate();
		
		return true;
	}
	
	/**
	 * Recycles the result, pin and scissors bitmaps and nulls the fields; the pin bitmaps are not
	 * rebuilt afterwards.
	 */
	public void removeBitmap()
	{
		if (result != null)
		{
			result.recycle();
			result = null;
		}
		
		if (pin_area != null)
		{
			pin_area.recycle();
			pin_area = null;			
		}
		
		if (pin_color_area != null)
		{
			pin_color_area.recycle();
			pin_color_area = null;
		}
		
		if (scissors_area != null)
		{
			scissors_area.recycle();
			scissors_area = null;
		}
		
		if (scissors_color_area != null)
		{
			scissors_color_area.recycle();
			scissors_color_area = null;
		}
	}
	
	/**
	 * Produces the final stamp from the full-resolution photo. With no line and no figure it
	 * returns the whole photo with a rectangular border. Otherwise it maps the on-screen line or
	 * figure into the photo's pixel space, masks the photo with DST_IN, optionally strokes the
	 * outline, and crops to the opaque area. The input bitmap is recycled, and the view stops
	 * drawing from this point.
	 */
	public Bitmap scaleUserDrawStamp(float ratio, int dstW, int dstH, Bitmap input)
	{		
		isViewSet = false;
		
		removeBitmap();
		
		// The edge length of the square output for figures, and the largest side allowed for a
		// whole-photo stamp.
		final float max_stamp_size = 400.0f;
		
		// Free-drawn line stamp
		if (current_stamp_idx == 0)
		{	
			if (!isZeroFigurePathLineThickness)
			{
				if (lineType == LINETYPE.DOT) 
				{
					// On-screen sizes are divided by ratio to reach photo pixels; at a ratio of
					// 0.5 a 6 px line becomes 12 px, with 24 px dashes and gaps.
					pathPaint.setPathEffect(new DashPathEffect(new float[] {line_thickness*2.0f/ratio,line_thickness*2.0f/ratio}, 0));
				}

				if (line_thickness/ratio > maximum_path_thickness) pathPaint.setStrokeWidth(maximum_path_thickness);
				else pathPaint.setStrokeWidth(line_thickness/ratio);
			}

			// The output bitmaps are enlarged by one stroke width, and the content is shifted by
			// half of it, so that a border centred on the edge is not cut off.
			float strokeWidth = pathPaint.getStrokeWidth();
			
			// Stamp make from Photo
			if (allLineModePathPathPoint.isEmpty())	
			{
				float ratio_final = 1.0f;
				
				// Downscales so that the longer side is at most 400: 1000 × 800 gives min(0.4,
				// 0.5) = 0.4, so 400 × 320.
				if (dstW > max_stamp_size || dstH > max_stamp_size)
				{
					float ratio_x = max_stamp_size / dstW;
					float ratio_y = max_stamp_size / dstH;
	
					ratio_final = Math.min(ratio_x, ratio_y);
	
					input = Bitmap.createScaledBitmap(input, Math.round(dstW * ratio_final), Math.round(dstH * ratio_final), true);
				}
				
				dstW = input.getWidth();
				dstH = input.getHeight();
				
				// The border rectangle starts at the origin after the reset and runs around the
				// full image, then moves inward by half a stroke.
				linePath.reset();		
				
				linePath.lineTo(dstW, 0);
				linePath.lineTo(dstW, dstH);
				linePath.lineTo(0, dstH);
				linePath.lineTo(0, 0);

				Matrix translateMatrix = new Matrix();
				translateMatrix.postTranslate(strokeWidth/2, strokeWidth/2);
				linePath.transform(translateMatrix);
				
				result = Bitmap.createBitmap((int)Math.ceil(dstW + strokeWidth), (int)Math.ceil(dstH + strokeWidth), Config.ARGB_8888);
				Canvas canvas_result = new Canvas(result);
				
				canvas_result.drawBitmap(input, strokeWidth/2, strokeWidth/2, bitmapDrawPaint);							
				if (!isZeroFigurePathLineThickness) canvas_result.drawPath(linePath, pathPaint);	
				
				input.recycle();
				
				return result;
			}

			// When ratio equals thumbnailWidth / dstW, the scale and the −left/ratio translation
			// combine to (x − left) × dstW/thumbnailWidth, which maps the image's top-left corner
			// onto the half-stroke inset.
			float widthRatio = (float)dstW/thumbnailWidth;
			float heightRatio = (float)dstH/thumbnailHeight;
			
			// An open line is closed and clamped here, just as touch_up does for a finished one.
			if (!isFinishLinePath) removeOverlapPath();
						
			Matrix stampScaleMatrix = new Matrix();
			
			stampScaleMatrix.setScale(widthRatio, heightRatio);		
			stampScaleMatrix.postTranslate(-imageLeftTopPoint.x/ratio + strokeWidth/2 , -imageLeftTopPoint.y/ratio + strokeWidth/2);
			linePath.transform(stampScaleMatrix);
			
			Bitmap maskBitmap = Bitmap.createBitmap((int)Math.ceil(dstW + strokeWidth), (int)Math.ceil(dstH + strokeWidth), Config.ARGB_8888);
			Canvas maskCanvas = new Canvas(maskBitmap);		
			maskCanvas.drawPath(linePath, pathInsideFillPaint);

			result = Bitmap.createBitmap((int)Math.ceil(dstW + strokeWidth), (int)Math.ceil(dstH + strokeWidth), Config.ARGB_8888);					
			Canvas resultCanvas = new Canvas(result);	
		
			resultCanvas.drawBitmap(input, strokeWidth/2, strokeWidth/2, bitmapDrawPaint);
			// DST_IN keeps the photo only where the filled line shape is opaque.
			resultCanvas.drawBitmap(maskBitmap, 0, 0, xfermodeDSTINPaint);
			
			if (!isZeroFigurePathLineThickness) resultCanvas.drawPath(linePath, pathPaint);	
			
			maskBitmap.recycle();
			input.recycle();
			
			return getFinalStamp(result);
		}
		
		// Figure stamp
		Matrix widthReviseMatrix = new Matrix();
		// Converts the figure from view space to photo space: scale by 1/ratio, then subtract the
		// image origin scaled the same way.
		widthReviseMatrix.postScale(1/ratio, 1/ratio);
		widthReviseMatrix.postTranslate(-imageLeftTopPoint.x/ratio, -imageLeftTopPoint.y/ratio);
		
		figurePath.transform(widthReviseMatrix);
		
		widthReviseMatrix.mapRect(figureBorderRect);
		
		// Fits the border rectangle into the 400 px square: a rectangle of 800 × 500 gives
		// min(0.5, 0.8) = 0.5.
		float dx = max_stamp_size/figureBorderRect.width();
		float dy =  max_stamp_size/figureBorderRect.height();
		float sizeRatio = Math.min(dx, dy);

		Matrix pathScaleMatrixSize = new Matrix();		
		pathScaleMatrixSize.postScale(sizeRatio, sizeRatio, dstW/2, dstH/2); 

		// The two rounded terms on each axis are equal and cancel, so the net shift moves the
		// photo centre (dstW/2, dstH/2) to the square's centre at (200, 200).
		pathScaleMatrixSize.postTranslate(-dstW/2 + max_stamp_size/2 + Math.round(sizeRatio * figureBorderRect.width())/2 - Math.round(sizeRatio * figureBorderRect.width())/2, -dstH/2 + max_stamp_size/2 + Math.round(sizeRatio * figureBorderRect.height())/2 - Math.round(sizeRatio * figureBorderRect.height())/2);

		figurePath.transform(pathScaleMatrixSize);	
			
		Bitmap maskBitmap = Bitmap.createBitmap((int)max_stamp_size, (int)max_stamp_size, Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		maskCanvas.drawPath(figurePath, pathInsideFillPaint);

		result = Bitmap.createBitmap((int)max_stamp_size, (int)max_stamp_size, Config.ARGB_8888);					
		Canvas resultCanvas = new Canvas(result);
		
		resultCanvas.save();
		// These canvas steps place the photo under the figure path: centre it in the square, undo
		// the drag offset, apply the same fitting scale, and undo the figure's rotation about its
		// offset centre.
		resultCanvas.translate(-dstW/2 + max_stamp_size/2, -dstH/2 + max_stamp_size/2);		
		resultCanvas.translate(-figureCoordinateVariationX/ratio, -figureCoordinateVariationY/ratio);
		resultCanvas.scale(sizeRatio, sizeRatio, (figureCoordinateVariationX/ratio) + dstW/2, (figureCoordinateVariationY/ratio) + dstH/2);
		float differenceAngle = curDegree;
		if (differenceAngle != 0)	resultCanvas.rotate(-differenceAngle, dstW/2 + figureCoordinateVariationX/ratio,  dstH/2 + figureCoordinateVariationY/ratio);

		resultCanvas.drawBitmap(input, 0, 0, bitmapDrawPaint);
		
		resultCanvas.restore();
		
		resultCanvas.drawBitmap(maskBitmap, 0, 0, xfermodeDSTINPaint);
		
		if (!isZeroFigurePathLineThickness)
		{	
			if (lineType == LINETYPE.DOT) 
			{
				// The dash and stroke sizes also get the fitting scale, since the path was shrunk
				// or enlarged by sizeRatio; the stroke is capped at maximum_path_thickness.
				pathPaint.setPathEffect(new DashPathEffect(new float[] {line_thickness*2.0f/ratio * sizeRatio,line_thickness*2.0f/ratio * sizeRatio}, 0));
			}
			
			if (line_thickness/ratio * sizeRatio > maximum_path_thickness) pathPaint.setStrokeWidth(maximum_path_thickness);
			else  pathPaint.setStrokeWidth(line_thickness/ratio * sizeRatio);
			resultCanvas.drawPath(figurePath, pathPaint);
		}
		
		maskBitmap.recycle();
		
		input.recycle();
		
		return getFinalStamp(result);
	}
	
	public void setCurrentLineType(LINETYPE lineType)
	{
		this.lineType = lineType;
	}
	
	/**
	 * Takes a density-free thickness: 3 at xhigh density becomes 6 px. It takes effect at the next
	 * setPathProperties or scaleUserDrawStamp.
	 */
	public void setCurrentLineThickness(float thickness)
	{
		this.line_thickness = thickness*valueByDPI;
	}
	 
	/**
	 * changeCurrentStamp runs before the index is updated, so inside it current_stamp_idx still
	 * holds the previous stamp; choosing the same index only redraws.
	 */
	public void setCurrentStamp(int index)
	{
		if (this.current_stamp_idx != index)
		{
			changeCurrentStamp(index);
			this.current_stamp_idx = index;	
		}

		invalidate();
	}
	
	/**
	 * Updates both the line paint and the marker tint paint; the pin bitmap picks up the new
	 * colour only once isPaintColorChange is set.
	 */
	public void setLineColor(int color)
	{
		this.pathPaintColor = color;		
		pathPaint.setColor(pathPaintColor);
		curColorIndicatePaint.setColor(pathPaintColor);
		
		invalidate();
	}

	/**
	 * Applies the chosen border style. reset clears any earlier dash effect and the preview
	 * transparency, so the border draws fully opaque. A thickness of 0 instead returns to the
	 * semi-transparent preview paint and marks the border as absent.
	 */
	public void setPathProperties()
	{			
		isZeroFigurePathLineThickness = false;
		
		isSetPathProperties = true;
		
		pathPaint.reset();
		
		if (lineType == LINETYPE.LINE) 
		{
			pathPaint.setAntiAlias(true);
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeWidth(line_thickness);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		else if (lineType == LINETYPE.DOT)
		{
			pathPaint.setAntiAlias(true);
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);
			pathPaint.setStrokeWidth(line_thickness);
			// Dash and gap are each twice the thickness: 6 px gives 12 px on and 12 px off.
			pathPaint.setPathEffect(new DashPathEffect(new float[] {line_thickness*2.0f,line_thickness*2.0f}, 0));
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		
		// Border Thickness = 0
		if (line_thickness == 0)
		{
			// The flags go back to "no border", so onDraw hides the stroke on a finished line and
			// scaleUserDrawStamp draws no outline.
			isZeroFigurePathLineThickness = true;
			isSetPathProperties = false;
			
			pathPaint.setColor(Color.parseColor("#ff9000"));
			pathPaint.setStrokeWidth(basic_line_thickness);
			pathPaint.setAlpha(150);
		}
		
		invalidate();
	}

	/**
	 * Orientation is taken from the display metrics (portrait when width < height); the
	 * thumbnail's shown size comes from the activity, and the image is centred in the view.
	 */
	private void viewSizeChange()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager =(WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getMetrics(metrics);
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		
		isPortrait = (displayWidth < displayHeight) ? true : false;			

		this.thumbnailWidth = ((PhotoStampActivity)getContext()).thumbnailController.getShownWidth();
		this.thumbnailHeight = ((PhotoStampActivity)getContext()).thumbnailController.getShownHeight();			
		this.imageLeftTopPoint = new PointF(this.viewCenterX - this.thumbnailWidth /2, this.viewCenterY - this.thumbnailHeight /2);

		checkOrientation(isPortrait);
	}

	/**
	 * Recomputes the reference values that every later control step measures against: the distance
	 * and angle from the border centre to the size button, and the distances to the two stretch
	 * buttons. For an unrotated 200 × 100 border, horizontalDistance is 100 and verticalDistance
	 * is 50.
	 */
	private void updateInitialValue()
	{
		float dx = Math.abs(figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX());
		float dy = Math.abs(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY());
		
		figureCenterToSizeControlButtonCenterDistance = (float) Math.sqrt(dx*dx + dy*dy);
		
		// The rest angle of the size button becomes startAngle, so dragging that button without
		// moving it gives a rotation of 0.
		basicDegree = (float) Math.toDegrees((float)Math.atan2(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY(), figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX()));
		startAngle = basicDegree;
		
		float diffX = figureBorderRect.centerX() - horizontalScaleControlButtonAreaRect.centerX();
		float diffY = figureBorderRect.centerY() - horizontalScaleControlButtonAreaRect.centerY();
		
		horizontalDistance = (float) Math.sqrt(Math.pow(diffX, 2)+Math.pow(diffY, 2));
		
		diffX = figureBorderRect.centerX() - verticalScaleControlButtonAreaRect.centerX();
		diffY = figureBorderRect.centerY() - verticalScaleControlButtonAreaRect.centerY();
		
		verticalDistance = (float) Math.sqrt(Math.pow(diffX, 2)+Math.pow(diffY, 2));
	}
	
	/**
	 * Stretches the figure vertically, in the same way as horizontal_scale_button_move but on the
	 * y axis. The ratio is the absolute vertical offset from the centre, distance × sin(angle),
	 * over verticalDistance. A sign change in the sine between moves mirrors the figure
	 * vertically.
	 */
	private void vertical_scale_button_move(float curX, float curY)
	{
		verticalScaleMatrix.postScale(1, 1/verticalScaleRatio, viewCenterX, viewCenterY);
		
		figurePath.transform(verticalScaleMatrix);
		
		verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		movedVerticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - curX, 2)+Math.pow(figureBorderRect.centerY() - curY, 2));
		float differencePI = (float) Math.atan2(figureBorderRect.centerY() - curY, figureBorderRect.centerX() - curX);
		
		float moveHeight = Math.abs((float)(movedVerticalDistance*Math.sin(differencePI)));
		
		if (isFirstScaleButton)
		{
			verticalDistance = moveHeight;
			isFirstScaleButton = false;
		}
		
		// With a 100 px tall border, verticalDistance is 50, and a 75 px offset gives a ratio of
		// 1.5 for this step.
		verticalScaleRatio = moveHeight/verticalDistance;
		
		curVerticalDegree = (float)Math.sin(differencePI);
		
		if (beforeVerticalDegree * curVerticalDegree < 0) 
		{
			verticalScaleRatio *= -1.0f;
			isVerticalPlusMinusSign *= -1.0f;
		}
		
		beforeVerticalDegree = curVerticalDegree;
		
		verticalScaleMatrix.postScale(1, verticalScaleRatio, viewCenterX, viewCenterY);
		
		figurePath.transform(verticalScaleMatrix);
		
		verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect);
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}
}
