/*
 * Keeps one process-wide, ordered list of SlotView objects, and a slot's position in that list is
 * the slot number used for selection, swapping, shuffling and z-ordering. Most bulk methods walk
 * this list, skip null entries, and push a setting to every slot or read image state through
 * ImageManager. Touch callbacks from every slot arrive in the shared SlotActionHandler. It records
 * the first touched slot, turns a long press into a grab, drags the view and auto-scrolls stitch
 * layouts through the StitchDelegate, and on release swaps child indices and list entries with the
 * slot under the finger. Tap-to-swap mode uses switchSlot, which blocks touch during a two-phase
 * animation and then re-stacks views with slotReorder. New images are revealed either by scrolling
 * the stitch view or by staggered main-thread messages posted from PhotoLoadAsyncTask.
 */
package com.privodex.Moldiv.layout.slot;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Time;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoControlView;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.edit.EditActivity.TouchBlockArea;
import com.privodex.Moldiv.edit.EditArea;
import com.privodex.Moldiv.edit.ZoomInSlotBaseView;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.StitchDelegate;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.model.Layout.LayoutType;
import com.privodex.Moldiv.layout.slot.SlotView.SlotActionDelegate;
import com.privodex.Moldiv.layout.slot.SlotView.Status;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Moldiv.save.ProgressChangeExecutor;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.ViewAssist;
import com.privodex.Util.animation.ViewPositionSwitchAnimation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * Only one instance exists, reached through sharedInstance(), because the constructor is private.
 */
public class SlotManager {
	
	// 전역 인스턴스.
	private static SlotManager sharedInstance = null;
	/**
	 * 전역 변수를 관리하는 인스턴스를 가져옴. 
	 * @return 전역 변수를 관리하는 인스턴스
	 */
	public static SlotManager sharedInstance() {
		// The instance is created on the first call and then kept; reset() empties its slot list
		// but leaves the instance in place.
		if (sharedInstance == null) {
			sharedInstance = new SlotManager();
		}
		return sharedInstance;
	}
	
	// SlotView 모음 
	private ArrayList<SlotView> slots = null;
	
	private Context context = null;
	
	private SlotManagerDelegate delegate = null;

	private EditArea editArea = null;
	private StitchDelegate stitchDelegate = null;

	/**
	 * Holds -1 when no slot is selected. Otherwise it is a list index, so reordering, shuffling or
	 * swapping the list changes which view it points at.
	 */
	private int currentSelectedSlotNumber = -1;
	
	/** 슬롯 확대시 현재 확대된 슬롯 */
	private WeakReference<SlotView> zoomedSlotView = null;	// weak reference
	/** 슬롯 확대시 ViewController */
	private WeakReference<ZoomInSlotBaseView> zoomedSlotBaseView = null;	// weak reference
	/**
	 * Stored separately from the weakly held zoomed view, so it keeps its value after that view
	 * has been collected.
	 */
	private int zoomedSlotIndex = 0;
	
	/**
	 * True while tap-to-swap mode is on. setSlotSwitchMode, and onSingleTap's manual exit, are the
	 * only places that change it.
	 */
	private boolean isSlotSwitchModeOn = false;
	/**
	 * The slot picked when swap mode was turned on. It is highlighted and left unnumbered while
	 * the other slots show numbers.
	 */
	private SlotView switchTargetSlot = null;
	/**
	 * Set by a long-press grab and cleared on drop (onMoveEnd) or by endSlotGrab.
	 */
	private boolean isSlotGrabbed = false;

	/**
	 * The slot that started the current gesture. Later touches on other slots do not replace it
	 * until the gesture ends or forceFinishSlotTouch clears it.
	 */
	private SlotView firstTouchedSlotView = null;
	
	/**
	 * One handler instance is given to every slot that getSlot creates, so grab, auto-scroll and
	 * wasGrabbed state are shared by all slots.
	 */
	private SlotView.SlotActionDelegate actionDelegate = new SlotActionHandler();
	
	/** 생성자. */
	private SlotManager() {
		slots = new ArrayList<SlotView>();
	}
	
	// 슬롯 바꾸기 애니메이션 끝난 뒤 위치를 재조절 하는 작업.
	private void switchAnimationPart(final SlotView slot_a, final SlotView slot_b) {
		// Runs the second phase of a swap. After a 350 ms delay it resets both slots' zoom and
		// plays a 200 ms ViewPositionSwitchAnimation with the flag false. It is called from
		// switchSlot's layout listener once the swapped slots have been laid out.
		slot_a.postDelayed(new Runnable() {
			
			public void run() {
				slot_a.resetZoomScale();
				slot_b.resetZoomScale();
				
				ViewPositionSwitchAnimation anim = new ViewPositionSwitchAnimation(false, slot_a, slot_b, new StitchRefreshExecutor());
				anim.setDuration(200);
				anim.setAnimationListener(new SwitchPartAnimationListener());
				slot_a.startAnimation(anim);
			}
			
			// 애니메이션이 끝나면 슬롯 순서를 정리하고 터치 잠금을 푼다.
			class SwitchPartAnimationListener implements AnimationListener {
				@Override
				public void onAnimationEnd(Animation anim) {
					// Re-stacks the views in their new list order, then clears the global
					// animation flag and unblocks the touch that switchSlot's onAnimationStart
					// blocked.
					slotReorder();
							
					Common.isAnimationWorking = false;
					
					if (EditActivity.globalAccess != null) {
						EditActivity.globalAccess.mainTouchBlock(false, TouchBlockArea.ALL);
					}

				}

				@Override
				public void onAnimationRepeat(Animation anim) {
					
				}

				@Override
				public void onAnimationStart(Animation anim) {
					
				}

			}
			
			// Lets the animation ask for a stitch view refresh while it runs. It does nothing when
			// no stitch delegate is set.
			class StitchRefreshExecutor implements Executor {

				@Override
				public void execute() {
					if (stitchDelegate != null) {
						stitchDelegate.refreshStitchView();
					}
				}
				
			}

		}, 350);
		
		// Cleared at once, before the delayed runnable runs, so the manager already has no swap
		// target during the second animation phase.
		switchTargetSlot = null;
	}
	
	/** 슬롯들의 필터를 리셋한다. */
	public void allSlotFilterReset() {
		// Empty slots have key 0, and a null ImageSet is skipped. Filled ones go back to the
		// "None" filter with number -1, which is the value isSetSlotFilter reads as "no filter".
		if (slots != null) {
			for (SlotView slot : slots)
			{
				if (slot != null) {
					ImageSet image = ImageManager.sharedInstance().getImage(slot.getImageKey());
					if (image != null) {
						image.setFilterCategoryName(null);
						image.setFilterName("None");
						image.setFilterNumber(-1);
						image.setFilteredPreview(null);
					}
				}
			}
		}
	}

