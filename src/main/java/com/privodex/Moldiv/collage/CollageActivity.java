/*
 * Runs the layout-picker screen, which shows either a paged grid of frame layouts (CLASSIC) or a
 * staggered magazine grid, chosen by the static currentMode. onCreate waits for loadLayoutXML to
 * finish parsing the layout XML on a background thread, then builds the views. The frame pager is
 * sized once the first global layout pass gives views real sizes. A tap on a layout either opens
 * EditActivity directly or caches the choice and goes through the gallery after storage
 * permission; premium layouts without the purchase raise an in-app banner that opens a shop view.
 * Static fields carry page, item and scroll selection across instances, and resetAllValues clears
 * them when the screen is left for MainActivity.
 */
package com.privodex.Moldiv.collage;

import android.Manifest;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.sticker.StickerCategoryLayout;
import com.privodex.Moldiv.deco.ui.DecoParentLayout;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.edit.SubviewController;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.MainActivity;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopUpgradeControl;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.main.sub.FrameListAdapter;
import com.privodex.Moldiv.main.sub.HorizontalIndicatorListAdapter;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.main.sub.MagazineListAdapter;
import com.privodex.Moldiv.others.Common;
import com.privodex.Moldiv.others.Constants;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.Util;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.ui.StaggeredGridView;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Implements ShopView.OnListener so the shop opened from the in-app banner reports closing and
 * purchases back here, through onInAppShopViewClosed and onInAppShopViewPurchased.
 */
public class CollageActivity extends JBCActivity implements ShopView.OnListener {

	private static final String TAG = CollageActivity.class.getSimpleName();

	// 페이지 전체 카운트
	public static final int PAGE_COUNT = 9;

	// 싱글 레이아웃 현재 페이지 번호
	public static int currentFramePagePosition = 0;

	// 싱글 레이아웃 선택된 아이템
	public static int selectedFrameItemPosition = -99;

	// 싱글 레이아웃 선택된 페이지
	public static int selectedFramePagePosition = 0;

	// 싱글 레이아웃 이 선택 되었던 아이템 (캐시 되지 않으면 -1로 셋팅)
	public static int cachedFrameItemPosition = -1; // selected item number

	// 매거진 레이아웃 선택된 아이템
	public static int selectedMagazineItemPosition = -99;
	
	/**
	 * fromString maps "frame" to CLASSIC, "magazine" to MAGAZINE and any other string, including
	 * "none", to NONE. asString returns those same strings, so each of the three values survives
	 * asString followed by fromString.
	 */
	public enum FunctionMode { CLASSIC, MAGAZINE, NONE;

		/**
		 * Calls equals on the argument, so a null status throws NullPointerException instead of
		 * giving NONE.
		 */
		public static FunctionMode fromString(String status) {
			if(status.equals("frame")) {
				return CLASSIC;
			}else if(status.equals("magazine")) {
				return MAGAZINE;
			}
			return NONE;
		}
		
		public final String asString() {
			if(this == FunctionMode.CLASSIC) {
				return "frame";
			}
			else if(this == FunctionMode.MAGAZINE) {
				return "magazine";
			}
			return "none";
		}
	}

	// 현재 액티비티의 모드 (CLASSIC or MAGAZINE or NONE)
	public static FunctionMode currentMode = FunctionMode.NONE;

	// 첫 로딩 여부
	public static boolean isFirstLoad = true;
	
	// 레이아웃 XML 파싱 완료 여부
	public static volatile boolean isLayoutLoaded = false;
	
	// 레이아웃 XML 파싱 진행 중 여부
	public static volatile boolean isLayoutLoading = false;
	
	// 초기로딩 시작시 선택되었던 매거진의 아이템
	public static int shuffledMagazineItemPosition = -99;		// cached magazine item position
	
	// 매거진 모드의 초기로딩 시작시 선택되었던 포지션
	public static int cachedMagazineScrollY = 0;

	// 매거진 타이틀(topBarLayout)의 표시 여부
	private static boolean isMagazineTitleOn = false;

	// 페이지 안내 텍스트
	private TextView mainInfoText;

