/*
 * Runs the splash screen and then reveals the home menu. onCreate first calls init, which builds a
 * root layout, a white stage the size of the display, an ad container and a HomeMenuView.
 * viewWillAppear then hides the ad and menu and lays a splash image over them, and viewDidAppeared
 * schedules the reveal. The reveal blocks input, fades the ad and menu in while fading the splash
 * out and removing it, and after a delay re-enables input and animates each first-page menu
 * button.
 */
package com.privodex.Moldiv.main;

import android.animation.Animator;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.main.home.HomeMenuButton;
import com.privodex.Moldiv.main.home.HomeMenuView;
import com.privodex.Moldiv.main.home.HomeType;
import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.app.JBCActivity;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBSize;

import java.util.List;

/**
 * 앱의 스플래시 화면 액션에 대한 액티비티 Class
 */
public class BasicActivity extends JBCActivity {

    private final String TAG = "BasicActivity";
    private JBCBaseLayout rootLayout; //전체적으로 포함하고 있는 레이아웃
    private JBCBaseLayout stageView; // 실제적으로 작업이 수행되는 내부 view
    private RelativeLayout adView; // 광고를 담는 view
    private HomeMenuView homeMenuView; // 홈 메뉴 버튼 뷰

    private HomeMenuButton cameraButton; // 카메라 버튼
    private HomeMenuButton galleryButton; // 갤러리 버튼

    private Rect cachedHomeMenuViewBounds;
    private Point cachedContentOffset;

    private Point beganContentOffset;
    private Point willContentOffset;

    private Point beganLocation;
    private boolean beganAnimated;

    private boolean cameraButtonShown;

    private boolean galleryButtonShown;

    private ImageView splashScreenView; // 스플래시 이미지를 담는 뷰

    private ProgressBar loadProgressView; // 로드되기 전까지 로딩 상태에 대한 progress bar
    private View loadView;

    private float splashAnimationDelay; //스플래시 화면의 에니메이션 딜레이

    /**
     * Both flags are set in init and read by viewWillAppear and viewDidAppeared.
     */
    private boolean splashAnimationUsing; // 스플래시 화면 사용에 대한 boolean status
    private boolean appearAnimationUsing; // 등장 에니메이션(버튼) 사용에 대한 boolean status

    /**
     * Set once the appear step has run, which stops both appear methods from repeating their work.
     */
    private boolean viewDidAppeared;

    private boolean firstActioned;

    /**
     * Delay argument for the empty runnable queued after the last menu button finishes.
     */
    private float getAnimationDuration() {
        return 0.3f;
    }

    /**
     * The ad container covers the whole stage.
     */
    private Rect getAdViewBounds() {
        JBSize<Integer> stageViewSize = getStageViewSize();
        return new Rect(0, 0, stageViewSize.width, stageViewSize.height);
    }

    private Rect getButtonBounds() {
        JBSize<Integer> buttonSize = getButtonSize();
        return new Rect(0, 0, buttonSize.width, buttonSize.height);
    }

    /**
     * A 55 dp square, converted to pixels by JBResource.
     */
    private JBSize<Integer> getButtonSize() {
        return new JBSize<>(JBResource.getPxInt(55), JBResource.getPxInt(55));
    }

    /**
     * The hidden center sits half a button above the top edge, so the whole button is off stage.
     * The visible center is 5 dp below the top and 5 dp in from the right. With a 110 px button, a
     * 10 px margin and a 1080 px stage, visible is (1015, 65) and hidden is (1015, -55).
     */
    private Point getGalleryButtonCenter(boolean invisible) {
        JBSize<Integer> buttonSize = getButtonSize();
        JBSize<Integer> stageSize = getStageViewSize();

        Point point;

        if (invisible) {
            point = new Point(stageSize.width - JBResource.getPxInt(5) - buttonSize.width / 2, -buttonSize.height / 2);
        } else {
            point = new Point(stageSize.width - JBResource.getPxInt(5) - buttonSize.width / 2, buttonSize.height / 2 + JBResource.getPxInt(5));
        }

        return point;
    }

    /**
     * Mirrors getGalleryButtonCenter on the left edge and does not depend on the stage width. With
     * a 110 px button and a 10 px margin, visible is (65, 65) and hidden is (65, -55).
     */
    private Point getCameraButtonCenter(boolean invisible) {
        JBSize<Integer> buttonSize = getButtonSize();

        Point point;

        if (invisible) {
            point = new Point(JBResource.getPxInt(5) + buttonSize.width / 2, -buttonSize.height / 2);
        } else {
            point = new Point(JBResource.getPxInt(5) + buttonSize.width / 2, buttonSize.height / 2 + JBResource.getPxInt(5));
        }

        return point;
    }