	/** 모든 슬롯을 다시 그린다. */
	public void allSlotInvalidate() {
		for (SlotView slot : slots)
		{
			if (slot != null) {
				slot.invalidate();
			}
		}
	}
	
	/** 모든 슬롯을 원래 위치로 돌려놓는다. */
	public void allSlotReturnToOriginalPosition() {
		// Keys each slot by the position saved with allSlotSetOriginalPosition, then rebuilds the
		// list by key. For example, current order [C, A, B] with saved positions 2, 0, 1 gives
		// keys {0:A, 1:B, 2:C} and the list [A, B, C], which is then re-stacked.
		SparseArray<SlotView> sparseSlotViews = new SparseArray<SlotView>();
		
		for (int i = 0; i < slots.size(); i++) {
			SlotView slot = slots.get(i);
			if (slot != null) sparseSlotViews.put(slot.getOriginalPosition(), slot);
		}
		
		slots.clear();
		
		for (int i = 0; i < sparseSlotViews.size(); i++) {
			if (sparseSlotViews.get(i) != null) slots.add(sparseSlotViews.get(i));	
		}
		
		slotReorder();
	}
	
	/** 슬롯들의 회전을 리셋한다. */
	public void allSlotRotateReset() {
		if (slots != null) {
			for (SlotView slot : slots)
			{
				if (slot != null) {
					slot.resetFlip();
					slot.setInnerDegree(0.0f);
					slot.resetOuterDegree();
				}
			}
		}
	}
	
	/** 슬롯들의 원래 위치를 저장한다. */
	public void allSlotSetOriginalPosition() {
		// Only non-null slots advance the counter, so saved positions are dense, from 0 up to one
		// less than the count. allSlotReturnToOriginalPosition depends on this when it reads keys
		// 0 through size-1.
		int i = 0;
		for (SlotView slot : slots)
		{
			if (slot != null) {
				slot.setOriginalPosition(i);
				i = i + 1;
			}
		}
	}
	
	/** 슬롯들을 경계에 맞추고, 맞춰지지 않은 슬롯은 다시 그린다. */
	public void allSlotZoomRefresh() {
		for (SlotView slot : slots)
		{
			if (slot != null) {
				// Only slots for which fitToBoundary(false) returns false are invalidated here.
				if (slot.fitToBoundary(false) == false)
					slot.invalidate();
			}
		}
	}
	
	/** 모든 슬롯들의 배율 및 이동 정보를 리셋함. */
	public void allSlotZoomReset() {
		for (SlotView slot : slots) {
			if (slot != null) {
				slot.resetZoomScale();
			}
		}
	}
	
	/**
	 * For stitch layouts this marks every new image as old and remembers the last such slot in
	 * list order. With none and no pending scroll, it restores the cached offset, shows the view
	 * and completes at once. Otherwise it shows the view and scrolls 500 ms later on the main
	 * thread. Other layouts hand the reveal to PhotoLoadAsyncTask when new images exist, and
	 * otherwise just run completion.
	 */
	public void animateAppearSlotsWithNewImage(final Layout layout, final LayoutViewController layoutBaseView, final ProgressChangeExecutor progressChange, final Executor completion) {
		if (layout.getType() == LayoutType.Stitch) {
			SlotView tempSlotView = null;
			
			for (SlotView slot : SlotManager.sharedInstance().slots)
			{
				if (slot != null) {
					int imageKey = slot.getImageKey();
					if (imageKey != 0) {
						ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
						if (image.isNew()) {
							image.makeOld();
							tempSlotView = slot;
						}
					}
				}
			}
			if (tempSlotView == null && EditActivity.shouldStitchScroll == false) {
				layoutBaseView.view.setStitchOffsetY(EditActivity.cachedStitchViewOffset);	
				
				layoutBaseView.view.setVisibility(View.VISIBLE);
				if (completion != null) completion.execute();
			} else {
				layoutBaseView.view.setVisibility(View.VISIBLE);

				final SlotView final_tempSlotView = tempSlotView; 
				Handler handler = new Handler(Looper.getMainLooper()) {
					@Override
					public void handleMessage(Message message) {
						if (final_tempSlotView != null) {
							// Compares the list index with the filled count. For example, with 4
							// filled slots and the new image in slot 3, 3 == 4-1, so it scrolls to
							// the end. Otherwise it scrolls so the slot's Y becomes the top.
							if (SlotManager.sharedInstance().findSlotNumber(final_tempSlotView) == countImageFilledSlot() - 1) {
								layoutBaseView.view.stitchScrollToLast(900, completion);
							} else {
								layoutBaseView.view.stitchScrollTo(-final_tempSlotView.getY(), 900, completion);
							}
						} else {
							if (EditActivity.shouldStitchScroll) layoutBaseView.view.stitchScrollToLast(900, completion);
						}
					}
				};
				handler.sendEmptyMessageDelayed(0, 500);
			}
		} else {
			// Counted only to choose the branch; the async task counts again when it starts.
			int newSlotCount = countNewSlots();
			
			if (newSlotCount > 0) {
				new PhotoLoadAsyncTask().execute(completion, progressChange);
			} else {
				if (completion != null) {
					completion.execute();
				}
			}
		}
	}	

	/** 셀렉션을 취소한다. */
	public void cancelSelection() {
		// Returns the selected slot to Normal status and forgets the index; nothing happens when
		// no slot is selected.
		if (currentSelectedSlotNumber != -1) {
			getSlot(currentSelectedSlotNumber).setStatus(Status.Normal); 
			currentSelectedSlotNumber = -1;
		}
	}
	
	public void checkSlotsStatus() {
		for (int i = 0; i < sharedInstance().getSlotCount(); i++) {
			new StringBuilder("slot(").append(i).append(") is null? ").append(sharedInstance().getSlot(i) == null);
		}
	}
	
	/**
	 * 이미지가 채워져있는 슬롯의 개수를 반환함.
	 * @return 이미지가 채워져있는 슬롯의 개수
	 */
	public int countImageFilledSlot() {
		// Image key 0 marks an empty slot. This is the same test every image-related method in
		// this class uses.
		int count = 0;
		
		for (SlotView slotView : slots) {
			if (slotView != null) {
				if (slotView.getImageKey() != 0) count = count + 1;
			}
		}
		
		return count;
	}
	
