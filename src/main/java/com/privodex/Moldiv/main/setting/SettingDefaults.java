package com.privodex.Moldiv.main.setting;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBStateList;
import com.privodex.lib.others.geometry.JBSize;

/**
 * Static sizes for the settings screen. Each getter converts a base value with JBResource.getPx or
 * getPxInt, and on non-phone screens first multiplies it by TABLET_SCALE, which is 45 / 40 =
 * 1.125. Changing one base value changes phone and tablet together.
 */
public class SettingDefaults {

	/* 로그용 태그 */
	private static final String TAG = "SettingDefaults";
	
	/* 태블릿 기본 스케일 */
	private static final float TABLET_SCALE = (float) 45 / (float) 40;

	/**
	 * 셋팅 레이아웃의 너비
	 * @return 셋팅 레이아웃의 너비
	 */
	public static int getLayoutWidth() {
		
		// Tablets get a fixed 450 x 720 panel instead of the whole display. This branch tests
		// isTablet, while the other getters test isPhone, so a screen type that is neither gets
		// the full display here but the scaled values elsewhere.
		if (JBDevice.getScreenType().isTablet()) {
			return JBResource.getPxInt(450.0f);	
		}
		
		return JBDevice.getDisplaySize().width;
		
	}

	/**
	 * 셋팅 레이아웃의 높이
	 * @return 셋팅 레이아웃의 높이
	 */
	public static int getLayoutHeight() {
		
		if (JBDevice.getScreenType().isTablet()) {
			return JBResource.getPxInt(720.0f);	
		}
		
		return JBDevice.getDisplaySize().height;
		
	}

	/**
	 * 셋팅 레이아웃의 사이즈
	 * @return 셋팅 레이아웃의 사이즈
	 */
	public static JBSize<Integer> getLayoutSize() {		

		// Width and height are read by separate calls, so the screen type is queried once for
		// each.
		return new JBSize<Integer>(getLayoutWidth(), getLayoutHeight());

	}
	
