package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;

/**
 * Horizontal segmented control with four text buttons: off, 1s, 2s and 5s. Each button's Integer
 * tag is its number of seconds. The selected segment is shown by swapping the control's background
 * drawable.
 */
public class SettingIntervalControl extends LinearLayout {
	
	/* 인터벌 컨트롤 리스너 */
	public interface Listener {
		
		/**
		 * 인터벌 컨트롤의 버튼 선택 이벤트 처리 
		 * @param view 선택된 인터벌 컨트롤 
		 * @param tag 선택된 버튼의 태그값
		 */
	    public void intervalControlClicked(SettingIntervalControl view, float tag);	    
	    
	}
	
	/* 로그 태그 */
	private final String TAG = "RKSettingIntervalControl";

	/* 리스너 */
	private Listener listener;
	
	/* 레이아웃뷰들 */
	private ArrayList<TextView> intervalButtons;
	
	/* 텍스트 컬러 상태 목록 */
	private int[][] states;
	
	/* 현재 인터벌 시간 */
	public float intervalTime;
	
	/* 컬러 */
	private final int INTERVAL_TEXT_COLOR = Color.parseColor("#2f3336");
	
	/* 뷰 사이즈 */
	private float intervalTextSize;	
	private JBSize<Integer> intervalButtonSize;
	
	/**
	 * 셋팅 인터벌 컨트롤의 생성자 
	 * @param context 컨텍스트
	 */
	public SettingIntervalControl(Context context) {
		// Order matters: initViewSize must run before initIntervalView, which reads
		// intervalButtonSize and intervalTextSize.
		super(context);
		
		/* 뷰 사이즈 초기화 */
		initViewSize();		
		
		/* 레이아웃을 초기화 */
		initLayout(context);
		
		/* 레이아웃뷰들 생성 */
		initIntervalView(context);
		
	}
	
	/**
	 * 레이아웃을 초기화
	 */
	private void initLayout(Context context) {
				
		setOrientation(LinearLayout.HORIZONTAL);		
		setBackgroundResource(JBResource.getId("drawable", "setting_interval_01"));
		
	}
	
	/**
	 * 레이아웃뷰들 생성 
	 * @param context 컨텍스트
	 */
	private void initIntervalView(Context context) {
		
		// ColorStateList uses the first matching state set. The empty set must stay last as the
		// fallback, or selected buttons would never turn white.
		states = new int[][] {
				new int[] { android.R.attr.state_selected }, 
				new int[] { }
		};
		
		int[] colors = new int[] {
				Color.WHITE,				
				INTERVAL_TEXT_COLOR
		};
		
		ColorStateList csl = new ColorStateList(states, colors);
		
		/* 레이아웃파라미터를 생성 */
		LayoutParams intervalButtonParam = new LayoutParams(intervalButtonSize.width, intervalButtonSize.height);
		
		/* off 뷰를 생성 */
		TextView intervalOff = new TextView(context);
		intervalOff.setText("off");
		// The tag must stay an Integer because the click listener and setIntervalTime cast it back
		// to Integer.
		intervalOff.setTag(0);
		intervalOff.setTextColor(csl);
		intervalOff.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
		intervalOff.setGravity(Gravity.CENTER);
		// All four buttons share one LayoutParams instance, so changing it resizes every button.
		intervalOff.setLayoutParams(intervalButtonParam);
		intervalOff.setOnClickListener(intervalClickListener);
		
		/* 1s 뷰를 생성 */
		TextView interval1 = new TextView(context);
		interval1.setText("1s");
		interval1.setTag(1);
		interval1.setTextColor(csl);
		interval1.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
		interval1.setGravity(Gravity.CENTER);
		interval1.setLayoutParams(intervalButtonParam);
		interval1.setOnClickListener(intervalClickListener);
		
		/* 2s 뷰를 생성 */
		TextView interval2 = new TextView(context);
		interval2.setText("2s");
		interval2.setTag(2);
		interval2.setTextColor(csl);
		interval2.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
		interval2.setGravity(Gravity.CENTER);
		interval2.setLayoutParams(intervalButtonParam);
		interval2.setOnClickListener(intervalClickListener);
		
		/* 5s 뷰를 생성 */
		TextView interval5 = new TextView(context);
		interval5.setText("5s");
		interval5.setTag(5);
		interval5.setTextColor(csl);
		interval5.setTextSize(TypedValue.COMPLEX_UNIT_PX, intervalTextSize);
		interval5.setGravity(Gravity.CENTER);
		interval5.setLayoutParams(intervalButtonParam);
		interval5.setOnClickListener(intervalClickListener);
		
		/* 목록 배열 생성 */
		intervalButtons = new ArrayList<TextView>();
		// List order defines the indexes used in setIntervalTime: 0 = off, 1 = 1s, 2 = 2s, 3 = 5s.
		intervalButtons.add(intervalOff);
		intervalButtons.add(interval1);
		intervalButtons.add(interval2);
		intervalButtons.add(interval5);
		
		/* 분할 버튼 추가 */
		addView(intervalOff);
		addView(interval1);
		addView(interval2);
		addView(interval5);
		
	}
	