	/** 새 이미지의 개수를 반환함. */
	public int countNewSlots() {
		int count = 0;
		
		for (SlotView slot : slots) {
			if (slot != null) {
				int imageKey = slot.getImageKey();
				if (imageKey != 0) {
					ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
					if (image.isNew()) count = count + 1;
				}
			}
		}
		
		return count;
	}

	/**
	 * Acts only while a grab is active. It re-enables long touch, clears wasGrabbed and sets the
	 * flag that stops the auto-scroll loop on its next tick. A highlighted slot only loses its
	 * highlight; a slot still in Grabbed status has image scrolling unlocked and returns to
	 * Normal.
	 */
	public void endSlotGrab() {
		if (isSlotGrabbed) {
			isSlotGrabbed = false;
			setSlotLongTouchEnabled(true);
			actionDelegate.setWasGrabbed(false);
			actionDelegate.finishAutoScrolling();
			
			for (SlotView slot : slots) {
				if (slot != null) {
					if (slot.isHighlighted()) {
						slot.setHighlited(false);
					} else if (slot.getStatus() == Status.Grabbed) {
						slot.imageScrollingUnlock();
						slot.setStatus(Status.Normal);
					}
				}
			}
		}
	}
	
	public SlotView findSlotByCollageItem(DecoControlView item) {
		for (SlotView slot : slots) {
			if (slot != null) {
				// Matches the slot whose collage control view equals the given item, and returns
				// null when none matches.
				if (slot.getCollageSlot() != null && slot.getCollageSlot().equals(item)) {
					return slot;
				}
			}
		}
		
		return null;
	}
	
	/** 
	 * 슬롯의 번호를 찾습니다. 
	 * @param slot 찾으려는 슬롯
	 * @return 슬롯의 번호. 못찾으면 -1 반환.
	 */
	public int findSlotNumber(SlotView slot) {
		// Uses list equality; returns -1 when the view is not in the list.
		return slots.indexOf(slot);
	}
	
	/** 슬롯터치를 강제로 종료한다. */
	public void forceFinishSlotTouch() {
		// Drops the remembered first slot so the next onBeginTouch records a new one, and notifies
		// the delegate in the same way onMoveEnd does.
		if (firstTouchedSlotView != null) {
			firstTouchedSlotView = null;
		}
		
		if (delegate != null) {
			delegate.slotTouchEnded();
		}
	}

	public SlotView getCurrentSelectedSlot() {
		if (currentSelectedSlotNumber == -1) {
			return null;
		} else {
			return getSlot(currentSelectedSlotNumber);
		}
	}

	/** 
	 * 현재 선택된 슬롯 번호를 반환함.
	 * @return currentSelectedSlotNumber 현재 선택된 슬롯 번호
	 */
	public int getCurrentSelectedSlotNumber() {
		return currentSelectedSlotNumber;
	}

	/** 
	 * 이미지가 채워져있는 슬롯들의 번호를 반환함.
	 * @return list 이미지가 채워져있는 슬롯들의 번호 배열
	 */
	public ArrayList<Integer> getImageFilledSlotList() {
		// The index advances only for non-null entries, so the numbers count non-null slots. For
		// example, keys [5, 0, 7] give [0, 2]. shuffleSlot uses this list to put filled slots
		// first in Magazine layouts.
		int slotIndex = 0;
		ArrayList<Integer> list = new ArrayList<Integer>();
		
		for (SlotView slotView : slots) {
			if (slotView != null) {
				if (slotView.getImageKey() != 0) list.add(slotIndex);
				slotIndex = slotIndex + 1;
			}
		}
		
		return list;
	}
	
	/**
	 * 해당 인덱스의 슬롯을 가져옴.
	 * @param slotIndex 슬롯 번호
	 * @return SlotView 슬롯뷰 객체
	 */
	public SlotView getSlot(int slotIndex) {
		// Returns the existing view when the index is inside the list. Otherwise it builds a view
		// with the context stored by setContext, gives it the shared action delegate and inserts
		// it. ArrayList.add(index) accepts indices only up to size, so views are created one past
		// the end: with 3 slots, getSlot(3) appends a fourth.
		if (slots.size() > slotIndex) {
			return slots.get(slotIndex);
		} else {
			SlotView slot = new SlotView(this.context);
			slot.setSlotActionDelegate(actionDelegate);
			
			slots.add(slotIndex, slot);
			return slot;
		}
	}
	
	public int getSlotCount() { return slots.size(); }
	
	public ZoomInSlotBaseView getZoomedSlotBaseView() { 
		if (zoomedSlotBaseView == null) return null;
		
		return zoomedSlotBaseView.get(); 
	}

	public int getZoomedSlotIndex() {
		return zoomedSlotIndex;
	}
	
	public SlotView getZoomedSlotView() { 
		if (zoomedSlotView == null) return null;
		
		return zoomedSlotView.get(); 
	}

	/** 
	 * 사진이 채워진 첫 슬롯의 번호를 가져옴.
	 * @return 사진이 채워진 첫 슬롯의 번호
	 */
	public int getfirstImageFilledSlotNumber() {
		// Counts the non-null slots that come before the first filled one, and nulls add nothing.
		// For example, keys [0, 0, 9] give 2. When no slot is filled, the result is the number of
		// non-null slots.
		int slotIndex = 0;
		
		for (SlotView slotView : slots) {
			if (slotView != null) {

				if (slotView.getImageKey() != 0) {
					break;		// 이미지가 채워져 있는 슬롯을 찾으면 중단.
				}
			} else {
				continue;	// 존재하지 않는 슬롯은 무시.
			}
			slotIndex = slotIndex + 1;	// 슬롯 count up.
		}
		
		return slotIndex;
	}

	
	/** 
	 * 새로 생성된 이미지들을 숨김.
	 */
	public void hideSlotsWithNewImage() {
		// Stops drawing for new images but leaves them marked new. PhotoLoadAsyncTask later finds
		// them, marks them old and turns drawing back on one by one.
		for (SlotView slot : slots) {
			if (slot != null) {
				int imageKey = slot.getImageKey();
				if (imageKey != 0) {
					ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
					if (image.isNew()) {
						slot.setShouldDrawImage(false);
					}
				}
			}
		}
	}
	