    /**
     * The rect spans the stage width and keeps the full menu height in both modes. In title-only
     * mode the origin is lower, so only the title strip lies inside the stage. With a 1920 px
     * stage and a 672 px menu, the full bounds run from (0, 1248) to (w, 1920).
     */
    private Rect getHomeMenuViewBounds(boolean titleOnly) {

        int bottomY = getHomeMenuViewOriginY(titleOnly);
        return new Rect(0, bottomY, getStageViewSize().width + 0, bottomY + getHomeMenuViewHeight());
    }

    /**
     * Phones always get 336 dp. Other devices get 400 dp in portrait and 243 dp when the stage is
     * at least as wide as it is tall.
     */
    private int getHomeMenuViewHeight() {

        float dpHeight;
        if (JBDevice.getScreenType().isPhone()) {
            dpHeight = 336;
        } else {
            JBSize<Integer> size = this.getStageViewSize();
            dpHeight = (size.width < size.height) ? 400 : 243;
        }

        return JBResource.getPxInt(dpHeight);
    }

    /**
     * Measured up from the stage bottom: title-only leaves just HomeType's title height showing,
     * otherwise the whole menu height shows.
     */
    private int getHomeMenuViewOriginY(boolean titleOnly) {

        JBSize<Integer> stageViewSize = this.getStageViewSize();
        int pxOriginY;

        if (titleOnly) {
            pxOriginY = stageViewSize.height - HomeType.getHomeTitleHeight();
        } else {
            pxOriginY = stageViewSize.height - getHomeMenuViewHeight();
        }

        return pxOriginY;
    }

    /**
     * Builds the whole view tree before setContentView. The root fills the window, the stage is
     * fixed to the display size at index 0, the ad container fills the stage at index 0, and the
     * menu is created with its full, not title-only, bounds.
     */
    private void init() {

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout = new JBCBaseLayout(this.getApplicationContext());
        rootLayout.setLayoutParams(params);
        rootLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);

        StringBuilder displaySizeMessage = new StringBuilder();
        displaySizeMessage.append("JBDevice w : ").append(JBDevice.getDisplaySize().width).append(" / h : ").append(JBDevice.getDisplaySize().height);

        JBSize<Integer> stageViewSize = this.getStageViewSize();

        stageView = new JBCBaseLayout(this.getApplicationContext());
        stageView.setViewAlignment(JBCBaseLayout.ViewAlignment.NONE);
        stageView.setBackgroundColor(Color.WHITE);
        this.rootLayout.addView(stageView, 0, new ViewGroup.LayoutParams(stageViewSize.width, stageViewSize.height));

        StringBuilder stageSizeBeforeContentViewMessage = new StringBuilder();
        stageSizeBeforeContentViewMessage.append("1 stageView w : ").append(stageView.getMeasuredWidth()).append(" / h : ").append(stageView.getMeasuredHeight());

        Rect adViewBounds = this.getAdViewBounds();
        adView = new RelativeLayout(this.getApplicationContext());
        stageView.addView(adView, 0, new ViewGroup.LayoutParams(adViewBounds.width(), adViewBounds.height()));

        homeMenuView = new HomeMenuView(this.getApplicationContext(), getHomeMenuViewBounds(false));

        StringBuilder boundsMessage = new StringBuilder();
        boundsMessage.append("home menu view bounds : ").append(getHomeMenuViewBounds(false).toShortString());

        stageView.addView(homeMenuView);

        // These flags must be set here because onCreate runs viewWillAppear and viewDidAppeared
        // right after init.
        appearAnimationUsing = true;
        splashAnimationUsing = true;
        splashAnimationDelay = 0.1f;

        setContentView(rootLayout);

