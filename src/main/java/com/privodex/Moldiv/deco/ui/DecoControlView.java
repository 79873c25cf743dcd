/*
 * Draws one decoration item, a text, stamp or collage drawable, scaled, rotated and optionally
 * mirrored about its center, plus a two-stroke outline and a corner button while selected.
 * Position, scale and angle are stored separately for Collage, Stitch and every other layout type,
 * and each getter and setter picks the set for the layout LayoutManager reports at call time.
 * setBasicSetting must run before anything is drawn: it sizes the item, places it, builds
 * item_rect and the button, records the corner geometry used by rotate_move, and only then sets
 * isViewSet. Two Handlers animate by reposting to themselves, one fading the outline and one
 * shrinking the item. For Collage and the other non-Stitch layouts the position is also kept as a
 * ratio inside DecoParentLayout.clipRect so it can be rebuilt when that rectangle changes.
 */
package com.privodex.Moldiv.deco.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.Util;
import com.privodex.lib.others.JBDevice;

import java.util.Random;

import velderex.photomixer.photoeditor.collagemaker.R;

public class DecoControlView extends View {

	/**
	 * item_type holds one of these codes; any type but TEXT_ITEM must come with a BitmapDrawable,
	 * because the constructors and dispose cast to it.
	 */
	public final static int TEXT_ITEM = 100;
	public final static int STAMP_ITEM = 200;
	public final static int COLLAGE_ITEM = 300;
	
	/**
	 * viewW and viewH come from setBasicSetting and are then overwritten by onSizeChanged;
	 * checkRemove compares the item center to viewH.
	 */
	public int viewW, viewH, item_type;
	protected Context context;
	
	/**
	 * setScale clamps every stored scale into MIN_SCALE..MAX_SCALE.
	 */
	protected float MAX_SCALE = 5.0f;
	protected float MIN_SCALE = 0.3f;
	
	// collage wysiwyg
	protected float collageScale = 1.0f, collageX = -1, collageY = -1;
	/**
	 * Angles are in degrees. A coordinate of -1 on the line above marks a layout where the item
	 * has not been placed yet, and setDefaultPosition tests for it.
	 */
	protected float collageAngle;
	
	// frame wysiwyg
	protected float frameScale = 1.0f, frameX = -1, frameY = -1;
	protected float frameAngle;

	// for stitch wysiwyg
	protected float stitchScale = 1.0f, stitchX = -1, stitchY = -1;
	protected float stitchAngle;
	
	protected BitmapFactory.Options options;
	protected Bitmap size_button;
	protected Drawable button;
	public Drawable deco_stamp;
	/**
	 * Half the side of the corner button square, 20 dp converted to pixels in setBasicSetting.
	 */
	protected float buttonW;
	/**
	 * item_rect is the unscaled item box centered on the stored position (plus the stitch offset);
	 * item_line_rect is that box scaled by setLineRect for the outline.
	 */
	protected Rect item_line_rect, item_rect;
	/**
	 * Base item size in pixels from setItemSize, before the stored scale is applied.
	 */
	protected int itemW, itemH;
	protected int slotKey;
	/**
	 * Either 1 or -1; onDraw multiplies the horizontal scale and the angle by it to mirror the
	 * item.
	 */
	protected float flip = 1.0f;
	/**
	 * One-shot flag: the next setDefaultPosition clears it and skips random placement.
	 */
	private boolean isPhotoStamp;
	public boolean isViewSet, isStampClick, isVertical;
	
	/* Stamp drag value-------------------------------- */
	protected float startAngle, startX = -999, startY = -999;
	/**
	 * Distance from the center to the top-right corner of the unscaled item_rect; rotate_move
	 * divides the touch distance by it, so a touch exactly on that corner yields scale 1.
	 */
	protected float originalStartDistance;
	
	/* Stitch value-------------------------------- */
	private float savedClipRectLeft;
	
	/* Clear Animation alpha value-------------------------------- */
	public boolean drawFlag;
	/**
	 * Outline and button alpha, 255 for opaque down to 0; it also sets the grey of the outer
	 * stroke in onDraw.
	 */
	protected int remove_alpha = 255;
	/**
	 * Extra draw-time scale, 1 normally; only RemoveScaleHandler changes it.
	 */
	protected float remove_scale = 1.0f;
	