	/** 슬롯들에 필터가 설정되어 있는지 여부를 반환한다. */
	public boolean isSetSlotFilter() {
		// Returns true on the first image whose filter number is not -1, the value
		// allSlotFilterReset writes.
		if (slots != null) {
			for (SlotView slot : slots) {
				if (slot != null) {
					ImageSet image = ImageManager.sharedInstance().getImage(slot.getImageKey());
					if (image != null) {
						if (image.getFilterNumber() != -1) return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/** 슬롯들에 회전 값들이 설정되어 있는지 여부를 반환한다. */
	public boolean isSetSlotRotate() {
		if (slots != null) {
			for (SlotView slot : slots) {
				if (slot != null) {
					// Any flip, or any non-zero inner or outer degree, counts as a rotation being
					// set.
					if (slot.getHorizontalFlipped() ||
						slot.getVerticalFlipped() ||
						slot.getInnerDegree() != 0.0f || 
						slot.getOuterDegree() != 0.0f) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

	public boolean isSlotGrabbed() { return isSlotGrabbed; }
	
	public boolean isSlotSwitchModeOn() { return isSlotSwitchModeOn; }

	public boolean isSlotTouched() { return((firstTouchedSlotView != null) ? true : false); }
	
	/** 새 이미지 슬롯들을 새로고침함. */
	public void refreshSlotsWithNewImage() {
		// Refreshes each new image without marking it old, so the same slots still count as new
		// afterwards.
		for (SlotView slot : slots) {
			if (slot != null) {
				int imageKey = slot.getImageKey();
				if (imageKey != 0) {
					ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
					if (image.isNew()) {
						slot.refreshImage();
					}
				}
			}
		}
	}
	
	/** 
	 * 사진이 채워지지 않은 빈 슬롯들을 제거함.
	 */
	public void removeEmptySlots() {
		// Empty slots are gathered and removed after the loop, because removing from an ArrayList
		// during for-each iteration throws ConcurrentModificationException. Each empty slot is
		// detached from its parent, and its collage control is detached, removed from DecoLayout,
		// disposed and unlinked.
		ArrayList<SlotView> emptySlots = new ArrayList<SlotView>();
		
		for (SlotView slot : slots) {
			if (slot != null) {
				int imageKey = slot.getImageKey();
				if (imageKey == 0) {
					ViewGroup superView = (ViewGroup) slot.getParent();
					
					if (superView != null) superView.removeView(slot);
					
					CollageControlView collageSlot = slot.getCollageSlot();
					
					emptySlots.add(slot);
					
					if (collageSlot != null) {
						superView = (ViewGroup) collageSlot.getParent();
						
						if (superView != null) superView.removeView(collageSlot);
						
						DecoLayout.removeDecoItem(collageSlot);
						collageSlot.dispose();
						slot.setCollageSlot(null);
					}
				}
			}
		}
		slots.removeAll(emptySlots);
	}
	
	/** 해당 번호 슬롯의 이미지를 제거함. */
	public void removeImageFromSlot(int number) {
		// ArrayList.get throws for an index outside the list. The key is cleared before the image
		// is removed from ImageManager, then flip and both rotations are reset; the collage
		// control view is left attached.
		SlotView slot = slots.get(number);
		
		if (slot != null) {
			int imageKey = slot.getImageKey();
			slot.setImageKey(0);
			
			ImageManager.sharedInstance().removeImage(imageKey);
			
			slot.resetFlip();
			slot.resetOuterDegree();
			slot.setInnerDegree(0.0f);
		}
	}
	
	/** 해당 이미지 키를 가진 슬롯을 찾아서 제거함. */
	public void removeSlotWithImageKey(int imageKey) {
		// Keeps every matching SlotView in the list and only clears its key and disposes its
		// collage control. Passing 0 matches slots that are already empty.
		for (SlotView slot : slots) {
			if (slot != null) {
				if (slot.getImageKey() == imageKey) {
					slot.setImageKey(0);
					
					CollageControlView collageSlot = slot.getCollageSlot();
					if (collageSlot != null) {
						ViewGroup superView = (ViewGroup) collageSlot.getParent();
						
						if (superView != null) superView.removeView(collageSlot);
						
						DecoLayout.removeDecoItem(collageSlot);
						collageSlot.dispose();
						slot.setCollageSlot(null);
					}
				}
			}
		}
	}
	
	/** 
	 * 슬롯을 리셋 함.
	 */
	public void reset() {
		// Clears every image first, so removeEmptySlots then treats every slot as empty and
		// detaches the views and their collage controls. After the list is cleared, getSlot builds
		// fresh views.
		for (int i = 0; i < slots.size(); i++) {
			removeImageFromSlot(i);
		}
		removeEmptySlots();
		
		slots.clear();
	}
	
	/** 
	 * 저장되어 있는 각각의 슬롯 offset / zoom 값으로 슬롯의 offset / zoom을 복원함. 
	 */
	public void restoreEachSlotRelativeOffsetAndZoom() {
		// Each slot waits for its next global layout and removes its listener first, so the
		// restore runs only once. It restores the values stored by
		// saveEachSlotRelativeOffsetAndZoom.
		for (final SlotView sv : slots) {
			if (sv == null) continue;
			
			sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(sv, this);

					sv.restoreRelativeOffsetAndZoom();
				}
			});
		}
	}
	
	/** 
	 * SlotView에 현재 zoom 값과 / offset 값을 저장시킴. 
	 */
	public void saveEachSlotRelativeOffsetAndZoom() {
		for (SlotView slot : slots) {
			if (slot != null) slot.saveRelativeOffsetAndZoom();
		}
	}
	
	/** 해당 번호의 슬롯을 선택한다. */
	public void selectSlot(int slotNumber) {
		// Only the new slot's status changes, so a slot selected earlier stays Selected unless
		// cancelSelection ran first. getSlot may create the slot.
		getSlot(slotNumber).setStatus(Status.Selected);
		currentSelectedSlotNumber = slotNumber;
	}

	/** 모든 슬롯의 center exception 값을 null로 설정한다. */
	public void setCenterExceptionNull() {
		for (SlotView slot: slots) {
			if (slot != null) slot.setCenterException(null);
		}
	}
	
	/**
	 * Context 설정.
	 * @param context Context
	 */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * 델리게이트를 설정.
	 * @param delegate SlotManagerDelegate
	 */
	public void setDelegate(SlotManagerDelegate delegate) {
		this.delegate = delegate;
	}
	
	public void setEditArea(EditArea editArea) { 
		this.editArea = editArea; 
	}
	
	/** 
	 * 슬롯이 보여질 때 새로고침할지 여부를 설정.
	 * @param flag boolean
	 */
	public void setShouldRefreshIfShown(boolean flag) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setShouldRefreeshIfShow(flag);
		}
	}
	
	/**
	 * 그리기 캐시 유무를 설정.
	 * @param flag boolean
	 */
	public void setSlotDrawingCache(boolean flag) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setDrawingCache(flag);
		}
	}
	
	/** 슬롯 이미지 스크롤링 이미지 잠금 유무 설정함 */
	public void setSlotImageScrollingEnabled(boolean flag) {
		for (SlotView slot : slots) {
			if  (slot != null) slot.setImageScrollingEnabled(flag);
		}
	}
	
	/** 모든 슬롯의 터치 상호작용 잠금 및 해제. */
	public void setSlotInteractionEnabled(boolean flag) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setInteractionEnabled(flag);
		}
	}

