/*
 * Manages the stamp items kept in the shared DecoLayout.deco_list: it adds stamps and magazine
 * attachments as StampControlView children of the deco layout, copies and removes them with
 * animations, and turns touch events into move, scale, rotate and delete gestures. selected_item
 * is the deco_list index of the item being edited. Every add or remove is followed by
 * updateSelectedItemIndex, and the two sorting methods move the list entry and the view child
 * together so their top-to-bottom order matches. Touch, copy and remove entry points return early
 * while Common.isAnimationWorking is set, and the animation listeners set and clear that flag. It
 * also builds the clear, shop and network dialogs and routes the empty-canvas popup menu to the
 * gallery.
 */
package com.privodex.Moldiv.deco;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.billing.DecoShopUtil;
import com.privodex.Moldiv.deco.sticker.StickerCategory;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.sticker.StickerItem;
import com.privodex.Moldiv.deco.sticker.StickerObject;
import com.privodex.Moldiv.deco.sticker.drag.DragSortListView;
import com.privodex.Moldiv.deco.sticker.stamp.ExpandableGroupAdapter;
import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.deco.sticker.stamp.StampInfo;
import com.privodex.Moldiv.deco.sticker.stamp.StampItemInfo;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.MagazineAttachment;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.Intent_function;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Besides handling deco touches, it serves as the drop listener that reorders
 * DecoShopUtil.stampItemState and as the child-click and edit-button callback target of the stamp
 * group adapter.
 */
