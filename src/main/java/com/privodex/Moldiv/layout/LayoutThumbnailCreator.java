/*
 * Renders square ARGB_8888 thumbnail bitmaps of layouts. createLayoutThumbnail switches on the
 * layout type and hands off to one private renderer per type. Each renderer makes its own bitmap
 * and canvas, scales stroke width and insets from the requested pixel size, and takes its outline
 * colour from colorForThumbnailType. List thumbnail types draw the layout itself, while album
 * types also highlight the slot whose index equals sublayoutIdx, mostly in the orange constant.
 * The collage and stitch renderers draw caption text from Common and store the computed text size
 * back into Common on first use. Those two renderers also overwrite the static fillPaint and
 * fillPath fields, so that state is shared across calls.
 */
package com.privodex.Moldiv.layout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Polygon;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.lib.others.JBDevice;
import com.larvalabs.svgandroid.SVGSmartPath;

import java.util.ArrayList;

public class LayoutThumbnailCreator {

	private static final String TAG = "ThumbnailCreator";
	
	/**
	 * Stroke width as a fraction of the thumbnail edge: 0.05 × 120 gives a 6 px line, and half of
	 * it (3 px) is the inset that keeps the stroke inside the bitmap.
	 */
	public static final float strokeWidthRatio = 0.05f;
	/**
	 * Inset for the highlighted-slot fill, also a fraction of the edge: 0.053 × 120 = 6.36 px. The
	 * polygon, curve, circle and stack renderers negate it before use, while the magazine, collage
	 * and stitch renderers add it to the rectangle inset.
	 */
	public static final float fillPathOffsetRatio = 0.053f;

	public static final int defaultThumbnailSize = 120;
	
	/**
	 * LIST types choose the outline colour and draw the full layout; ALBUM_NORMAL and
	 * ALBUM_SELECTED make most renderers also highlight the slot at sublayoutIdx.
	 */
	public enum ThumbnailType {
		LIST_NORMAL, LIST_INACTIVE, LIST_SELECTED, ALBUM_NORMAL, ALBUM_SELECTED
	}
	
	/**
	 * Returns null for a layout type with no case here, and the magazine renderer also returns
	 * null for list types, so callers must handle a null bitmap. size is the bitmap edge in
	 * pixels, except that the collage and stitch renderers double it for list types on tablets.
	 */
	public static Bitmap createLayoutThumbnail(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		Bitmap resultImage = null;
		
		switch(layout.getType()) {
		case Polygon:
			resultImage = getPolygonThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Magazine:
			resultImage = getMagazineThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Collage:
			resultImage = getCollageThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Stitch:
			resultImage = getStitchThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Shape:
			resultImage = getShapeThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Circle:
			resultImage = getCircleThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Curve:
			resultImage = getCurveThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		case Stack:
			resultImage = getStackThumbnailImage(layout, thumbType, sublayoutIdx, size);
			break;
		default:
			break;
		}
		
		return resultImage;
	}
	
	/**
	 * ALBUM_NORMAL has no case of its own and falls through to the default white, the same colour
	 * as LIST_NORMAL.
	 */
	private static final int colorForThumbnailType(ThumbnailType thumbType) {
		switch(thumbType) {
		case LIST_NORMAL:
			return Color.WHITE;
		case LIST_INACTIVE:
			return Constants.GrayColor;
		case LIST_SELECTED: case ALBUM_SELECTED:
			return Constants.OrangeColor;
		default:
			return Color.WHITE;
		}
		
	}
	
	/* Polygon */
	
	private static Bitmap getPolygonThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		// Polygons are laid out in an inner square of size − strokeWidth and then shifted by
		// strokeOffset. For size 120 that is a 114 px square moved by 3 px, so a 6 px stroke on
		// its edge spans exactly 0 to 120.
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		// Negative here, unlike the magazine, collage and stitch renderers, where the same ratio
		// is added to the rectangle inset.
		float fillOffset = -fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		// Round joins are used only when the layout has an outside clipping shape.
		if (layout.isOutsideClipped()) strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setAntiAlias(true);
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		Paint reversePaint = new Paint();
		reversePaint.setStyle(Paint.Style.FILL);
		reversePaint.setAntiAlias(true);
		// CLEAR turns whatever it covers transparent, which is how slots are cut out of a solid
		// background further down.
		reversePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		strokePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		
		fillPaint.setColor(Constants.OrangeColor);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		ArrayList<PointF> points = layout.getPoints();
		ArrayList<Polygon> polygons = layout.getPolygons();
		ArrayList<Float> angles = layout.getAngles();
		