	/** 콜라주 유무를 설정. */
	public void setSlotIsCollage(boolean flag) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setIsCollage(flag);
		}
	}
	
	/** 슬롯의 오래 터치 허용 유무 설정 */
	public void setSlotLongTouchEnabled(boolean flag) {
		for (SlotView slot : slots) {
			if  (slot != null) slot.setLongTouchEnabled(flag);
		}
	}
	
	/** 슬롯의 그림자 보이기/가리기 */
	public void setSlotShadowVisible(boolean visible) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setShadowOn(visible);
		}
	}
	
	/** 슬롯의 싱글터치 허용 유무 설정 */
	public void setSlotSingleTapEnabled(boolean flag) {
		for (SlotView slot : slots) {
			if (slot != null) slot.setSingleTapEnabled(flag);
		}
	}
	
	/**
	 * Keeps the delegate for auto-scroll, offsets and refreshes here, and forwards it to the slots
	 * now in the list; slots that getSlot creates later are not given it by this method.
	 */
	public void setSlotStitchDelegate(StitchDelegate delegate) {
		stitchDelegate = delegate;
		for (SlotView slot : slots) {
			if (slot != null) slot.setStitchDelegate(delegate);
		}
	}
	
	/** 
	 * 슬롯 스왑 모드 설정 
	 * @param flag boolean
	 * @param index int
	 */
	public void setSlotSwitchMode(boolean flag, int index) {
		// Does nothing when the mode is already in the requested state. Turning it on locks image
		// scrolling, highlights the target and numbers the other slots in order. For example, with
		// 4 slots and index 1, slots 0, 2 and 3 show "1", "2" and "3". Turning it off shows the
		// tutorial hint, unlocks scrolling, unhighlights the target and clears every label.
		if (flag != isSlotSwitchModeOn) {
			isSlotSwitchModeOn = flag;
			
			if (flag) {
				setSlotImageScrollingEnabled(false);
				switchTargetSlot = sharedInstance().getSlot(index);
				switchTargetSlot.setHighlited(true);
				switchTargetSlot.redraw();
				
				for (int i = 0, number = 1; i < LayoutManager.sharedInstance().getCurrentLayout().getNumberOfSlots(); i++) {
					if (i != index) {
						SlotView slot = sharedInstance().getSlot(i);
						if (slot != null) {
							slot.setShowString(String.format("%d", number));
							slot.redraw();
							number = number + 1;
						}
					}
				}
			} else {
				EditActivity.subviewController.showShuffleTapHere();
				setSlotImageScrollingEnabled(true);
				
				switchTargetSlot.setHighlited(false);
				switchTargetSlot = null;
				
				for (SlotView slot : slots) {
					if (slot != null) {
						slot.setShowString(null);
						slot.invalidate();
					}
				}
			}
		}
	}
	
	public void setZoomedSlotBaseView(ZoomInSlotBaseView baseView) {
		// A null argument clears the reference; anything else is held weakly.
		if (baseView == null) zoomedSlotBaseView = null;
		else zoomedSlotBaseView = new WeakReference<ZoomInSlotBaseView>(baseView);
	}

	public void setZoomedSlotIndex(int zoomedSlotIndex) {
		this.zoomedSlotIndex = zoomedSlotIndex;
	}

	public void setZoomedSlotView(SlotView slotView) {
		if (slotView == null) zoomedSlotView = null;
		else zoomedSlotView = new WeakReference<SlotView>(slotView);
	}
	
	/** 슬롯을 셔플한다. */
	@SuppressWarnings("deprecation")
	public void shuffleSlot() {
		// Seeds the generator from the current time and draws numbers below the layout's slot
		// count, rejecting repeats until each number appears once, which gives a permutation. In
		// Magazine layouts the filled slot numbers are taken first, in order. For example, filled
		// [1, 3] with 4 slots might give [1, 3, 0, 2].
		Time now = new Time();
		now.setToNow();
		Random rand = new java.util.Random(now.toMillis(false));	 
		
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		
		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		
		ArrayList<Integer> filledSlot = getImageFilledSlotList();
		
		while(true) {
			int randomSlotNumber = rand.nextInt(currentLayout.getNumberOfSlots());
			
			// 매거진의 경우 이미지가 채워져있는 슬롯의 번호를 먼저 사용함.
			if (currentLayout.getType() == LayoutType.Magazine
					&& filledSlot.isEmpty() == false) {
				randomSlotNumber = filledSlot.remove(0);
			}
			
			boolean duplicate = false;
			
			// check duplication.
			for (int number : numbers) {
				if (randomSlotNumber == number) {
					duplicate = true;
				}
			}
			
			if (duplicate == false) {
				numbers.add(randomSlotNumber);
				
				if (numbers.size() < currentLayout.getNumberOfSlots()) {
					continue;
				}
				
				ArrayList<SlotView> shuffledSlots = new ArrayList<SlotView>();
				
				for (int i = 0; i < numbers.size(); i++) {
					// Builds the new order from the permutation. This needs the list to hold at
					// least the layout's slot count of entries. Extra slots beyond that count are
					// then appended in their current order.
					shuffledSlots.add(slots.get(numbers.get(i)));
				}
				
				for (int i = 0; i < slots.size(); i++) {
					if (shuffledSlots.contains(slots.get(i)) == false) {
						shuffledSlots.add(slots.get(i));
					}
				}
				
				slots.clear();
				
				slots = shuffledSlots;
				slotReorder();
				break;
			} else {
				continue;
			}
			
			
		}
	}
	
	/** 슬롯들을 reorder한다. */
	public void slotReorder() {
		// bringToFront puts a view on top, so walking in list order leaves the last slot drawn
		// topmost. Shape layouts raise only slot 0, stitch layouts raise only the first
		// countImageFilledSlot() slots, and collage and magazine layouts keep their stacking.
		// Other layouts raise each of their slots in turn, and getSlot may create missing ones.
		final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

		LayoutType type = currentLayout.getType();
		
		int reorderIndex = 0;
		
		if (type == LayoutType.Shape) {
			sharedInstance().getSlot(0).bringToFront();
		} else if (type == LayoutType.Stitch) {
			reorderIndex = 0;
			while(reorderIndex < countImageFilledSlot()) {
				sharedInstance().getSlot(reorderIndex).bringToFront();
				++reorderIndex;
			}
		} else if (type == LayoutType.Collage || type == LayoutType.Magazine) {
			
		} else {
			reorderIndex = 0;
			while(reorderIndex < currentLayout.getNumberOfSlots()) {
				if (sharedInstance().getSlot(reorderIndex) != null) {
					sharedInstance().getSlot(reorderIndex).bringToFront();
				}
				++reorderIndex;
			}
		}
		
	}
	
	/** 두개의 슬롯을 스왑한다. */
	public void switchSlot(final SlotView slot_a, final SlotView slot_b) {
		// First phase of a swap: a 300 ms animation with the flag true. Its start sets the global
		// animation flag and blocks all touch. Its end swaps the list entries, waits for slot_a's
		// next layout to start switchAnimationPart, and asks the delegate for a layout refresh
		// after 300 ms.
		ViewPositionSwitchAnimation animation = new ViewPositionSwitchAnimation(true, slot_a, slot_b, new SwitchRefreshExecutor());
		animation.setDuration(300);
		animation.setAnimationListener(new AnimationListener() {

			int globalLayoutCounter = 0;
			
			public void onAnimationEnd(Animation anim) {
				// Both views must be in the list; their entries swap, so their slot numbers are
				// exchanged.
				Collections.swap(slots, slots.indexOf(slot_a), slots.indexOf(slot_b));
				
				globalLayoutCounter = 0;

				slot_a.getViewTreeObserver().addOnGlobalLayoutListener(new SlotALayoutListener());
				slot_b.getViewTreeObserver().addOnGlobalLayoutListener(new SlotBLayoutListener());
				
				slot_a.postDelayed(new LayoutRefreshRunnable(), 300);
				
				// 튜토리얼 변경.
				EditActivity.subviewController.showShuffleTapHere();
				EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			}
			
			class LayoutRefreshRunnable implements Runnable{

				public void run() {
					delegate.requestLayoutRefresh();
				}
				
			}

			class SlotALayoutListener implements OnGlobalLayoutListener {

				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(slot_a, this);
					
					switchAnimationPart(slot_a, slot_b);
				}
				
			}
			
			class SlotBLayoutListener implements OnGlobalLayoutListener {

				/**
				 * Only removes itself, so the listener runs once.
				 */
				public void onGlobalLayout() {
					OSVersionException.removeOnGlobalLayoutListener(slot_b, this);
				}
				
			}
			
			public void onAnimationRepeat(Animation anim) {
				
			}

			public void onAnimationStart(Animation anim) {
				Common.isAnimationWorking = true;
				
				if (EditActivity.globalAccess != null) {
					EditActivity.globalAccess.mainTouchBlock(true, TouchBlockArea.ALL);
				}
			}
			
		});
		
		slot_a.startAnimation(animation);
	}
	
	/**
	 * 모든 슬롯들의 배율을 변경함.
	 * @param scale 슬롯 배율 
	 */
	public void zoomEachSlotBy(float scale) {
		// Zooms every slot by the same factor, using (0, 0) as the point.
		for (SlotView slot : slots) {
			if (slot != null) {
				slot.zoomBy(scale, new Point(0, 0));
			}
		}
	}
	
	// asynchronous loading photo task.
	class PhotoLoadAsyncTask extends AsyncTask<Object, Void, String> {

		/**
		 * Kept in a field so the main-thread runnables posted from doInBackground can run it after
		 * the last reveal.
		 */
		private Executor completion = null;
		
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Loads nothing itself. On the worker thread it marks each new image old and posts one
		 * main-thread message per new slot, the n-th after 250·n ms, which turns drawing back on.
		 * Progress is (position+1)/count·100. For example, 4 new slots reveal at 250, 500, 750 and
		 * 1000 ms reporting 25, 50, 75 and 100, then 300 ms later report 100 again and run
		 * completion.
		 */
		protected String doInBackground(Object... params) {
			completion = (Executor) params[0];
			final ProgressChangeExecutor progressChange = (ProgressChangeExecutor) params[1];
			
			final int newSlotCount = countNewSlots();
			int indexOfNewSlots = 0;
			
			// Reports 0 from the worker thread before any reveal is posted.
			progressChange.execute(0);
			
			for (int i = 0; i < slots.size(); i++)
			{
				final SlotView sv = slots.get(i);
				if (sv != null) {
					int imageKey = sv.getImageKey();
					if (imageKey != 0) {
						ImageSet image = ImageManager.sharedInstance().getImage(imageKey);
						if (image.isNew()) {
							image.makeOld();
							final int position = indexOfNewSlots;
							
							final Handler handlerForRefreshSlot = new Handler(Looper.getMainLooper()) { 
								@Override
								public void handleMessage(Message message) {
									
									sv.setShouldDrawImage(true);
									sv.invalidate();
									
									// Only the last new slot schedules the final 100 report and
									// completion. Its own percentage report below still runs
									// immediately.
									if (position == newSlotCount - 1) {
										postDelayed(new Runnable() {
											public void run() {
												progressChange.execute(100);
												
												if (completion != null) {
													completion.execute();
												}
											}
										}, 300);
									}
									progressChange.execute((int)(((float)(position + 1) / (float)newSlotCount) * (float)(100)));
									
									
								} 
							};
							
							handlerForRefreshSlot.sendEmptyMessageDelayed(0, 250 * (indexOfNewSlots + 1));
							indexOfNewSlots = indexOfNewSlots + 1;
						}
					}
				}
			}
			
			return null;
		}
		
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Shared by every slot, so its fields describe the single gesture or grab in progress.
	 */
	class SlotActionHandler implements SlotActionDelegate {

		/**
		 * Handler's no-argument constructor binds to the looper of the creating thread. This
		 * handler is built during SlotManager construction, on whatever thread first calls
		 * sharedInstance().
		 */
		private final Handler autoScrollHandler = new AutoScrollHandler();
		/**
		 * Set on drop or through finishAutoScrolling. The next AutoScrollHandler message sees it,
		 * resets the scroll state and stops reposting.
		 */
		boolean finishAutoScroll = false;
		/**
		 * Child index the grabbed view had in its parent before bringToFront changed it. It is
		 * used to put the view back, or to give its old index to the swap target.
		 */
		private int grabbedSlotPrevIndex = -1;
		
		SlotView grabbedSlotView = null;
		/**
		 * Signed step per auto-scroll tick: positive near the top edge, negative near the bottom,
		 * and 0 outside both bands.
		 */
		private int scrollValue = 0;
		
		/**
		 * Set on long press so the tap that ends a long press does not select a slot or open the
		 * popup; cleared at each touch begin.
		 */
		private boolean wasGrabbed = false;

		/**
		 * Acts only for the slot that began the gesture and only while no popup menu is showing.
		 * The grab flags are set before the early returns, so in one-slot layouts, or stitch
		 * layouts with one filled image, isSlotGrabbed becomes true while no view enters Grabbed
		 * status.
		 */
		private void beginLongPress(SlotView slot) {
			if (firstTouchedSlotView == slot) {
				if (PopupMenu.isPopupMenuShowing) {
					// ignore controls.
				} else {
					wasGrabbed = true;
					
					isSlotGrabbed = true;

					final Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
					
					if (layout.getNumberOfSlots() == 1)
					{
						// 슬롯이 1개인 경우엔 잡을 곳이 없으니까~
						return;
					}
					
					if (layout.getType() == LayoutType.Stitch) {
						if (countImageFilledSlot() == 1) {
							return;
						}
					}
					
					// Resolves to the same view through its list index.
					SlotView grabbedSlot = sharedInstance().getSlot(slots.indexOf(slot));
					grabbedSlot.imageScrollingLock();
					
					grabbedSlot.setStatus(Status.Grabbed);
					
					grabbedSlotPrevIndex = grabbedSlot.getIndex();
					// Raising the view keeps it drawn above the others while it is dragged, and
					// changes its child index, which is why the old index was saved first.
					grabbedSlot.bringToFront();
					grabbedSlot.redraw();
					
					// Disables long touch on every slot so no second grab can start until the drop
					// re-enables it.
					setSlotLongTouchEnabled(false);
				}
				
			}
		}

		@Override
		public void finishAutoScrolling() {
			finishAutoScroll = true;
		}

		@Override
		public boolean isOtherSlotTouched(SlotView slot) {
			// True only when a different slot began the current gesture.
			if (firstTouchedSlotView != null && firstTouchedSlotView.equals(slot) == false) {
				return true;
			}
			
			return false;
		}

		@Override
		public void onBeginTouch(SlotView slot, MotionEvent event) {
			// 처음 터치된 슬롯만 기억함. 서로 다른 슬롯뷰를 연속해서 누를 수 도 있으니까~
			if (firstTouchedSlotView == null) {
				firstTouchedSlotView = slot;
			}
			
			if (delegate != null) delegate.slotTouchBegin();
			
			wasGrabbed = false;
		}

		@Override
		public void onLongPress(SlotView slot) {
			beginLongPress(slot);
		}

		@Override
		public void onMove(SlotView sv, MotionEvent event, PointF curPt, PointF prevPt) {
			// In non-stitch layouts, dragging the swap target leaves tap-to-swap mode and turns
			// the drag into a grab.
			if (isSlotSwitchModeOn && sv == switchTargetSlot) {
				if (LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch) {
					setSlotSwitchMode(false, 0);
					
					beginLongPress(sv);						
				}
			}
			
			if (sv.getStatus() == Status.Grabbed) {
				// 화면 좌표 기준의 터치 위치.
				Point point = new Point((int) event.getRawX(), (int) event.getRawY());
				boolean shouldScroll = false;

				if (stitchDelegate != null) {
					// The fast bands are tested before the slow ones, so a point inside both gets
					// the fast speed; a point outside all bands sets the step to 0.
					Rect currentEditArea = editArea.getCurrentArea(false);
					
					if (point.y < currentEditArea.top + Constants.STITCH_AUTOSCROLL_FAST_HEIGHT) {
						scrollValue = Constants.STITCH_AUTOSCROLL_FAST_SPEED;
						shouldScroll = true;
					} else if (point.y > currentEditArea.bottom - Constants.STITCH_AUTOSCROLL_FAST_HEIGHT) {
						scrollValue = -Constants.STITCH_AUTOSCROLL_FAST_SPEED;
						shouldScroll = true;
					} else 
					
					if (point.y < currentEditArea.top + Constants.STITCH_AUTOSCROLL_SLOW_HEIGHT) {
						scrollValue = Constants.STITCH_AUTOSCROLL_SLOW_SPEED;
						shouldScroll = true;
					} else if (point.y > currentEditArea.bottom - Constants.STITCH_AUTOSCROLL_SLOW_HEIGHT) {
						scrollValue = -Constants.STITCH_AUTOSCROLL_SLOW_SPEED;
						shouldScroll = true;
					} else {
						scrollValue = 0;
					}
					
					// hasMessages(0) stops a second loop from starting while one is still posting
					// itself every 20 ms.
					if (shouldScroll && autoScrollHandler.hasMessages(0) == false) {
						grabbedSlotView = sv;
						autoScrollHandler.sendEmptyMessage(0);
					}
					
					
					// Converts the screen point into stitch content coordinates; onMoveEnd applies
					// the same shift so its hit test matches this highlight.
					Point stitchInnerOffset = stitchDelegate.getStitchOffset();
					
					point.x = point.x - stitchInnerOffset.x;
					point.y = point.y - stitchInnerOffset.y;
				} 
					
				// 자동 스크롤 중이 아닐 때만 놓일 위치의 슬롯을 강조함.
				if (stitchDelegate == null || scrollValue == 0) {
					boolean found = false;
					
					for (int i = slots.size() - 1; i >= 0; i--)  {
						SlotView slot = slots.get(i);
						
						if (slot == null) continue;
						if (slot.equals(sv)) continue;
						
						boolean isCurrentSlotWithPoint = slot.containsPoint(new Point(point.x, point.y));
						
						if (isCurrentSlotWithPoint && found == false) {
							if (slot.isHighlighted() == false) {
								slot.setHighlited(true);
								slot.invalidate();
							}
							found = true;
						} else {
							if (slot.isHighlighted()) {
								slot.setHighlited(false);
								slot.invalidate();
							}
						}
					}
				}
				
				// Moves the view by the finger's change between the previous and current points.
				float diffPointY = curPt.y - prevPt.y;

				sv.setX(sv.getX() + (curPt.x - prevPt.x));
				sv.setY(sv.getY() + diffPointY);
				
			    if (stitchDelegate != null) {
			    	stitchDelegate.refreshStitchView();
			    }
			}
	    
		}

		@Override
		public void onMoveEnd(SlotView sv, MotionEvent event, PointF curPt, PointF prevPt) {
			// Only a Grabbed slot is dropped here. It leaves swap mode, releases the grab flags,
			// stops auto-scroll, unlocks image scrolling and returns to Normal before the target
			// is searched.
			if (sv.getStatus() == Status.Grabbed) {
				if (isSlotSwitchModeOn) {
					setSlotSwitchMode(false, -1);
				}
				
				isSlotGrabbed = false;
				setSlotLongTouchEnabled(true);
				finishAutoScroll = true;
				
				sv.imageScrollingUnlock();
				sv.setStatus(Status.Normal);
				
				// 이것을 가지고 어떤 슬롯 근처에 있는지를 판단함.
				Point point = new Point((int) event.getRawX(), (int) event.getRawY());
				
				Point stitchInnerOffset = null;
				
				if (stitchDelegate != null) {
					stitchInnerOffset = stitchDelegate.getStitchOffset();
					
					point.x = point.x - stitchInnerOffset.x;
					point.y = point.y - stitchInnerOffset.y;
				}
				
				int targetSlotIndex = -1;
				
				int startSearchingSlotIndex = 0;
				
				Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
				int numberOfSlots = layout.getNumberOfSlots();
				
				// Stitch and collage layouts search only as many slots as are filled, counting
				// down from that count minus one. For example, 5 slots with 3 filled search
				// indices 2, 1 and 0.
				if (layout.getType() == LayoutType.Stitch || (layout.getType() == LayoutType.Collage)) {
					numberOfSlots = countImageFilledSlot();
				}
				
				startSearchingSlotIndex = numberOfSlots - 1;
				
				for (int i = startSearchingSlotIndex; i >= 0; i--)  {
					SlotView slot = slots.get(i);
					
					if (slot == null) continue; 
					if (slot.equals(sv)) continue;
					
					boolean isCurrentSlotWithPoint = slot.containsPoint(new Point(point.x, point.y));
				
					if (isCurrentSlotWithPoint) {
						targetSlotIndex = slots.indexOf(slot);
						break;
					} 
				}
				
				for (SlotView slot : slots) {
					if (slot != null) {
						if (slot.isHighlighted()) {
							slot.setHighlited(false);
							slot.redraw();
						}
					}
				}
				
				// 바꿀 슬롯이 없으면 제자리로.
				if (targetSlotIndex == -1) {
					// No slot under the finger, so the view goes back to the child index it had
					// before bringToFront.
					ViewAssist.insertViewAt(sv, grabbedSlotPrevIndex);
			
					delegate.requestLayoutRefresh();
				} else {
					final SlotView targetSV = slots.get(targetSlotIndex);
					targetSV.setHighlited(false);
					
					// Exchanges child indices: the dragged view takes the target's index and the
					// target takes the dragged view's old one. The list entries are then swapped
					// so the slot numbers follow, and both views reset their zoom on their next
					// layout.
					ViewAssist.insertViewAt(sv, targetSV.getIndex());
					ViewAssist.insertViewAt(targetSV, grabbedSlotPrevIndex);
					
					Collections.swap(slots, slots.indexOf(sv), targetSlotIndex);
					
					// 위치가 바뀐 뒤 배율을 리셋함.
					sv.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(sv, this);
							
							sv.resetZoomScale();
						}
					});
					targetSV.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(targetSV, this);
							
							targetSV.resetZoomScale();
						}
					});
					
					delegate.requestLayoutRefresh();
					EditActivity.subviewController.setAdjustResetButtonEnabled(true);
				}
			}

			// Clears the gesture only when the slot that began it ends; the delegate is told in
			// either case.
			if (firstTouchedSlotView == sv) {
				firstTouchedSlotView = null;
			}
			
			if (delegate != null) {
				delegate.slotTouchEnded();
			}
		}

		@Override
		public void onSingleTap(SlotView sv) {
			// Tapping the swap target again just leaves the mode. Tapping another slot leaves the
			// mode without the tutorial hint and animates a swap, and switchTargetSlot stays set
			// until switchAnimationPart clears it. Outside swap mode, a tap that was not a grab
			// selects the slot and opens its popup.
			if (isSlotSwitchModeOn) {
				if (sv == switchTargetSlot) {
					setSlotSwitchMode(false, 0);
				} else {
					isSlotSwitchModeOn = false;
					setSlotImageScrollingEnabled(true);
					
					switchTargetSlot.setHighlited(false);
					
					for (SlotView slot : slots) {
						if (slot != null) {
							slot.setShowString(null);
							slot.invalidate();
						}
					}
					
					switchSlot(sv, switchTargetSlot);
				}
			} else {
				if (delegate != null) {
					if (wasGrabbed == false) {
						// The slot number passed on is the view's list index.
						int slotNumber = slots.indexOf(sv);
						
						selectSlot(slotNumber);
						
						delegate.showPopupMenuAtSlot(slotNumber);
					}
				}
			}
		}

		@Override
		public void onZoom(SlotView view) {
		}
		
		@Override
		public void setWasGrabbed(boolean wasGrabbed) {
			this.wasGrabbed = wasGrabbed;
		}

		/**
		 * Each message scrolls the stitch view by scrollValue, moves the grabbed view by minus the
		 * returned y, and reposts after 20 ms. The loop ends on the finish flag or when no view is
		 * grabbed, and resets the flag, view and step so the next drag starts cleanly.
		 */
		class AutoScrollHandler extends Handler {
			
			@Override
			public void handleMessage(Message msg) {
				if (finishAutoScroll || grabbedSlotView == null) {
					grabbedSlotView = null;

					finishAutoScroll = false;
					scrollValue = 0;
					return;
				}
				
				Point point = new Point(0, scrollValue);
				Point returnedPoint = stitchDelegate.requestScrollBy(point);
				
				grabbedSlotView.setY(grabbedSlotView.getY() - returnedPoint.y);
				autoScrollHandler.sendEmptyMessageDelayed(0, 20);
			}
		};
	}

	/**
	 * Given to switchSlot's first animation phase; it refreshes the stitch view only when a stitch
	 * delegate is set.
	 */
	class SwitchRefreshExecutor implements Executor {

		@Override
		public void execute() {
			if (stitchDelegate != null) {
				stitchDelegate.refreshStitchView();
			}
		}

	}

	/**
	 * Called here for layout refreshes after swaps and drops, for the popup on a slot tap, and for
	 * the start and end of slot touches.
	 */
	public interface SlotManagerDelegate {

		void requestLayoutBaseViewInvalidate();
		
		void requestLayoutRefresh();
		
		void requestLayoutRefresh(Executor executor);
		
		void showPopupMenuAtSlot(int slotNumber);
		
		/** 슬롯을 터치시작함을 알림. */
		void slotTouchBegin();
		
		/** 슬롯을 터치종료함을 알림. */
		void slotTouchEnded();

	}
}