public class StampLayout implements DragSortListView.DropListener, ExpandableGroupAdapter.ChildClickListener,
		ExpandableGroupAdapter.EditButtonDelegate {

	private static final String TAG = "StampLayout";
	/**
	 * Ids accepted by createDialog(int); MOVE_TO_EXPAND follows a group unlock in
	 * updateUiForStampShop, and NETWORK_DISCONNECTED is shown by NetworkCheckClickListener when no
	 * connection is available.
	 */
	private final int MOVE_TO_EXPAND = 1010;
	private final int NETWORK_DISCONNECTED = 1011;

	public final static int BACK_BUTTON = -1;
	public final static int STAMP_BUTTON = 100;

	private Context context;
	private RelativeLayout deco_item_layout;

	protected GestureDetector mGestureDetector;

	protected GestureListener mGestureListener;

	/**
	 * True while two fingers drive the selected item; set on ACTION_POINTER_DOWN and cleared by
	 * resetMultiPointUp or ACTION_UP.
	 */
	private boolean isMulti;
	/**
	 * True while the dragged item is over the delete position reported by the delegate, so that
	 * ACTION_UP removes it instead of settling it.
	 */
	private boolean isRemove;
	/**
	 * Set by startPushAction; while true, deco_item_listener sends raw events to the item's
	 * scrollBy(MotionEvent) instead of the gesture detector.
	 */
	private boolean isLongPress;
	/**
	 * Set by setInactiveSubButtons once no stamp is left, so the next addStamp turns the copy and
	 * delete buttons back on.
	 */
	private boolean isEmpty;

	/**
	 * touch_scale is the finger distance at the first two-finger move and previous_scale is the
	 * item scale at pointer down; 0 in touch_scale means no baseline has been taken yet.
	 */
	private float touch_scale;
	private float previous_scale;

	/**
	 * Same scheme as the scale pair, in degrees: the angle of the finger line at the first move,
	 * and the item angle at pointer down.
	 */
	private float touch_degree;
	private float previous_degree;

	/**
	 * Last two-finger midpoint after the gap offset is added; 0 means no midpoint has been
	 * recorded yet.
	 */
	private float previousY;
	private float previousX;

	/**
	 * Offset from the finger midpoint to the item center at pointer down, added to later midpoints
	 * so the item keeps its position relative to the fingers instead of jumping to the midpoint.
	 */
	private float previous_gap_x;
	private float previous_gap_y;

	private ImageView mainSub_Stamp_erase;
	private ImageView mainSub_Stamp_copy;
	private StickerCategoryLayout stickerCategoryLayout;

	private LayoutViewController controller;
	
	private View.OnClickListener buy_listener = new NetworkCheckClickListener();
	private ExpandableListView.OnGroupClickListener groupClickListener = new StampGroupClickListener();
	private View.OnClickListener poster_listener = new PosterClickListener();
	
	/**
	 * Read from preferences in the constructor, defaulting to true when the key is absent.
	 */
	public static boolean isFreeStampTapHereOn;
	/**
	 * Created lazily by randomInt and shared by all instances.
	 */
	private static Random randomGenerator;
	
	/**
	 * Resets the temporary-selection flag on every stamp item; other item types carry no such flag
	 * and are skipped.
	 */
	private void clearSelectedTempIndex() {
		for(int i = 0; i < DecoLayout.deco_list.size(); i++) {
			if(DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				((StampControlView)DecoLayout.deco_list.get(i)).isTempSelectedItem = false;
			}
		}
	}
	
	/**
	 * Returns the lowest index whose stamp has the temporary flag, or -1 when none does.
	 */
	private int getSelectedTempIndex() {
		for(int i = 0; i < DecoLayout.deco_list.size(); i++) {
			if(DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				if(((StampControlView)DecoLayout.deco_list.get(i)).isTempSelectedItem) {
					return i;
				}
			}
		}

		return -1;
	}
	
	/**
	 * Keeps at most one stamp flagged: -1 clears them all, a stamp index clears the others and
	 * flags that one, and a non-stamp index leaves the flags as they are. An out-of-range index
	 * throws inside get before anything is cleared, and the exception is swallowed.
	 */
	public void setSelectedTempIndex(int index) {
		try {
			if(index == -1) {
				clearSelectedTempIndex();
				return;
			}
			
			if(DecoLayout.deco_list.get(index).item_type == DecoControlView.STAMP_ITEM) {
				clearSelectedTempIndex();
				((StampControlView)DecoLayout.deco_list.get(index)).isTempSelectedItem = true;
			}
			
		} catch(Exception e) {
			return;
		}
	}

	/**
	 * Sets selected_item even when the index is not a stamp, in which case only the field changes.
	 */
	private void setSelectedItemPosition(int index) {
		setSelectedTempIndex(index);
		selected_item = index;
	}
	
	/**
	 * Re-derives selected_item from the flags before returning it, so callers see the flagged
	 * stamp when there is one.
	 */
	public int getSelectedItemIndex() {
		checkSelectedItem();
		
		return selected_item;
	}
	
	/**
	 * A flagged stamp wins; otherwise the last stamp in the list, which is the topmost one, is
	 * chosen. With no stamp at all, selected_item keeps its old value.
	 */
	public void checkSelectedItem() {
		int temp_index = getSelectedTempIndex();
		if(temp_index == -1) {
			for(int i = DecoLayout.deco_list.size()-1; i >= 0; i--) {
				if(DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}
		} else {
			selected_item = temp_index;
		}
	}
	
	/**
	 * cont must be an Activity because the copy and erase buttons are looked up with findViewById
	 * on it.
	 */
	public StampLayout(Context cont, RelativeLayout item_layout, LayoutViewController controller) {
		context = cont;
		this.controller = controller;
		deco_item_layout = item_layout;
		mainSub_Stamp_copy = (ImageView) ((Activity) cont).findViewById(R.id.mainSub_Stamp_copy);
		mainSub_Stamp_erase = (ImageView) ((Activity) cont).findViewById(R.id.mainSub_Stamp_erase);
		
		isFreeStampTapHereOn = Common.pref.getBoolean(Constants.PREF_KEY_STAMP_TAP, true);
		
		mGestureListener = new GestureListener();
		// The trailing true makes the detector ignore multitouch, because two-finger gestures are
		// handled directly in deco_item_listener.
		mGestureDetector = new GestureDetector(cont, mGestureListener, null, true);

	}

	/**
	 * Index into DecoLayout.deco_list; -1 means no item is selected.
	 */
	public int selected_item = -1;
	
	/**
	 * isScale means the down hit the item's scale handle, and isStamp means it hit the item body;
	 * ACTION_UP clears both.
	 */
	public boolean isScale;
	public boolean isStamp;

	/**
	 * getRandomValue draws from 0 to 199 and recenters by 100, giving -100 to 99 before the push
	 * away from zero.
	 */
	private static final int BASE_RANDOM_VALUE = 200;
	private static final int RELATIVE_POSITION_VALUE = BASE_RANDOM_VALUE / 2;
	private static final float MAX_POS_RATIO_VALUE = 1.5f;
	/**
	 * Coin-flip range for randomInt: a result of 1 means negative and 0 means positive.
	 */
	private static final int ANIMATION_PART = 2;

	/**
	 * Delay in milliseconds before the removed item's remove_scale_handler message fires.
	 */
	private static final int REMOVE_DURATION_PIVOT = 100;
	private static final int REMOVE_ANIMATION_DURATION = 500;

	private static final int DOUBLE_TAPPED_ANIMATION_DURATION = 150;
	
	/**
	 * Factor applied to the push distance that getRatioToMove computes for each neighbouring item.
	 */
	private static final float SPEED_SIZE_RATIO_VALUE = 1.15f;
	
	private static final int COPY_ANIMATION_DURATION = 300;
	
	/**
	 * The long-pressed item shrinks to 70% and back while its neighbours are pushed away.
	 */
	private static final float SINGLE_TAP_ANIMATION_SCALE = 0.7f;

	private static final int TAPPED_ANIMATION_UNIT_DURATION = 250;
	/**
	 * Full shuffle time; each leg of the reversed, once-repeated animation lasts half of it, 250
	 * ms.
	 */
	private static final int TAPPED_ANIMATION_SHUFFLE_DURATION = TAPPED_ANIMATION_UNIT_DURATION * 2;

	private Intent_function intent_function = new Intent_function(context);

	/**
	 * On the first call the generator is seeded from the current time in milliseconds; it returns
	 * a value from 0 up to maxValueInt minus 1.
	 */
	private static int randomInt(int maxValueInt) {
		if(randomGenerator == null) {
			Time time = new Time();
			time.setToNow();
			long current_time = time.toMillis(false);

			randomGenerator = new Random(current_time);
		}

		return randomGenerator.nextInt(maxValueInt);
	}


	/**
	 * Offset used to place a copy: a draw of -100..99 is pushed 50 further from zero, giving
	 * -150..-51 or 50..149. A draw of 30 gives -70 and then -120, and a draw of 100 gives 0 and
	 * then 50, so a copy lands at least 50 pixels away on each axis before clamping.
	 */
	private static float getRandomValue() {
		float relative_pos = 0f;

		int random_value = randomInt(BASE_RANDOM_VALUE) - RELATIVE_POSITION_VALUE;
		relative_pos = (random_value < 0) ? -RELATIVE_POSITION_VALUE/2f : RELATIVE_POSITION_VALUE/2f;

		return random_value + relative_pos;
	}

	/**
	 * True when the current touch owns an item by any of the four gesture flags.
	 */
	private boolean isTouchStamp() {
		return isStamp || isScale || isMulti || isRemove;
	}

	/**
	 * Touch handler for the deco layer. In Stamp mode with no deco items it opens the slot popup
	 * menu instead. Otherwise it hit-tests on down (a touch that grabs no item is left to the
	 * slots below), moves, scales and rotates the selected item, and on up
	 * either removes it or pulls it back toward the canvas. Events are ignored while
	 * Common.isAnimationWorking is set, so an item cannot be grabbed mid-animation.
	 */
	public boolean deco_item_listener(MotionEvent event) {
		// Returning true consumes the event, so nothing under the deco layer reacts while an
		// animation runs.
		if(Common.isAnimationWorking) {
			return true;
		}
		
		float posX = event.getRawX();
		float posY = event.getRawY();

		// With an empty deco list in Stamp mode, the touch opens the slot popup menu anchored at
		// the first image-filled slot, and false is returned so the event continues to the views
		// below.
		if(DecoLayout.deco_list.isEmpty() && EditActivity.current_main_page == EditActivity.EditMode.Stamp) {

			new EditActivity();
			EditActivity.subviewController.hideShuffleTapHere();
			EditActivity.subviewController.hideTapHere();

			// Slot taps stay off while the popup is open; popupMenuActionHandler turns them back
			// on in both onButtonUp and cancelled.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

			View current_view = controller.wrapView;

			SlotView slotView = SlotManager.sharedInstance().getSlot(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());
			PointF centerPoint = slotView.getCenterPoint();

			// Convert centerPoint to absolute point.
			centerPoint.set(centerPoint.x + current_view.getX()	+ controller.view.getX() + slotView.getX(), centerPoint.y + current_view.getY() + controller.view.getY() + slotView.getY());

			// When the wrapper view is scaled, the point is mapped through the same scale around
			// the wrapper's center. For example, scale 0.5 around (500, 500) maps (700, 500) to
			// (600, 500).
			if(current_view.getScaleX() != 1f || current_view.getScaleY() != 1f) {

				Matrix matrix = new Matrix();

				matrix.postScale(current_view.getScaleX(), current_view.getScaleY(), current_view.getX() + current_view.getWidth() / 2.0f, current_view.getY()  + current_view.getHeight() / 2.0f);

				float pointCoord[] = new float[] {centerPoint.x, centerPoint.y};

				matrix.mapPoints(pointCoord);

				centerPoint.set(pointCoord[0], pointCoord[1]);
			}

			PopupMenu popupMenu = new PopupMenu(context);
			Rect globalVisibleRect = new Rect();
			controller.view.getGlobalVisibleRect(globalVisibleRect);

			// Shrink the visible rect to 90% around its center.
			RectF canvasFrame = new RectF(globalVisibleRect);
			Matrix matrix = new Matrix();
			matrix.postScale(0.9f, 0.9f, globalVisibleRect.centerX(), globalVisibleRect.centerY());
			matrix.mapRect(canvasFrame);

			// RectF to Rect.
			globalVisibleRect.set((int) canvasFrame.left, (int) canvasFrame.top, (int) canvasFrame.right, (int) canvasFrame.bottom);


			Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
			// The last argument is true when the slot's image key is 0, which is the value the
			// code treats as a slot without an image.
			popupMenu.setMenuType(context, layout.getType(), layout.getNumberOfSlots(), !(slotView.getImageKey() != 0));
			// The anchor is a 20 by 20 pixel square around the slot center, and the popup is
			// limited to the canvas frame shrunk to 90%.
			popupMenu.setShowRect(new Rect((int)centerPoint.x - 10, (int)centerPoint.y - 10, (int)centerPoint.x + 10, (int)centerPoint.y + 10), globalVisibleRect);

			popupMenu.setDelegate(popupMenuActionHandler);
			popupMenu.setSlotNumber(SlotManager.sharedInstance().getfirstImageFilledSlotNumber());

			EditActivity.subviewController.addViewOnPopupMenuLayer(popupMenu);
			popupMenu.showAnimate();

			return false;
		}


		// Masking strips the pointer index bits, so pointer down and pointer up arrive as
		// ACTION_POINTER_DOWN and ACTION_POINTER_UP for any finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Hit-testing runs from the end of the list, the topmost item, downward. Text items
			// are skipped, stamps are skipped outside Stamp mode and collages are skipped unless
			// in collage mode, and the first item whose body or handle is hit is taken.
			for (int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {

				if(DecoLayout.deco_list.get(i).item_type == DecoControlView.TEXT_ITEM)
					continue;

				if((DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM && (EditActivity.current_main_page != EditActivity.EditMode.Stamp)))
					continue;

				if(DecoLayout.deco_list.get(i).item_type == DecoControlView.COLLAGE_ITEM && !(((CollageControlView) DecoLayout.deco_list.get(i)).isCollageMode)) {
					continue;
				}

				DecoControlView.TouchStatus inRect = DecoLayout.deco_list.get(i).checkTouch(posX, posY);
				if (inRect == DecoControlView.TouchStatus.STAMP) {

					// A second down on the already selected, drawn item marks it as clicked;
					// onScroll clears that mark as soon as the finger moves.
					if (selected_item == i) {
						if(DecoLayout.deco_list.get(i).drawFlag) {
							DecoLayout.deco_list.get(selected_item).isStampClick = true;
						}
					}

					// Lines of the previously selected item are turned off before the selection
					// moves to the new index.
					setOffGuideLine(selected_item);
					setSelectedItemPosition(i);
					isStamp = true;
				} else if (inRect == DecoControlView.TouchStatus.SCALE) {
					
					setOffGuideLine(selected_item);
					setSelectedItemPosition(i);
					isScale = true;
				}

				// The loop stops at the first hit; the flags it tests were all cleared by the
				// previous ACTION_UP.
				if (!isTouchStamp()) {
					continue;
				}
				break;
			}

			// A touch that grabs no item returns false, so the slots under the deco layer can
			// handle it.
			if (!isTouchStamp()) {
				return false;
			}

			if (delegate != null) {
				delegate.onDecoItemTouchBegin(200);
			}

			// Any exception from the index lookup or the fade is caught, so it cannot abort the
			// down event.
			try {
				DecoLayout.deco_list.get(selected_item).fadeInLines();
			} catch (Exception e) {
			}
			break;
		}

		// The delegate is told the touch ended whether or not an item was grabbed; an item over
		// the delete position is animated away, and any other item fades its guide lines and is
		// pulled back toward the canvas.
		case MotionEvent.ACTION_UP: {
			if (delegate != null) {
				delegate.onDecoItemTouchEnd(200);
			}

			if (isTouchStamp()) {
				if(isRemove) {
					itemRemoveButton();
				} else {
					DecoLayout.deco_list.get(selected_item).fadeOutLines(800);
					itemPositionReturnToCanvas();
				}

				isRemove = false;
				isScale = false;
				isStamp = false;
				isMulti = false;

				// Ending a long press also resets the item's long-touch values, so the next touch
				// starts from a normal state.
				if (isLongPress) {
					isLongPress = false;
					DecoLayout.deco_list.get(selected_item).resetLongTouchValues();
					break;
				}
				break;
			}
			// False lets an ungrabbed touch fall through to the views below.
			return false;
		}

		case MotionEvent.ACTION_MOVE: {
			
			// In a magazine layout, moving a magazine attachment enables the adjust-reset button.
			// The cast expects the selected item to be a stamp.
			if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
				if(((StampControlView)DecoLayout.deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
					EditActivity.subviewController.setAdjustResetButtonEnabled(true);
				}
			}

			// Two-finger move: the midpoint of pointers 0 and 1 plus the stored gap gives the new
			// item center, and the item is shifted by the change since the last midpoint.
			if (isMulti) {

				float x1, x2, y1, y2, length_x, length_y, mid_x, mid_y,
				new_x, new_y;

				x1 = event.getX(0);
				y1 = event.getY(0);
				x2 = event.getX(1);
				y2 = event.getY(1);

				length_x = x1 - x2;
				length_y = y1 - y2;

				mid_x = ((x2 + (length_x / 2)) + previous_gap_x);
				mid_y = ((y2 + (length_y / 2)) + previous_gap_y);

				new_x = mid_x - previousX;
				new_y = mid_y - previousY;

				// Zero is the unset value, so no shift is applied until a real previous midpoint
				// exists.
				if (previousX != 0 && previousY != 0 ) {
					DecoLayout.deco_list.get(selected_item).scrollBy(new_x, new_y);


				}


				previousX = mid_x;
				previousY = mid_y;

				// Scale
				float length_x_len = Math.abs(length_x);
				float length_y_len = Math.abs(length_y);

				// The finger distance is the length of the vector between the two pointers;
				// fingers 300 pixels apart horizontally and 400 vertically give 500.
				float current_scale = (float) Math.sqrt(length_x_len * length_x_len + length_y_len * length_y_len);

				if (touch_scale == 0f) {
					touch_scale = current_scale;
				}

				// The scale changes by the relative stretch since the first move. With
				// previous_scale 1.0, touch_scale 200 and current_scale 300, the result is 1.0 +
				// (1.5 - 1) = 1.5.
				float scale_result = previous_scale + ((current_scale / touch_scale) - 1.0f);
				DecoLayout.deco_list.get(selected_item).setScale(scale_result);

				// Degree
				float current_degree = (float) Math.toDegrees((float) Math.atan2(length_y, length_x));

				// The angle of the finger line comes from atan2 in degrees; the change from the
				// first move is added to the angle at pointer down. With a touch degree of 30, a
				// current degree of 45 and a previous angle of 10, the result is 25.
				if (touch_degree == 0f) {
					touch_degree = current_degree;
				}

				float degree_result = previous_degree + (current_degree - touch_degree);
				DecoLayout.deco_list.get(selected_item).setAngle(degree_result);

				ImageView deleteIcon;
				int deleteIconId;
				// The delegate decides whether the item is over the delete spot; the erase icon
				// switches to its touch image there, and otherwise shows its active or inactive
				// image depending on whether any stamp exists.
				if(delegate.isRemovePosition(selected_item)) {
					isRemove = true;

					deleteIcon = mainSub_Stamp_erase;
					deleteIconId = R.drawable.text_sub_delete_touch;

				} else {
					isRemove = false;

					if(checkHasStampItem()) {
						deleteIcon = mainSub_Stamp_erase;
						deleteIconId = R.drawable.text_sub_delete_button_switch;
					} else {
						deleteIcon = mainSub_Stamp_erase;
						deleteIconId = R.drawable.text_sub_delete_inactive;
					}
				}

				deleteIcon.setImageResource(deleteIconId);

				if(delegate != null) {
					// The drag delta is passed to the delegate with its sign inverted, in the same
					// way onScroll does.
					delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) event.getRawX(), (int) event.getRawY()), (int)-new_x, (int)-new_y);
				}

			}
			
			if (!isTouchStamp()) {
				return false;
			}
			break;
		}

		// A second finger turns a scale-handle gesture into a body gesture and records the center,
		// gap, scale and angle baselines that the move branch needs. It does nothing when no item
		// is selected.
		case MotionEvent.ACTION_POINTER_DOWN:
			if (this.selected_item != -1) {
				if (isScale) {
					isScale = false;
					isStamp = true;
				}

				isMulti = true;

				previousX = DecoLayout.deco_list.get(selected_item).getCenterX();
				previousY = DecoLayout.deco_list.get(selected_item).getCenterY();

				float x1, x2, y1, y2;

				x1 = event.getX(0);
				y1 = event.getY(0);
				x2 = event.getX(1);
				y2 = event.getY(1);

				float mid_x = (x2 + (x1 - x2) / 2);
				float mid_y = (y2 + (y1 - y2) / 2);

				// The gap makes the first midpoint equal the item center; a center of (300, 400)
				// and a midpoint of (280, 420) give a gap of (20, -20).
				previous_gap_x = previousX - mid_x;
				previous_gap_y = previousY - mid_y;

				previous_scale = DecoLayout.deco_list.get(selected_item).getScale();
				previous_degree = DecoLayout.deco_list.get(selected_item).getAngle();

				// Clipping is turned off so the item can be dragged past the canvas edge;
				// RemoveAnimationListener turns it back on when a removal ends.
				DecoLayout.deco_item_layout.toggleClippingFlag(false);
			}
			break;

		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends the two-finger gesture and clears its baselines.
			resetMultiPointUp();
			break;
		}


		// During a long press the item follows the raw events itself; otherwise the gesture
		// detector supplies single taps, scrolls, long presses and double taps.
		if(isLongPress) {
			DecoLayout.deco_list.get(selected_item).scrollBy(event);
		} else {
			mGestureDetector.onTouchEvent(event);
		}

		return true;
	}

	public static enum LayoutArea {LEFT, TOP, RIGHT, BOTTOM}
	/**
	 * In getRatioToMove, a slope above 60 or one that is not a finite number is replaced by 0.01
	 * times a draw of 0..599, that is 0 to 5.99.
	 */
	private static final float NOISE_COEFFICIENT_VALUE = 0.01f;
	private static final int SLOPE_LIMIT_VALUE = 60;

	/**
	 * Computes how far item index is pushed away from the long-pressed rect, as a pair of
	 * fractions for a parent-relative translate. The push runs along the line from the pressed
	 * center to the item center, so a farther item gets a shorter push.
	 */
	private PointF getRatioToMove(final int index, Rect singleTappedRect) {
		final boolean isPositiveSpeedX, isPositiveSpeedY;
		final Rect rect = DecoLayout.deco_list.get(index).getItemRect();
		final float relativePositX, relativePositY, distX;
		float distY;
		float p_speedX, p_speedY;
		float slope = 0;
		boolean isMinusSlope;

		distY = rect.centerY() - singleTappedRect.centerY();
		distX = rect.centerX() - singleTappedRect.centerX();

		// The slope stays 0 when the centers share a row or a column, which gives a purely
		// horizontal push.
		if(distY != 0f && distX != 0f)
			slope = Math.abs(distY / distX);

		isMinusSlope = Float.isNaN(slope) || Float.isInfinite(slope);

		// Steep or invalid slopes are replaced by a random one.
		if(slope > SLOPE_LIMIT_VALUE || isMinusSlope)
			slope = NOISE_COEFFICIENT_VALUE * randomInt(600);

		// Half the diagonal of the pressed rect, minus half the center-to-center distance, is the
		// length of the push.
		float distance_screen_diagonal_to_center = (float) (Math.sqrt(singleTappedRect.width() * singleTappedRect.width() + singleTappedRect.height() * singleTappedRect.height()) / 2);

		float distance_item_to_center = (float) (Math.sqrt(Math.pow(rect.centerY() - singleTappedRect.centerY(), 2) + Math.pow(rect.centerX() - singleTappedRect.centerX(), 2)) / 2);

		float p_distance_to_frame = distance_screen_diagonal_to_center - distance_item_to_center;

		// The push length is split into an x part of length / sqrt(slope² + 1), scaled by 1.15,
		// and a y part of x times slope. For a 400x300 pressed rect and an item 80 pixels right
		// and 60 pixels below, slope 0.75 and length 250 - 50 = 200 give x = 184 and y = 138.
		double sqrt_speed = (Math.pow(p_distance_to_frame, 2) / (Math.pow(slope, 2) + 1));
		float distSpeed = (float) (Math.sqrt(sqrt_speed) * SPEED_SIZE_RATIO_VALUE);

		distY = distSpeed * slope;

		relativePositX = Math.abs(rect.centerX() - singleTappedRect.centerX());
		relativePositY = Math.abs(rect.centerY() - singleTappedRect.centerY());

		// Within 2 pixels on an axis, the direction is chosen at random; otherwise the item moves
		// away from the pressed center on that axis.
		if(relativePositX <= 2)
			isPositiveSpeedX = randomInt(ANIMATION_PART) != 1;
		else
			isPositiveSpeedX = !(rect.centerX() < singleTappedRect.centerX());

		if(relativePositY <= 2)
			isPositiveSpeedY = randomInt(ANIMATION_PART) != 1;
		else
			isPositiveSpeedY = !(rect.centerY() <= singleTappedRect.centerY());

		p_speedX = isPositiveSpeedX ? distSpeed : -distSpeed;
		p_speedY = isPositiveSpeedY ? distY : -distY;

		float scaleValue = DecoLayout.deco_list.get(index).getScale();

		// The limit is 1.5 item widths or heights divided by the item scale.
		float max_speedX = MAX_POS_RATIO_VALUE * rect.width() / scaleValue;
		float max_speedY = MAX_POS_RATIO_VALUE * rect.height() / scaleValue;
		// The ratio is the smaller of speed and limit over the larger. A 200x100 item at scale 1
		// has limits of 300 and 150, so the speeds 184 and 138 give 0.613 and 0.92.
		float max_ratioX = Math.min(p_speedX, max_speedX) / Math.max(p_speedX, max_speedX);
		float max_ratioY = Math.min(p_speedY, max_speedY) / Math.max(p_speedY, max_speedY);

		// A zero limit can make the division infinite; that axis is then set to 0, so the item
		// does not move on it.
		if(Float.isInfinite(max_ratioX))
			max_ratioX = 0f;

		if(Float.isInfinite(max_ratioY))
			max_ratioY = 0f;

		return new PointF(max_ratioX, max_ratioY);
	}

	/**
	 * Works on selected_item and does nothing when the list is empty or the index is out of range.
	 */
	private void setOffGuideLine(int slot_number) {
		if(DecoLayout.deco_list != null) {
			if (DecoLayout.deco_list.size() > 0) {
				if(selected_item >= 0) {
					if(DecoLayout.deco_list.size() > selected_item) {
						DecoLayout.deco_list.get(selected_item).setOffLines();
					}
				}
			}
		}
	}

	/**
	 * Zero resets the baselines to their unset values, so the next pointer down and first move
	 * take fresh ones.
	 */
	private void resetMultiPointUp() {
		isMulti = false;

		previousX = 0;
		previousY = 0;

		touch_scale = 0;

		previous_scale = 0;
		touch_degree = 0;
		previous_degree = 0;

		if(isLongPress) {
			isLongPress = false;
			DecoLayout.deco_list.get(selected_item).resetLongTouchValues();
		}
	}



	/**
	 * The copy, which is selected_item, is hidden and then a posted message places it at the
	 * original's position plus getRandomValue on each axis. That position is clamped to the clip
	 * rect, narrowed by the stitch offset in stitch layouts, and the copy slides in from the
	 * original. For example, x 500 plus 80 against a maxX of 560 lands at 560 and animates from
	 * -60 to 0.
	 */
	private void copyAnimation(int copy_selected_stamp) {
		
		DecoLayout.deco_list.get(selected_item).setVisibility(View.INVISIBLE);
		
		Handler copyAnimationHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				// Set here and cleared in onAnimationEnd, so touches, copies and removals are
				// ignored while the copy slides in.
				Common.isAnimationWorking = true;

				float posX = DecoLayout.deco_list.get(copy_selected_stamp).getStampX();
				float posY = DecoLayout.deco_list.get(copy_selected_stamp).getStampY();
				float newPosX = 0, newPosY = 0;

				float bias = 0;
				float stitchBias = 0;
				if(controller.layout.getType() == Layout.LayoutType.Stitch) {
					bias = DecoLayout.stitchOffset.x;
					stitchBias = DecoLayout.stitchOffset.y;
				}

				float minX = DecoParentLayout.clipRect.left + bias;
				float maxX = DecoParentLayout.clipRect.right - bias;
				float minY = DecoParentLayout.clipRect.top + stitchBias;
				float maxY = DecoParentLayout.clipRect.bottom - stitchBias;

				newPosX = posX + getRandomValue();
				newPosY = posY + getRandomValue();

				if(newPosX > maxX) {
					newPosX = maxX;
				} else if(newPosX < minX) {
					newPosX = minX;
				}

				if(newPosY > maxY) {
					newPosY = maxY;
				} else if(newPosY < minY) {
					newPosY = minY;
				}

				DecoLayout.deco_list.get(selected_item).setStampXY(newPosX, newPosY);

				setOffGuideLine(copy_selected_stamp);

				// Starting at posX - newPosX makes the copy appear over the original and
				// decelerate to its new spot.
				Animation clearAnimation = new TranslateAnimation(posX - newPosX, 0, posY - newPosY, 0);
				clearAnimation.setDuration(COPY_ANIMATION_DURATION);
				clearAnimation.setInterpolator(AnimationUtils.loadInterpolator(context, android.R.anim.decelerate_interpolator));
				clearAnimation.setAnimationListener(new CopyAnimationListener());

				DecoLayout.deco_list.get(selected_item).fadeInLines();
				DecoLayout.deco_list.get(selected_item).startAnimation(clearAnimation);
			}

			class CopyAnimationListener implements Animation.AnimationListener {
				@Override
				public void onAnimationEnd(Animation animation) {
					// Animation이 끝났다는 플레그를 준다.
					Common.isAnimationWorking = false;

					DecoLayout.deco_list.get(selected_item).fadeOutLines(500);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// The copy becomes visible only when the slide starts, and is marked as set.
					DecoLayout.deco_list.get(selected_item).setVisibility(View.VISIBLE);
					DecoLayout.deco_list.get(selected_item).isViewSet = true;
				}
			}
			
		};
		
		copyAnimationHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Has an effect only for collage items. It maps the item rect's corners through its scale and
	 * angle around its center, and when all four corners fall outside the clip rect inset by 20%
	 * of its longer side, it shifts the item back until its nearest corner touches the inset
	 * frame.
	 */
	private void itemPositionReturnToCanvas() {
		DecoControlView decoView = DecoLayout.deco_list.get(selected_item);
		
		if(decoView.item_type == DecoControlView.COLLAGE_ITEM) {
			RectF clipFrame = new RectF();
			clipFrame.set(DecoParentLayout.clipRect);
			
			// A 1000x800 clip rect gives an inset of 200, so the inner frame spans 200..800 by
			// 200..600.
			float inset = 0.2f * Math.max(clipFrame.width(), clipFrame.height());
			
			RectF insetClipFrame = new RectF(clipFrame.left + inset, clipFrame.top + inset, clipFrame.right - inset, clipFrame.bottom - inset);
			
			float scale = decoView.getScale();
			float angle = decoView.getAngle();
			RectF decoFrame = new RectF(decoView.getItemRect());
			
			Matrix matrix = new Matrix();
			matrix.setScale(scale, scale, decoFrame.centerX(), decoFrame.centerY());
			matrix.postRotate(angle, decoFrame.centerX(), decoFrame.centerY());
			
			float left = decoFrame.left;
			float top = decoFrame.top;
			float right = decoFrame.right;
			float bottom = decoFrame.bottom;

			PointF topLeftVertex = new PointF();
			PointF topRightVertex = new PointF();
			PointF bottomLeftVertex = new PointF();
			PointF bottomRightVertex = new PointF();
			
			float pointCoord[] = new float[] {left, top};
			
			matrix.mapPoints(pointCoord);
			topLeftVertex.set(pointCoord[0], pointCoord[1]);
			
			pointCoord[0] = right;
			pointCoord[1] = top;

			matrix.mapPoints(pointCoord);
			topRightVertex.set(pointCoord[0], pointCoord[1]);
			
			pointCoord[0] = left;
			pointCoord[1] = bottom;

			matrix.mapPoints(pointCoord);
			bottomLeftVertex.set(pointCoord[0], pointCoord[1]);
			
			pointCoord[0] = right;
			pointCoord[1] = bottom;

			matrix.mapPoints(pointCoord);
			bottomRightVertex.set(pointCoord[0], pointCoord[1]);
			
			if(!(insetClipFrame.contains(topLeftVertex.x, topLeftVertex.y))
					&& !(insetClipFrame.contains(topRightVertex.x, topRightVertex.y))
							&& !(insetClipFrame.contains(bottomLeftVertex.x, bottomLeftVertex.y))
								&& !(insetClipFrame.contains(bottomRightVertex.x, bottomRightVertex.y))) {
				
				float offsetX = 0;
				float offsetY = 0;
				
				// The x offset is set only when the center lies left or right of the inner frame
				// and even the nearest corner is beyond it; a center left of 200 with a rightmost
				// corner at 150 shifts the item by 50.
				if(decoFrame.centerX() < insetClipFrame.left) {	
					// Left area
					
					float maxX;
					maxX = Math.max(topLeftVertex.x, bottomLeftVertex.x);
					maxX = Math.max(maxX, bottomRightVertex.x);
					maxX = Math.max(maxX, topRightVertex.x);
					if(maxX < insetClipFrame.left) {
						offsetX = insetClipFrame.left - maxX;
					}
				} else if(decoFrame.centerX() > insetClipFrame.right) {
					// Right area
					
					float minX;
					minX = Math.min(topLeftVertex.x, bottomLeftVertex.x);
					minX = Math.min(minX, bottomRightVertex.x);
					minX = Math.min(minX, topRightVertex.x);
					if(minX > insetClipFrame.right) {
						offsetX = insetClipFrame.right - minX;
					}
				}
				
				if(decoFrame.centerY() < insetClipFrame.top) {
					// Top area
					
					float maxY;
					maxY = Math.max(topLeftVertex.y, bottomLeftVertex.y);
					maxY = Math.max(maxY, bottomRightVertex.y);
					maxY = Math.max(maxY, topRightVertex.y);
					
					if(maxY < insetClipFrame.top) {
						offsetY = insetClipFrame.top - maxY;
					}
				} else if(decoFrame.centerY() > insetClipFrame.bottom) {
					// Bottom area
					
					float minY;
					minY = Math.min(topLeftVertex.y, bottomLeftVertex.y);
					minY = Math.min(minY, bottomRightVertex.y);
					minY = Math.min(minY, topRightVertex.y);
					
					if(minY > insetClipFrame.bottom) {
						offsetY = insetClipFrame.bottom - minY;
					}
				}
				
				decoView.scrollBy(offsetX, offsetY);
			}
		}
	}

	/**
	 * Starts the removal of the selected stamp by animating it toward the erase icon; the actual
	 * removal from the list and layout happens in RemoveAnimationListener.onAnimationEnd.
	 */
	public void itemRemoveButton() {
		if(Common.isAnimationWorking) {
			return;
		}
		
		if(DecoLayout.deco_list.isEmpty()) {
			return;
		} else if(selected_item < 0) {
			return;
		}
			
		checkSelectedItem();
			
		if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
			if(((StampControlView)DecoLayout.deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
				EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			}
		}

		// Moving the item to the end of the list and of the view stack draws it above the others
		// during the flight, and sets selected_item to the last index, which the listener then
		// removes.
		sortingDESDecoItem();

		if (DecoLayout.deco_list.get(selected_item).item_type == DecoControlView.STAMP_ITEM) {
			float distX, distY;

			// The flight runs from the stamp position to the erase icon's center in screen
			// coordinates; stitch layouts subtract their offset.
			Rect deleteRect = new Rect();
			mainSub_Stamp_erase.getGlobalVisibleRect(deleteRect);

			distX = deleteRect.centerX() - DecoLayout.deco_list.get(selected_item).getStampX();
			distY = deleteRect.centerY() - DecoLayout.deco_list.get(selected_item).getStampY() ;

			if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
				distX -= DecoLayout.stitchOffset.x;
				distY -= DecoLayout.stitchOffset.y;
			}

			Animation removeAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, distX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, distY);
			removeAnimation.setDuration(REMOVE_ANIMATION_DURATION);

			AnimationSet removeAnimationSet = new AnimationSet(false);
			removeAnimationSet.addAnimation(removeAnimation);
			// fillAfter keeps the item at the icon until the end callback removes it.
			removeAnimationSet.setFillAfter(true);

			removeAnimationSet.setAnimationListener(new RemoveAnimationListener());

			DecoLayout.deco_list.get(selected_item).setRemoveAnimationValues();

			deco_item_layout.bringChildToFront(DecoLayout.deco_list.get(selected_item));
			DecoLayout.deco_list.get(selected_item).startAnimation(removeAnimationSet);
		}
	}
	
	/**
	 * Duplicates the selected stamp: addDecoItem appends the copy and selects it, and
	 * selected_stamp still holds the original's index for copying its angle and scale.
	 */
	public void itemCopyButton() {
		if(Common.isAnimationWorking) {
			return;
		}
		
		if(DecoLayout.deco_list.isEmpty() || (selected_item < 0)) {
			return;
		}
		
		checkSelectedItem();
		
		if(DecoLayout.deco_list.get(selected_item).item_type == DecoControlView.STAMP_ITEM) {
			int selected_stamp = selected_item;

			addDecoItem();

			// 회전한 값, 확대 비율을 복사한다.
			DecoLayout.deco_list.get(selected_item).setAngle(DecoLayout.deco_list.get(selected_stamp).getAngle());
			DecoLayout.deco_list.get(selected_item).setScale(DecoLayout.deco_list.get(selected_stamp).getScale());

			DecoLayout.deco_list.get(selected_item).invalidate();
		}
	}
	
	/**
	 * Builds a StampControlView that fills the deco layout and copies the index and path of the
	 * stamp at selected_item, appends it as the topmost item, selects it and starts the copy
	 * animation from the original.
	 */
	private void addDecoItem() {
		int copy_selected_stamp = selected_item;

		int item_width = deco_item_layout.getWidth();
		int item_height = deco_item_layout.getHeight();

		Rect globalVisibleRect = new Rect();
		controller.view.getGlobalVisibleRect(globalVisibleRect);

		StampInfo stampInfo;
		StampInfo oldStampInfo = ((StampControlView)DecoLayout.deco_list.get(selected_item)).getStampInfo();

		// A magazine attachment gets its own StampInfo built from the old one; any other stamp
		// shares the same StampInfo object with its copy.
		if(oldStampInfo.isMagazineItem()) {
			stampInfo = new StampInfo();
			stampInfo.setStampInfo(oldStampInfo);
			stampInfo.setMagazineAttachment(oldStampInfo.getMagazineAttachment());
		} else {
			stampInfo = oldStampInfo;
		}

		StampControlView newStampView = new StampControlView(context.getApplicationContext(), DecoControlView.STAMP_ITEM, item_width, item_height, stampInfo);
		newStampView.stamp_index = ((StampControlView)DecoLayout.deco_list.get(selected_item)).stamp_index;
		newStampView.stamp_path = ((StampControlView)DecoLayout.deco_list.get(selected_item)).stamp_path;

		RelativeLayout.LayoutParams newStampParams = new RelativeLayout.LayoutParams(item_width, item_height);
		newStampParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		newStampView.setLayoutParams(newStampParams);

		deco_item_layout.addView(newStampView);

		// Adding at index size() appends, putting the copy at the top of the list order.
		DecoLayout.deco_list.add(DecoLayout.deco_list.size(), newStampView);

		// Passing true selects the last stamp, which is the copy just added.
		updateSelectedItemIndex(true);

		copyAnimation(copy_selected_stamp);
	}

	/**
	 * Adds one stamp per magazine attachment at the front of deco_list. Each frame's left, top,
	 * right and bottom are fractions of the clip rect that give the stamp's center, scale and
	 * angle.
	 */
	public void addMagazineAttachments(ArrayList<MagazineAttachment> attachments) {
		int item_width = deco_item_layout.getWidth();
		int item_height = deco_item_layout.getHeight();

		int clipWidth = DecoParentLayout.clipRect.width();
		int clipHeight = DecoParentLayout.clipRect.height();
		int clipLeft = DecoParentLayout.clipRect.left;
		int clipTop = DecoParentLayout.clipRect.top;

		for(MagazineAttachment attachment : attachments) {
			StampInfo stampInfo = new StampInfo();
			stampInfo.setStampInfo(StampInfo.Type.MAGAZINE);
			stampInfo.setMagazineAttachment(attachment);

			StampControlView stampView = new StampControlView(context.getApplicationContext(), DecoControlView.STAMP_ITEM, item_width, item_height, stampInfo);
			stampView.stamp_index = attachment.resourceID(context);

			RelativeLayout.LayoutParams stampParams = new RelativeLayout.LayoutParams(item_width, item_height);
			stampParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			stampView.setLayoutParams(stampParams);

			deco_item_layout.addView(stampView);
			DecoLayout.deco_list.add(0, stampView);

			// The attachment frame is relative to the clip rect.
			RectF frame = attachment.getFrame();
			float left = clipLeft;
			float width = clipWidth;
			float top = clipTop;
			float height = clipHeight;
			// For a frame of (0.1, 0.2, 0.5, 0.6) and a clip rect at left 0, top 100, 1000 wide
			// and 500 tall, the stamp frame is (100, 200, 500, 400), so it is centered at (300,
			// 300) and 400 wide.
			RectF stampFrame = new RectF(frame.left * width + left, frame.top * height + top, left + frame.right * width, top + frame.bottom * height);

			stampView.setStampXY(stampFrame.centerX(), stampFrame.centerY());
			// The scale is the frame width over the stamp's own width, divided by the current
			// configuration ratio.
			stampView.setScale(stampFrame.width() / stampView.getStampW() / DecoParentLayout.getCurrentConfigurationRatio());
			stampView.setAngle(attachment.getDegree());
		}

		// The last stamp is selected and its guide lines are turned off right away.
		updateSelectedItemIndex(true);
		setOffGuideLine(selected_item);
	}

	/**
	 * Adds the sticker picked by category and item index as the topmost stamp and selects it. It
	 * runs completion synchronously, turns the sub buttons back on if the list had been empty, and
	 * plays the selection bounce after delay seconds; 0.3 gives 300 ms.
	 */
	public void addStamp(Context context, int categoryIndex, int itemIndex, Runnable completion, float delay) {
		DecoParentLayout parentLayout = DecoLayout.deco_item_layout;
		int item_width = parentLayout.getWidth();
		int item_height = parentLayout.getHeight();

		Rect clipRect = new Rect();
		if(controller.layout.getType() == Layout.LayoutType.Stitch) {
			clipRect.set(controller.view.getDecoClippingRect());
		} else {
			controller.view.getGlobalVisibleRect(clipRect);
		}

		StickerCategory stickerCategory = StickerObject.getStickerCategory(categoryIndex);
		StickerItem stickerItem = StickerObject.getStickerItem(categoryIndex, itemIndex);

		StampInfo stampInfo = new StampInfo();
		stampInfo.setStampInfo(stickerCategory, stickerItem);

		StampControlView stampView = new StampControlView(context, DecoControlView.STAMP_ITEM, item_width, item_height, stampInfo);

		RelativeLayout.LayoutParams stampParams = new RelativeLayout.LayoutParams(item_width, item_height);
		stampParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		stampView.setLayoutParams(stampParams);

		parentLayout.addView(stampView);

		DecoLayout.deco_list.add(DecoLayout.deco_list.size(), stampView);

		updateSelectedItemIndex(true);

		if(completion != null) {
			completion.run();
		}

		if(isEmpty) {
			setActiveSubButtons();
		}

		Message selectStampMessage = Message.obtain();
		selectStampMessage.obj = selected_item;
		selectStamp_toFront_handler.sendMessageDelayed(selectStampMessage, (int) (delay * 1000f));
	}
	
	/**
	 * True for an empty deco list whatever the item types.
	 */
	public boolean isTextListEmpty() {
		return DecoLayout.deco_list.isEmpty();
	}

	/**
	 * True when at least one stamp is in the list; text and collage items do not count.
	 */
	public boolean checkHasStampItem() {
		for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
			if (DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
				return true;
			}
		}
		return false;
	}

	public void setStampSubMenu() {
		stickerCategoryLayout = new StickerCategoryLayout(context);
		stickerCategoryLayout.setOnStickerCategoryDelegate(new StickerCategoryDelegateAdapter());

		// The category layout is inserted at child index 1 of the deco layout.
		deco_item_layout.addView(stickerCategoryLayout, 1);

	}

	class StickerCategoryDelegateAdapter implements StickerCategoryLayout.StickerCategoryDelegate {
		@Override
		public void stickerCategoryItemClickListener(int categoryIndex, int index) {
		}
		
		@Override
		public void stickerCategoryCancelListener() {

		}
	}

	public void cleanUp() {
	}

	public void setActiveSubButtons() {
		isEmpty = false;

		mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_button_switch);
		mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
	}

	/**
	 * Keeps the buttons active while any stamp remains; otherwise it shows the inactive images and
	 * sets isEmpty, which only setActiveSubButtons clears.
	 */
	public void setInactiveSubButtons() {
		if (checkHasStampItem()) {
			mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_button_switch);
			mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_button_switch);
		} else {
			isEmpty = true;

			mainSub_Stamp_copy.setImageResource(R.drawable.text_sub_copy_inactive);
			mainSub_Stamp_erase.setImageResource(R.drawable.text_sub_delete_inactive);
		}
	}

	/**
	 * Fades magazine attachments to alpha 0 over 400 ms, or sets it at once; they stay in the
	 * list. magazineAttachmentShow below is the reverse.
	 */
	public void magazineAttachmentHide(boolean animated) {
		for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
			DecoControlView decoView = DecoLayout.deco_list.get(i);
			if(decoView.item_type == DecoControlView.STAMP_ITEM) {
				StampControlView stampView = (StampControlView) decoView;
				if(stampView.stampInfo.isMagazineItem()) {
					if(animated) {
						ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(stampView, 0f);
						alphaAnimation.setDuration(400);
						stampView.startAnimation(alphaAnimation);
					} else {
						stampView.setAlpha(0f);
					}
				}
			}
		}
	}

	public void magazineAttachmentShow(boolean animated) {
		for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
			DecoControlView decoView = DecoLayout.deco_list.get(i);
			if(decoView.item_type == DecoControlView.STAMP_ITEM) {
				StampControlView stampView = (StampControlView) decoView;
				if(stampView.stampInfo.isMagazineItem()) {
					if(animated) {
						ViewAlphaAnimation alphaAnimation = new ViewAlphaAnimation(stampView, 1f);
						alphaAnimation.setDuration(400);
						stampView.startAnimation(alphaAnimation);
					} else {
						stampView.setAlpha(1f);
					}
				}
			}
		}
	}

	/**
	 * Disposes of magazine stamps and removes them from the list and the layout, walking backward
	 * so removals do not shift the indices still to be visited. Then it selects the first stamp
	 * from the front and refreshes the buttons.
	 */
	public void removeAllMagazineAttachments() {
		for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
			DecoControlView decoView = DecoLayout.deco_list.get(i);
			if(decoView.item_type == DecoControlView.STAMP_ITEM) {
				StampControlView stampView = (StampControlView) decoView;
				if(stampView.stampInfo.isMagazineItem()) {
					stampView.dispose();
					deco_item_layout.removeView(DecoLayout.deco_list.remove(i));
				}
			}
		}

		updateSelectedItemIndex(false);
		setInactiveSubButtons();
		clearSelectedTempIndex();
	}
	
	
	/**
	 * Removal lifecycle: the start sets the animation flag, turns off clipping and schedules the
	 * item's remove-scale message after 100 ms. The end cancels that message if it is still
	 * pending, disposes of the item, removes it from list and layout, reselects the topmost stamp
	 * and restores the flag and clipping.
	 */
	class RemoveAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationEnd(Animation animation) {
			if(DecoLayout.deco_list.get(selected_item).remove_scale_handler.hasMessages(0)) {
				DecoLayout.deco_list.get(selected_item).remove_scale_handler.removeMessages(0);
			}

			DecoLayout.deco_list.get(selected_item).dispose();
			// selected_item still points at the flying item, because touches, copies and removals
			// are blocked while the flag is set.
			deco_item_layout.removeView(DecoLayout.deco_list.remove(selected_item));
			
			updateSelectedItemIndex(true);

			setInactiveSubButtons();
			DecoLayout.deco_item_layout.toggleClippingFlag(true);
			Common.isAnimationWorking = false;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Common.isAnimationWorking = true;
			
			DecoLayout.deco_item_layout.toggleClippingFlag(false);
			DecoLayout.deco_list.get(selected_item).remove_scale_handler.sendEmptyMessageDelayed(0, REMOVE_DURATION_PIVOT);
		}
	}
	

	/**
	 * Selects the last stamp when isReverse is true and the first when it is false, or -1 when
	 * there is none; the temporary flags follow the result, and -1 clears them all.
	 */
	public void updateSelectedItemIndex(boolean isReverse) {


		selected_item = -1;
		
		if(isReverse) {
			for(int i = DecoLayout.deco_list.size() - 1; i >= 0; i--) {
				if(DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}
		} else {
			for(int i = 0; i < DecoLayout.deco_list.size(); i++) {
				if(DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
					selected_item = i;
					break;
				}
			}
		}
		
		setSelectedTempIndex(selected_item);
		
		
	}
	
	/**
	 * Entered from a long press on a collage item: the item moves to the bottom of the list and
	 * the view stack, becomes index 0, and the shuffle animation runs.
	 */
	public void startPushAction(int view_number) {
		selected_item = view_number;
		isLongPress = true;

		sortingAESDecoItem();
		selectStamp_toBack_handler.sendEmptyMessage(0);
	}

	/**
	 * Deletes files and subfolders depth first and then the folder itself; a missing folder is
	 * left alone.
	 */
	private void removeFolder(String folder_path) {
		File folder = new File(folder_path);

		// check exists
		if(folder.exists())
		{
			File delete_file[] = folder.listFiles();

			// deleting
			for(int i=0;i<delete_file.length;i++)
			{
				if(delete_file[i].isDirectory())
					removeFolder(delete_file[i].getAbsolutePath());
				else delete_file[i].delete();
			}
			folder.delete();
		}
	}
	
	public void setClearStampDelegate(StampLayout.ClearStampDelegate listener) {
		this.clear_listener = listener;
	}

	/**
	 * Called after a confirmed clear has removed every stamp.
	 */
	public interface ClearStampDelegate {
		abstract void onClearStamp();
	}

	public StampLayout.ClearStampDelegate clear_listener;

	public void setStampUpgradeDelegate(StampLayout.UpgradeStampDelegate listener) {
		this.stampUpgrade_listener = listener;
	}

	/**
	 * Called by setGroupCollapseState when the group position lies beyond the known stamp groups.
	 */
	public interface UpgradeStampDelegate {
		abstract void onClickStampUpgrade();

	}

	public StampLayout.UpgradeStampDelegate stampUpgrade_listener;

	/**
	 * On tablets, a configuration change ends any two-finger gesture in progress, so stale
	 * baselines are not reused.
	 */
	public void setConfigurationChange() {

		if(JBDevice.getScreenType().isTablet()) {
			if(isMulti) {
				resetMultiPointUp();
			}

			int minSize = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
		}
	}
	
	/**
	 * Receives events from deco_item_listener except during a long press; each callback indexes
	 * deco_list with selected_item.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {	
		/**
		 * Only collage items react: the delegate gets the double tap and then a touch end.
		 */
		public boolean onDoubleTap(MotionEvent e) {
			if(DecoLayout.deco_list.get(selected_item).item_type == DecoControlView.COLLAGE_ITEM) {
				if(delegate != null) {
					delegate.onCollageDoubleTap(selected_item);
				}
				if(delegate != null)  {
					delegate.onDecoItemTouchEnd(200);
				}
				return super.onDoubleTap(e);
			}
			
			return false;
		};
		
		/**
		 * A long press on a collage starts the push shuffle unless a two-finger or scale gesture
		 * is active; exceptions, such as from an index of -1, are ignored.
		 */
		public void onLongPress(MotionEvent e) {
			try {
				if(DecoLayout.deco_list.get(selected_item).item_type == DecoControlView.COLLAGE_ITEM && !isMulti && !isScale) {
					startPushAction(selected_item);
					super.onLongPress(e);
					
				}
			} catch (Exception ignored) {
				
			}
		};
		
		/**
		 * Moves the item with one finger. GestureDetector reports the distance as previous minus
		 * current, so the negated values follow the finger. Scale-handle drags go to rotate_move
		 * instead.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
			
			if(e1 == null || e2 == null ) {
				return false;
			} else if(e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
				return false;
			}
			
			if(isMulti) {
				return false;
			}
			// Any movement cancels the click mark set on a repeated down.
			DecoLayout.deco_list.get(selected_item).isStampClick = false;

			DecoLayout.deco_item_layout.toggleClippingFlag(false);

			ImageView deleteIcon;
			int deleteIconId;
			if(delegate.isRemovePosition(selected_item)) {
				isRemove = true;

				deleteIcon = mainSub_Stamp_erase;
				deleteIconId = R.drawable.text_sub_delete_touch;
			} else {
				isRemove = false;

				if(checkHasStampItem()) {
					deleteIcon = mainSub_Stamp_erase;
					deleteIconId = R.drawable.text_sub_delete_button_switch;
				} else {
					deleteIcon = mainSub_Stamp_erase;
					deleteIconId = R.drawable.text_sub_delete_inactive;
				}
			}

			deleteIcon.setImageResource(deleteIconId);

			if (isStamp) {
				DecoLayout.deco_list.get(selected_item).scrollBy(-distanceX, -distanceY);

				if(delegate != null) {
					delegate.onDecoItemDragging(DecoLayout.deco_list.get(selected_item), new Point((int) e2.getRawX(), (int) e2.getRawY()), (int)-distanceX, (int)-distanceY);
				}
			} else if (isScale) {
				DecoLayout.deco_list.get(selected_item).rotate_move(e2.getX(), e2.getY());
			}
			
			return super.onScroll(e1, e2, distanceX, distanceY);
		};
		
		/**
		 * Brings the tapped item to the top of list and view stack, then bounces it through the
		 * handler.
		 */
		public boolean onSingleTapConfirmed(MotionEvent e) {	
			if(Common.isAnimationWorking || isMulti) {
				return true;
			}
			
			sortingDESDecoItem();
			
			Message selectStampMessage = Message.obtain();
			selectStampMessage.obj = selected_item;
			selectStamp_toFront_handler.sendMessage(selectStampMessage);
			
			return super.onSingleTapConfirmed(e);
		};

	}
	
	/**
	 * msg.obj carries the list index. The item scales to 1.15 around its center and back, 150 ms
	 * each way, with the animation flag held for the duration; an invalid index is caught and
	 * skips the bounce.
	 */
	public final Handler selectStamp_toFront_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			final int position = (Integer) msg.obj;
			
			try {
				Animation selectAnimation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f, DecoLayout.deco_list.get(position).getCenterX(), DecoLayout.deco_list.get(position).getCenterY());
				selectAnimation.setDuration(DOUBLE_TAPPED_ANIMATION_DURATION);
				selectAnimation.setRepeatMode(Animation.REVERSE);
				selectAnimation.setRepeatCount(1);
				selectAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						Common.isAnimationWorking = false;
						DecoLayout.deco_list.get(position).fadeOutLines(500);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						DecoLayout.deco_list.get(position).invalidate();
						Common.isAnimationWorking = true;
					}
				});

				DecoLayout.deco_list.get(position).startAnimation(selectAnimation);
			} catch (Exception e) {
			}
		}
	};
	

	/**
	 * The long-pressed item at selected_item shrinks to 70% and back while every other item is
	 * translated by its getRatioToMove fractions of the parent and back.
	 */
	private final Handler selectStamp_toBack_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			Rect longTouchRect = DecoLayout.deco_list.get(selected_item).getItemRect();

			for (int i = 0; i < DecoLayout.deco_list.size(); i++) {
				final DecoControlView item = DecoLayout.deco_list.get(i);

				Animation selectAnimation;

				if(i == selected_item) {
					selectAnimation = new ScaleAnimation(
							1, SINGLE_TAP_ANIMATION_SCALE, 1, SINGLE_TAP_ANIMATION_SCALE,
							Animation.ABSOLUTE, longTouchRect.centerX(), Animation.ABSOLUTE, longTouchRect.centerY());
				} else {
					// Fractions, because the translate uses RELATIVE_TO_PARENT units.
					final PointF toBeMovedRatio = getRatioToMove(i, longTouchRect);

					selectAnimation = new TranslateAnimation(
							Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, toBeMovedRatio.x,
							Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, toBeMovedRatio.y);
				}

				selectAnimation.setRepeatCount(1);
				selectAnimation.setRepeatMode(Animation.REVERSE);
				selectAnimation.setDuration(TAPPED_ANIMATION_SHUFFLE_DURATION/2);
				selectAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {

						item.fadeOutLines(500);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationStart(Animation animation) {

					}
				});

				item.startAnimation(selectAnimation);
			}

		}
	};

	/**
	 * Moves the selected entry to the end of deco_list and re-adds its view last, so it is drawn
	 * on top; selected_item then points at the new last index.
	 */
	public void sortingDESDecoItem() {
		DecoControlView temp = new DecoControlView(context);
		try {
			temp = DecoLayout.deco_list.remove(selected_item);
		} catch (Exception e) {
		}
		DecoLayout.deco_list.add(DecoLayout.deco_list.size(), temp);

		deco_item_layout.removeView(temp);
		deco_item_layout.addView(temp);

		selected_item = DecoLayout.deco_list.size()-1;

	}

	/**
	 * The reverse: the selected entry becomes index 0 and its view the first child, so it is drawn
	 * beneath the others.
	 */
	public void sortingAESDecoItem() {
		int temp_selected_item = selected_item;

		DecoControlView temp = DecoLayout.deco_list.remove(temp_selected_item);
		DecoLayout.deco_list.add(0, temp);

		deco_item_layout.removeView(temp);
		deco_item_layout.addView(temp, 0);

		selected_item = 0;
	}

	class ClearCancelClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}
	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setController(LayoutViewController controller) {
		this.controller = controller;
	}
	
	/**
	 * Opens the gallery for a slot, where 0 stands for the first image-filled slot, passing the
	 * edit activity as return and apply target. Without storage read permission it requests it and
	 * opens the gallery only if that permission comes back granted.
	 */
	public void LoadGallery(int index) {

		final int finalSlot = index == 0 ? SlotManager.sharedInstance().getfirstImageFilledSlotNumber() : index;

		final Runnable permissionCompletion = new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent(context,GalleryActivity.class);

					intent.putExtra(Constants.EXTRA_RETURN_ACTIVITY, EditActivity.class.getName());
					intent.putExtra(Constants.EXTRA_APPLY_ACTIVITY, EditActivity.class.getName());
					intent.putExtra(Constants.EXTRA_SELECTED_SLOT,finalSlot);

					context.startActivity(intent);

				} catch (Exception e) {
					new StringBuilder().append(e.getMessage());
				}

			}
		};

		if(JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			permissionCompletion.run();
		} else {

			JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
				@Override
				public void onRequestPermissionResult(String[] permissions, int[] grantResults) {
					for(int i=0;i<permissions.length;i++) {
						if(permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							permissionCompletion.run();
						}
					}
				}
			});
			JBFeature.performRequestPermissions();
		}
	}

	/**
	 * Stores the slot number in a static field for the camera result and launches the camera
	 * intent 100 ms later through a handler; nothing happens when the storage check fails.
	 */
	public void onGrantedCameraPermission(int index) {

		intent_function = new Intent_function(context);

		if(Util.CheckSDCardState()) {
			Intent_function.slotNumberForCameraIntent = index;
			Handler h = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					try {
						intent_function = new Intent_function(context);
						intent_function.getCameraIntent();
					} catch (Exception e) {
						new StringBuilder().append(e.getMessage());
					}

				}

			};

			h.sendEmptyMessageDelayed(0, 100);
		}
	}



	/**
	 * Stores the values as one JSON array string, or null for an empty list, and commits at once.
	 */
	public void setStringArrayPref(Context context, String key, ArrayList<String> values){
		JSONArray jsonArray=new JSONArray();
		for(int i=0;i<values.size();i++){
			jsonArray.put(values.get(i));
		}
		if(values.isEmpty()){
			Common.editor.putString(key,null);
		}else{
			Common.editor.putString(key,jsonArray.toString());
		}
		Common.editor.commit();
	}



    private int setGroupPosterResource(boolean isLand, int index) {
        return 0;
    }

    /**
     * A group beyond the list triggers the upgrade listener; an unpurchased group only builds a
     * message with its group index; a purchased group gets the given expand state.
     */
    private void setGroupCollapseState(int groupPosition, boolean isCollapse) {

        if(DecoShopUtil.stampItemState.size() <= groupPosition) {
            stampUpgrade_listener.onClickStampUpgrade();
        } else if(!DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) {
            Message message = new Message();
            message.arg1 = DecoShopUtil.stampItemState.get(groupPosition).getGroupIndex();
        } else {
            DecoShopUtil.stampItemState.get(groupPosition).setExpandState(isCollapse);
        }
    }

	/**
	 * Moves a stamp group and saves the new order: from 0 to 2 turns [A, B, C] into [B, C, A].
	 */
	@Override
	public void drop(int from, int to) {
		if(from != to) {
			ArrayList<StampItemInfo> stampItemState = DecoShopUtil.stampItemState;
			stampItemState.add(to, stampItemState.remove(from));
			DecoShopUtil.saveStampInfoValues();
		}
	}

	public void setUpdateItem(String id_index) {
		updateUiForStampShop(id_index, false);
	}

	public void updateUiForStampShop() {
	}

	/**
	 * The group with the unlocked id is marked expanded and purchased and moved to the front, the
	 * state is saved, and the completion dialog is shown unless the unlock came from an ad video.
	 */
	private void updateUiForStampShop(String unlockedGroupId, boolean isAdVideo) {
		int total_size = DecoShopUtil.stampItemState.size();

		for(int i = 0; i < total_size; i++) {
			StampItemInfo stampItemInfo = DecoShopUtil.stampItemState.get(i);
			if(stampItemInfo.equalsGroupID(unlockedGroupId)) {
				stampItemInfo.setExpandState(true);
				stampItemInfo.setPurchaseState(true);

				DecoShopUtil.stampItemState.remove(stampItemInfo);
				DecoShopUtil.stampItemState.add(0, stampItemInfo);
			}
		}
		DecoShopUtil.saveStampInfoValues();

		if(!isAdVideo) {
			createDialog(MOVE_TO_EXPAND).show();
		}
	}

	/**
	 * Builds the ad-finished and no-ad alerts; any other value returns null.
	 */
	public Dialog createDialog(Common.DialogIndex dialog_index, String msg) {
		Dialog dialog = null;

		switch (dialog_index) {

		case VUNGLE_AD_FIN : {
			AlertDialog.Builder alert_ad_fin = new AlertDialog.Builder(context)
					.setCancelable(false)
					.setMessage(context.getString(R.string.thank_you))
					.setPositiveButton(context.getString(R.string.jb_m_ok),	new AdFinishDialogClickListener());

			dialog = alert_ad_fin.create();
			return dialog;
		}
		case VUNGLE_NO_AD : {
			AlertDialog.Builder alert_no_ad = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.ad_no_content))
					.setMessage(context.getString(R.string.ad_no_content_message))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new NoAdDialogClickListener());

			dialog = alert_no_ad.create();
			return dialog;
		}
		}
		return dialog;
	}
	class AdFinishDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	class NoAdDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/**
	 * Returns null for ids other than MOVE_TO_EXPAND and NETWORK_DISCONNECTED.
	 */
	public Dialog createDialog(int dialog_index)
	{
		Dialog dialog = null;

		AlertDialog.Builder alert;

		switch(dialog_index)
		{
		case MOVE_TO_EXPAND:
		{
			alert = new AlertDialog.Builder(context)
					.setTitle(context.getString(R.string.jbiap_s_complete_service))
					.setMessage(context.getString(R.string.jbiap_l_complete_service))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			break;
		}
		case NETWORK_DISCONNECTED:
		{
			alert = new AlertDialog.Builder(context)
					.setMessage(context.getString(R.string.jb_l_error_service))
					.setPositiveButton(context.getString(R.string.jb_m_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			break;
		}
		default:
		{
			return null;
		}

		}

		dialog = alert.create();

		return dialog;
	}

	/**
	 * CLEAR asks for confirmation before removing every stamp and its saved files; CANCEL shows a
	 * message whose buttons only close it; any other status returns null.
	 */
	public Dialog createDialog(DecoControlView.TouchStatus dialog_index) {

		Dialog dialog = null;
		AlertDialog.Builder alert;

		switch (dialog_index) {

		case CLEAR:

			alert = new AlertDialog.Builder(context)
					.setTitle(R.string.cm_clear_title)
					.setMessage(R.string.cm_clear_stamp_message)
					.setPositiveButton(context.getString(R.string.jb_m_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {


											// The magazine check reads the selected item before
											// the loop below removes the stamps.
											if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
												if(((StampControlView)DecoLayout.deco_list.get(selected_item)).stampInfo.isMagazineItem()) {
													EditActivity.subviewController.setAdjustResetButtonEnabled(true);
												}
											}

											// Walking backward keeps the indices still to be
											// visited valid while stamps are removed.
											for (int i = DecoLayout.deco_list.size()-1; i >= 0; i--) {
												if (DecoLayout.deco_list.get(i).item_type == DecoControlView.STAMP_ITEM) {
													DecoLayout.deco_list.get(i).dispose();
													deco_item_layout.removeView(DecoLayout.deco_list.remove(i));

												}
											}

											// Deletes the folder under Constants.folderPath named
											// by Constants.stampPath, along with everything in it.
											removeFolder(Constants.folderPath + Constants.stampPath);

											updateSelectedItemIndex(false);

											setInactiveSubButtons();

											clearSelectedTempIndex();

											clear_listener.onClearStamp();

											dialog.dismiss();
										}
									})
							.setNegativeButton(context.getString(R.string.jb_m_cancel),
									new ClearCancelClickListener());
			dialog = alert.create();

			break;

		case CANCEL:
			alert = new AlertDialog.Builder(context)
					.setMessage(R.string.and_deco_cancel_msg)
					.setPositiveButton(context.getString(R.string.jb_m_ok),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
					.setNegativeButton(context.getString(R.string.jb_m_cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

			dialog = alert.create();
			break;

		default:
			return null;
		}

		return dialog;
	}

	/**
	 * Receives touch begin, end and drag events and answers isRemovePosition; some callers check
	 * it for null and some do not.
	 */
	private DecoLayoutDelegate delegate = null;
	public void setDelegate(DecoLayoutDelegate delegate) {
		this.delegate = delegate;
	}

	/**
	 * Posting to these handlers shows the matching ad dialog on the handler's thread.
	 */
	final private Handler finAd_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createDialog(Common.DialogIndex.VUNGLE_AD_FIN, "").show();
		}
	};

	final private Handler noAd_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			createDialog(Common.DialogIndex.VUNGLE_NO_AD, "").show();
		}
	};

	class NetworkCheckClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(!Util.isNetworkConnectionAvailable(context)) {
				createDialog(NETWORK_DISCONNECTED).show();
				return;
			}
		}
	}

	/**
	 * Builds fade-in and fade-out animations whose listener sets the animation flag at start and
	 * clears it at end; nothing happens while an animation is already running.
	 */
	class PosterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			if(!Common.isAnimationWorking) {
				FadeAnimationListener fadeListener = new FadeAnimationListener();
				Animation fadeInAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
				Animation fadeOutAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
				fadeInAnimation.setAnimationListener(fadeListener);
				fadeOutAnimation.setAnimationListener(fadeListener);
			}
		}

		class FadeAnimationListener implements Animation.AnimationListener {
			@Override
			public void onAnimationEnd(Animation animation) {
				Common.isAnimationWorking = false;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
			}
		}
	}

	/**
	 * For a purchased group it returns false, so the list expands or collapses it as usual;
	 * otherwise setGroupCollapseState handles it and the click is consumed.
	 */
	class StampGroupClickListener implements ExpandableListView.OnGroupClickListener {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
			if(!DecoShopUtil.stampItemState.isEmpty() && groupPosition < DecoShopUtil.stampItemState.size()
					&& DecoShopUtil.stampItemState.get(groupPosition).getPurchaseState()) {
				return false;
			}

			setGroupCollapseState(groupPosition, false);
			return true;
		}
	}

	@Override
	public void onEditButton(int groupPosition) {
		new Message().arg1 = groupPosition;
	}

	@Override
	public void child_listener(int groupPosition, int childPosition) {}

	/**
	 * Handles the popup opened from the empty-canvas branch: each button turns slot taps back on,
	 * and LOAD_PHOTO opens the gallery.
	 */
	public PopupMenu.PopupMenuActionHandler popupMenuActionHandler = new PopupMenu.PopupMenuActionHandler() {

		class NoOpRunnable implements Runnable {

			@Override
			public void run() {
				// NoOp
			}

		};

		@Override
		public void onButtonUp(PopupMenu.ButtonTag tag, int slot) {
			Layout.LayoutType currentLayoutType = LayoutManager.sharedInstance().getCurrentLayout().getType();

			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);

			switch (tag) {

			case LOAD_PHOTO:  {
				try {
					Intent intent = new Intent(context,GalleryActivity.class);
					context.startActivity(intent);
				} catch (Exception e) {
					new StringBuilder().append(e.getMessage());
				}
				return;
			}
			default: {
				return;
			}
			}

		}

		// Cancelling restores slot taps, clears the slot selection and shows the shuffle tap-here
		// hint again.
		@Override
		public void cancelled() {
			// Enables again.
			SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
			SlotManager.sharedInstance().cancelSelection();

			EditActivity.subviewController.showShuffleTapHere();
		}
	};
}