	/**
	 * 각 뷰의 사이즈 생성
	 */
	private void initViewSize() {
		
		/* 인터벌 텍스트 사이즈 */
		intervalTextSize = SettingDefaults.getIntervalButtonTextSize();
		
		/* 인터벌의 버튼 사이즈  */
		intervalButtonSize = new JBSize<Integer>(
				(int) SettingDefaults.getIntervalButtonWidth(), (int) SettingDefaults.getIntervalButtonHeight()); 
			
	}
	
	/**
	 * 다음 인터벌 타임
	 */
	public void nextIntervalTime() {
		
		float time = 0;
		
		// Cycles through 0 → 1 → 2 → 5 → 0. A value outside that set simply has one added.
		if (intervalTime == 5) {
			time = 0;			
		} 
		else if (intervalTime == 2) {
			time = 5;									
		}
		else {
			time = intervalTime + 1;			
		}			
		
		setIntervalTime(time);
		
	}
	
	/**
	 * 릴리즈
	 */
	public void release() {
		
		// After release the button list is null. A later setIntervalTime that changes the
		// selection would throw, and clicks no longer reach a listener.
		intervalButtons.clear();		
		intervalButtons = null;		
		listener = null;
		
	}
	
	/**
	 * 인터벌 버튼 클릭 리스너
	 */
	View.OnClickListener intervalClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {			
			
			if (listener != null) {				
				// The Integer tag is unboxed and widened to float for the callback.
				listener.intervalControlClicked(SettingIntervalControl.this, (Integer)v.getTag());
			}
			
		}
	};
	
	/**
	 * 선택된 인터벌 버튼
	 * @return 선택된 인터벌 버튼
	 */
	public View selectedButton() {

		for (int i = 0; i < getChildCount(); i++) {

			if ( getChildAt(i).isSelected()) {
				return getChildAt(i);
			}
		}

		return null;
		
	}

	/**
	 * 인터벌 시간을 변경 
	 * @param time 인터벌 시간
	 */
	public void setIntervalTime(float time) {
		
		this.intervalTime = time;

		View currentView = selectedButton();

		// The Integer tag is unboxed and compared numerically with the float. If the matching
		// button is already selected, nothing changes.
		if ((currentView == null) || ((Integer) currentView.getTag() != time)) {

			if (currentView != null) {
				currentView.setSelected(false);				
			}

			int index = 0;
			String drawablename = "";
			
			// Any time other than 1, 2 or 5 leaves index 0, which selects the off button, while
			// intervalTime keeps the value passed in.
			if (time == 1) {				
				index = 1;
				drawablename = "setting_interval_02";
			}
			else if (time == 2) {
				index = 2;
				drawablename = "setting_interval_03";
			}
			else if (time == 5) {
				index = 3;
				drawablename = "setting_interval_04";
			}
			
			// The selected flag drives the white text colour from the ColorStateList.
			intervalButtons.get(index).setSelected(true);
			
			if (index != 0) {									
				setBackgroundResource(JBResource.getId("drawable", drawablename));
			}
			else { // OFF
				setBackgroundResource(JBResource.getId("drawable", "setting_interval_01"));
			}			
			
		}
		
	}
	
	/**
	 * 인터벌 값 변경 리스너를 등록
	 * @param listener 리스너
	 */
	public void setIntervalValueControlListener(Listener listener) {
		// Only one listener is held. A new one replaces the old, and null stops callbacks.
		this.listener = listener;
	}

}