	private final Handler fadeout_line_handler = new FadeoutLineHandler();
	class FadeoutLineHandler extends Handler {
		@Override
        public void handleMessage(Message msg) {
			// Each message lowers alpha by 10 and reposts at once; from 255 the 26th step reaches
			// -5, is clamped to 0 and hides the outline, and the message after that finds 0 and
			// stops the loop.
			if(remove_alpha > 0) {
				remove_alpha -= 10;
				if(remove_alpha < 0) {
					remove_alpha = 0;
					drawFlag = false;
					isStampClick = false;
				}
				invalidate();
				fadeout_line_handler.sendEmptyMessage(0);
			}
        }
	};
	
	public final Handler remove_scale_handler = new RemoveScaleHandler();
	class RemoveScaleHandler extends Handler {
		
		@Override
        public void handleMessage(Message msg) {
			// Each message shrinks the scale by 5% and posts again while it stays positive. After
			// 20 messages it is about 0.36. Once the item is drawn smaller than a pixel, it is set to 0.
			if(remove_scale > 0) {
				remove_scale *= 0.95f;
				// The product is the drawn size in pixels; for a 100 px item at scale 1 it drops
				// below 1 after 90 steps, since 0.95^90 is about 0.0099.
				if(remove_scale * getScale() * Math.max(itemW, itemH) < 1) {
					remove_scale = 0;
				}
				
				invalidate();
				remove_scale_handler.sendEmptyMessage(0);
			} else {
				// Final redraw at zero scale; nothing is reposted here, which ends the loop.
				invalidate();
			}
		}
	}
	
	protected Paint line_paint = new Paint();
	/**
	 * Output of mappingPosition, written here instead of returned.
	 */
	protected Point mapped_point = new Point();
	
	/**
	 * Position of the center as a fraction of the clip rectangle, kept apart for Collage and for
	 * the other layouts; Stitch uses none.
	 */
	private PointF positionRatioCollage = new PointF();
	private PointF positionRatioFrame = new PointF();
	 // To make random position

	private static Random randomGenerator;

	/**
	 * Seeds the shared generator from the current time on first use and returns 0..range-1;
	 * Random.nextInt throws IllegalArgumentException when range is not positive.
	 */
	private static int randomInt(int range) {
		if (randomGenerator == null) {
			Time time = new Time();
			time.setToNow();
			randomGenerator = new Random(time.toMillis(
					/* ignore Daylight Savings */false));
		}

		return randomGenerator.nextInt(range);
	}

    /**
     * Leaves isViewSet false and nothing set up, so onDraw draws nothing.
     */
    public DecoControlView(Context context) {
        super(context);
    }

    /**
     * Sets the item up at once through setBasicSetting with a non-random position, so it is ready
     * to draw.
     */
    public DecoControlView(Context context, int type, int w, int h, Drawable drawable) {
        super(context);

        this.context = context;
        item_type = type;

        if (type != TEXT_ITEM)
            ((BitmapDrawable) drawable).setAntiAlias(true);

        deco_stamp = drawable;

        setBasicSetting(w, h, false);
    }

    /**
     * Defers setup: isViewSet stays false until the caller runs setBasicSetting.
     */
    public DecoControlView(Context context, int type, Drawable drawable) {
        super(context);

        this.context = context;
        item_type = type;

        if (type != TEXT_ITEM)
            ((BitmapDrawable) drawable).setAntiAlias(true);

        deco_stamp = drawable;

        isViewSet = false;
    }

	/**
	 * Any layout other than Collage writes the frame ratio.
	 */
	private void setPositionRatioValues(float x, float y) {
		PointF positionRatio = (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) ?
				positionRatioCollage : positionRatioFrame;

		positionRatio.set(x, y);
	}
	
	/**
	 * Treats the item as dropped when its center lies below the bottom of the view; item_rect must
	 * already exist.
	 */
	public boolean checkRemove() {
		return item_rect.centerY() > viewH;
	}