		SVGSmartPath outsideClippingPath = null;
		
		// With outside clipping no frame is stroked, and the clipping path prepared here is
		// combined with every polygon in the loop. Without clipping, a frame rectangle inset by
		// strokeOffset is stroked instead.
		if (layout.isOutsideClipped()) {
			outsideClippingPath = layout.getOutsideClippingPath().a();
			outsideClippingPath.a(new RectF(strokeOffset, strokeOffset , sizeFloat - strokeWidth, sizeFloat - strokeWidth));
		} else{
			SVGSmartPath whiteRectPath = new SVGSmartPath(new RectF(strokeOffset, strokeOffset , sizeFloat - strokeOffset, sizeFloat - strokeOffset));
			canvas.drawPath(whiteRectPath.e(), strokePaint);
		}
		
		// A reversed thumbnail starts as a solid square in the outline colour. Each polygon is
		// then cleared out of it in the loop, so the slots appear as transparent holes.
		if (layout.isThumbnailReversed()) {
			Paint whitePaint = new Paint();
			whitePaint.setStyle(Paint.Style.FILL);
			whitePaint.setAntiAlias(true);
			whitePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
			
			canvas.drawRect(new RectF(0, 0, sizeFloat, sizeFloat), whitePaint);
		}
		
		for (int polyNo = 0; polyNo < polygons.size(); polyNo++) {
			Polygon polygon = polygons.get(polyNo);
			
			SVGSmartPath path = polygon.getSmartPath(points, sizeFloat-strokeWidth, sizeFloat-strokeWidth);
			
			// angles may be null. When it is present it needs an entry for every polygon index,
			// and a zero entry leaves that polygon's path as built.
			if (angles != null && angles.get(polyNo) != 0) {
				path.a(angles.get(polyNo)); 
			}
			
			if (layout.isOutsideClipped()) {
				path = path.a(outsideClippingPath);
			}
			
			Path resultPath = path.e();
			// The shift is applied only to the drawable path, after the path operations above. The
			// fill path derived below gets the same shift so that fill and outline stay aligned.
			resultPath.offset(strokeOffset, strokeOffset);
			
			if (layout.isThumbnailReversed()) {
				// Selected slot in a reversed album thumbnail: the slot is cleared, outlined, then
				// filled with the orange path derived from fillOffset. continue skips the shared
				// stroke at the end of the loop because this slot's outline is already drawn.
				if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == polyNo) {
					canvas.drawPath(resultPath, reversePaint);
					canvas.drawPath(resultPath, strokePaint);
					
					SVGSmartPath filledPath = path.b(fillOffset);
					Path filledResultPath = filledPath.e();
					filledResultPath.offset(strokeOffset, strokeOffset);
					canvas.drawPath(filledResultPath, fillPaint);
					continue;
				} else {
					// Other reversed slots are only cleared here; the stroke after the if-block
					// outlines them.
					canvas.drawPath(resultPath, reversePaint);
				}
			} else {
				
				if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == polyNo) {
					// For a Shape clip the slot is first filled orange in full. A CLEAR stroke of
					// width 2 × 6.36 = 12.72 px (at size 120) then erases 6.36 px on each side of
					// the outline, leaving orange inset from the edge by that amount.
					if (layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
						Paint resultStrokePaint = new Paint();
						resultStrokePaint.setStyle(Paint.Style.STROKE);
						resultStrokePaint.setStrokeJoin(Paint.Join.ROUND);
						resultStrokePaint.setStrokeWidth(-fillOffset*2);
						resultStrokePaint.setAntiAlias(true);
						resultStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
						
						canvas.drawPath(resultPath, fillPaint);
						canvas.drawPath(resultPath, resultStrokePaint);
					} else {
						// Other clip types draw the orange fill from the path derived with
						// fillOffset, shifted like the outline.
						SVGSmartPath filledPath = path.b(fillOffset);
						Path filledResultPath = filledPath.e();
						filledResultPath.offset(strokeOffset, strokeOffset);
						canvas.drawPath(filledResultPath, fillPaint);
					}
				}
			}
			
			// Drawn last so the outline sits on top of any fill drawn for this slot.
			canvas.drawPath(resultPath, strokePaint);
		}
		
		return resultImage;
	}
	
	/* Magazine */
	
	private static Bitmap getMagazineThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		// List types get no magazine thumbnail: the method returns null, and createLayoutThumbnail
		// passes that null on.
		if (thumbType == ThumbnailType.LIST_INACTIVE || thumbType == ThumbnailType.LIST_NORMAL || thumbType == ThumbnailType.LIST_SELECTED) {
			return null;
		}
		
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		// Positive here, so the selected fill rectangle is inset by strokeOffset + fillOffset,
		// which is 3 + 6.36 = 9.36 px on every side at size 120.
		float fillOffset = fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		strokePaint.setColor(Color.WHITE);
		
		Path whiteRect = new Path();
		whiteRect.addRect(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset, Path.Direction.CW);
		
		// Only ALBUM_SELECTED turns the frame orange and adds the inner fill; ALBUM_NORMAL keeps a
		// plain white frame.
		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			strokePaint.setColor(Constants.OrangeColor);
		}
		
		canvas.drawPath(whiteRect, strokePaint);

		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			Paint fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			
			fillPaint.setColor(Constants.OrangeColor);
			
			Path fillRect = new Path();
			fillRect.addRect(strokeOffset+fillOffset, strokeOffset+fillOffset , sizeFloat-strokeOffset-fillOffset, sizeFloat-strokeOffset-fillOffset, Path.Direction.CW);
			canvas.drawPath(fillRect, fillPaint);
		}

		return resultImage;
	}
	
	/* Collage */
	private static Bitmap getCollageThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		// On tablets, list thumbnails are drawn at double size, so a requested 120 gives a 240 px
		// bitmap. The compound assignment converts the float product back to int.
		if (JBDevice.getScreenType().isTablet() && (thumbType == ThumbnailType.LIST_INACTIVE || thumbType == ThumbnailType.LIST_NORMAL || thumbType == ThumbnailType.LIST_SELECTED)) {
			size *= 2f;
		}
		
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		float fillOffset = fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		strokePaint.setColor(Color.WHITE);
		
		// The selected list thumbnail gets a solid orange square, inset by strokeOffset, behind
		// its caption.
		if (thumbType == ThumbnailType.LIST_SELECTED) {
			Paint orangePaint = new Paint();
			orangePaint.setStyle(Paint.Style.FILL);
			orangePaint.setAntiAlias(true);
			
			orangePaint.setColor(Constants.OrangeColor);
			
			Path orangeRect = new Path();
			orangeRect.addRect(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset, Path.Direction.CW);
			canvas.drawPath(orangeRect, orangePaint);
		}
		
		// Caption text is drawn only for the three list types; album types get only the frame.
		if (thumbType == ThumbnailType.LIST_INACTIVE || thumbType == ThumbnailType.LIST_NORMAL || thumbType == ThumbnailType.LIST_SELECTED) {
			
			canvas.save();
			
			// Both captions are split into lines, but only the collage lines are measured and
			// drawn in this method.
			String[] collageThumb = Common.collageThumbText.split("\n");
			String[] stitchThumb = Common.stitchThumbText.split("\n");
			
			String target = Common.collageThumbText;
			// Base text size is 32 on phones and 64 otherwise, before any shrinking to fit.
			float targetSize = JBDevice.getScreenType().isPhone() ? 32f : 64f;
			
			// size / 2 is integer division before the cast, so a 240 px bitmap centres text at x =
			// 120.
			float targetCenter = (float)(size / 2);
			float pageNoMaxWidth = 0f;
			float pageNoTextSize = -1;
			
			float textPY = 0f;
			
			Rect pageTextBounds = new Rect();
			
			Paint pageNoPaint = new Paint();
			pageNoPaint.setAntiAlias(true);
			pageNoPaint.setTextSize(targetSize);
			pageNoPaint.setColor(Color.WHITE);
			pageNoPaint.setStyle(Paint.Style.FILL);
			pageNoPaint.setTextAlign(Paint.Align.CENTER);
			
			// The widest line may take 83% of the edge on phones and 75% otherwise, which is 99.6
			// px for a 120 px phone thumbnail.
			pageNoMaxWidth = JBDevice.getScreenType().isPhone() ? size * 0.83f : size * 0.75f;
			float autoTextSizeRatio = 1f;
			
			// The scaled size is computed once and stored in Common. Later calls reuse it even
			// when size or screen differ, so the first call fixes the caption size for all later
			// collage thumbnails.
			if (Common.thumbCollageSizeInitialized) {
				pageNoTextSize = Common.thumbCollageSize;
			} else {
				/* get text length auto-scaling rate */
				float textMaxWidth = 0f;
				
				for (String text : collageThumb) {
					float textWidth = pageNoPaint.measureText(text);
					
					if (textMaxWidth < textWidth) {
						textMaxWidth = textWidth;
					}
				}
				
				// Example: on a phone at size 120 with a widest line of 120 px, the ratio is 99.6
				// / 120 = 0.83 and the stored size is 32 × 0.83 × 0.9 ≈ 23.9. Text that already
				// fits keeps ratio 1 and gets 28.8.
				if (pageNoMaxWidth < textMaxWidth) {
					/* update auto-scaling rate */
					autoTextSizeRatio = pageNoMaxWidth / textMaxWidth;
				}
				
				pageNoTextSize = targetSize * autoTextSizeRatio * 0.9f;
				Common.thumbCollageSize = pageNoTextSize;
				Common.thumbCollageSizeInitialized = true;
			}
			
			pageNoPaint.setTextSize(pageNoTextSize);
			
			// Only captions of one or two lines are handled; a caption with three or more lines
			// draws no text.
			if(collageThumb.length == 1)
			{
				pageNoPaint.getTextBounds(target, 0, target.length(), pageTextBounds);
				
				// This is integer arithmetic. With bounds height 20, bottom 5 and size 120, the
				// baseline is (20 + 120) / 2 − 5 = 65, so the glyph box spans 50 to 70 and is
				// centred at 60.
				textPY = (pageTextBounds.height() + size) / 2 - pageTextBounds.bottom;
				
				canvas.drawText(target, 0, target.length(), targetCenter, textPY, pageNoPaint);
			}
			else if(collageThumb.length == 2)
			{
				// Each of the two lines is pushed 0.17 × text size away from the vertical centre,
				// about 4 px at text size 23.9.
				float countRatio = 0.17f;
				
				for(int textIndex = 0; textIndex<collageThumb.length; textIndex++)
				{
					pageNoPaint.getTextBounds(collageThumb[textIndex], 0, collageThumb[textIndex].length(), pageTextBounds);
					
					if (textIndex == 0) {
						// First line: the baseline is placed so that the glyph bottom ends 0.17 ×
						// text size above the centre.
						textPY = targetCenter-pageTextBounds.bottom-countRatio*pageNoTextSize;
						canvas.drawText(collageThumb[textIndex], 0, collageThumb[textIndex].length(), targetCenter, textPY, pageNoPaint);
					} else {
						// Second line: bounds.top is negative, so subtracting it places the glyph
						// top 0.17 × text size below the centre.
						textPY = targetCenter-pageTextBounds.top+countRatio*pageNoTextSize;
						canvas.drawText(collageThumb[textIndex], 0, collageThumb[textIndex].length(), targetCenter, textPY, pageNoPaint);
					}
				}
			}
			
			// Pairs with the save before the caption, restoring the canvas state saved there.
			canvas.restore();
		}
		
		Path whiteRect = new Path();
		whiteRect.addRect(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset, Path.Direction.CW);
		
		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			strokePaint.setColor(Constants.OrangeColor);
		}
		
		canvas.drawPath(whiteRect, strokePaint);

		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			// Assigns the static fields rather than locals, so the paint and path of the last
			// selected collage or stitch thumbnail remain referenced by the class.
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			
			fillPaint.setColor(Constants.OrangeColor);
			
			fillPath = new Path();
			fillPath.addRect(strokeOffset+fillOffset, strokeOffset+fillOffset , sizeFloat-strokeOffset-fillOffset, sizeFloat-strokeOffset-fillOffset, Path.Direction.CW);
			canvas.drawPath(fillPath, fillPaint);
		}

		return resultImage;
	}
	
	/**
	 * Shared by the collage and stitch renderers and overwritten each time either one draws an
	 * ALBUM_SELECTED thumbnail.
	 */
	private static Paint fillPaint;
	private static Path fillPath;
	
	/* Stitch */
	private static Bitmap getStitchThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		// Follows the same sizing, caption and frame steps as the collage renderer, but uses
		// Common.stitchThumbText and its own cached size fields.
		if (JBDevice.getScreenType().isTablet() && (thumbType == ThumbnailType.LIST_INACTIVE || thumbType == ThumbnailType.LIST_NORMAL || thumbType == ThumbnailType.LIST_SELECTED)) {
			size *= 2f;
		}
		
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		float fillOffset = fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		strokePaint.setColor(Color.WHITE);
		
		if (thumbType == ThumbnailType.LIST_SELECTED) {
			Paint orangePaint = new Paint();
			orangePaint.setStyle(Paint.Style.FILL);
			orangePaint.setAntiAlias(true);
			
			orangePaint.setColor(Constants.OrangeColor);
			
			Path orangeRect = new Path();
			orangeRect.addRect(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset, Path.Direction.CW);
			canvas.drawPath(orangeRect, orangePaint);
		}
		
		if (thumbType == ThumbnailType.LIST_INACTIVE || thumbType == ThumbnailType.LIST_NORMAL || thumbType == ThumbnailType.LIST_SELECTED) {
			
			canvas.save();
			
			String[] collageThumb = Common.collageThumbText.split("\n");
			String[] stitchThumb = Common.stitchThumbText.split("\n");
			
			String target = Common.stitchThumbText;
			float targetSize = JBDevice.getScreenType().isPhone() ? 32.0f : 64.0f;
			
			float targetCenter = (float)(size / 2);
			float pageNoMaxWidth = 0.0f;
			float pageNoTextSize = -1;
			
			float textPY = 0.0f;
			Rect pageTextBounds = new Rect();
			
			Paint pageNoPaint = new Paint();
			pageNoPaint.setAntiAlias(true);
			pageNoPaint.setTextSize(targetSize);
			pageNoPaint.setColor(Color.WHITE);
			pageNoPaint.setStyle(Paint.Style.FILL);
			pageNoPaint.setTextAlign(Paint.Align.CENTER);
			
			pageNoMaxWidth = JBDevice.getScreenType().isPhone() ? size * 0.83f : size * 0.75f;
			float autoTextSizeRatio = 1f;
			
			// Cached separately from the collage caption size, so the two captions can end up
			// different sizes.
			if (Common.thumbStitchSizeInitialized) {
				pageNoTextSize = Common.thumbStitchSize;
			} else {
				/* get text length auto-scaling rate */
				float textMaxWidth = 0f;
				
				for (String text : stitchThumb) {
					float textWidth = pageNoPaint.measureText(text);
					
					if (textMaxWidth < textWidth) {
						textMaxWidth = textWidth;
					}
				}
				
				if (pageNoMaxWidth < textMaxWidth) {
					/* update auto-scaling rate */
					autoTextSizeRatio = pageNoMaxWidth / textMaxWidth;
				}
				
				pageNoTextSize = targetSize * autoTextSizeRatio * 0.9f;
				Common.thumbStitchSize = pageNoTextSize;
				Common.thumbStitchSizeInitialized = true;
			}
			
			pageNoPaint.setTextSize(pageNoTextSize);
			
			// As with the collage, only one- or two-line captions are drawn.
			if(stitchThumb.length == 1)
			{
				pageNoPaint.getTextBounds(target, 0, target.length(), pageTextBounds);
				
				textPY = (pageTextBounds.height() + size) / 2 - pageTextBounds.bottom;
				
				canvas.drawText(target, 0, target.length(), targetCenter, textPY, pageNoPaint);
			}
			else if(stitchThumb.length == 2)
			{
				float countRatio = 0.17f;
				
				for(int textIndex = 0; textIndex<stitchThumb.length; textIndex++)
				{
					pageNoPaint.getTextBounds(stitchThumb[textIndex], 0, stitchThumb[textIndex].length(), pageTextBounds);
					
					if (textIndex == 0) {
						textPY = targetCenter-pageTextBounds.bottom-countRatio*pageNoTextSize;
						canvas.drawText(stitchThumb[textIndex], 0, stitchThumb[textIndex].length(), targetCenter, textPY, pageNoPaint);
					} else {
						textPY = targetCenter-pageTextBounds.top+countRatio*pageNoTextSize;
						canvas.drawText(stitchThumb[textIndex], 0, stitchThumb[textIndex].length(), targetCenter, textPY, pageNoPaint);
					}
				}
			}
			
			canvas.restore();
		}
		
		Path whiteRect = new Path();
		whiteRect.addRect(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset, Path.Direction.CW);
		
		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			strokePaint.setColor(Constants.OrangeColor);
		}
		
		canvas.drawPath(whiteRect, strokePaint);

		if (thumbType == ThumbnailType.ALBUM_SELECTED) {
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			
			fillPaint.setColor(Constants.OrangeColor);
			
			fillPath = new Path();
			fillPath.addRect(strokeOffset+fillOffset, strokeOffset+fillOffset , sizeFloat-strokeOffset-fillOffset, sizeFloat-strokeOffset-fillOffset, Path.Direction.CW);
			canvas.drawPath(fillPath, fillPaint);
		}
		
		return resultImage;
	}
	
	/* Curve */
	private static Bitmap getCurveThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		// Negative, the same as in the polygon renderer.
		float fillOffset = -fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		strokePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		
		fillPaint.setColor(Constants.OrangeColor);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		ArrayList<PointF> points = layout.getPoints();
		ArrayList<Polygon> polygons = layout.getPolygons();
		// roundingPoint is indexed by polygon number, so it needs at least as many entries as
		// there are polygons.
		ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();
		
		for (int polyNo = 0; polyNo < polygons.size(); polyNo++) {
			Polygon polygon = polygons.get(polyNo);
			
			SVGSmartPath path = polygon.getSmartPath(points, sizeFloat-strokeWidth, sizeFloat-strokeWidth);
			
			// Reassigned, because the call returns the path used from here on, including for the
			// highlighted fill.
			path = path.a(roundingPoint.get(polyNo));
			
			path.g();
			Path resultPath = path.e();
			resultPath.offset(strokeOffset, strokeOffset);
			
			// Only album types highlight a slot, and the fill is drawn before the outline so the
			// outline is painted over it.
			if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == polyNo) {
				SVGSmartPath filledPath = path.b(fillOffset);
				Path filledResultPath = filledPath.e();
				filledResultPath.offset(strokeOffset, strokeOffset);
				canvas.drawPath(filledResultPath, fillPaint);
			}
			
			canvas.drawPath(resultPath, strokePaint);
		}
		
		return resultImage;
	}
	
	/* Shape */
	private static Bitmap getShapeThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		
		strokePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		// Fill and stroke both use the type colour; this renderer uses no orange.
		fillPaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		
		Paint reversePaint = new Paint();
		reversePaint.setStyle(Paint.Style.FILL);
		reversePaint.setAntiAlias(true);
		reversePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		
		canvas.drawColor(Color.TRANSPARENT);

		SVGSmartPath outsideClippingPath = null;
		
		if (layout.isOutsideClipped()) {
			outsideClippingPath = layout.getOutsideClippingPath().a();
			outsideClippingPath.a(new RectF(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset));
		}
		
		SVGSmartPath shapePath = layout.getShapePath();
		
		RectF shapeRect = layout.getShapeRect();
		
		// shapeRect is scaled by the 114 px inner square and shifted by 3 px at size 120, so a
		// left value of 0.25 becomes 0.25 × 114 + 3 = 31.5.
		shapePath.a(new RectF(shapeRect.left*(sizeFloat-strokeWidth)+strokeOffset,
				shapeRect.top*(sizeFloat-strokeWidth)+strokeOffset,
				shapeRect.right*(sizeFloat-strokeWidth)+strokeOffset,
				shapeRect.bottom*(sizeFloat-strokeWidth)+strokeOffset));
		
		SVGSmartPath whiteRectPath = null;
		
		// Single-slot layouts get no frame, so whiteRectPath stays null; every later use of it is
		// guarded by a single-slot or null check.
		if (!layout.getIsSingleSlot()){
			whiteRectPath = new SVGSmartPath(new RectF(strokeOffset, strokeOffset , sizeFloat-strokeOffset, sizeFloat-strokeOffset));
		}
		
		// When the layout is clipped, the frame path is combined with the outside clipping path.
		if (layout.isOutsideClipped() && !layout.getIsSingleSlot()) {
			whiteRectPath = whiteRectPath.a(outsideClippingPath);
		}
		
		// Reversed: album slot 0 paints a white square with the shape filled in the type colour on
		// top. Every other case paints a type-colour square and clears the shape out of it.
		if (layout.isThumbnailReversed()) {
			Paint whitePaint = new Paint();
			whitePaint.setStyle(Paint.Style.FILL);
			whitePaint.setAntiAlias(true);
			
			if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && 0 == sublayoutIdx) {
				whitePaint.setColor(Color.WHITE);
				canvas.drawRect(new RectF(0, 0, sizeFloat, sizeFloat), whitePaint);
				
				canvas.drawPath(shapePath.e(), fillPaint);
			} else {
				whitePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
				canvas.drawRect(new RectF(0, 0, sizeFloat, sizeFloat), whitePaint);
				
				canvas.drawPath(shapePath.e(), reversePaint);
			}
		} else {
			
			// Album slot 0 is the shape itself: it is filled in the type colour, and multi-slot
			// layouts also get a white frame before the early return.
			if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && 0 == sublayoutIdx) {
				canvas.drawPath(shapePath.e(), fillPaint);
				if (layout.getIsSingleSlot()){
					return resultImage;
				}
				strokePaint.setColor(Color.WHITE);
				
				canvas.drawPath(whiteRectPath.e(), strokePaint);
				
				return resultImage;
			} else if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && 1 == sublayoutIdx) {
				Path resultStrokePointPath = null;
				
				if (!layout.getIsSingleSlot()){
					resultStrokePointPath = whiteRectPath.e();
				}
				
				if (resultStrokePointPath != null){
					canvas.drawPath(resultStrokePointPath, fillPaint);
				}
				
				canvas.drawPath(shapePath.e(), reversePaint);
				
				if (resultStrokePointPath != null){
					strokePaint.setColor(Color.WHITE);
					canvas.drawPath(resultStrokePointPath, strokePaint);
				}
				
				return resultImage;
			}
			
			// Remaining cases, meaning list types and album indexes other than 0 and 1, draw the
			// filled shape plus a frame in the type colour.
			canvas.drawPath(shapePath.e(), fillPaint);

			if (layout.getIsSingleSlot()){
				return resultImage;
			}

			canvas.drawPath(whiteRectPath.e(), strokePaint);
			
		}
		
		return resultImage;
	}
	
	/* Circle */
	private static Bitmap getCircleThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		float strokeOffset = strokeWidth / 2f;
		float fillOffset = -fillPathOffsetRatio * sizeFloat;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setAntiAlias(true);
		Paint fillPaint = new Paint();
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setAntiAlias(true);
		Paint strokeFillPaint = new Paint();
		strokeFillPaint.setStyle(Paint.Style.FILL);
		strokeFillPaint.setAntiAlias(true);
		
		strokePaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		fillPaint.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		strokeFillPaint.setColor(Constants.OrangeColor);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		// circleCenterPath
		SVGSmartPath completeCirclePath = new SVGSmartPath(new RectF(size/4, size/4, size/4 + size/2, size/4 + size/2)).c(size/4);
		
		completeCirclePath.g();
		
		// The left and right halves split at sizeFloat / 2 and are inset by strokeOffset on their
		// outer edges: at size 120 they span x 3 to 60 and 60 to 117. Each half is then combined
		// with the circle path.
		SVGSmartPath leftSmartPath = new SVGSmartPath(new RectF(strokeOffset, strokeOffset, sizeFloat/2, sizeFloat-strokeOffset));
		
		SVGSmartPath leftPath = leftSmartPath.a(completeCirclePath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
		
		SVGSmartPath rightPath = new SVGSmartPath(new RectF(sizeFloat/2, strokeOffset, sizeFloat-strokeOffset, sizeFloat-strokeOffset));
		
		rightPath = rightPath.a(completeCirclePath, SVGSmartPath.a.b, SVGSmartPath.c.a, SVGSmartPath.c.a);
		
		// Outlines are drawn in the type colour first, so the orange fill drawn afterwards covers
		// them where they overlap.
		canvas.drawPath(leftPath.e(), strokePaint);
		canvas.drawPath(rightPath.e(), strokePaint);
		canvas.drawPath(completeCirclePath.e(), strokePaint);
		
		SVGSmartPath filledPath = null;
		Path filledResultPath = null;
		
		// Album slot 0 is the circle, 1 the left half and 2 the right half; any other index, or a
		// list type, gets no fill.
		if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == 0) {
			filledPath = completeCirclePath.b(fillOffset);
			filledResultPath = filledPath.e();
		} else if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == 1) {
			filledPath = leftPath.b(fillOffset);
			filledResultPath = filledPath.e();
		} else if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == 2) {
			filledPath = rightPath.b(fillOffset);
			filledResultPath = filledPath.e();
		}
		
		if (filledResultPath != null) {
			canvas.drawPath(filledResultPath, strokeFillPaint);
		}
		
		return resultImage;
	}
	
	/* Stack */
	private static Bitmap getStackThumbnailImage(Layout layout, ThumbnailType thumbType, int sublayoutIdx, int size) {
		float sizeFloat = (float)size;
		float strokeWidth = strokeWidthRatio * sizeFloat;
		
		float strokeOffset = strokeWidth / 2f;
		float fillOffset = -fillPathOffsetRatio * sizeFloat;
		// A fixed 3 px shift for the stacked layers that does not scale with size, unlike the
		// other offsets.
		float layerOffset = 3f;
		
		Bitmap resultImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(resultImage);
		
		Paint strokePaint1 = new Paint();
		strokePaint1.setStyle(Paint.Style.STROKE);
		strokePaint1.setStrokeWidth(strokeWidth);
		strokePaint1.setAntiAlias(true);
		
		Paint fillPaint1 = new Paint();
		fillPaint1.setStyle(Paint.Style.FILL);
		fillPaint1.setAntiAlias(true);
		
		Paint strokePaint2 = new Paint();
		strokePaint2.setStyle(Paint.Style.FILL_AND_STROKE);
		strokePaint2.setStrokeWidth(strokeWidth);
		strokePaint2.setAntiAlias(true);
		
		Paint strokePaint3 = new Paint();
		strokePaint3.setStyle(Paint.Style.FILL);
		strokePaint3.setAntiAlias(true);
		
		Paint fillPaint3 = new Paint();
		fillPaint3.setStyle(Paint.Style.FILL_AND_STROKE);
		fillPaint3.setStrokeWidth(strokeWidth);
		fillPaint3.setAntiAlias(true);
		
		// strokePaint1 and fillPaint1 use the type colour, strokePaint2 and strokePaint3 are
		// orange, and fillPaint3 is white.
		strokePaint1.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		fillPaint1.setColor(LayoutThumbnailCreator.colorForThumbnailType(thumbType));
		strokePaint2.setColor(Constants.OrangeColor);
		strokePaint3.setColor(Constants.OrangeColor);
		fillPaint3.setColor(Color.WHITE);
		
		canvas.drawColor(Color.TRANSPARENT);
		
		ArrayList<PointF> points = layout.getPoints();
		ArrayList<Polygon> polygons = layout.getPolygons();
		
		for(int polyNo = 0; polyNo < polygons.size(); polyNo++){
			Polygon polygon = polygons.get(polyNo);
			
			SVGSmartPath path = polygon.getSmartPath(points, sizeFloat-strokeWidth, sizeFloat-strokeWidth);
			
			Path resultPath = path.e();
			resultPath.offset(strokeOffset, strokeOffset);
			
			// Polygon 0 is the outline. For album slot 0 its orange fill is drawn first so the
			// outline sits over it.
			if(polyNo == 0){
				if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == 0) {
					SVGSmartPath filledPath = path.b(fillOffset);
					Path filledResultPath = filledPath.e();
					filledResultPath.offset(strokeOffset, strokeOffset);
					canvas.drawPath(filledResultPath, strokePaint3);
				}
				
				canvas.drawPath(resultPath, strokePaint1);
			} else {
				// Later polygons use the path derived with fillOffset and are shifted by
				// layerOffset instead of strokeOffset, so they are drawn in list order over
				// earlier ones.
				Path filledResultPath = path.b(fillOffset).e();
				filledResultPath.offset(layerOffset, layerOffset);
				
				// In album thumbnails the selected layer is orange and the other layers are white;
				// list types fill and outline each layer in the type colour.
				if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == polyNo) {
					canvas.drawPath(filledResultPath, strokePaint2);
				} else if((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx != polyNo){
					canvas.drawPath(filledResultPath, fillPaint3);
				} else{
					canvas.drawPath(filledResultPath, fillPaint1);
					canvas.drawPath(filledResultPath, strokePaint1);
				}
			}
			
			// When album slot 0 is highlighted only polygon 0 is drawn, because the loop stops
			// before any layer.
			if ((thumbType == ThumbnailType.ALBUM_NORMAL || thumbType == ThumbnailType.ALBUM_SELECTED) && sublayoutIdx == 0) {
				break;
			}
		}
		
		return resultImage;
	}
	
	/**
	 * Text size is size × (0.6 + 0.4 / slotCount): one slot gives size × 1.0 and four slots give
	 * size × 0.7. type and t do not affect the result, and a slotCount of 0 gives an infinite size
	 * through float division rather than an exception.
	 */
	private static Paint getThumbTextPaint(Layout.LayoutType type, int size, int slotCount, String t) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size * (0.6f + 0.4f / (float)slotCount));
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		return paint;
	}

}
