package com.privodex.Moldiv.main.setting;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * 셋팅의 토글 스위치
 *
 */
public class SettingSwitch extends RelativeLayout {
	
	/* 사이즈 */
	private JBSize<Integer> buttonLayoutSize;
	private JBSize<Integer> buttonCircleSize;

	/* 셋팅의 버튼 뷰 */
	private ImageView buttonBgOffView;
	private ImageView buttonBgOnView;	
	private ImageView buttonCircleView;

	/* 애니메이션 */
	private Animator fade;
	private Animator translate;

	/* 현재 셋팅 스위치의 상태 */
	public boolean on = false;
		
	/**
	 * 셋팅의 토글 스위치의 생성자
	 * @param context 컨텍스트 
	 */
	public SettingSwitch(Context context) {
		super(context);
		
		/* 기본값으로 초기화 */
		init(context, false);
		
	}
		
	/**
	 * 셋팅의 토글 스위치의 생성자
	 * @param context 컨텍스트 
	 * @param on 토글 버튼의 초기값
	 */
	public SettingSwitch(Context context, boolean on) {
		super(context);
		
		/* 옵션에 따라 초기화 */
		init(context, on);
		
	}
	
	/**
	 * 토글버튼 초기화 
	 * @param context 컨텍스트 
	 * @param on 토글버튼의 상태
	 */
	private void init(Context context, boolean on) {
		
		this.on = on;
		
		/* 뷰 사이즈 초기화  */
		initViewSize();		
		
		/* 레이아웃 초기화 */
		initLayout();
		
		/* 버튼 레이아웃 초기화  */
		initButtonLayout(context);
		
		// The order of addView calls sets drawing order: off track at the bottom, on track over
		// it, knob on top.
		addView(buttonBgOffView);
		addView(buttonBgOnView);
		addView(buttonCircleView);
		
	}
	
	/**
	 * 버튼 레이아웃의 초기화
	 * @param context 컨텍스트 
	 */
	private void initButtonLayout(Context context) {
		
		LayoutParams params;
		
		/* 전체 레이아웃 파라미터 */
		params = new LayoutParams(
				buttonLayoutSize.width.intValue(), buttonLayoutSize.height.intValue());		
		
		/* off 버튼 레이아웃 */
		buttonBgOffView = new ImageView(context);
		buttonBgOffView.setImageDrawable(JBResource.getDrawable("setting_switch_bg_off"));
		buttonBgOffView.setLayoutParams(params);
		
		/* on 버튼 레이아웃 */
		buttonBgOnView = new ImageView(context);
		buttonBgOnView.setImageDrawable(JBResource.getDrawable("setting_switch_bg_on"));
		buttonBgOnView.setLayoutParams(params);
		
		// When off, the on track starts hidden. Later changes show it through its alpha instead.
		if (!on) {
			buttonBgOnView.setVisibility(View.INVISIBLE);
		}
		
		/* 토글 버튼 레이아웃 */
		
		params = new LayoutParams(buttonCircleSize.width.intValue(), buttonCircleSize.height.intValue());
		// The knob is left-aligned and its position, initial and later, is set with translationX.
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		buttonCircleView = new ImageView(context);
		buttonCircleView.setImageDrawable(JBResource.getDrawable("setting_switch_but"));
		buttonCircleView.setLayoutParams(params);
		if (on) {
			buttonCircleView.setTranslationX(buttonLayoutSize.width.intValue() - buttonCircleSize.width.intValue());
		}
		
	}
	
	/**
	 * 레이아웃의 초기화 
	 */
	private void initLayout() {
		
		setLayoutParams(new LayoutParams(buttonLayoutSize.width.intValue(), buttonLayoutSize.height.intValue()));
		
	}
	
	/**
	 * 뷰의 사이즈 초기화
	 */
	private void initViewSize() {

		/* 버튼 레이아웃의 전체 영역 */
		buttonLayoutSize = new JBSize<Integer>((int) SettingDefaults.getButtonLayoutWidth(), (int) SettingDefaults.getButtonLayoutHeight());
		
		/* 전체 영역중 토글 버튼의 사이즈 */
		buttonCircleSize = new JBSize<Integer>((int) SettingDefaults.getButtonCircleLength(), (int) SettingDefaults.getButtonCircleLength());

	}
	
	/**
	 * 애니메이션과 함께 토글버튼 상태 변경
	 * @param animated 애니메이션 여부
	 * @param selected 토글버튼의 상태 	
	 */
	public void changeEnableStateWithAnimate(boolean animated, boolean selected) {

		// The state is updated before any animation, so reading on gives the target state at once.
		on = selected;

		float buttonBgFromValue;
		float buttonBgToValue;
		
		float buttonCircleFromValue;
		float buttonCircleToValue;
		
		if (on) {
			
			buttonBgFromValue = 0;
			buttonBgToValue = 1;
			
			buttonCircleFromValue = 0;
			// Knob travel is track width minus knob width, for example 38 - 22 = 16 units on a
			// phone.
			buttonCircleToValue = buttonLayoutSize.width.intValue() - buttonCircleSize.width.intValue();
			
		}
		else {
			
			buttonBgFromValue = 1;
			buttonBgToValue = 0;
			
			buttonCircleFromValue = buttonLayoutSize.width.intValue() - buttonCircleSize.width.intValue();
			buttonCircleToValue = 0;
			
		}		

		// A zero duration makes the change take effect immediately.
		long duration = (animated) ? 150L : 0L;
		
		fade = JBAnimator.getObjectAnimator(buttonBgOnView, JBAnimator.Property.ALPHA, buttonBgFromValue, buttonBgToValue).setDuration(duration);	
		translate = JBAnimator.getObjectAnimator(buttonCircleView, JBAnimator.Property.TRANSLATION_X, buttonCircleFromValue, buttonCircleToValue).setDuration(duration);
		fade.start();
		translate.start();
		
		// The on track is left VISIBLE in both states, so its alpha alone decides whether it
		// shows.
		buttonBgOnView.setVisibility(View.VISIBLE);				
		
	}
	
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		
		// Every setSelected call is mirrored into the switch state, always with animation.
		changeEnableStateWithAnimate(true, selected);
	}

}