	/**
	 * 썸네일 셀의 컨텐츠 사이즈
	 * @return 썸네일 셀의 컨텐츠 사이즈
	 */
	public static float getInstagramBannerItemResourceLength() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(45.0f);
		}
		else {
			// For example, 45 * 1.125 = 50.625 base units before pixel conversion.
			return JBResource.getPx(45.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 썸네일 셀의 전체 사이즈
	 * @return 썸네일 셀의 전체 사이즈
	 */
	public static float getInstagramBannerItemLayoutLength() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(52.0f);
		}
		else {
			// The item layout is 52 against 45 for its content, leaving 7 units around the
			// thumbnail. The tablet value keeps the same ratio.
			return JBResource.getPx(52.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 썸네일 셀의 좌, 우의 간격
	 * @return 썸네일 셀의 좌, 우의 간격
	 */
	public static float getInstagramBannerSpacing() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(14.0f);
		}
		else {
			return JBResource.getPx(14.0f * TABLET_SCALE);
		}
		
	}
	
	/**
	 * 인스타그램 해쉬태그 텍스트 레이아웃 높이
	 * @return 인스타그램 해쉬태그 텍스트 레이아웃 높이
	 */
	public static float getInstagramHashtagTextLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(27.0f);
		}
		else {
			return JBResource.getPx(27.0f * TABLET_SCALE);
		}
		
	}
	
	/**
	 * 인스타그램 해쉬태그 레이아웃 높이
	 * @return 인스타그램 해쉬태그 레이아웃 높이
	 */
	public static float getInstagramHashtagLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(48.0f);
		}
		else {
			return JBResource.getPx(48.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 인스타그램 해쉬태그 텍스트 크기
	 * @return 인스타그램 해쉬태그 텍스트 크기
	 */
	public static float getInstagramHashtagTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(12.0f);
		}
		else {
			return JBResource.getPx(12.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 인스타그램 해쉬태그 설명 텍스트 크기
	 * @return 인스타그램 해쉬태그 설명 텍스트 크기
	 */
	public static float getInstagramHashtagDescTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(9.0f);
		}
		else {
			return JBResource.getPx(9.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 인스타그램 설명 메인 텍스트 크기
	 * @return 인스타그램 설명 메인 텍스트 크기
	 */
	public static float getInstagramMainTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(12.0f);
		}
		else {
			return JBResource.getPx(12.0f * TABLET_SCALE);
		}
		
	}

	/**
	 * 인스타그램 설명 메인 텍스트 높이
	 * @return 인스타그램 설명 메인 텍스트 높이
	 */
	public static float getInstagramMainViewHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(26.0f);
		}
		else {
			return JBResource.getPx(26.0f * TABLET_SCALE);
		}
		
	}	
	
	/**
	 * 인스타그램 설명 메인 텍스트 너비
	 * @return 인스타그램 설명 메인 텍스트 너비
	 */
	public static float getInstagramMainViewWidth() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(132.0f);
		}
		else {
			return JBResource.getPx(132.0f * TABLET_SCALE);
		}
		
	}	

	/**
	 * 인스타그램 셋팅의 레이아웃 높이
	 * @return 인스타그램 셋팅의 레이아웃 높이
	 */
	public static float getInstagramLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(172.0f);
		}
		else {
			return JBResource.getPx(172.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 하단영역의 레이아웃의 높이
	 * @return 프로모션(셋팅) 하단영역의 레이아웃의 높이
	 */
	public static float getPromotionBottomHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(46.0f);
		}
		else {
			return JBResource.getPx(46.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 상단영역의 레이아웃의 높이
	 * @return 프로모션(셋팅) 상단영역의 레이아웃의 높이
	 */
	public static float getPromotionTopHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(128.0f);
		}
		else {
			return JBResource.getPx(128.0f * TABLET_SCALE);
		}		
		
	}


	/**
	 * 프로모션(셋팅) 레이아웃의 높이
	 * @return 프로모션(셋팅) 레이아웃의 높이
	 */
	public static float getPromotionLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			// This equals top (128) plus bottom (46) = 174. Keep the three values in step when
			// editing any of them. Because scaling is proportional, the sum also holds on tablets
			// apart from rounding.
			return JBResource.getPx(174.0f);
		}
		else {
			return JBResource.getPx(174.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 아이콘의 크기
	 * @return 프로모션(셋팅) 아이콘의 크기
	 */
	public static float getPromotionIconLength() {

		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(68.0f);
		}
		else {
			return JBResource.getPx(68.0f * TABLET_SCALE);
		}
		
	}	

	/**
	 * 프로모션(셋팅) 아이콘의 가로 오른쪽 간격
	 * @return 프로모션(셋팅) 아이콘의 가로 오른쪽 간격
	 */
	public static float getPromotionIconSpacingRight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(8.0f);
		}
		else {
			return JBResource.getPx(8.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 아이콘의 하단 간격
	 * @return 프로모션(셋팅) 아이콘의 하단 간격
	 */
	public static float getPromotionIconSpacingBottom() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(8.0f);
		}
		else {
			return JBResource.getPx(8.0f * TABLET_SCALE);
		}		

	}
	
	/**
	 * 프로모션(셋팅) 텍스트 레이아웃의 높이
	 * @return 프로모션(셋팅) 텍스트 레이아웃의 높이
	 */
	public static float getPromotionTextLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(30.0f);
		}
		else {
			return JBResource.getPx(30.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 텍스트 아래 간격
	 * @return 프로모션(셋팅) 텍스트 아래 간격
	 */
	public static float getPromotionTextSpacingBottom() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(1.0f);
		}
		else {
			return JBResource.getPx(1.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 텍스트 왼쪽 간격
	 * @return 프로모션(셋팅) 텍스트 왼쪽 간격
	 */
	public static float getPromotionTextSpacingLeft() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(11.0f);
		}
		else {
			return JBResource.getPx(11.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 앱이름 텍스트 크기
	 * @return 프로모션(셋팅) 앱이름 텍스트 크기
	 */
	public static float getPromotionAppNameTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(13.0f);
		}
		else {
			return JBResource.getPx(13.0f * TABLET_SCALE);
		}		
		
	}

	/**
	 * 프로모션(셋팅) 설명 텍스트 크기
	 * @return 프로모션(셋팅) 설명 텍스트 크기
	 */
	public static float getPromotionDescTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(10.0f);
		}
		else {
			return JBResource.getPx(10.0f * TABLET_SCALE);
		}		
		
	}
	
	/**
	 * 샵 상품의 썸네일 레이아웃의 높이 
	 */
	public static float getShopBannerListHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(88.0f);
		}
		else {
			return JBResource.getPx(88.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 타이틀 메뉴 레이아웃 높이 
	 */
	public static float getTitleMenuHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(36.0f);
		}
		else {
			return JBResource.getPx(36.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 타이틀 취소 영역 넓이 
	 */
	public static float getTitleCancelLength() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(37.0f);
		}
		else {
			return JBResource.getPx(37.0f * TABLET_SCALE);
		}	
		
	}
	
	/**
	 * 타이틀 취소 영역 버튼의 오른쪽 간격
	 */
	public static float getTitleSubViewSpacingRight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(6.0f);
		}
		else {
			return JBResource.getPx(6.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 설정 아이콘 크기 
	 */
	public static float getIconLength() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(24.0f);
		}
		else {
			return JBResource.getPx(24.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 레이아웃 좌, 우 마진 넓이 
	 */
	public static int getMenuLayoutMargin() {
		
		// This returns an int so that getContentLayoutWidth can do integer arithmetic without
		// casting.
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(10.0f);
		}
		else {
			return JBResource.getPxInt(10.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 레이아웃 콘텐츠의 넓이 
	 */
	public static int getContentLayoutWidth() {
		
		// The margin applies to both sides. For example, a 1080-pixel layout with a 30-pixel
		// margin leaves 1080 - 60 = 1020 pixels of content.
		return getLayoutWidth() - getMenuLayoutMargin() * 2;
		
	}

	/**
	 * 설정 메뉴 폰트 크기 
	 */
	public static int getMenuFontSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(13.0f);
		}
		else {
			return JBResource.getPxInt(13.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 설정 버튼 높이 
	 */
	public static float getMenuHeight() {
		
		// The declared type is float, but the value goes through getPxInt, so unlike the other
		// float getters it is always a whole pixel count.
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(44.0f);
		}
		else {
			return JBResource.getPxInt(44.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 설정 아이콘 왼쪽 간격
	 */
	public static int getMenuIconSpacingLeft() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(12.0f);
		}
		else {
			return JBResource.getPxInt(12.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 설정 아이콘 오른쪽 간격
	 */
	public static int getMenuIconSpacingRight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(10.0f);
		}
		else {
			return JBResource.getPxInt(10.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 서브 영역 간 오른쪽 간격
	 */
	public static int getSubViewSpacingRight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPxInt(12.0f);
		}
		else {
			return JBResource.getPxInt(12.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 인터벌 버튼 넓이 
	 */
	public static float getIntervalButtonWidth() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(33.0f);
		}
		else {
			return JBResource.getPx(33.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 인터벌 버튼 높이 
	 */
	public static float getIntervalButtonHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(30.0f);
		}
		else {
			return JBResource.getPx(30.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 인터벌 버튼의 텍스트 사이즈 
	 */
	public static float getIntervalButtonTextSize() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(10.0f);
		}
		else {
			return JBResource.getPx(10.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 인터벌 서브 영역 간 오른쪽 간격
	 */
	public static float getIntervalSubViewSpacingRight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(7.0f);
		}
		else {
			return JBResource.getPx(7.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 최하단 브랜드 이미지 넓이
	 */
	public static float getBrandViewWidth() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(96.0f);
		}
		else {
			return JBResource.getPx(96.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 최하단 브랜드 이미지 높이
	 */
	public static float getBrandViewHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(32.0f);
		}
		else {
			return JBResource.getPx(32.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 브랜드 이미지 위쪽 간격
	 */
	public static float getBrandViewSpacingTop() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(20.0f);
		}
		else {
			return JBResource.getPx(20.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 브랜드 이미지 아래쪽 간격
	 */
	public static float getBrandViewSpacingBottom() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(30.0f);
		}
		else {
			return JBResource.getPx(30.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 토글 스위치 레이아웃 넓이
	 */
	public static float getButtonLayoutWidth() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(38.0f);
		}
		else {
			return JBResource.getPx(38.0f * TABLET_SCALE);
		}	
		
	}
	
	

	/**
	 * 토글 스위치 레이아웃 높이
	 */
	public static float getButtonLayoutHeight() {
		
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(22.0f);
		}
		else {
			return JBResource.getPx(22.0f * TABLET_SCALE);
		}	
		
	}
	
	

	/**
	 * 토글 스위치 원형 버튼 크기
	 */
	public static float getButtonCircleLength() {
		
		// The knob length equals the switch height (22), so the knob fills the track vertically.
		// Its horizontal travel is 38 - 22 = 16 units before conversion.
		if (JBDevice.getScreenType().isPhone()) {
			return JBResource.getPx(22.0f);
		}
		else {
			return JBResource.getPx(22.0f * TABLET_SCALE);
		}	
		
	}

	/**
	 * 설정 레이아웃 생성
	 * @param context 컨텍스트
	 * @param icon 설정 아이콘
	 * @param title 설정 타이틀
	 * @param textSize 설정 타이틀의 텍스트 크기
	 * @param size 설정 레이아웃의 전체 사이즈 
	 * @param iconSize 설정 아이콘의 사이즈
	 * @param titleSize 설정 타이틀의 사이즈
	 * @param existLine 라인 생성 여부
	 * @return 설정 레이아웃
	 */
	public static RelativeLayout createMenuLayout(Context context, 
			String icon, String title, int textSize, JBSize<Integer> size, JBSize<Integer> iconSize, JBSize<Integer> titleSize, boolean existLine) {
		
		/* 레이아웃의 간격 */
		int iconSpacingLeft = SettingDefaults.getMenuIconSpacingLeft();		
		// Layout: the icon is pinned left with these margins and the title is placed right of it.
		// The title therefore starts at left spacing + icon width + right spacing.
		int iconSpacingRight = SettingDefaults.getMenuIconSpacingRight();
		
		/* 전체 레이아웃의 레이아웃 파라미터 */
		LayoutParams mainLayoutParam = new RelativeLayout.LayoutParams(size.width, size.height);	
		
		/* 전체 레이아웃 */
		RelativeLayout mainLayout = new RelativeLayout(context);		
		mainLayout.setLayoutParams(mainLayoutParam);
		
		// This is a state-dependent background built from transparent, white and light grey
		// colours.
		Drawable background = JBStateList.getColorStateList(Color.TRANSPARENT, Color.WHITE, Color.argb(255, 229, 229, 229), Color.argb(255, 229, 229, 229));		
        // setBackground exists only from API 16. Older versions need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
        	mainLayout.setBackground(background);
        else
        	mainLayout.setBackgroundDrawable(background);
		
		/* 아이콘의 레이아웃 파라미터 */
		LayoutParams iconParam = new RelativeLayout.LayoutParams(iconSize.width, iconSize.height);
		iconParam.setMargins(iconSpacingLeft, 0, iconSpacingRight, 0);		
		iconParam.addRule(RelativeLayout.CENTER_VERTICAL);
		iconParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		/* 아이콘 레이아웃 */
		ImageView iconView = new ImageView(context);
		// The icon needs an id because the title's RIGHT_OF rule refers to it. Without an id the
		// title would not be placed beside the icon.
		iconView.setId(JBFeature.generateViewId());	
		iconView.setImageDrawable(JBResource.getDrawable(icon));
		iconView.setLayoutParams(iconParam);		
		
		/* 타이틀의 레이아웃 파라미터 */
		LayoutParams titleParam = new RelativeLayout.LayoutParams(titleSize.width, titleSize.height);
		titleParam.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParam.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
		
		/* 타이틀 레이아웃 */
		TextView titleView = new TextView(context);
		titleView.setText(title);		
		titleView.setTextColor(JBResource.getColor("setting_text_button"));
		// textSize is already in pixels (see getMenuFontSize), so the PX unit keeps it from being
		// scaled a second time.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		titleView.setSingleLine();
		titleView.setLayoutParams(titleParam);		
		titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);		
		titleView.setIncludeFontPadding(false);
		
		/* 전체 레이아웃에 추가 */
		mainLayout.addView(iconView);	
		mainLayout.addView(titleView);		
				
		/* 라인 생성 */
		if (existLine) {
			
			View view = SettingDefaults.createLineView(context);			
			// This cast holds only while createLineView sets RelativeLayout.LayoutParams on the
			// view it returns.
			LayoutParams viewMainLayoutParam = (LayoutParams) view.getLayoutParams();			
			// The rule is changed on the existing params before addView, so the line is laid out
			// at the bottom edge.
			viewMainLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			/* 전체 레이아웃에 추가 */
			mainLayout.addView(view);
			
		}
		
		return mainLayout;
		
	}
	
	/**
	 * 빈 라인 생성
	 * @param context 컨텍스트 
	 * @return 라인 뷰
	 */
	public static View createLineView(Context context) {

		/* 레이아웃 파라미터 */
		LayoutParams viewMainLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
				
		/* 라인 레이아웃 */
		View view = new View(context);
		// The line is exactly one raw pixel high, not density-scaled, and spans the full width of
		// its parent.
		view.setBackgroundColor(Color.parseColor("#f0f0f0"));			
		view.setLayoutParams(viewMainLayoutParam);	

		return view;
		
	}
	
}