    public enum TouchStatus {
        NONE, STAMP, SCALE, EDIT, VERTICAL, CLEAR, CANCEL
    }

    public TouchStatus checkTouch(float x, float y) {
        return TouchStatus.NONE;
    }
	
	/**
	 * After this deco_stamp is null, so onDraw skips the item; setBasicSetting would fail because
	 * it reads the drawable.
	 */
	public void dispose() {
		isViewSet = false;
		drawFlag = false;
		
		if(deco_stamp != null) {
			((BitmapDrawable) deco_stamp).getBitmap().recycle(); deco_stamp = null;
		}
		
		if(size_button != null) {
			size_button.recycle(); size_button = null;
		}
	}
	
	/**
	 * Cancels a pending fade and shows the outline at full alpha.
	 */
	public void fadeInLines() {
		if(fadeout_line_handler.hasMessages(0)) fadeout_line_handler.removeMessages(0);
		remove_alpha = 255;
		drawFlag = true;
		invalidate();
	}
	
	/**
	 * Only acts while the outline is shown; the first fade step runs after delay milliseconds and
	 * then the handler repeats without delay.
	 */
	public void fadeOutLines(int delay) {
		if(drawFlag) {
			if(fadeout_line_handler.hasMessages(0)) fadeout_line_handler.removeMessages(0);
			DecoLayout.deco_item_layout.toggleClippingFlag(true);
			invalidate();
			fadeout_line_handler.sendEmptyMessageDelayed(0, delay);
		}
	}
	
