package com.privodex.lib.gl.preview.ui;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

// 원본 사진 저장 시, 노출되는 안내 뷰
public class JBGLCapturePreviewIndicatorView extends RelativeLayout {

    // view height
    private int viewHeight;

    // - 텍스트 안내 뷰
    private TextView textView;

    // 생성자
    public JBGLCapturePreviewIndicatorView(Context context) {
        super(context);

        // height size
        initViewSizeValue();

        // init Layout
        initLayout();

        // sub view 설정
        initTextView(context);
        // initTextView must run first, because it creates textView.
        addView(textView);
    }

    // init Layout
    private void initLayout() {
        // Uses viewHeight, so initViewSizeValue must run before this. Example: a long side of 1920
        // gives 192 px, with the fraction truncated.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, viewHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // layoutParams 적용
        setLayoutParams(layoutParams);
        // 배경 색
        setBackgroundResource(JBResource.getId("color", "preview_menu_bg"));
    }

    // init TextView
    private void initTextView(Context context) {
        textView = new TextView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // layoutParams 적용
        textView.setLayoutParams(layoutParams);
        // text
        textView.setText("원본 사진이 저장되었습니다.");
    }

    // init ViewSize value
    private void initViewSizeValue() {
        // height
        viewHeight = (int)(JBDevice.getDisplaySize().getLongLength() * 0.1);
    }

    // noti View Height
    public int getNotiViewHeight() {

        // Same value as the layout height set in initLayout.
        return viewHeight;
    }
}