	/**
	 * The top bar's back button leaves through onDoFinishActivity, the same path the back key
	 * takes when no shop or banner is open.
	 */
	private class FrameTopBarBackClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onDoFinishActivity();
		}
	}

	private View.OnClickListener frameTopBarBackButtonClickListener = new FrameTopBarBackClickListener();

    private JBCImageButton topBarBackButton;
    private JBCImageButton topBarCategoryButton;
    private RelativeLayout topBarLayout;
    private JBCTextView topBarLabel;
	private RelativeLayout baseLayout;
	private StaggeredGridView magazineGridView;
	private HorizontalIndicatorListAdapter frameIndicatorAdapter;
    private FrameListAdapter frameListAdapter;
	private MagazineListAdapter magazineAdapter;
	private RelativeLayout mainModeLayout;
	private View frameModeView;
	private View magazineModeView;
	private ImageView emptyView;
	private ViewPager frameViewPager;
	private HorizontalListView frameIndicatorList;
	private ShopView shopView;
	private InAppBanner inAppBanner;
	private FramePagerAdapter framePagerAdapter;

	/**
	 * Finishes this activity one message later instead of directly. Callers send the message right
	 * after startActivity and overridePendingTransition, so finish runs on a later pass of the
	 * main looper, after those calls have returned.
	 */
	private Handler activityChangeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Activity 이동 전 부터 GC 를 먼저 호출해서 미리 메모리 확보를 요청함.

			System.gc();

			finish();
		}
	};

	// ----------------------------------------------------------------------------
	// / Life Cycle
	// ----------------------------------------------------------------------------

	public static void changeCurrentMode(FunctionMode mode) {
		// Setting the mode also re-arms isFirstLoad, so the next init skips scrolling the magazine
		// grid back to the item chosen on an earlier visit.
		currentMode = mode;
		isFirstLoad = true;
	}
	
	/**
	 * Order matters here: views are found first, the layout XML must be fully parsed before init
	 * and initTopBarLayout read layout counts from LayoutManager, and the visibility of the two
	 * mode views is set last, after init has added both to mainModeLayout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.collage_main_edit);
		baseLayout = (RelativeLayout) findViewById(R.id.collage_base_layout);
		mainModeLayout = (RelativeLayout) findViewById(R.id.collage_main_mode_layout);
		mainInfoText = (TextView) findViewById(R.id.collage_main_info_text);
		emptyView = (ImageView) findViewById(R.id.collage_empty_view);
		frameModeView = getLayoutInflater().inflate(R.layout.collage_frame_mode_edit, mainModeLayout, false);
		frameViewPager = (ViewPager) frameModeView.findViewById(R.id.collage_frame_pager);
		frameIndicatorList = (HorizontalListView) frameModeView.findViewById(R.id.collage_frame_indicator);
		magazineModeView = getLayoutInflater().inflate(R.layout.collage_magazine_mode_edit, mainModeLayout, false);
		magazineGridView = (StaggeredGridView) magazineModeView.findViewById(R.id.collage_magazine_grid);

		Common.collageThumbText = getString(R.string.layout_thumb_collage).toUpperCase();
		Common.stitchThumbText = getString(R.string.layout_thumb_stitch).toUpperCase();
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Tablets keep rotation and are re-laid out in onConfigurationChanged; phones are locked
		// to portrait, so that method does nothing for them.
		if (!JBDevice.getScreenType().isTablet()) {
			// Portrait Mode Only
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// process views
		emptyView.setOnTouchListener(Util.none_listener);
		LayoutInflater.from(this);

		JBDevice.getScreenType().isTablet();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		magazineModeView.setLayoutParams(params);
		magazineModeView.setOnTouchListener(Util.none_listener);
		
		// The indicator consumes its own touches and turns the finger's x position into a pager
		// page; see indicatorTouchListener.
		frameIndicatorList.setOnTouchListener(indicatorTouchListener);
		frameIndicatorAdapter = new HorizontalIndicatorListAdapter(this);
		frameIndicatorList.setAdapter(frameIndicatorAdapter);

		frameIndicatorList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(frameIndicatorList, this);

            }
        });

		// When GalleryUtils.cancelled is set, the flag is cleared and GalleryUtils' static lists
		// are emptied, each inner cell list before the outer list, with the folder index back at
		// -1.
		if (GalleryUtils.cancelled) {
			
			GalleryUtils.cancelled = false;
			
			GalleryUtils.bucket_list.clear();
			GalleryUtils.picture_list.clear();
			for(int i = 0 ; i < GalleryUtils.cell_list.size() ; i++)
				GalleryUtils.cell_list.get(i).clear();
			GalleryUtils.cell_list.clear();
			GalleryUtils.selected_folder = -1;
		}

		// Starts the background parse if it has neither run nor started yet; if a parse is already
		// running, the call blocks until it ends.
		loadLayoutXML(this);
		// Sleeps in short steps on the main thread until the parse clears isLayoutLoading.
		while(isLayoutLoading) {
			JBThread.sleepCurrentThreadUnException(0.01f);
		}
		SlotManager.sharedInstance().setContext(getApplicationContext());
		
		init();
		initTopBarLayout();
		initInAppView();

		// false only attaches the magazine adapter; the frame pager is sized later, by the global
		// layout listener that init registers, once views have real sizes.
		setFrameMagazineAdapter(false);
		
		// CLASSIC shows the pager and indicator. MAGAZINE and NONE both hide the whole frame view
		// and show the magazine grid.
		if ( currentMode == FunctionMode.CLASSIC) {
			frameViewPager.setVisibility(View.VISIBLE);
			frameIndicatorList.setVisibility(View.VISIBLE);
			magazineModeView.setVisibility(View.INVISIBLE);
		} else {
			frameModeView.setVisibility(View.INVISIBLE);
			magazineModeView.setVisibility(View.VISIBLE);
		}
	}
	
    /**
     * Builds the title as an upper-cased string resource plus a layout count in parentheses, for
     * example "<text> (120)" for 120 layouts. NONE mode gives an empty string.
     */
    private String getTopBarText() {
        String title = "";
        if (currentMode == FunctionMode.CLASSIC) {
            title = (JBResource.getString("collage_list_all").toUpperCase()) + " (" + LayoutManager.sharedInstance().numberOfLayout() + ")";
        }
        else if (currentMode == FunctionMode.MAGAZINE) {
            title = (JBResource.getString("magazine").toUpperCase()) + " (" + LayoutManager.sharedInstance().numberOfMagazineLayouts() + ")";
        }
        return title;
    }
    
    /**
     * Phones get 18 and other screens 21; initTopBarLayout applies the value in dip.
     */
    private float getTopBarTextSize() {
    	return JBDevice.getScreenType().isPhone() ? 18 : 21;
    }
    
    /**
     * 49 on phones and 52 otherwise, passed through JBResource.getPxInt.
     */
    private int getTopBarHeight() {
    	return JBResource.getPxInt(JBDevice.getScreenType().isPhone() ? 49 : 52);
    }
    
    /**
     * A button box at the bar's right end. On phones it spans 44 units from the display's right
     * edge and 3 to 47 vertically; on other screens it is inset 6 units from the right edge and
     * spans 4 to 48.
     */
    private Rect getTopBarCategoryButtonBounds() {
    	if(JBDevice.getScreenType().isPhone()) {
			return new Rect(JBDevice.getDisplaySize().width - JBResource.getPxInt(44),
					JBResource.getPxInt(3), JBDevice.getDisplaySize().width,
					JBResource.getPxInt(47));
		} else {
			return new Rect(JBDevice.getDisplaySize().width - JBResource.getPxInt(50),
					JBResource.getPxInt(4), (JBDevice.getDisplaySize().width - JBResource.getPxInt(6)),
					JBResource.getPxInt(48));
		}
    }
    
    /**
     * Leaves 44 units at each side for the back and category buttons, and 3 units above and below
     * inside the bar.
     */
    private Rect getTopBarLabelBounds() {
		return new Rect(JBResource.getPxInt(44), JBResource.getPxInt(3),
				JBDevice.getDisplaySize().width - JBResource.getPxInt(44),
				getTopBarHeight() - JBResource.getPxInt(3));
    }
    
    /**
     * Mirror of the category button: flush left on phones, inset 6 units on other screens.
     */
    private Rect getTopBarBackButtonBounds() {
    	if(JBDevice.getScreenType().isPhone()) {
			return new Rect(0, JBResource.getPxInt(3), JBResource.getPxInt(44),
					JBResource.getPxInt(47));
		} else {
			return new Rect(JBResource.getPxInt(6), JBResource.getPxInt(4), JBResource.getPxInt(50),
					JBResource.getPxInt(48));
		}
    }
    
    private Rect getTopBarBounds() {
		return new Rect(0, 0, JBDevice.getDisplaySize().width, getTopBarHeight());
    }
	
	/**
	 * Places each view by absolute x/y from the bounds helpers rather than by layout rules. The
	 * bar is added to mainModeLayout after init has added the frame and magazine views there, so
	 * it draws above them.
	 */
	private void initTopBarLayout() {
        Rect bounds = getTopBarBounds();
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(bounds.width(), bounds.height());
        
        topBarLayout = new RelativeLayout(this);
        topBarLayout.setLayoutParams(params);
        topBarLayout.setX(bounds.left);
        topBarLayout.setY(bounds.top);
        
        bounds = getTopBarBackButtonBounds();
        params = new ViewGroup.LayoutParams(bounds.width(), bounds.height());
        
        topBarBackButton = new JBCImageButton(this);
        topBarBackButton.setLayoutParams(params);
        topBarBackButton.setX(bounds.left);
        topBarBackButton.setY(bounds.top);
		topBarBackButton.setImageResource(R.drawable.top_collage_back);
		topBarBackButton.setOnClickListener(frameTopBarBackButtonClickListener);

        bounds = getTopBarLabelBounds();
        params = new ViewGroup.LayoutParams(bounds.width(), bounds.height());

        topBarLabel = new JBCTextView(this);
        topBarLabel.setText(getTopBarText());
        topBarLabel.setTextColor(Color.WHITE);
        topBarLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTopBarTextSize());
        topBarLabel.setGravity(Gravity.CENTER);
        topBarLabel.setLayoutParams(params);
        topBarLabel.setX(bounds.left);
        topBarLabel.setY(bounds.top);
        
        topBarLayout.addView(topBarBackButton);
        topBarLayout.addView(topBarLabel);
        
		mainModeLayout.addView(topBarLayout);
		
        // Only magazine mode gets the shadow background and, on phones, the column-count button.
        if (currentMode == FunctionMode.MAGAZINE) {
            // Magazine Mode
        	topBarLayout.setBackgroundResource(R.drawable.magazine_bar_shadow_1);
        	
            if (JBDevice.getScreenType().isPhone()) {
            	bounds = getTopBarCategoryButtonBounds();
            	params = new ViewGroup.LayoutParams(bounds.width(), bounds.height());
            	
            	topBarCategoryButton = new JBCImageButton(this);
            	topBarCategoryButton.setLayoutParams(params);
            	topBarCategoryButton.setX(bounds.left);
            	topBarCategoryButton.setY(bounds.top);
        		topBarCategoryButton.setImageResource(R.drawable.magazine_2view_off);
        		topBarCategoryButton.setOnTouchListener(magazineTitleColumnTouchListener);
        		
        		// Sets the button icon from the stored column count, which defaults to 2.
        		toggleTitleColumnButton(Common.pref.getInt(Constants.MAGAZINE_COLUMN_COUNT, 2));
        		
        		topBarLayout.addView(topBarCategoryButton);
            }
        }
    }

	private class FrameItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			frameItemClick( parent, position );
		}
		
	}

	private OnItemClickListener frameItemClickListener = new FrameItemClickListener();

	/**
	 * Taps are ignored while Common.isAnimationWorking is set; FrameLayoutFrameReadyRunnable
	 * clears it once the pager has been sized.
	 */
	private void frameItemClick(AdapterView<?> parent, int position) {

		// 애니메이션 중이면 아이템 클릭이 일어나지 않게 한다.
		if (Common.isAnimationWorking) {
			return;
		}

		// The code counts 20 layouts per page, so page and in-page position give the global index:
		// page 2, position 7 gives 2*20 + 7 = 47.
		int currentPagePosition = frameViewPager.getCurrentItem();

		// 현재 페이지의 item 번호를 구한다.
		int positionReference = (currentPagePosition*20) + position;

		// A premium layout without the frame purchase only raises the banner and returns, so
		// nothing is selected or cached.
		Layout cachedLayoutReference = LayoutManager.sharedInstance().layoutAt(positionReference);

		// 만약 해당 아이템이 유료이고, 인앱을 결재했던 유저가 아니면... 인앱 배너를 띄운다.
		if (cachedLayoutReference.getCategory() == Layout.LayoutCategory.Premium && !JBCInAppService.getOwnedInApp("moldiv.iap001.frame") ) {

			toggleIAPLayout(true);

			return;
		}

		itemClickAction(parent, cachedLayoutReference, currentPagePosition, position, positionReference);
	}
	
	/**
	 * Chooses between two routes. If the tapped layout is neither a collage nor a stitch, or has
	 * the same type as the layout being edited, it is selected at once and EditActivity opens.
	 * Otherwise the choice is only cached, and the gallery opens after storage permission, with
	 * EditActivity named as the activity to apply the photos in.
	 */
	private void itemClickAction(final AdapterView<?> finalParent, Layout cachedLayoutReference, final int priviousSelectedFramePagePosition, final int position, final int positionReference) {

		final Layout.LayoutType cachedLayoutReferenceType = cachedLayoutReference.getType();
		Layout currentLayoutReference = LayoutManager.sharedInstance().getCurrentLayout();

		// needRefresh stays true when nothing is being edited or the current layout has another
		// type; going from one stitch layout to another stitch layout sets it to false.
		boolean needRefresh = true;
		if (currentLayoutReference != null) {
			if (currentLayoutReference.getType() == cachedLayoutReferenceType) {
				needRefresh = false;
			}
		}
		
		// retain old layout stitch scroll
		if (!needRefresh && (cachedLayoutReference.getType() == Layout.LayoutType.Stitch)) {
			EditActivity.shouldStitchScroll = false;
		}		

		// 같은 타입의 레이아웃이거나 콜라주/스티치가 아니면 바로 편집 화면으로 이동한다.
		if ((cachedLayoutReferenceType != Layout.LayoutType.Collage && cachedLayoutReferenceType != Layout.LayoutType.Stitch) || !needRefresh) {

			// -1 means no choice is pending from the gallery route. The selected page comes from
			// currentFramePagePosition, which the page-change listener updates.
			cachedFrameItemPosition = -1;

			// 선택한 프레임의 위치를 변경
			selectedFrameItemPosition = position;
			// 선택한 프레임이 있는 리스트뷰 위치를 변경
			selectedFramePagePosition = currentFramePagePosition;

			LayoutManager.sharedInstance().selectLayout(positionReference);

			// 프레임 모드의 선택 설정!
			Intent intent = new Intent(getApplicationContext(), EditActivity.class);
			
			intent.putExtra(Constants.EXTRA_SHOULD_SHOW_NAVI, true);
			intent.putExtra(Constants.EXTRA_FROM_MAIN_ACTIVITY, true);
			
			startActivity(intent);
			overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);

			((FrameListAdapter) finalParent.getAdapter()).notifyDataSetChanged();

			// The list is redrawn before finish is queued through activityChangeHandler.
			activityChangeHandler.sendEmptyMessage(0);
			return ;
		}

		// Remembered as the pending item while the gallery route runs. If the permission is
		// refused, the completion never runs and this value stays set.
		cachedFrameItemPosition = position;

		// Shared by both permission paths, so the gallery opens the same way whether the
		// permission was already held or was granted in the request result.
		final Runnable permissionCompletion = new Runnable() {

			@Override
			public void run() {

				// 선택한 레이아웃 번호를 캐시한다.
				LayoutManager.sharedInstance().setCachedLayoutNumber(positionReference);

				// 프레임 목록에서 클릭해서 오면, 일단 최초에는 반드시 갤러리로 가라. 무조건
				Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);

				// 돌아올 액티비티
				intent.putExtra(Constants.EXTRA_RETURN_ACTIVITY, CollageActivity.class.getName() );

				intent.putExtra(Constants.EXTRA_APPLY_ACTIVITY, EditActivity.class.getName() );
				intent.putExtra(Constants.EXTRA_SELECTED_SLOT, -1);

				startActivity(intent);
				overridePendingTransition(R.anim.push_up_in, R.anim.hold_activity);

				// 각 아이템을 리프레시한다.
				((FrameListAdapter) finalParent.getAdapter()).notifyDataSetChanged();

				// 액티비티 변경
				activityChangeHandler.sendEmptyMessage(0);
			}
		};

		if ( JBFeature.isGrantedPermission(Manifest.permission.READ_EXTERNAL_STORAGE) ) {

			permissionCompletion.run();

		} else {

			// The callback is registered before performRequestPermissions runs the request. It
			// walks the permission and result arrays in step and runs the gallery launch only when
			// READ_EXTERNAL_STORAGE came back granted; a denial does nothing and leaves the user
			// on this screen.
			JBFeature.cacheRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, new JBFeature.OnRequestPermissionResult() {
				@Override
				public void onRequestPermissionResult(String[] permissions, int[] grantResults) {

					for (int i = 0; i < permissions.length; i++) {

						// Manifest.permission.READ_EXTERNAL_STORAGE 퍼미션에 대해 승낙이 되었으면 동작한다.
						if (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {

							// 권한을 승인받았는지 여부를 판단한다.
							if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {

								permissionCompletion.run();
							}
						}
					}
				}
			}) ;

			JBFeature.performRequestPermissions();
		}
	}

	/**
	 * Turns a touch on the indicator into a page index. x is measured from one indicator cell past
	 * the view's left edge, clamped to 0 through the view's right edge, then divided by the cell
	 * size. With a cell of 30, left 50 and raw x 200: 200 - (50 + 30) = 120, and 120 / 30 gives
	 * page 4. ACTION_DOWN also hides the banner; ACTION_UP and other actions return without moving
	 * the pager.
	 */
	private OnTouchListener indicatorTouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float imageSize = frameIndicatorList.single_size;
			float viewWidth = (float)v.getRight();

			float raw_target_x = event.getRawX() - ( v.getLeft() + imageSize  );
		    
			// it has max position.
			if ( raw_target_x > viewWidth ) {
				raw_target_x = viewWidth;
		    } 
			// left position can't be lower than zero.
			else if ( raw_target_x < 0.f ) {
		    	raw_target_x = 0.0f;
		    } 

			int focus_index = (int)(raw_target_x/imageSize);

			int action = event.getAction();

			switch (action)
			{
				case MotionEvent.ACTION_DOWN:

					// 인앱 배너를 숨긴다.
					toggleIAPLayout(false);

					break;

				case MotionEvent.ACTION_MOVE:
					
					break;

				default:
					return true;
			}
			
			// When the page changes, the pager calls FramePageChangeListener, which stores the new
			// page and redraws the indicator.
			frameViewPager.setCurrentItem( focus_index );

			return true;
		}
	};
	
	/**
	 * Set while the magazine title slides in or out; setMagazineTitleAnimation drops requests
	 * while it is true.
	 */
	private boolean isMagazineTitleAnimationWorking = false;

	/**
	 * Before mapping the grid position to a magazine index, the adapter fills empty cells through
	 * addFakeItemsToEmptyChild.
	 */
	private class MagazineItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// 만약 애니메이션 중이면 클릭 차단.
			if (Common.isAnimationWorking) {
				return;
			}

			if (currentMode == FunctionMode.MAGAZINE) {

				// 비어있는 칸에 가짜 아이템을 채운다.
				magazineAdapter.addFakeItemsToEmptyChild();

				int real_position = magazineAdapter.getMagazineIndexByListPosition(position);
				magazineItemClick(real_position);
			}
		}
	}

	private OnItemClickListener magazineItemClickListener = new MagazineItemClickListener();

	/**
	 * Applies the same premium check as the frame list. For a free or owned layout it stores the
	 * index in both selectedMagazineItemPosition and shuffledMagazineItemPosition, and the current
	 * scroll in cachedMagazineScrollY; on the next visit init reads these back to scroll the grid
	 * to the chosen item.
	 */
	private void magazineItemClick(int real_position) {

		// 만약 액티비티 애니메이션 중이면 클릭 차단.
		if (Common.isAnimationWorking) {
			return;
		}

		Layout cachedLayout = LayoutManager.sharedInstance().magazineLayoutOfNumber(real_position);
		if (cachedLayout.getCategory() == Layout.LayoutCategory.Premium && !JBCInAppService.getOwnedInApp("moldiv.iap001.frame")) {
			toggleIAPLayout(true);
			return;
		}
		// 선택한 아이템에 대한 처리
		cachedFrameItemPosition = -1;
		cachedMagazineScrollY = myLastScrollY;
		
		selectedMagazineItemPosition = real_position;
		shuffledMagazineItemPosition = real_position;
		
		LayoutManager.sharedInstance().selectMagazineLayout(real_position);

		magazineAdapter.notifyDataSetChanged();

		Intent intent = new Intent(getApplicationContext(), EditActivity.class);
		intent.putExtra(Constants.EXTRA_SHOULD_SHOW_NAVI, true);
		intent.putExtra(Constants.EXTRA_FROM_MAIN_ACTIVITY, true);
		
		startActivity(intent);		
		overridePendingTransition(R.anim.fade_in, R.anim.push_down_out);

		activityChangeHandler.sendEmptyMessage(0);
	}

	/**
	 * Never assigned in this class, so it stays 0, and the comparisons against it in init,
	 * refreshMagazineScroll and setToggleMagazineModeLayout test against zero.
	 */
	private int magazineTitleSize = 0;

    /**
     * Centres columnCount items across the screen width. With a width of 1080 and five items of
     * 200, unusedSpace is 80 and each side gets 40. The result is truncated toward zero and turns
     * negative when the items are wider than the screen.
     */
    private int getHorizontalPadding(int columnCount, float itemSize) {

        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        float totalItemWidth = columnCount * itemSize;
        float unusedSpace = screenWidth - totalItemWidth;

        return (int) (unusedSpace / 2);
    }
    
    /**
     * Phones not flagged as square fit five items into the shorter pager side minus the indicator
     * height: a 1080x1500 pager with an 80-pixel indicator gives (1080 - 80) / 5 = 200. Tablets
     * and square screens divide the shorter screen side by 7 in landscape or 6 otherwise, so 1600
     * / 6 gives 266. Both paths divide ints, so fractions are dropped before the float is
     * returned, and indicatorDefaultSize is 0 in this class.
     */
    private float getFrameItemSize() {
    	float frameItemSize;
    	
		if( !JBDevice.getScreenType().isTablet()					// 폰에 해당하는 부분(!=태블릿)
				&& !Common.isViewSquareResolution ) {	// 4:3 이 아닌 비율
			frameItemSize = (Math.min(frameViewPager.getWidth(), frameViewPager.getHeight())
					- ( frameIndicatorList.getHeight() )) / 5;
		}
		else {
			int currentOrientation = this.getResources().getConfiguration().orientation;
			
			int screenWidth = this.getResources().getDisplayMetrics().widthPixels;
			int screenHeight = this.getResources().getDisplayMetrics().heightPixels;
			
			if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
				frameItemSize = Math.min( screenWidth , screenHeight- indicatorDefaultSize ) / 7;
			else
				frameItemSize = Math.min( screenWidth , screenHeight- indicatorDefaultSize ) / 6;
		}
		
		return frameItemSize;
    }

	/**
	 * Derives every frame-grid size from one item size s. Pager height is 5s + 4*(s/5); the second
	 * size given to each adapter is (height - 5s)/6; the top offset is (screen height - pager
	 * height)/2; the indicator sits below the pager and is 0.66 of that offset high. For s = 100
	 * on a 1920-pixel-high screen: pager 580, second size 13, offset 670, indicator at y 1250 and
	 * 442 high.
	 */
	private void setFramePagerViewSize() {
		float frameItemSize = getFrameItemSize();
		int frameViewPagerHeight = (int) ((frameItemSize * 5) + ((frameItemSize / 5) * 4));
		int frameItemHeight = (int) ( (frameViewPagerHeight - (frameItemSize * 5)) / 6 );
		
		int frameHorizontalPadding;
		// Phones not flagged as square pad each side by a third of an item, 33 for s = 100; other
		// screens centre five items with getHorizontalPadding.
		if( !JBDevice.getScreenType().isTablet()						// 폰에 해당
				&& !Common.isViewSquareResolution ) {		// 4:3 이 아닌 비율
			frameHorizontalPadding = (int)( frameItemSize / 3 );
		}
		else {
			frameHorizontalPadding = getHorizontalPadding(5, frameItemSize);
		}
		
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		verticalPaddingTop = (int) ((heightPixels - frameViewPagerHeight) * 0.5f);
		
		// The first call builds PAGE_COUNT grids, each with its own FrameListAdapter for page i,
		// and attaches the pager adapter. Later calls, such as those from onConfigurationChanged,
		// only resize and redraw the existing grids.
		if(frameList != null && frameList.isEmpty()) {
			for(int i = 0; i < PAGE_COUNT; i++) {
				GridView gridView = new GridView(getApplicationContext());
				gridView.setNumColumns(Constants.FRAME_NUMBER_COLUMN);
				gridView.setPadding(frameHorizontalPadding, 0, frameHorizontalPadding, 0);
				gridView.setSelector(android.R.color.transparent);
				gridView.setCacheColorHint(0);
				gridView.setVerticalScrollBarEnabled(false);
				gridView.setHorizontalScrollBarEnabled(false);
				gridView.setGravity(Gravity.CENTER);

				frameListAdapter = new FrameListAdapter(this, i);
				frameListAdapter.setItemSize((int) frameItemSize, frameItemHeight);
				gridView.setAdapter(frameListAdapter);

				gridView.setOnItemClickListener(frameItemClickListener);
				
				frameList.add(gridView);
			}

			framePagerAdapter = new FramePagerAdapter();
			frameViewPager.setAdapter(framePagerAdapter); 
		} else {
			for(int i = 0; i < frameList.size(); i++) {
				GridView gridView = frameList.get(i);
				gridView.setNumColumns(Constants.FRAME_NUMBER_COLUMN);
				gridView.setPadding(frameHorizontalPadding, 0, frameHorizontalPadding, 0);
				
				((FrameListAdapter)gridView.getAdapter()).setItemSize((int) frameItemSize, frameItemHeight);
				((FrameListAdapter)gridView.getAdapter()).notifyDataSetChanged();
			}
		}
		
		// Restores the stored page without animation, so the pager reopens where the user left it.
		frameViewPager.setCurrentItem(currentFramePagePosition, false);
		frameViewPager.getLayoutParams().height = frameViewPagerHeight;
		frameViewPager.setTranslationY(verticalPaddingTop);
		
		frameIndicatorList.resizeWidthWrapContent();
		float indicatorPositionY = verticalPaddingTop + frameViewPagerHeight;
		frameIndicatorList.getLayoutParams().height = (int) (verticalPaddingTop * 0.66f);
		frameIndicatorList.setY(indicatorPositionY);
	}

	/**
	 * Set by setFramePagerViewSize; positions both the pager and the indicator below it.
	 */
	private int verticalPaddingTop;
	private int indicatorDefaultSize = 0;
	/**
	 * Grid pages of the frame pager in page order. The pager adapter, resetAllValues, release and
	 * the purchase handler all index into it.
	 */
	private ArrayList<GridView> frameList = new ArrayList<GridView>();
	private OnPageChangeListener framePageChangeListener = new FramePageChangeListener();

	/**
	 * Only tablets rotate, so only they need the frame grid resized and the magazine grid laid out
	 * again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if ( JBDevice.getScreenType().isTablet() ) {
			setFramePagerViewSize();
			magazineGridView.requestLayout();
		}
	}

	/**
	 * Serves the prebuilt GridViews in frameList as pages. instantiateItem adds the page's grid to
	 * the pager and returns that same grid as the key, which is why isViewFromObject is an
	 * identity test. No state is saved; setFramePagerViewSize restores the page from
	 * currentFramePagePosition.
	 */
	public class FramePagerAdapter extends PagerAdapter {

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(frameList.get(position));
		}

		@Override
		public int getCount() {
			return frameList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(frameList.get(position));

			return frameList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Redraws the indicator list; does nothing if the list has not been set.
	 */
	public void refreshIndicator() {
		if (frameIndicatorList != null) {
			((HorizontalIndicatorListAdapter)frameIndicatorList.getAdapter()).notifyDataSetChanged();
		}
	}

	private class FramePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * Only a move between pages 3 and 4 changes the info text: 3 to 4 shows the premium text,
		 * and 4 to 3 shows the basic text and hides the banner. A jump such as 1 to 6 through the
		 * indicator shows nothing. The stored page is updated after the comparison, because the
		 * test needs the previous page; during an animation the method returns before updating it.
		 */
		@Override
		public void onPageSelected(int position) {

			// 애니메이션 중이면 제스쳐 취소
			if (Common.isAnimationWorking) {
				return;
			}

			if ( position == 4 && currentFramePagePosition == 3 ) {

				mainInfoText.setText(getString(R.string.cm_premium));
				setFadeInText();
				// The text shows at full opacity and starts fading 700 ms later.
				setFadeOutText(700);
			}
			else if( position == 3 && currentFramePagePosition == 4 ) {

				mainInfoText.setText(getString(R.string.cm_basic));
				mainInfoText.setVisibility(View.VISIBLE);
				setFadeInText();
				setFadeOutText(700);

				toggleIAPLayout(false);
			}

			currentFramePagePosition = position; // 현재 프레임뷰의 페이지 위치를 저장.

			refreshIndicator();
		}
	};

	/**
	 * The banner is built only when neither of the two in-app keys is owned; otherwise inAppBanner
	 * stays null, and the show and hide methods only update inAppBannerHidden.
	 */
	private void initInAppView() {

		inAppBannerHidden = true;

		if (!(JBCInAppService.getOwnedInApp("moldiv.iap004.full") || (JBCInAppService.getOwnedInApp("moldiv.iap001.frame") ) )) {

			inAppBanner = InAppBanner.getBanner(this, InAppBanner.Type.LAYOUT);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, InAppBanner.getBannerHeight(InAppBanner.Type.LAYOUT));
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			inAppBanner.setLayoutParams(params);

			inAppBanner.setVisibility(View.INVISIBLE);

			inAppBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					createAndShowShopView();
				}
			});

			baseLayout.addView(inAppBanner);
		}
	}

	/**
	 * True while the banner is not showing. showInAppBanner uses it to play the fade-in only when
	 * the banner goes from hidden to shown; onDoBackPressed and setToggleMagazineModeLayout also
	 * read it.
	 */
	private boolean inAppBannerHidden;

	private void toggleIAPLayout(boolean status) {

		if (status) {
			showInAppBanner();
		} else {
			hideInAppBanner();
		}
	}

	private void hideInAppBanner() {

		if (inAppBanner != null) {
			inAppBanner.setVisibility(View.INVISIBLE);
		}

		inAppBannerHidden = true;
	}

	/**
	 * A banner that was hidden starts at alpha 0 and animates to full alpha while scaling from
	 * 0.95 to 1. A banner that is already showing is not faded in again.
	 */
	private void showInAppBanner() {

		if (inAppBanner != null) {

			inAppBanner.setVisibility(View.VISIBLE);

			if ( inAppBannerHidden ) {

				inAppBanner.setAlpha(0.f);
	            JBAnimator.animateView(inAppBanner, 0.15f, new JBAnimator.AnimatorCallback() {
	                @Override
	                public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
	                    propertyValuesHolderList.addAll(JBAnimator.getScaleXYHolder(0.95f, 0.95f, 1.0f, 1.0f));
	                    propertyValuesHolderList.add(JBAnimator.getAlphaHolder(1.0f));
	                }
	            });

			} else {

				inAppBanner.animate(null);
			}
		}

		inAppBannerHidden = false;
	}

	/**
	 * Cancels any pending fade step first, so a fade already under way stops; removeAlpha goes
	 * back to 255 to match the full opacity set here.
	 */
	public void setFadeInText() {

		if (fadeOutTextHandler.hasMessages(0)) {
			fadeOutTextHandler.removeMessages(0);
		}

		removeAlpha = 255;

		// Before API 11 View.setAlpha does not exist, so the alpha is applied through the text
		// colour instead.
		if (Common.API_VERSION < 11) {
			mainInfoText.setTextColor(Color.argb(255, 255, 255, 255));
		} else {
			mainInfoText.setAlpha(1.f);
		}

		mainInfoText.invalidate();

		mainInfoText.setVisibility(View.VISIBLE);
	}

	/**
	 * Only one fade may be queued: any earlier pending message is removed before the new delayed
	 * one is sent.
	 */
	public void setFadeOutText(int delayed) {

		if (fadeOutTextHandler.hasMessages(0)) {
			fadeOutTextHandler.removeMessages(0);
		}

		fadeOutTextHandler.sendEmptyMessageDelayed(0, delayed);
	}

	private int removeAlpha = 255;

	/**
	 * Each message lowers removeAlpha by 10 and re-sends itself with no delay, so the fade runs
	 * over successive main-loop passes: 255, 245, down to 5, then -5 is clamped to 0, and the next
	 * message hides the text, 27 messages in all.
	 */
	private final Handler fadeOutTextHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if(removeAlpha > 0) {

				removeAlpha -= 10;

				if( removeAlpha < 0 ) {
					removeAlpha = 0;
				}

				if (Common.API_VERSION < 11) {
					mainInfoText.setTextColor(Color.argb(removeAlpha, 255, 255, 255));
				} else {
					mainInfoText.setAlpha((float)removeAlpha/255);
				}

				mainInfoText.invalidate();

				fadeOutTextHandler.sendEmptyMessage(0);
			} else {
				mainInfoText.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	/**
	 * Sets up listeners and the magazine adapter, which gets an item width of screen width divided
	 * by column count (1080 / 2 = 540 with the default 2 columns). isFirstLoad is consumed here: a
	 * first run only clears it, while a later run in magazine mode posts a scroll back to the last
	 * chosen item.
	 */
	private void init() {

		baseLayout.setBackgroundColor(Color.parseColor("#2e2e2e"));
		frameViewPager.addOnPageChangeListener(framePageChangeListener);

		int magazineColumnCount = Common.pref.getInt(Constants.MAGAZINE_COLUMN_COUNT, 2);
		magazineAdapter = new MagazineListAdapter(this, getResources().getDisplayMetrics().widthPixels / magazineColumnCount);
		magazineAdapter.setColumnCount(magazineColumnCount);
		magazineGridView.setColumnCount(magazineColumnCount);
		
		magazineGridView.setOnScrollListener(magazineScrollListener);
		magazineGridView.setOnItemClickListener(magazineItemClickListener);
		magazineGridView.setClipToPadding(false);
		
		if (isFirstLoad) {			
			isFirstLoad = false;
		} else {
			if (currentMode == FunctionMode.MAGAZINE) {
				magazineGridView.post(new Runnable() {
					@Override
					public void run() {
            			selectedMagazineItemPosition = shuffledMagazineItemPosition;
            			
            			// The grid is moved so the chosen item sits at its adapter offset minus
            			// the title size. If that offset still exceeds the title size, the top bar
            			// is hidden so it does not cover the restored position.
            			int positionOffset = magazineAdapter.getMagazineOffsetAt(100, selectedMagazineItemPosition) - magazineTitleSize;

						// 오프셋이 타이틀 크기보다 크면 타이틀을 숨긴다.
            			if( positionOffset > magazineTitleSize ) {
            				isMagazineTitleOn = false;
            				topBarLayout.setVisibility(View.INVISIBLE);
            			}

            			magazineGridView.setChildrenWithOffset(-positionOffset);
					}
				});
			}
		}

		// Main 모드 설정 레이아웃에 각 모드 설정 뷰를 삽입한다.
		mainModeLayout.addView(frameModeView);
		mainModeLayout.addView(magazineModeView);

		// Runs once, after the first layout pass gives the pager and indicator the real sizes that
		// getFrameItemSize needs. It seeds refreshMagazineScroll's last value from the cached
		// scroll and defers the final ready step to a pager post.
		mainModeLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                OSVersionException.removeOnGlobalLayoutListener(mainModeLayout, this);
                setFramePagerViewSize();
                myLastScrollY = cachedMagazineScrollY;
                frameViewPager.post(new FrameLayoutFrameReadyRunnable());
            }
        });

		// 초기 프레임 모드 상태설정
		setCurrentModeUI();
	}

	/**
	 * Last step of start-up: shows the frame views, finishes magazine setup when in that mode, and
	 * clears Common.isAnimationWorking, which until then blocks item taps, page reactions and
	 * scroll handling.
	 */
	private class FrameLayoutFrameReadyRunnable implements Runnable
	{
		@Override
		public void run() {
			frameIndicatorList.setVisibility(View.VISIBLE);
			frameViewPager.setVisibility(View.VISIBLE);

			if (currentMode == FunctionMode.MAGAZINE) {
				setMainModeMagazine();
			}

			Common.isAnimationWorking = false;
		}
	}

	/**
	 * Parses three layout XML assets in order on a new thread: layouts, their variations, then
	 * magazine layouts. isLayoutLoading is set before the thread starts, so onCreate's wait loop
	 * finds it set. isLayoutLoaded is never cleared in this class, so the parse runs at most once
	 * per process.
	 */
	public static void loadLayoutXML(final Context context)
	{

		final LayoutManager manager = LayoutManager.sharedInstance();
		if(!isLayoutLoaded && !isLayoutLoading) {
			isLayoutLoading = true;
			
			JBThread.runAsync(new Runnable() {
				@Override
				public final void run() {
					
					manager.parseLayoutXML(context.getApplicationContext(), "xml/layout.xml");
					manager.parseLayoutVariationXML(context.getApplicationContext(), "xml/layoutVariations.xml");
					manager.parseMagazineLayoutXML(context.getApplicationContext(), "xml/layoutMagazine.xml");

					isLayoutLoading = false;
					isLayoutLoaded = true;
				}
			}, JBThread.Type.NEW);

		} else {
			// A second caller that arrives during a parse polls here until the background parse
			// clears isLayoutLoading. The first caller (the start-up preload) returns as soon as
			// the thread starts; this screen waits for the parse itself in onCreate.
			while(isLayoutLoading) {
				JBThread.sleepCurrentThreadUnException(0.01f);
			}
		}
	}

	private MagazineScrollListener magazineScrollListener = new MagazineScrollListener();
	private View.OnTouchListener magazineTitleColumnTouchListener = new MagazineTitleColumnTouchListener();

	/**
	 * Last scroll value that refreshMagazineScroll acted on. init seeds it from
	 * cachedMagazineScrollY, and magazineItemClick saves it back there.
	 */
	private int myLastScrollY = 0;

	/**
	 * Showing fades the bar in while sliding it down from minus its height; hiding does the
	 * reverse and makes the bar invisible only when the animation ends. Asking for the state the
	 * bar already has does nothing, and a request made while an animation runs is dropped, not
	 * queued.
	 */
	private void setMagazineTitleAnimation(final boolean toShow) {

		// 이미 애니메이션 되는 중이면 예외처리.
		if (isMagazineTitleAnimationWorking) {
			return;
		}

			if(toShow) {
				if(!topBarLayout.isShown()) {
					topBarLayout.setAlpha(0.f);
					topBarLayout.setVisibility(View.VISIBLE);

					isMagazineTitleAnimationWorking = true;

					JBAnimator.animateView(topBarLayout, 0.3f, new JBAnimator.AnimatorCallback() {
						@Override
						public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
							propertyValuesHolderList.add(JBAnimator.getAlphaHolder(1.0f));
							propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(-topBarLayout.getHeight(), 0.0f));
						}
					}, new Runnable() {
						@Override
						public void run() {
							isMagazineTitleAnimationWorking = false;
						}
					});
				}
			} else {
				if(topBarLayout.isShown()) {
					isMagazineTitleAnimationWorking = true;

					JBAnimator.animateView(topBarLayout, 0.3f, new JBAnimator.AnimatorCallback() {
						@Override
						public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolderList) {
							propertyValuesHolderList.add(JBAnimator.getAlphaHolder(0.0f));
							propertyValuesHolderList.add(JBAnimator.getTranslationYHolder(0.0f, -topBarLayout.getHeight()));
						}
					}, new Runnable() {
						@Override
						public void run() {
							topBarLayout.setVisibility(View.INVISIBLE);
							isMagazineTitleAnimationWorking = false;
						}
					});
				}
			}
	}

	/**
	 * ACTION_DOWN has no break, so it runs the MOVE case, which dims the button to 0.7 while the
	 * finger is inside it. A release inside switches a stored count of 2 to 3 and any other count
	 * to 2. On tablets the touch is not consumed.
	 */
	private class MagazineTitleColumnTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View v, MotionEvent event) {	
			
			if(JBDevice.getScreenType().isTablet())
			{
				return false;
			}
			
			int touchX = (int) event.getRawX();
			int touchY = (int) event.getRawY();
			
			Rect r = new Rect();
			v.getGlobalVisibleRect(r);
			
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					
				case MotionEvent.ACTION_MOVE: {
					if (!r.contains(touchX, touchY)) {
						v.setAlpha(1.f);
					} else {
						v.setAlpha(0.7f);
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					v.getGlobalVisibleRect(r);

					v.setAlpha(1.f);

					if (r.contains(touchX, touchY)) {
						int columnCount = Common.pref.getInt(Constants.MAGAZINE_COLUMN_COUNT, 2);
						if (columnCount != 2) {
							setMagazineColumnCount(2);
						} else {
							setMagazineColumnCount(3);
						}
					}
					break;
				}
			}
			
			return true;
		}		
	};

	/**
	 * Updates the icon, adapter and grid together, then stores the count in preferences, so init
	 * and initTopBarLayout start with it next time.
	 */
	private void setMagazineColumnCount(int columnCount) {
		toggleTitleColumnButton(columnCount);
		
		magazineAdapter.changeColumnCount(columnCount);
		magazineGridView.setColumnCount(columnCount);
		magazineGridView.requestLayout();

        Common.editor.putInt(Constants.MAGAZINE_COLUMN_COUNT, columnCount);
        Common.editor.commit();
        
        // The string is built but not shown by this method.
        String toastTxt = columnCount + "Line";
	}
	
	/**
	 * The icon shows the other choice: a count of 2 shows the 3-column icon, and any other count
	 * the 2-column icon. topBarCategoryButton exists only in magazine mode on phones, so this must
	 * not run in other cases.
	 */
	private void toggleTitleColumnButton(int columnCount) {
		if(columnCount == 2) {
			topBarCategoryButton.setImageResource(R.drawable.magazine_3view_off);
		} else {
			topBarCategoryButton.setImageResource(R.drawable.magazine_2view_off);
		}
	}

	/**
	 * isInTouch turns on when a finger starts dragging and off when scrolling goes idle. Positions
	 * are reported during a drag and any fling after it, but not for scrolls that start without a
	 * touch; going idle reports one final position.
	 */
	private class MagazineScrollListener implements AbsListView.OnScrollListener {

		private boolean isInTouch = false;
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,  int visibleItemCount, int totalItemCount) {
			int scrollY = 0;

			if (isInTouch)
			{
				scrollY = magazineGridView.getDistanceToTop();
				scrollY = -scrollY;
				refreshMagazineScroll(scrollY);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State changes during start-up are ignored, so isInTouch is neither set nor cleared
			// then.
			if (Common.isAnimationWorking)
				return;
			
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				isInTouch = true;
			
			} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				int scrollY = magazineGridView.getDistanceToTop();
				scrollY = -scrollY;
				refreshMagazineScroll(scrollY);
				isInTouch = false;
			}
		}
	}

	/**
	 * Uses a band of 3. At the top (scrollY <= magazineTitleSize) the title is shown. Otherwise a
	 * drop of more than 3 below myLastScrollY only hides the banner, a rise of more than 3 hides
	 * both title and banner, and a change within 3 returns without updating myLastScrollY. With
	 * myLastScrollY at 100: 98 is ignored and 100 kept, 110 hides the title and stores 110, 90
	 * hides the banner and stores 90.
	 */
	private void refreshMagazineScroll(int scrollY)
	{
		if (currentMode != FunctionMode.MAGAZINE || !magazineGridView.isShown() || Common.isAnimationWorking)
			return;
		
		if (scrollY <= magazineTitleSize) {

			setToggleMagazineModeLayout(true, true);
			
		} else {
			if (scrollY < myLastScrollY - 3) 
			{				
				setToggleMagazineModeLayout(false, true);
			} else if (scrollY > myLastScrollY + 3) {
				setToggleMagazineModeLayout(false, false);
				myLastScrollY = scrollY;
				return;
			} else
				return;
		}

		myLastScrollY = scrollY;
	}

	/**
	 * Showing checks myLastScrollY before refreshMagazineScroll updates it. Going from 50 straight
	 * to 0 therefore stores 0 without showing the title, and the next report at the top shows it.
	 * Hiding with instantly set leaves the title and only hides the banner.
	 */
	private void setToggleMagazineModeLayout(boolean toMagazineModeFromGrid, boolean instantly) {
		if (toMagazineModeFromGrid) {

			if ( myLastScrollY <= magazineTitleSize ) {
				setMagazineTitleAnimation(true);
			}
		} else {

			// instantly 가 아닐 때만 타이틀을 숨긴다.
			if (!instantly) {
				setMagazineTitleAnimation(false);
			}

			if (!inAppBannerHidden) {
				toggleIAPLayout(false);
			}
		}
	}

	/**
	 * Always consumes the key. While Common.isAnimationWorking is set nothing happens. Otherwise
	 * an open shop is closed, through the shared in-app view when one exists; failing that, a
	 * visible banner is hidden; only when neither applies does the screen leave.
	 */
	@Override
	public boolean onDoBackPressed() {
		
		if (!Common.isAnimationWorking) {

			if ( ( shopView != null ) && ( shopView.isShown() ) ) {

				if (JBCAbstractInAppView.getSharedInAppView() != null) {
					shopView.onInAppViewClosed(JBCAbstractInAppView.getSharedInAppView());
				} else {
					onInAppShopViewClosed(shopView);
				}

			} else {

				if (inAppBannerHidden) {

					onDoFinishActivity();
				} else {

					toggleIAPLayout(false);
				}
			}
		}

		return true;
	}

	/**
	 * With a layout being edited, leaving asks for confirmation and discards everything only on
	 * OK; cancel keeps the screen. Without one, it resets and leaves at once. Both paths open
	 * MainActivity with a "start" extra of "magazine" or "collage", taken from currentMode, which
	 * resetAllValues does not change.
	 */
	private void onDoFinishActivity() {

		Layout editLayout = LayoutManager.sharedInstance().getCurrentLayout();
		boolean isEdit = (editLayout != null);

		if (isEdit) {

			JBFeature.createDialog(null
					, JBResource.getString("discard_message")
					, true
					, JBResource.getString("ok")
					, JBResource.getString("cancel")
					, new Runnable() {
						@Override
						public void run() {

							if (magazineGridView != null) {
								magazineGridView.setAdapter(null);
							}

							if (magazineAdapter != null) {
								magazineAdapter.release();
							}

							DecoLayout.cleanAllDecoItems(CollageActivity.this);
							resetAllValues(true);
							release();

							Intent intent = new Intent(CollageActivity.this, MainActivity.class);
							intent.putExtra("start", (currentMode == FunctionMode.MAGAZINE) ? "magazine" : "collage");
							startActivity(intent);

							finish();
						}
					}
					, null);

			return;
		}

		resetAllValues(true);
		release();

		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("start", (currentMode == FunctionMode.MAGAZINE) ? "magazine" : "collage");
		startActivity(intent);

		finish();
	}

	/**
	 * Clears the static selection state shared with the edit screens and resets the slot, layout
	 * and image managers. The frame page that held the selection is redrawn before
	 * selectedFramePagePosition is zeroed, and frameList must already contain that page or the get
	 * throws. isFinish also clears the page, pending-item and scroll caches; item selections are
	 * cleared either way.
	 */
	private void resetAllValues(boolean isFinish) {

		BottomMenuController.selectedBgPagePosition = 0;
		BottomMenuController.isPremiumPage = false;

		BottomMenuController.free_item_position = -1;
		BottomMenuController.premium_item_position = -1;

		BottomMenuController.free_page_position = 0;
		BottomMenuController.premium_page_position = 0;

		BottomMenuController.free_page_selected_position = 0;
		BottomMenuController.premium_page_selected_position = 0;

		EditActivity.cachedStitchViewOffset = 1;

		// 이전 스티치 레이아웃 이름값 초기화
		EditActivity.previousLayoutName = "Empty";

		SubviewController.setShuffleButtonEnableStatus(false);
		SubviewController.setResetButtonEnableStatus(false);
		
		refreshIndicator();
		((FrameListAdapter)frameList.get(selectedFramePagePosition).getAdapter()).notifyDataSetChanged();

		DecoParentLayout.cleanRatioValues();

		// 데이터를 정리한다.
		if (isFinish) {
			currentFramePagePosition = 0;

			cachedFrameItemPosition = -1;				// cached item
			cachedMagazineScrollY = 0;					// cached magazine scroll

			selectedFramePagePosition = 0;
		}

		selectedFrameItemPosition = -99;			// frame item position
		selectedMagazineItemPosition = -99;			// magazine item position

		shuffledMagazineItemPosition = -99;			// cached magazine item position

		StickerCategoryLayout.releaseSharedCategoryLayout();
		DecoLayout.cleanAllDecoItems(getApplicationContext());
		SlotManager.sharedInstance().reset();
		LayoutManager.sharedInstance().reset();
		ImageManager.sharedInstance().reset();
	}

	/**
	 * Adds a full-size image of the screen's current look as the last child of baseLayout, so it
	 * draws above the lists while every adapter and the page listener are detached below it.
	 */
	private void release() {
		
		ImageView releaseView = new ImageView(this);
		releaseView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		releaseView.setImageBitmap(getTakeScreenShot());
		
		baseLayout.addView(releaseView);
		
		frameViewPager.removeOnPageChangeListener(framePageChangeListener);
		frameViewPager.setAdapter(null);
		frameIndicatorList.setAdapter(null);
		frameIndicatorAdapter = null;

		magazineGridView.setAdapter(null);
		magazineAdapter = null;

		for(int i = 0; i < frameList.size(); i++) {
			GridView gridView = frameList.get(i);
			
			if(((FrameListAdapter)gridView.getAdapter()) != null) {
				((FrameListAdapter)gridView.getAdapter()).clearStateList();
			}
			
			gridView.setAdapter(null);
		}
	}
	
	/**
	 * Draws baseLayout into a new ARGB_8888 bitmap of its size; Bitmap.createBitmap throws if the
	 * layout has zero width or height.
	 */
	private Bitmap getTakeScreenShot() {
		Bitmap bitmap = Bitmap.createBitmap(baseLayout.getWidth(), baseLayout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		baseLayout.draw(canvas);
		
		return bitmap;
	}

	/**
	 * Any exception from the adapter refresh is caught and ignored.
	 */
	private void setMainModeMagazine() {
		currentMode = FunctionMode.MAGAZINE;

		if (isMagazineTitleOn) {
			topBarLayout.setVisibility(View.VISIBLE);
		}

		try{
			magazineAdapter.notifyDataSetChanged();
		} catch(Exception e) {}
	}			

	/**
	 * With animation set, the frame grid is resized first; in both cases the magazine adapter is
	 * attached.
	 */
	private void setFrameMagazineAdapter(boolean animation) {

		if (animation) {
			setFramePagerViewSize();
		}

		magazineGridView.setAdapter(magazineAdapter);
	}

	/**
	 * init calls this after its own isFirstLoad check has already cleared the flag, so that call
	 * always applies the mode. Unlike the end of onCreate, it toggles only the pager and leaves
	 * the indicator as it is.
	 */
	private void setCurrentModeUI() {
		if(!isFirstLoad) {
			if (currentMode == FunctionMode.CLASSIC) {

				frameViewPager.setVisibility(View.VISIBLE);

				magazineModeView.setVisibility(View.INVISIBLE);

			} else {
				frameViewPager.setVisibility(View.INVISIBLE);

				magazineModeView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Blocks all input until the shop's dismissal finishes; ShopDismissedRunnable then drops the
	 * reference and ends the block, pairing each begin with an end.
	 */
	@Override
	public void onInAppShopViewClosed(View view) {

		JBCInteraction.beginIgnoringAllEvents();

		ShopView.dismissInAppShopView(shopView, null, new ShopDismissedRunnable());
	}

	class ShopDismissedRunnable implements Runnable
	{
		@Override
		public void run() {
			shopView = null;
			JBCInteraction.endIgnoringAllEvents();
		}
	}

	/**
	 * When either in-app key is now owned, the banner is removed from its parent and dropped, and
	 * the list for the current mode is redrawn with the new ownership.
	 */
	@Override
	public void onInAppShopViewPurchased(View view, String[] productKeys) {

		if ( JBCInAppService.getOwnedInApp("moldiv.iap004.full") || JBCInAppService.getOwnedInApp("moldiv.iap001.frame")) {

			if (inAppBanner != null && inAppBanner.getParent() != null) {

				if ( inAppBanner.getParent() instanceof  ViewGroup ) {

					ViewGroup parent = (ViewGroup)inAppBanner.getParent();

					parent.removeView(inAppBanner);
					inAppBanner = null;
				}
			}

			if (currentMode == FunctionMode.CLASSIC) {
				for (int i = 0; i < frameList.size(); i++) {
					((FrameListAdapter)frameList.get(i).getAdapter()).notifyDataSetChanged();
				}
			} else if(currentMode == FunctionMode.MAGAZINE) {
				magazineAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Input is blocked from the start until the shop has animated in. The shop is added without
	 * animation; once its video is prepared, an animation is started on the main thread after a
	 * 0.15 delay, and its completion clears the video callback and ends the block.
	 */
	private void createAndShowShopView() {

		// create and show ShopView.
		JBCInteraction.beginIgnoringAllEvents();

		final HashMap<String, String> shopOptions = new HashMap<String, String>();
		shopOptions.put("accessPoint", getInAppAccessPointKey());
		shopOptions.put("targetInAppKey", "moldiv.iap001.frame");

		shopView = ShopView.presentInAppShopViewWithoutAnimation(baseLayout, shopOptions, null, null);
		shopView.setOnListener(this);

		shopView.setVideoCallback(new ShopUpgradeControl.VideoStateCallback() {
			@Override
			public void videoPrepared() {

				JBThread.runAsync(new ShopAnimateRunnable(), JBThread.Type.MAIN, 0.15f);
			}
			class ShopAnimateRunnable implements Runnable {
				@Override
				public void run() {
					ShopView.animateInAppShopView(shopView, shopOptions, new ShopAnimateCompletable());
				};
				class ShopAnimateCompletable implements ShopView.Completable {
					@Override
					public void complete(ShopView view) {
						shopView.setVideoCallback(null);
						JBCInteraction.endIgnoringAllEvents();
					}
				};
			};
		});
	}

	/**
	 * Tells the shop which list opened it: "FramesList" for CLASSIC and "MagazinesList" for any
	 * other mode.
	 */
	private String getInAppAccessPointKey() {
		String inAppKey;
		if (currentMode == FunctionMode.CLASSIC) {
			inAppKey = "FramesList";
		} else {
			inAppKey = "MagazinesList";
		}
		return inAppKey;
	}
}
