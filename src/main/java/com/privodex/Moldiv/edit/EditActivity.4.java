package com.privodex.Moldiv.edit;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.privodex.Moldiv.collage.ui.FilterThemeLayout;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.DecoLayoutDelegate;
import com.privodex.Moldiv.deco.StampLayout;
import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView_Indicator;
import com.privodex.Moldiv.deco.ui.CollageControlView;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.BaseViewStitch;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.Moldiv.layout.LayoutViewControllerCreator;
import com.privodex.Moldiv.layout.WrapView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.layout.slot.SlotView;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.Executor;
import com.privodex.Util.Intent_function;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.animation.ViewAlphaAnimation;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.others.JBDevice;
import com.privodex.social.ui.JBSocialViewManager;

public class EditActivity extends JBCActivity implements FilterThemeLayout.EventListener,DecoLayoutDelegate, StampLayout.UpgradeStampDelegate, SpoidIndicatorDelegate, BottomMenuController.BottomMenuControllerDelegate
		, EditArea
		, SaveMenuController.SaveMenuDelegate
		, SubviewController.OnSubButtonClickListener
		, EmptyViewDelegate
		, TextInfoDelegate
		, LayoutViewController.LayoutViewControllerDelegate
		, WrapView.WrapViewEventDelegate
		, SlotManager.SlotManagerDelegate
		, ShopView.OnListener
		, JBCAbstractInAppView.OnInAppViewListener
		, JBSocialViewManager.OnEventListener {

	public static enum EditMode { Frame, Text, Stamp }
	public static enum DetailEditMode { None, Filter, Rotate }
	public static enum TouchBlockArea { ALL, BottomMenu }

	public RelativeLayout layout_area;
	public BottomMenuController bottomMenuController;

	public static SubviewController subviewController = null;

	public boolean isPictureLoadFirst;

	public static EditMode current_main_page = EditMode.Frame;

	// Compare Layout;
	public static String previousLayoutName = new String("Empty");

	// Image Part
	public LayoutViewController controller;

	public DecoLayout deco_layout;

	private Point offset;
	private TextSeekbarSpoidView_Indicator spoid_indicator;

	private ImageView collage_tutorial_close;
	private View.OnClickListener collage_tutorial_listener;
	public RelativeLayout edit_activity_base_layout;

	public boolean isBackEnabled;


	class FilterApplyTouchListener implements View.OnTouchListener {
		class ShowShuffleButtonRunnable implements Runnable {
			@Override
			public void run() {
				filterListLayout.showHideShuffleButton(true);
			}
		};

		public boolean onTouch(View view, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (bottomMenuController != null) {
					bottomMenuController.closeFilterApplySubMenu(new ShowShuffleButtonRunnable());
				}
			}
			return true;
		}
	}

	/**
	 * Counts calls so the zoomed slot is repositioned only on every second call. The counter
	 * resets only when a zoomed slot exists, so once it reaches 2 with no zoomed slot, the next
	 * call that has one runs at once.
	 */
	private int refreshZoomedSlotPositionCounter;
	private void refreshZoomedSlotPosition() {
		++refreshZoomedSlotPositionCounter;

		SlotView zoomedSlot = SlotManager.sharedInstance().getZoomedSlotView();

		if (refreshZoomedSlotPositionCounter < 2 || zoomedSlot == null) return;

		refreshZoomedSlotPositionCounter = 0;

		ZoomInSlotBaseView zoomedSlotBaseView = SlotManager.sharedInstance().getZoomedSlotBaseView();

		Rect areaRectVisible = getCurrentArea(true);

		int originLength = controller.view.getWidth() < controller.view.getHeight() ? controller.view.getWidth() : controller.view.getHeight();

		Layout.LayoutType currentLayoutType = controller.layout.getType();

		if(currentLayoutType == Layout.LayoutType.Collage) {

			// 줌 타겟팅 위치 잡아주는 부분
			CollageControlView collageSlot = zoomedSlot.getCollageSlot();
			// The frame is scaled by the deco zoom so the selection border tracks the item's
			// on-screen size. For example, 20 at a zoom of 1.5 gives a border of 30.
			float decoZoom = collageSlot.getItemLoadRatio() * DecoParentLayout.savedFrameRatio;
			float spacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

			int selectionBorder = (int) Math.ceil(20  * decoZoom);

			RectF crudeFrameTargetingRect = new RectF(collageSlot.getItemRect());

			float originalPositionX = crudeFrameTargetingRect.left + selectionBorder;
			float originalPositionY = crudeFrameTargetingRect.top + selectionBorder;
			// The border is trimmed from both sides, plus 2 more pixels when there is no spacing.
			// For example, an item 400 wide with border 30 and spacing 0 gives 400 - 60 - 2 = 338.
			float frameTargetingWidth = crudeFrameTargetingRect.width() - 2 * selectionBorder - (spacing <= 0 ? 2 : 0);
			float frameTargetingHeight = crudeFrameTargetingRect.height() - 2 * selectionBorder - (spacing <= 0 ? 2 : 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)frameTargetingWidth, (int)frameTargetingHeight);
			// Negative right and bottom margins equal to the size cancel the room this view claims
			// in a linear layout.
			params.rightMargin = (int)-frameTargetingWidth;
			params.bottomMargin = (int)-frameTargetingHeight;
			zoomedSlotBaseView.setLayoutParams(params);
			zoomedSlotBaseView.setOriginalPosition(new PointF(originalPositionX, originalPositionY));
			zoomedSlotBaseView.setBackgroundColor(Color.WHITE);

			// Centers the slot inside the frame. This goes negative when the slot is larger than
			// the frame.
			float centerPositionX = (frameTargetingWidth - zoomedSlot.getWidth()) / 2;
			float centerPositionY = (frameTargetingHeight - zoomedSlot.getHeight()) / 2;
			zoomedSlot.setX(centerPositionX);
			zoomedSlot.setY(centerPositionY);
			zoomedSlot.setScaleX(decoZoom);
			zoomedSlot.setScaleY(decoZoom);

			// 슬롯
			float slotScale = areaRectVisible.width() / frameTargetingWidth;
			// Takes the smaller of the two ratios so the whole frame fits the visible area. For
			// example, an area of 1000x800 with a 500x500 frame gives min(2, 1.6) = 1.6.
			if(slotScale >= areaRectVisible.height() / frameTargetingHeight) {
				slotScale = areaRectVisible.height() / frameTargetingHeight;
			}
			// Centers the unscaled frame in the visible area.
			float bgInitialPositionX = areaRectVisible.left + (areaRectVisible.width() - (frameTargetingWidth)) / 2;
			float bgInitialPositionY = areaRectVisible.top + (areaRectVisible.height() - (frameTargetingHeight)) / 2;

			zoomedSlot.setScaleOfOuterView(slotScale);

			zoomedSlotBaseView.setTranslationX(bgInitialPositionX);
			zoomedSlotBaseView.setTranslationY(bgInitialPositionY);
			zoomedSlotBaseView.setScaleX(slotScale);
			zoomedSlotBaseView.setScaleY(slotScale);
		}
		else {

			// Insets the slot by 20 pixels on every side before framing it.
			float targetingMargin = 20;
			float originalTargetingWidth = zoomedSlot.getWidth() - 2 * targetingMargin;
			float originalTargetingHeight = zoomedSlot.getHeight() - 2 * targetingMargin;

			float targetingPositionX = 0;
			float targetingPositionY = 0;
			// A detached slot has no valid position, so the target stays at 0,0.
			if(zoomedSlot.getParent() != null) {
				targetingPositionX = zoomedSlot.getX() + targetingMargin;
				targetingPositionY = zoomedSlot.getY() + targetingMargin;
				if(currentLayoutType == Layout.LayoutType.Stitch) {
					// Stitch views scroll, so their offset is added. This local variable hides the
					// offset field.
					Point offset = ((BaseViewStitch)controller.view).getOffset();
					targetingPositionX += offset.x;
					targetingPositionY += offset.y;
				}
			}

			// Spacing is derived from the shorter side of the layout view. For example, border
			// spacing 0.5 and a shorter side of 1000 give 0.5 * 0.1 * 1000 * 2 = 100, with a
			// margin of 50 on each side.
			float spacing = LayoutManager.sharedInstance().getCurrentLayout().getBorderSpacing() * 0.1f * originLength * 2;
			float margin = spacing / 2;

			// 스페이싱이 없는 경우에는 1픽셀 줄여서 겹쳐준다.
			int frameTargetingWidth = (int)(originalTargetingWidth + (spacing)) - (spacing <= 0 ? 1 : 0);
			int frameTargetingHeight = (int)(originalTargetingHeight + (spacing)) - (spacing <= 0 ? 1 : 0);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(frameTargetingWidth, frameTargetingHeight);
			params.rightMargin = -frameTargetingWidth;
			params.bottomMargin = -frameTargetingHeight;

			// 밑에 흰색 배경 영역 설정.
			zoomedSlotBaseView.setLayoutParams(params);
			// Shifts the white background up and left by half the spacing so it extends past the
			// slot evenly on all sides.
			zoomedSlotBaseView.setBGPosition(new Point((int)(targetingPositionX - margin), (int)(targetingPositionY - margin)));

			// Both sizes are ints here, so the float cast keeps the ratio from truncating. The
			// smaller ratio is used so the frame fits the visible area.
			float baseScale = (float)areaRectVisible.width() / frameTargetingWidth;
			if(baseScale >= (float)areaRectVisible.height() / frameTargetingHeight) {
				baseScale = (float)areaRectVisible.height() / frameTargetingHeight;
			}
			float baseInitialPositionX = areaRectVisible.left + (areaRectVisible.width() - frameTargetingWidth) / 2.0f;
			float baseInitialPositionY = areaRectVisible.top + (areaRectVisible.height() - frameTargetingHeight) / 2.0f;

			zoomedSlot.setScaleOfOuterView(baseScale);
			zoomedSlotBaseView.setX(baseInitialPositionX);
			zoomedSlotBaseView.setY(baseInitialPositionY);
			zoomedSlotBaseView.setScaleX(baseScale);
			zoomedSlotBaseView.setScaleY(baseScale);

			float slotScaledPadding = margin;
			// Puts the slot's inset region at the margin inside the base view. For example, a
			// margin of 50 with the inset of 20 gives x = 30.
			float slotTargetingPositionX = (slotScaledPadding - targetingMargin);
			float slotTargetingPositionY = (slotScaledPadding - targetingMargin);
			zoomedSlot.setX(slotTargetingPositionX);
			zoomedSlot.setY(slotTargetingPositionY);

		}
		zoomedSlot.invalidate();

		if (zoomedSlotBaseView != null) {
			// Fades the base view in over 200 ms once positioning is done.
			Animation animation = new ViewAlphaAnimation(zoomedSlotBaseView, 1.f);
			animation.setDuration(200);
			zoomedSlotBaseView.startAnimation(animation);
		}
	}


	/**
	 * The view must be a TextSeekbarSpoidView. The indicator is placed above the picked point, and
	 * the picked color becomes the layout background.
	 */
	private void setIndicatorPosition(final View view) {

		final Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		TextSeekbarSpoidView spoid_view = (TextSeekbarSpoidView) view;
		float indicator_x = spoid_view.spoideX + rect.left - (spoid_indicator.getWidth() * 0.38f);
		float indicator_y = rect.top - (spoid_indicator.getHeight() / 2);

		// Keeps the indicator from half its width left of the bar to one full width right of it.
		// For example, a left edge of 100 and a width of 60 give a minimum of 70.
		if (indicator_x < rect.left - (spoid_indicator.getWidth() / 2)) {
			indicator_x = rect.left - (spoid_indicator.getWidth() / 2);
		} else if (indicator_x > rect.right + (spoid_indicator.getWidth())) {
			indicator_x = rect.right + (spoid_indicator.getWidth());
		}

		// setX and setY exist only from API 11, so older versions move the indicator through
		// RelativeLayout margins.
		if (Common.API_VERSION < 11) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)spoid_indicator.getLayoutParams();
			layoutParams.leftMargin = (int)indicator_x;
			layoutParams.topMargin = (int)indicator_y;
			spoid_indicator.setLayoutParams(layoutParams);
		} else {
			spoid_indicator.setX(indicator_x);
			spoid_indicator.setY(indicator_y);
		}


		spoid_indicator.setCurrentColor(spoid_view.pixel_cur);
		spoid_indicator.invalidate();

		// The color goes in as a decimal string. The label drops alpha, so 0xFF336699 becomes
		// "#336699 " with a trailing space.
		controller.changeLayoutBackground(Layout.LayoutBGType.Color, Integer.toString(spoid_view.pixel_cur), -1, String.format("#%06X", (0xFFFFFF & spoid_view.pixel_cur)) + " ");
		controller.refreshBackground();

		subviewController.setAdjustResetButtonEnabled(true);
	}

	private void setIndicatorShownState(boolean isEnabled) {
		spoid_indicator.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
	}


	/**
	 * subviewController is static and must already be set. The layout area height always comes
	 * from the Frame, main-menu area.
	 */
	private void setLayoutArea() {

		// Shuffle Init
		subviewController.initShuffleTapHere(this);
		layout_area.setOnTouchListener(new FilterApplyTouchListener());

		RelativeLayout.LayoutParams layoutAreaLayoutParams = (RelativeLayout.LayoutParams)layout_area.getLayoutParams();

		Rect layoutAreaFrame = getArea(false, EditMode.Frame, DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
		layoutAreaLayoutParams.height = layoutAreaFrame.height();
		layout_area.setLayoutParams(layoutAreaLayoutParams);

		// Set Preview ImageSet
		setPreviewBitmapFromGallery();

		// layout_area addView
		controller = LayoutViewControllerCreator.createLayoutView(getApplicationContext(), LayoutManager.sharedInstance().getCurrentLayout());
		controller.setDelegate(this);
		controller.setEditArea(this);
		// Kept invisible until the first layout pass decides how it should appear.
		controller.view.setVisibility(View.INVISIBLE);
		// Index 0 puts the wrap view beneath the other children of the layout area.
		layout_area.addView(controller.wrapView, 0);

		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		viewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controller.wrapView.setLayoutParams(viewLayoutParams);

		// 등록된 틀은 있지만, 미리 설정.
		controller.refreshBackground();
		controller.refreshViewSize();

		// init SubLayout
		bottomMenuController.initSubLayout(this, controller);
		bottomMenuController.editSubLayoutBG.setTextInfoListener(this);
		bottomMenuController.editSubLayoutFrame.setTextInfoListener(this);

		if (current_main_page == EditMode.Frame) {
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Magazine) {
			}
		}

		deco_layout.setController(this, controller);
		refreshDecoLayout();

		// tutorial
		collage_tutorial_close.setOnClickListener(collage_tutorial_listener);

		controller.view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {

				// Removed first so this setup runs only on the first layout pass.
				OSVersionException.removeOnGlobalLayoutListener(controller.view, this);

				// 뷰 만들고 시작할 때서부터 터치 방지.
				mainTouchBlock(true, TouchBlockArea.ALL);

				controller.refreshDecoLayoutClipArea();

				final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();

				if (currentLayout.getType() == Layout.LayoutType.Magazine) {
					bottomMenuController.refreshLayoutViewScale(false, 0, false);
				}

				// Magazine attachments are replaced only when the layout name changes, compared
				// case-insensitively.
				if (!previousLayoutName.equalsIgnoreCase(currentLayout.getName())) {
					DecoLayout.stamp_layout.removeAllMagazineAttachments();

					if (currentLayout.getType() == Layout.LayoutType.Magazine) {
						DecoLayout.stamp_layout.addMagazineAttachments(currentLayout.getMagazineAttachments());
					}
				}

				// Runs after the slots finish refreshing, since slot positions are recorded here.
				controller.setExecutorForSlotRefreshFinish(new Executor() {
					@Override
					public void execute() {

						SlotManager.sharedInstance().allSlotSetOriginalPosition();
						SlotManager.sharedInstance().setSlotDrawingCache(false);

						final Layout.LayoutType layoutType = currentLayout.getType();
						String layoutFilename = currentLayout.getName();

						SlotManager.sharedInstance().refreshSlotsWithNewImage();

						// Newly filled slots are hidden for every type except Collage and Stitch,
						// which show them directly.
						if(layoutType != Layout.LayoutType.Collage
								&& layoutType != Layout.LayoutType.Stitch) {

							SlotManager.sharedInstance().hideSlotsWithNewImage();

						}

						subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);

						boolean isAdjustResetSet = SubviewController.getAdjustResetButtonEnableStatus();
						subviewController.setAdjustResetButtonEnabled(isAdjustResetSet);

						if (current_main_page == EditMode.Frame) {

							subviewController.setShuffleButtonHidden(false, true, !isPictureLoadFirst);

							subviewController.setAdjustResetButtonHidden(false, true);
						}

						// Reselecting the same layout skips the appear animation. A Stitch view is
						// not made visible in this path.
						if(previousLayoutName.equalsIgnoreCase(layoutFilename)) {
							// 동일한 레이아웃을 선택한 경우에는 애니메이션 없이 바로 보여준다.
							if(currentLayout.getType() != Layout.LayoutType.Stitch) {
								controller.view.setVisibility(View.VISIBLE);
							}
							afterViewAppear(currentLayout);
							return;
						}

						SlotManager.sharedInstance().allSlotZoomReset();

						if(currentLayout.getType() == Layout.LayoutType.Magazine) {
							controller.view.setVisibility(View.VISIBLE);

							controller.willAnimateAppear();

							// 0.5초 후 매거진 등장 애니메이션 시작
							new AppearAnimationHandler().sendEmptyMessageDelayed(0, 500);
						}
						else if(currentLayout.getType() == Layout.LayoutType.Collage || currentLayout.getType() == Layout.LayoutType.Stitch) {
							if(currentLayout.getType() != Layout.LayoutType.Stitch) {
								controller.view.setVisibility(View.VISIBLE);
							}
							afterViewAppear(currentLayout);
						}
						else {
							viewScaleAppearAnimation(currentLayout);
						}
					}

					class AppearAnimationHandler extends Handler {
						@Override
						public void handleMessage(Message msg) {
							controller.animateAppear(
									new AfterAppearExecutor()
									);
						}

						class AfterAppearExecutor implements Executor {
							@Override
							public void execute() {
								afterViewAppear(currentLayout);
							}
						}
					}
				});

				// Exceptions from refreshView are ignored so the event delegate and back enabling
				// below still run.
				try {
					controller.refreshView();
				} catch(Exception e) {

				}

				controller.wrapView.setEventDelegate(EditActivity.this);

				if (getIntent().hasExtra("ShouldShowNavi"))
					getIntent().getExtras().getBoolean("ShouldShowNavi");

				DecoLayout.setInteractionEnabled(true);
				// Back stays disabled until the first layout pass has completed.
				isBackEnabled = true;
			}

		});
	}

	private void setOffSubLayoutForTablet(int duration) {
		JBDevice.getScreenType().isTablet();
	}

	/**
	 * Returns null when no preview can be decoded at size 800.
	 */
	private ImageSet setPreviewBitmapForBG(PictureInfo pictureInfo) {
		Bitmap image = GalleryUtils.getPreviewFromPath(getApplicationContext(), 800, pictureInfo);
		if (image == null) {
			return null;
		}

		return new ImageSet(pictureInfo, image, null);
	}

	/**
	 * Runs 500 ms after the call and blocks all touches until the next layout pass.
	 */
	private void setPreviewBitmapFromCamera(final PictureInfo pictureInfo) {
		edit_activity_base_layout.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				mainTouchBlock(true, TouchBlockArea.ALL);
				
				int number = Intent_function.slotNumberForCameraIntent;
				// -1 means no slot was chosen, so the count of filled slots is used as the slot
				// index.
				if(Intent_function.slotNumberForCameraIntent == -1)
					number = SlotManager.sharedInstance().countImageFilledSlot();

				final int slotNumberForCameraIntent = number;
				final SlotView slotView = SlotManager.sharedInstance().getSlot(slotNumberForCameraIntent);
				int originKey = slotView.getImageKey();

				ImageSet imageSet = new ImageSet(pictureInfo, GalleryUtils.getPreviewFromPath(getApplicationContext(), Common.getPreviewSize(), pictureInfo)
						, GalleryUtils.getThumbFromPathForFilter(getApplicationContext(), pictureInfo));
				imageSet.makeOld();

				int newKey = ImageManager.sharedInstance().addImage(imageSet);

				// 기존 이미지는 카메라로 찍을 경우, 무조건 날려버린다.
				if(originKey != 0) {
					ImageManager.sharedInstance().removeImage(originKey);
					if(slotView.getCollageSlot() != null) {
						DecoLayout.deco_list.remove(slotView.getCollageSlot());
						slotView.setCollageSlot(null);
					}
				}

				slotView.setImageKey(newKey);

				if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
					// For Collage, refreshing and adding deco items waits until the new slot has
					// been added.
					controller.addNewSlotToView(slotNumberForCameraIntent, new Executor() {
						@Override
						public void execute() {
							slotView.refreshImage();
							controller.refreshView();

							deco_layout.addDecoItems(controller);

						}
					});
				}
				else if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {

					controller.addNewSlotToView(slotNumberForCameraIntent, null);

					controller.refreshView();
					slotView.refreshImage();

					final int slotNumber = slotNumberForCameraIntent;
					controller.view.postDelayed(new Runnable() {

						@Override
						public void run() {

							// After 500 ms, scrolls to the end when this is the last filled slot,
							// otherwise to the slot's own position.
							if(slotNumber == SlotManager.sharedInstance().countImageFilledSlot() - 1) {
								controller.view.stitchScrollToLast(800, null);
							}
							else {
								controller.view.stitchScrollTo(-slotView.getY(), 800, null);
							}
						}
					}, 500);
				}
				else {
					controller.refreshView();
					slotView.refreshImage();
				}

				// Touches are unblocked on the next layout pass; the listener then removes itself.
				edit_activity_base_layout.getViewTreeObserver().addOnGlobalLayoutListener(new TouchUnblockLayoutListener());

			}

			class TouchUnblockLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
				@Override
				public void onGlobalLayout() {

					OSVersionException.removeOnGlobalLayoutListener(edit_activity_base_layout, this);

					if(controller != null)
						controller.refreshView();
					mainTouchBlock(false, TouchBlockArea.ALL);

					subviewController.setShuffleButtonEnabled(LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout() > 0);
				}
			}
		}, 500);
	}

}