	/**
	 * Any layout type other than Collage and Stitch uses the frame value; the other getters and
	 * setters follow the same split.
	 */
	public float getAngle() {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			return collageAngle;
		} else if (layoutType == Layout.LayoutType.Stitch) {
			return stitchAngle;
		} else {
			return frameAngle;
		}
	}
	
	/**
	 * An exception, such as item_rect still being null, yields 0 here, while getCenterY has no
	 * such guard.
	 */
	public float getCenterX() {
		float centerX = 0;
		
		try {
			centerX = item_rect.centerX();
		} catch(Exception e) {
			centerX = 0;
		}
		
		return centerX;
	}
	
	public float getCenterY() {
		return item_rect.centerY();
	}
	
	public float getFlip() {
		return flip;
	}
	
	/**
	 * Integer division, so an odd size rounds down, e.g. 101 gives 50.
	 */
	public float getHalfStampH() {
		return itemH / 2;
	}
	
	public float getHalfStampW() {
		return itemW / 2;
	}

	public Rect getItemRect() {
		return item_rect;
	}

	/**
	 * Returns the stored PointF itself, so callers that change it change the saved ratio; Stitch
	 * gets the frame ratio.
	 */
	public PointF getPositionRatioValues() {
		return (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) ?
				positionRatioCollage : positionRatioFrame;
	}

	public float getScale() {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			return collageScale;
		} else if(layoutType == Layout.LayoutType.Stitch) {
			return stitchScale;
		} else {
			return frameScale;
		}
	}
	
	public int getSlotKey() {
		return slotKey;
	}
	
	public int getStampH() {
		return itemH;
	}
	
	public int getStampW() {
		return itemW;
	}
	
	/**
	 * Stitch values exclude DecoLayout.stitchOffset; setStampPosition and mappingPosition add it
	 * back.
	 */
	public float getStampX() {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			return collageX;
		} else if(layoutType == Layout.LayoutType.Stitch) {
			return stitchX;

		}

		return frameX;
	}
	
	public float getStampY() {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			return collageY;
		} else if(layoutType == Layout.LayoutType.Stitch) {
			return stitchY;
		}

		return frameY;
	}
	
	
	/**
	 * On tablets this grows by the same configuration ratio onDraw applies to the scale, so
	 * rotate_move compares distances on the same footing.
	 */
	public float getStartDistance() {
		if(JBDevice.getScreenType().isTablet()) {
            return originalStartDistance * DecoParentLayout.getCurrentConfigurationRatio();
        }

		return originalStartDistance;
	}
	
	public int getViewH() {
		return viewH;
	}
	
	public int getViewW() {
		return viewW;
	}
	
	/**
	 * Undoes rotation and scaling of a touch point: the vector from center to point keeps its
	 * direction minus the item angle and its length divided by scale. E.g. center (100,100), angle
	 * 0, scale 2, touch (140,100): radian is 0 and the result is (120,100).
	 */
	protected void mappingPosition(float x, float y) {
		float centerX = getStampX();
		float centerY = getStampY();

		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
			centerX = getStampX() + DecoLayout.stitchOffset.x;
			centerY = getStampY() + DecoLayout.stitchOffset.y;
		}
		
		float offset_x = (centerX - x);
		float offset_y = (centerY - y);

		float scale = getScale();
		
		double length = Math.sqrt(offset_x * offset_x + offset_y * offset_y);

		float radian = (float) -(Math.toRadians(getAngle()) - Math.atan2(offset_y, offset_x) + Math.PI);
		
		mapped_point.set((int) (centerX + (float) (length / scale) * Math.cos(radian)), (int) (centerY + (float) (length / scale) * Math.sin(radian)));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Both setup and a live drawable are needed; after dispose nothing is drawn.
		if(isViewSet && deco_stamp != null) {
			canvas.save();

			float scale = getScale();
			if (JBDevice.getScreenType().isTablet()) {
				scale *= DecoParentLayout.getCurrentConfigurationRatio();
			}

			float angle = getAngle();

			// Scaling is done on the canvas around the center, so item_rect stays the unscaled
			// box.
			canvas.scale(flip * scale * remove_scale, scale * remove_scale, item_rect.centerX(), item_rect.centerY());

			// A mirrored x axis turns rotations the other way, so the angle is negated with flip;
			// the item then appears turned by the same angle as the outline, which rotates by
			// plain angle.
			canvas.rotate(flip * angle, item_rect.centerX(), item_rect.centerY());

			deco_stamp.setBounds(item_rect);
			deco_stamp.draw(canvas);

			canvas.restore();
			
			// The outline uses its own save without flip or remove_scale, and setLineRect scales
			// the rectangle itself, so stroke widths stay 6 and 5 px at any item scale.
			if(drawFlag) {
				canvas.save();
				
				canvas.rotate(angle, item_rect.centerX(), item_rect.centerY());

				setLineRect();

				// Collage items get no outline rectangle, only the button.
				if(item_type != COLLAGE_ITEM) {
					line_paint.setStrokeWidth(6); 
					// The wider stroke goes from black at alpha 255 toward white as the fade runs;
					// the narrower white stroke on top leaves a thin dark edge on each side.
					line_paint.setARGB(remove_alpha, 255 - remove_alpha, 255 - remove_alpha, 255 - remove_alpha); 
					canvas.drawRect(item_line_rect, line_paint);

					line_paint.setStrokeWidth(5);
					line_paint.setARGB(remove_alpha, 255, 255, 255);
					canvas.drawRect(item_line_rect, line_paint);
				}

				button.setAlpha(remove_alpha);
				// The button is a square of side 2 * buttonW centered on the top-right corner of
				// the line rect.
				int buttonTop = (int) (item_line_rect.top - buttonW);
				int buttonLeft = (int) (item_line_rect.right - buttonW);
				int width = (int) (buttonW * 2);

				button.setBounds(buttonLeft, buttonTop, buttonLeft + width, buttonTop + width);

				button.draw(canvas);

				canvas.restore();
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the stored view size in step with layout changes after setup.
		viewW = w;
		viewH = h;
	}

	/**
	 * Puts the start point back to its -999 marker.
	 */
	public void resetLongTouchValues() {
		startX = -999;
		startY = -999;
	}

	/**
	 * Turns and scales about the center from the touch point: angle is measured against startAngle
	 * and scale is touch distance over start distance, e.g. 100 px from a 50 px start gives 2,
	 * clamped by setScale. The center does not move, so item_rect is left as it is.
	 */
	public void rotate_move(float x, float y) {
		float diff_x = item_rect.centerX() - x;
		float diff_y = item_rect.centerY() - y;
		
		float angle = (float) Math.toDegrees((float) Math.atan2(diff_y, diff_x));
		setAngle(angle - startAngle);
		
		diff_x = Math.abs(diff_x);
		diff_y = Math.abs(diff_y);
		setScale((float) Math.sqrt(diff_x * diff_x + diff_y * diff_y) / getStartDistance());
		
		invalidate();
	}

	public void scrollBy(float gap_x, float gap_y) {
		// Moves the stored center by the delta; setStampXY already rebuilds item_rect and the
		// ratio, and the next line repeats that.
		setStampXY(getStampX() + gap_x, getStampY() + gap_y);
		setStampPosition();
		invalidate();
	}
	
	/**
	 * Does nothing in this class.
	 */
	public void scrollBy(MotionEvent event) { }
	
	public void scrollByForStitch(Rect rect) {
		// Overwrites the shared clip rectangle used by every item, then rebuilds this item's
		// rectangle.
		DecoParentLayout.clipRect.set(rect);

		setStampPosition();
		invalidate();
	}

	public void setAngle(float angle) {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			collageAngle = angle;
		} else if(layoutType == Layout.LayoutType.Stitch) {
			stitchAngle = angle;
		} else {
			frameAngle = angle;
		}
	}

	/**
	 * Order matters: size before the bounds that use it, rectangles before setStampPosition fills
	 * them, and item_rect before setStartDistanceAndAngle reads its corner; isViewSet goes true
	 * only at the end.
	 */
	public void setBasicSetting(int view_w, int view_h, boolean isRandomPosition) {
        viewW = view_w;
        viewH = view_h;

        setItemSize();
		setDefaultPosition(isRandomPosition);

        float halfStampW = getHalfStampW();
        float halfStampH = getHalfStampH();

        deco_stamp.setBounds(
                (int) (getStampX() - halfStampW),
                (int) (getStampY() - halfStampH),
                (int) (getStampX() + halfStampW),
                (int) (getStampY() + halfStampH));

		item_rect = new Rect();
		item_line_rect = new Rect();

		setStampPosition();

		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setAntiAlias(true);

		options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// Each call decodes a fresh button bitmap; dispose recycles it.
		size_button = BitmapFactory.decodeResource(getResources(), R.drawable.stamp_substamp_size, options);
		button = new BitmapDrawable(getResources(), size_button);
		buttonW = Util.changeDipToPixels(context, 20);

		setStartDistanceAndAngle();
		
		isViewSet = true;
		
		invalidate();
	}

	/**
	 * Tablets only. Stitch shifts x by how far clipRect.left moved since it was saved, e.g. saved
	 * 100, now 140, x 300 becomes 340, then saves the new left; other layouts rebuild the center
	 * from the stored ratio.
	 */
	public void setConfigurationChange() {
		if(JBDevice.getScreenType().isTablet()) {
			Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

			Rect clipRectTemp = new Rect(DecoParentLayout.clipRect);

			if (layoutType == Layout.LayoutType.Stitch) {
				float x = stitchX + clipRectTemp.left - savedClipRectLeft;
				float y = stitchY;

				savedClipRectLeft = DecoParentLayout.clipRect.left;
				setStampXY(x, y);
				setLineRect();
				invalidate();
			} else {
				PointF pointF = getPositionRatioValues();
				setStampXY(clipRectTemp.width() * pointF.x + clipRectTemp.left, clipRectTemp.height() * pointF.y + clipRectTemp.top);
				setLineRect();
				invalidate();
			}


		}
	}

	public void setDefaultPosition(boolean isRandomPosition) {
		if (isPhotoStamp) {
			isPhotoStamp = false;
			isRandomPosition = false;
		}

		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		// On first apply, place the item at a default or random position
		if (layoutType == Layout.LayoutType.Collage) {
			// Math.ceil treats any value in (-2,-1] as the unplaced marker, e.g. -1.5 ceils to -1.
			// A placed item is rebuilt from its ratio inside the current clip rectangle.
			if (Math.ceil(collageX) != -1 || Math.ceil(collageY) != -1) {
				PointF pointF = getPositionRatioValues();

				collageX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
				collageY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;

			} else {
				if (isRandomPosition) {
					float maxRandRange = Util.changeDipToPixels(context, 50);
					// Horizontal jitter of about plus or minus 25 dp: with 150 px, randomInt gives
					// 0..149 and the shift is -75..74. The angle below falls in -20..19 degrees.
					int x = (int) (randomInt((int) maxRandRange) - maxRandRange / 2);

					int angle = randomInt(40) - 20;

					float y;
					if (item_type == TEXT_ITEM) {
						collageX = DecoParentLayout.clipRect.centerX() + x;
						// Text goes a quarter of the clip height above center; stamps, below, go a
						// quarter of the clip width down.
						y = DecoParentLayout.clipRect.centerY() - DecoParentLayout.clipRect.height() * 0.25f;

					} else if (item_type == STAMP_ITEM) {
						collageX = DecoParentLayout.clipRect.centerX() + x;
						y = DecoParentLayout.clipRect.centerY() + DecoParentLayout.clipRect.width() * 0.25f;

					} else {
						collageX = DecoParentLayout.clipRect.centerX();
						y = DecoParentLayout.clipRect.centerY();
					}

					collageY = y;
					collageAngle = angle;
					collageScale = 1.0f;
					// The random branch returns here, so setPositionRatio is not called for it.
					return;
				} else {
					collageX = DecoParentLayout.clipRect.centerX();
					collageY = DecoParentLayout.clipRect.centerY();
					collageAngle = 0;
				}

				collageScale = 1.0f;
				setPositionRatio();
			}
		} else if (layoutType == Layout.LayoutType.Stitch) {
			if (Math.ceil(stitchX) != -1 || Math.ceil(stitchY) != -1) {
				// Keeps a placed item inside a shrunken strip: if the clip is shorter than the
				// view it is re-centered vertically, otherwise it moves up by how much the clip
				// height changed.
				if (DecoParentLayout.clipRect.height() < getViewH() && DecoParentLayout.clipRect.height() < stitchY) {
					stitchY = DecoParentLayout.clipRect.centerY();
				} else if (DecoParentLayout.clipRect.height() < stitchY) {
					stitchY = stitchY - DecoParentLayout.getChangedClipRectHeight();
				}
			} else {
				if (isRandomPosition) {
					float maxRandRange = Util.changeDipToPixels(context, 50);
					int x = (int) (randomInt((int) maxRandRange) - maxRandRange / 2);

					int angle = randomInt(40) - 20;

					float totalY;
					if (item_type == TEXT_ITEM) {
						stitchX = getViewW() / 2 + x;
						totalY = getViewH() * 0.5f * 0.5f;
					} else if(item_type == STAMP_ITEM) {
						stitchX = getViewW() / 2 + x;
						totalY = getViewH() * 0.5f * 1.5f;
					}  else {
						stitchX = getViewW() / 2 + x;
						totalY = getViewH() / 2;
					}

					stitchY = totalY;
					// Stitch coordinates are stored without the stitch offset, which is subtracted
					// here and added back when drawing.
					stitchX = stitchX - DecoLayout.stitchOffset.x;
					stitchY = stitchY - DecoLayout.stitchOffset.y;
					stitchAngle = angle;
				} else {
					stitchX = DecoLayout.deco_item_layout.getWidth() / 2 - DecoLayout.stitchOffset.x;
					stitchY = DecoLayout.deco_item_layout.getHeight() / 2 - DecoLayout.stitchOffset.y;
					stitchAngle = 0;
				}

				stitchScale = 1.0f;
				// Saved for setConfigurationChange, which measures later shifts of the clip from
				// this value.
				savedClipRectLeft = DecoParentLayout.clipRect.left;
			}
		} else {
			if (Math.ceil(frameX) != -1 || Math.ceil(frameY) != -1) {
				PointF pointF = getPositionRatioValues();
				frameX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
				frameY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
			} else {
				if (isRandomPosition) {
					float maxRandRange = Util.changeDipToPixels(context, 50);
					int x = (int) (randomInt((int) maxRandRange) - maxRandRange / 2);

					int angle = randomInt(40) - 20;

					if (item_type == TEXT_ITEM) {
						frameX = DecoParentLayout.clipRect.centerX() + x;
						frameY = DecoParentLayout.clipRect.centerY() - DecoParentLayout.clipRect.height() * 0.25f;
					} else if (item_type == STAMP_ITEM) {
						frameX = DecoParentLayout.clipRect.centerX() + x;
						frameY = DecoParentLayout.clipRect.centerY() + DecoParentLayout.clipRect.height() * 0.25f;
					}

					frameAngle = angle;
				} else {
					frameX = DecoParentLayout.clipRect.centerX();
					frameY = DecoParentLayout.clipRect.centerY();
					frameAngle = 0;
				}

				frameScale = 1.0f;
				setPositionRatio();
			}
		}
	}

	public void setFlip() {
		// Toggles between 1 and -1.
		flip *= -1;
	}

	public void setFlip(float flip) {
		this.flip = flip;
	}
	
	/**
	 * Takes the shorter intrinsic side capped at 100 as a size in dp for the narrower axis, keeps
	 * the aspect ratio, then shrinks to fit the clip. E.g. 80x200 at density 2: width 160 px,
	 * height 400; a 300 px clip height gives 120x300.
	 */
	protected void setItemSize() {
		if(deco_stamp.getIntrinsicHeight() > deco_stamp.getIntrinsicWidth()) {
			int view_size = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight()) > 100 ? 100 : Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());
			
			float ratio = Util.changeDipToPixels(context, view_size) / (float) deco_stamp.getIntrinsicWidth();
			itemW = (int) (deco_stamp.getIntrinsicWidth() * ratio);
			itemH = (int) (deco_stamp.getIntrinsicHeight() * ratio);
			
			float targetH = DecoParentLayout.clipRect.height();
			if(itemH > targetH) {
				float height_ratio = targetH / itemH;
				
				itemW = (int) (itemW * height_ratio);
				itemH = (int) targetH;
			}
		} else {
			int view_size = Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight()) > 100 ? 100 : Math.min(deco_stamp.getIntrinsicWidth(), deco_stamp.getIntrinsicHeight());
			
			float ratio = Util.changeDipToPixels(context, view_size) / (float) deco_stamp.getIntrinsicHeight();
			itemW = (int) (deco_stamp.getIntrinsicWidth() * ratio);
			itemH = (int) (deco_stamp.getIntrinsicHeight() * ratio);
			
			float targetW = DecoParentLayout.clipRect.width();
			if(itemW > targetW) {
				float width_ratio = targetW / itemW;
				
				itemW = (int) targetW;
				itemH = (int) (itemH * width_ratio);
			}
		}
	}

	public void setLineRect() {
		float scale = getScale();
		// Half extents times the scale, and on tablets the configuration ratio too, matching what
		// onDraw applies; width/2 is integer division.
		float line_width = (item_rect.width() / 2) * scale;
		float line_height = (item_rect.height() / 2) * scale;

		if(JBDevice.getScreenType().isTablet()) {
			line_width = (item_rect.width() / 2) * scale * DecoParentLayout.getCurrentConfigurationRatio();
			line_height = (item_rect.height() / 2) * scale * DecoParentLayout.getCurrentConfigurationRatio();
		}

		float centerX = item_rect.centerX();
		float centerY = item_rect.centerY();

		item_line_rect.set(
				(int) (centerX - line_width), 
				(int) (centerY - line_height), 
				(int) (centerX + line_width), 
				(int) (centerY + line_height));
	}

	/**
	 * Only text and stamp items, and only coordinates already placed on both axes, are rebuilt;
	 * both use the ratio getPositionRatioValues picks for the current layout.
	 */
	public void setNewStampPositionForRatio(Rect oldClipRect, Rect newClipRect) {
		if (item_type == STAMP_ITEM || item_type == TEXT_ITEM) {
			if (Math.ceil(collageX) != -1 && Math.ceil(collageY) != -1) {
				PointF pointF = getPositionRatioValues();
				collageX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
				collageY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
			}

			if (Math.ceil(frameX) != -1 && Math.ceil(frameY) != -1) {
				PointF pointF = getPositionRatioValues();
				frameX = DecoParentLayout.clipRect.width() * pointF.x + DecoParentLayout.clipRect.left;
				frameY = DecoParentLayout.clipRect.height() * pointF.y + DecoParentLayout.clipRect.top;
			}

			setStampPosition();
		}
	}

	/**
	 * Hides the outline at once without fading.
	 */
	public void setOffLines() {
		if(fadeout_line_handler.hasMessages(0)) fadeout_line_handler.removeMessages(0);
		remove_alpha = 0;
		drawFlag = false;
		DecoLayout.deco_item_layout.toggleClippingFlag(true);
		invalidate();
	}

	public void setPhotoStampFlag() {
		isPhotoStamp = true;
	}

	public void setPositionRatio() {
		// Stitch keeps no ratio, and a hidden collage item keeps its old one.
		if ((!isShown() && item_type == COLLAGE_ITEM) || LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
			return;
		}

		Rect clipRect = new Rect(DecoParentLayout.clipRect);

		// E.g. clip left 0, width 400, x 300 gives 0.75; a zero-size clip gives Infinity or NaN
		// from the float division.
		float xRatio = (getStampX() - clipRect.left) / clipRect.width();
		float yRatio = (getStampY() - clipRect.top) / clipRect.height();

		setPositionRatioValues(xRatio, yRatio);
	}
	
	/**
	 * Stops a running fade and hides the outline.
	 */
	public void setRemoveAnimationValues() {
		if(fadeout_line_handler.hasMessages(0)) fadeout_line_handler.removeMessages(0);
		DecoLayout.deco_item_layout.toggleClippingFlag(false);
		drawFlag = false;
	}
	
	public void setScale(float scale) {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if(scale < MIN_SCALE) {
			scale = MIN_SCALE; 
		} else if(scale > MAX_SCALE) {
			scale = MAX_SCALE;
		}

		if (layoutType == Layout.LayoutType.Collage) {
			collageScale = scale;
		} else if (layoutType == Layout.LayoutType.Stitch) {
			stitchScale = scale;
		} else {
			frameScale = scale;
		}
	}
	
	public void setSlotKey(int slotKey) {
		this.slotKey = slotKey;
	}

	/**
	 * Rebuilds item_rect around the stored center for the current layout and refreshes the ratio;
	 * it allocates the rectangles if needed, so it works before setBasicSetting has done so.
	 */
	public void setStampPosition() {
		float x = getStampX();
		float y = getStampY();

		if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
			x += DecoLayout.stitchOffset.x;
			y += DecoLayout.stitchOffset.y;
		}
		
		if(item_rect == null) item_rect = new Rect();
		if(item_line_rect == null) item_line_rect = new Rect();

        float halfStampW = getHalfStampW();
        float halfStampH = getHalfStampH();

		item_rect.set(
                (int) (x - halfStampW),
                (int) (y - halfStampH),
                (int) (x + halfStampW),
                (int) (y + halfStampH));

		setPositionRatio();
	}
	
	/**
	 * Stores the center for the current layout and rebuilds item_rect.
	 */
	public void setStampXY(float x, float y) {
		Layout.LayoutType layoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

		if (layoutType == Layout.LayoutType.Collage) {
			collageX = x;
			collageY = y;
		} else if(layoutType == Layout.LayoutType.Stitch) {
			stitchX = x;
			stitchY = y;
		} else {
			frameX = x;
			frameY = y;
		}

		setStampPosition();
	}

	protected void setStartDistanceAndAngle() {
		// Angle of the vector from the top-right corner to the center, e.g. 135 degrees for a
		// 100x100 box; rotate_move uses the same direction, so a touch on that corner gives angle
		// 0 and distance about 70.7.
		startAngle = (float) Math.toDegrees((float) Math.atan2(item_rect.centerY() - item_rect.top, item_rect.centerX() - item_rect.right));
		float diff_y = Math.abs(item_rect.centerY() - item_rect.top);
		float diff_x = Math.abs(item_rect.centerX() - item_rect.right);
		originalStartDistance = (float) Math.sqrt(diff_x * diff_x + diff_y * diff_y);
	}
}