        StringBuilder stageSizeAfterContentViewMessage = new StringBuilder();
        stageSizeAfterContentViewMessage.append("2 stageView w : ").append(stageView.getMeasuredWidth()).append(" / h : ").append(stageView.getMeasuredHeight());

    }

    /**
     * Runs its body once. It shows the menu and, when appear animation is on, schedules
     * AppearAnimationRunnable with splashAnimationDelay, which starts the reveal.
     */
    private void viewDidAppeared(boolean animated) {

        if (!viewDidAppeared) {

            homeMenuView.setVisibility(View.VISIBLE);

            if (appearAnimationUsing) {
                JBThread.runAsync(new AppearAnimationRunnable(), splashAnimationDelay);
            }

            viewDidAppeared = true;
        }
    }

    private void viewDidDisappear(boolean animated) {

    }

    /**
     * Hides views and adds the splash only before the first appearance, and only when appear
     * animation is on.
     */
    private void viewWillAppear(boolean animated) {

        if (!viewDidAppeared) {
            if (appearAnimationUsing) {
                viewWillAppearAnimation();
            }
        }
    }

    private void viewWillDisappear(boolean animated) {

    }

    /**
     * Input is ignored from here until the delayed runnable below ends it, so taps cannot reach
     * the menu while it fades in.
     */
    private void viewDidAppearAnimation(final Runnable completion) {

        Rect homeMenuViewBounds = getHomeMenuViewBounds(false);
        Point beginPoint = new Point(homeMenuViewBounds.centerX(), homeMenuViewBounds.centerY());

        //애니메이션 동안 이벤트 비활성화
        JBCInteraction.beginIgnoringAllEvents();

        // The fade below is started right away, outside this runnable, so it runs while this step
        // waits out its 1.0 delay argument.
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {

                JBCInteraction.endIgnoringAllEvents();
                // Home Menu Buttons Animation
                List<HomeMenuButton> firstPageButtons = homeMenuView.getFirstPageButtons();

                // Each first-page button gets its own START animation, queued with zero delay.
                // With no first-page buttons nothing is queued and completion never runs.
                for (int i = 0; i < firstPageButtons.size(); i++) {
                    final HomeMenuButton menuButton = firstPageButtons.get(i);
                    JBThread.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            // Run animation
                            menuButton.animateRoundView(new MenuAnimationEndRunnable(), HomeMenuButton.AnimationType.START);
                        }

                        class MenuAnimationEndRunnable implements Runnable {
                            @Override
                            public void run() {

                                // Only the last button's end callback counts, matched by
                                // reference, so completion runs once although every button reports
                                // its end.
                                if (firstPageButtons.get(firstPageButtons.size() - 1) == menuButton) {

                                    if (completion != null) {
                                        completion.run();
                                    }

                                    JBThread.runAsync(new EmptyDelayedRunnable(), getAnimationDuration());
                                }
                            }

                            class EmptyDelayedRunnable implements Runnable {

                                @Override
                                public void run() {
                                }
                            }
                        }
                    }, 0.0f);
                }
            }
        }, 1.0f);


        // Fades the ad and menu to full alpha and the splash to zero, then runs
        // RemoveSplashRunnable when the animation ends.
        JBAnimator.animateViews(0.5f, new FadeInAnimatorsCallback(), new RemoveSplashRunnable());

    }
    /**
     * Adds one target-alpha holder per view to the list JBAnimator passes in.
     */
    class FadeInAnimatorsCallback extends JBAnimator.AnimatorsCallback {

        @Override
        public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {

            viewValuesHolders.add(JBAnimator.getVVH(adView, JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.getVVH(homeMenuView, JBAnimator.getAlphaHolder(1.0f)));
            viewValuesHolders.add(JBAnimator.getVVH(splashScreenView, JBAnimator.getAlphaHolder(0.0f)));
        }
    }
    /**
     * Takes the faded splash out of rootLayout and clears the field.
     */
    class RemoveSplashRunnable implements Runnable {
        @Override
        public void run() {
            rootLayout.removeView(splashScreenView);
            splashScreenView = null;
        }
    }

    /**
     * Always hides the ad container. When splash is on, it also hides the menu and adds the
     * launch_image splash to rootLayout after the stage, so that viewDidAppearAnimation can fade
     * between them.
     */
    private void viewWillAppearAnimation() {

        adView.setAlpha(0.0f);

        if (splashAnimationUsing) {

            homeMenuView.setAlpha(0.0f);
            splashScreenView = new ImageView(this.getApplicationContext());
            splashScreenView.setImageDrawable(JBResource.getDrawable("launch_image"));

            rootLayout.addView(splashScreenView);
        }
    }

    /**
     * Starts the reveal with a completion that does nothing.
     */
    class AppearAnimationRunnable implements Runnable {
        @Override
        public void run() {
            viewDidAppearAnimation(new EmptyCompletionRunnable());
        }
        class EmptyCompletionRunnable implements Runnable {
            @Override
            public void run() {

            }
        }
    }
    /**
     * The stage size is the full display size reported by JBDevice.
     */
    private JBSize<Integer> getStageViewSize() {

        StringBuilder sizeMessage = new StringBuilder();
        sizeMessage.append("getStageViewSize : ").append(JBDevice.getDisplaySize().toString());
        return new JBSize<>(JBDevice.getDisplaySize().width, JBDevice.getDisplaySize().height);
    }

    /**
     * Neither appear step reads its animated argument, so passing false changes nothing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.init();
        this.viewWillAppear(false);
        this.viewDidAppeared(false);
    }



}
