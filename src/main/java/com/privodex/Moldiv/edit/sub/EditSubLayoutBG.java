/*
 * Wires the background sub-menu of the edit screen. It finds its views in the host activity,
 * toggles the free and premium tab icons and reports the chosen menu. It also drives a color
 * picker strip whose touches move an indicator and show the picked color as hex text. Callers must
 * register the spoid, touch-down, page-icon and text-info callbacks before the user touches the
 * views, because the inner listeners call them without null checks. On tablets the list and slider
 * panels are widened based on screen size.
 */
package com.privodex.Moldiv.edit.sub;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privodex.Moldiv.deco.text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.deco.text.TextSeekbarSpoidView;
import com.privodex.Moldiv.edit.BottomMenuController;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.layout.LayoutViewController;
import com.privodex.lib.others.JBDevice;

import velderex.photomixer.photoeditor.collagemaker.R;

public class EditSubLayoutBG {

    private Context context;
    
    private LinearLayout edit_sub_frame_bg;
    private LinearLayout edit_bg_list_layout;
    private LinearLayout edit_bg_seekbar_layout;
    
    private ImageView bg_pattern_free;
    private ImageView bg_pattern_premium;
    
    // Spoid
    private TextSeekbarSpoidView bg_spoidview;
	private TextInfoDelegate textInfoDelegate;
    
    /**
     * The context must be the Activity whose inflated layout holds these ids, since it is cast and
     * searched here.
     */
    public EditSubLayoutBG(Context _context, LayoutViewController controller) {
    	
    	context = _context;

    	Activity activity = (Activity) _context;
    	edit_sub_frame_bg = (LinearLayout) activity.findViewById(R.id.edit_sub_frame_bg);
    	edit_bg_list_layout = (LinearLayout) activity.findViewById(R.id.edit_bg_list_layout);
    	edit_bg_seekbar_layout = (LinearLayout) activity.findViewById(R.id.edit_bg_seekbar_layout);
    	bg_pattern_free = (ImageView) activity.findViewById(R.id.bg_pattern_free);
    	bg_pattern_premium = (ImageView) activity.findViewById(R.id.bg_pattern_premium);
    	bg_spoidview = (TextSeekbarSpoidView) activity.findViewById(R.id.bg_spoidview);
    	// The listener fields are already set at this point, because field initializers run before
    	// the constructor body.
    	bg_spoidview.setOnTouchListener(style_spoid_default_listener);
    	
    	// The starting tab follows the shared isPremiumPage flag.
    	if(BottomMenuController.isPremiumPage)  	bg_pattern_premium.setSelected(true);
		else 										bg_pattern_free.setSelected(true);
    	
    	bg_pattern_free.setOnClickListener(icon_listener);
    	bg_pattern_premium.setOnClickListener(icon_listener);
    	
        setConfigurationChange();
    }
    
    public void initWithCurrentLayout() {

    }
	
	public interface TouchDownSpoidListener{
		public void onTouchSpoidDown();
	}
	
	private TouchDownSpoidListener touchDownSpoidListener;
	
	public interface PageIconListener{
		public void onPageIconClick(int menu);
	}
	
	private PageIconListener page_icon_listener;

	
	private SpoidIndicatorDelegate spoid_delegate;
	private android.view.View.OnClickListener icon_listener = new PatternClickListener();
	private android.view.View.OnTouchListener style_spoid_default_listener = new SpoidTouchListener();
	
	public void setOnTouchDownSpoidListener(TouchDownSpoidListener touchDownSpoidListener){
		this.touchDownSpoidListener = touchDownSpoidListener;
	}
	
	public void setOnTouchSpoidListener(SpoidIndicatorDelegate delegate){
		this.spoid_delegate = delegate;
	}
	
	public void setPageIconListener(PageIconListener listener){
		this.page_icon_listener = listener;
	}
	
	public void setTextInfoListener(TextInfoDelegate listener){
		this.textInfoDelegate = listener;
	}
	
	/**
	 * Every color readout is placed at the center position.
	 */
	private void setTextInfo(String str){
		textInfoDelegate.setTextInfo(str, TextInfoDelegate.TextPosition.Center);
	}
	
	/*
	 *  레이아웃 패딩컨트롤
	 */
	public int getSubMenuPadding(){
		// Returns the larger of 80% of the short side and 40% of the long side; for 1080x1920 that
		// is 864 against 768, so 864.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		int width_pixel = dm.widthPixels;
		int height_pixel = dm.heightPixels;
		
		int min = Math.min(width_pixel, height_pixel);
		int max  = Math.max(width_pixel, height_pixel);
		
		int max_padding = (int)(min*0.8f);
		int min_padding = (int)(max*0.4f);
		
		if(min_padding < max_padding) min_padding = max_padding;
		
		return min_padding;
	}
	
	public void setConfigurationChange() {
        if(JBDevice.getScreenType().isTablet()) {
        	
        	// Only tablets change these widths; on other devices the widths stay as the layout
        	// gives them.
        	edit_bg_seekbar_layout.getLayoutParams().width = getSubMenuPadding();
        	edit_bg_list_layout.getLayoutParams().width = getSubMenuPadding();
        }
    }
	
	/*
	 *  Inner Listener
	 */
	
	private class PatternClickListener implements android.view.View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Exactly one of the two tab icons stays selected, and then FREE_BG or PREMIUM_BG is
			// reported for the clicked icon.
			v.setSelected(true);
			
			(v == bg_pattern_free ? bg_pattern_premium : bg_pattern_free).setSelected(false);
			
			page_icon_listener.onPageIconClick(v == bg_pattern_free ? BgIndexList.FREE_BG : BgIndexList.PREMIUM_BG);
		}
    }
	
	private class SpoidTouchListener implements android.view.View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			float selectedPosition = event.getX();

			switch (action) {
				// Touches anywhere on the edit screen stay blocked from here until ACTION_UP or ACTION_CANCEL. If
				// globalAccess is null, nothing is blocked.
				case MotionEvent.ACTION_DOWN:{
					if(EditActivity.globalAccess != null){
						EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
					}
					((TextSeekbarSpoidView)v).touch_move_picker(selectedPosition);

					spoid_delegate.onChangeIndicatorState(true);
					spoid_delegate.onChangeIndicatorPosition(v);

					textInfoDelegate.fadeInTextView();
					touchDownSpoidListener.onTouchSpoidDown();

					break;
				}

				// UP and CANCEL release the block, hide the indicator and fade the text with argument 700.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:{
					if(EditActivity.globalAccess != null){
						EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
					}

					spoid_delegate.onChangeIndicatorState(false);

					textInfoDelegate.fadeOutTextView(700);

					break;
				}

				// MOVE only repositions the picker and the indicator; the touch block and the text
				// visibility stay as DOWN left them.
				case MotionEvent.ACTION_MOVE:{
					((TextSeekbarSpoidView)v).touch_move_picker(selectedPosition);
					spoid_delegate.onChangeIndicatorPosition(v);

					break;
				}

				default:
					break;
			}

			// Masks off alpha and prints six hex digits, so a pixel_cur of 0xFF336699 gives
			// "#336699"; this runs on every event, including UP and CANCEL.
			String colorStr = String.format("#%06X", (0xFFFFFF & ((TextSeekbarSpoidView)v).pixel_cur));
			setTextInfo(colorStr + " ");

			// Returning true consumes DOWN, so the view keeps receiving MOVE, UP and CANCEL for
			// the rest of the gesture.
			return true;
		}
	}
}
