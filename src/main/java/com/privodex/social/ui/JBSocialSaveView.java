/*
 * Shows a save-progress screen over a parent view and then turns it into a share screen. The
 * constructor builds the child views in a fixed drawing order. setProcessedThumbnail feeds in the
 * bitmaps, and setSaveProgress and setSaveCompleted drive the progress bar and its label.
 * showShareViewAnimated swaps the progress texts for a success label and a share panel that slides
 * up from below. Every frame is computed from the measured size, the current viewMode and the
 * processed bitmap's aspect ratio, so switching viewMode to SHARE changes what the geometry
 * getters return. Taps, share choices and the delayed saved signal all go out as Event values
 * through the single OnEventListener.
 */
package com.privodex.social.ui;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.ScaleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.ui.JBCImageButton;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.util.JBViewUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.privodex.lib.others.JBAnimator.getAlphaHolder;
import static com.privodex.lib.others.JBAnimator.getProgressHolder;
import static com.privodex.lib.others.JBAnimator.getRectFToRectFHolder;
import static com.privodex.lib.others.JBAnimator.getVVH;
import static com.privodex.lib.others.JBAnimator.getViewToPointFOnParentHolder;
import static com.privodex.lib.others.JBAnimator.setCurrentCurveType;
import static com.privodex.lib.others.JBAnimator.setCurrentEaseType;

public class JBSocialSaveView extends ViewGroup implements JBSocialShareView.OnShareClickedListener, JBSocialViewable {

    private static final String TAG = "JBSocialSaveView";

    /**
     * 썸네일 모드
     * 뷰 전체에 적용되는 모드를 나타냄.
     */
    public enum Mode {
        THUMBNAIL,      // 썸네일 하나만 가운데로 노출.
        THUMBNAILS,     // 썸네일 2개, 화살표 뷰 'THUMBNAILS' 모드일 때만 노출.
        SAVE_COMPLETED, // THUMBNAIL처럼 동작, 저장 완료 상태로 시작.
        SHARE           // 썸네일과 공유 뷰 표현.
    }

    /**
     * 상단 홈 버튼 모드
     */
    public enum HomeButtonMode {
        CAMERA,
        HOME;

        /**
         * Matches the input exactly and case-sensitively against "Camera" and "Home" from
         * asString, so fromString(x.asString()) returns x. Any other text falls back to CAMERA,
         * and a null argument would throw on the equals call.
         */
        public static HomeButtonMode fromString(String string) {
            if (string.equals(CAMERA.asString())) {
                return HomeButtonMode.CAMERA;
            } else if (string.equals(HOME.asString())) {
                return HomeButtonMode.HOME;
            }
            return HomeButtonMode.CAMERA;
        }

        /**
         * Gives the text form that fromString reads back. The default branch is never reached by
         * the two declared constants.
         */
        public final String asString() {
            switch (this) {
                case CAMERA:
                    return "Camera";
                case HOME:
                    return "Home";
                default:
                    return "Camera";
            }
        }
    }

    /**
     * 수정 버튼 모드
     */
    public enum EditButtonMode {
        NONE,           // 미노출.
        THUMBNAIL,      // 수정된 썸네일 위에 표현된 상태.
        SHARE_MENU,     // 공유 메뉴에 노출되는 상태.
        ALL;            // 모두 표현.

        /**
         * Compares the input case-sensitively with each constant's asString text, e.g. "ShareMenu"
         * gives SHARE_MENU. Unmatched text, including "sharemenu", falls back to NONE.
         */
        public static EditButtonMode fromString(String string) {
            if (string.equals(NONE.asString())) {
                return EditButtonMode.NONE;
            } else if (string.equals(THUMBNAIL.asString())) {
                return EditButtonMode.THUMBNAIL;
            } else if (string.equals(SHARE_MENU.asString())) {
                return EditButtonMode.SHARE_MENU;
            } else if (string.equals(ALL.asString())) {
                return EditButtonMode.ALL;
            }
            return EditButtonMode.NONE;
        }

        /**
         * Gives the text form that fromString accepts, one string per constant.
         */
        public final String asString() {
            switch (this) {
                case NONE:
                    return "None";
                case THUMBNAIL:
                    return "Thumbnail";
                case SHARE_MENU:
                    return "ShareMenu";
                case ALL:
                    return "All";
                default:
                    return "None";
            }
        }
    }

    /**
     * The only receiver of every event this view raises. Each sender checks it for null, so with
     * no listener set, taps and the saved signal are silently dropped.
     */
    private JBSocialViewable.OnEventListener listener;

    /**
     * Full-size dimming layer, added first so that it draws beneath every other child.
     * showShareViewAnimated fades it down to 0.1 alpha.
     */
    public View backgroundView;
    protected JBCImageButton backButton, homeButton;    // 상단 버튼.
    protected ProgressBar progressView;                 // 저장 프로그래스바.
    protected TextView descriptionTextView;             // 저장 "Saving to your album..". [getter doesn't exist.]
    protected TextView subDescriptionTextView;
    private TextView successDescriptionTextView;
    protected FrameLayout successDescriptionWrapLayout; // 저장 완료 후 "SAVED IN YOUR ALBUM"
    protected RelativeLayout successDescriptionLayout;  // 저장 완료 후 "SAVED IN YOUR ALBUM"
    protected ImageView normalThumbnailView, processedThumbnailView;
    protected JBCImageButton shareEditButton;           // 편집 버튼 [nullable]
    public JBSocialShareView shareView;               // [nullable]
    private ImageView successIconView;

    /* 썸네일 비트맵 */
    protected Bitmap processedThumbnail;
    protected Bitmap normalThumbnail;

    private ImageView arrowView;                        // 'THUMBNAILS' 모드일 때만 사용.

    /**
     * 저장 경로 (로그용)
     */
    protected String logRoute;

    /**
     * 썸네일 편집 버튼 모드
     * [mutable]
     * [default NONE.]
     */
    public EditButtonMode editButtonMode = EditButtonMode.NONE;
    protected HomeButtonMode homeButtonMode = HomeButtonMode.CAMERA;

    /**
     * Changed only through setSaveCompleted, which acts only when the value actually flips, so
     * repeated calls with the same value do not schedule a second SAVED event.
     */
    public boolean saveCompleted;

    /**
     * Selects the geometry used by the layout getters. showShareViewAnimated sets it to SHARE once
     * the first fade has finished, and the constructor's argument decides the starting layout.
     */
    public Mode viewMode;

    /* constructor */
    public JBSocialSaveView(Context context, View parent, Mode viewMode) {
        super(context);

        this.viewMode = viewMode;
        this.homeButtonMode = getDefaultHomeButtonMode();

        // Copies the parent's measured size before any child is built, because
        // newSuccessDescriptionView and the layout getters read getMeasuredWidth and
        // getMeasuredHeight during construction.
        setMeasuredDimension(parent.getMeasuredWidth(), parent.getMeasuredHeight());

        // 백그라운드 뷰
        backgroundView = new View(getContext());
        // Black at alpha 128 of 255, so the content behind stays about half visible.
        backgroundView.setBackgroundColor(Color.argb(128 , 0, 0, 0));
        addView(backgroundView);

        // 공유 이전 뷰.
        backButton = new JBCImageButton(getContext());
        // Both top buttons are created and wired here, but they become children only in
        // showShareViewAnimated, after their drawables are chosen.
        homeButton = new JBCImageButton(getContext());
        backButton.setOnClickListener(new BackButtonClickListener());
        homeButton.setOnClickListener(new HomeButtonClickListener());

        // 썸네일, 편집 버튼
        newThumbnailViews();
        newProgressView();
        newDescriptionTextView();
        newSuccessDescriptionView();

        // Starts directly in the finished state. The progress texts are hidden, the success label
        // is shown, and setSaveCompleted(true, false) jumps the bar to 100 without animation and
        // still schedules the delayed SAVED event.
        if (this.viewMode == Mode.SAVE_COMPLETED) {

            descriptionTextView.setAlpha(0f);
            subDescriptionTextView.setAlpha(0f);
            progressView.setAlpha(0f);
            successDescriptionWrapLayout.setAlpha(1f);
            successDescriptionWrapLayout.setVisibility(VISIBLE);
            setSaveCompleted(true, false);

        }

    }

    // --- data --- //

    protected String getBackButtonDrawableName() {
        // Resource name for the back button image. It is read only when showShareViewAnimated
        // assigns the drawables, and it can be overridden.
        return "save_back";
    }

    /**
     * Picks the starting mode from the app's package name, lowercased. Only the second substring
     * check leads to HOME, and every other package, including one matching neither check, gets
     * CAMERA.
     */
    public HomeButtonMode getDefaultHomeButtonMode() {
        if (JBFeature.getAppPackageName().toLowerCase().contains("rookie")) {
            return HomeButtonMode.CAMERA;
        }   else if (JBFeature.getAppPackageName().toLowerCase().contains("moldiv")) {
            return HomeButtonMode.HOME;
        }
        return HomeButtonMode.CAMERA;
    }

    /**
     * HOME maps to one image name, and every other mode maps to the camera image. It is read
     * during the share transition, so setShareHomeButtonMode must be called before then to take
     * effect.
     */
    protected String getHomeButtonDrawableName() {
        if (homeButtonMode == HomeButtonMode.HOME) {
            return "save_home";
        }
        return "save_camera";
    }

    @Override
    public boolean getSaveCompleted() {
        return saveCompleted;
    }

    @Override
    public View getView() {
        return this;
    }

    // --- actions --- //

    @Override
    public void hideShareViewAnimated(final Runnable completion) {
        // Reverses the share state over 0.4 seconds. The top buttons, the success label, the
        // thumbnails and any edit button fade to 0, and the share panel slides to the frame just
        // below the bottom edge.
        JBAnimator.animateViews(0.4f, new JBAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvHolders, List<Animator> animateList) {

                // 상단 버튼.
                vvHolders.add(getVVH(backButton, getAlphaHolder(0f)));
                vvHolders.add(getVVH(homeButton, getAlphaHolder(0f)));

                vvHolders.add(getVVH(successDescriptionWrapLayout, getAlphaHolder(0f)));

                if (processedThumbnailView != null) {
                    vvHolders.add(getVVH(processedThumbnailView, getAlphaHolder(0f)));
                }

                if (normalThumbnailView != null) {
                    vvHolders.add(getVVH(normalThumbnailView, getAlphaHolder(0f)));
                }

                // 편집 버튼 있을 경우.
                if (shareEditButton != null) {
                    vvHolders.add(getVVH(shareEditButton, getAlphaHolder(0f)));
                }

                // getShareViewFrame(true) puts the panel's top at the view's height, so it ends
                // fully off-screen while keeping its size.
                if (shareView != null) {
                    vvHolders.add(getVVH(shareView, getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(true))));
                }

            }

            @Override
            public void animatorsCompleted(boolean canceled) {
                // Runs the caller's completion whether or not the animation was canceled.
                if (completion != null) {
                    completion.run();
                }
            }

        });
    }

    /**
     * Rewrites the percentage label, e.g. 70 becomes the uppercased saving text followed by
     * "...70%". Once the share transition has removed the label, this does nothing.
     */
    public void layoutDescriptionLabel(int progressValue) {
        // Gone once the share view is shown.
        if (descriptionTextView != null) {
            descriptionTextView.setText(getDescriptionString(progressValue));
            descriptionTextView.invalidate();
        }
    }

    public void layoutSuccessDescriptionLayout() {
        // Positions the success label wrapper at the point from getSuccessDescriptionViewCenter,
        // which depends on viewMode.
        JBViewUtil.layoutValue(successDescriptionWrapLayout, getSuccessDescriptionViewCenter());
    }

    public void layoutThumbnails() {
        // 공유 이전, 같이 노출되는 썸네일들.
        JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

        // The normal thumbnail is visible only in THUMBNAILS mode. Its frame is recomputed only
        // when it is visible, because in other modes getNormalThumbnailViewFrame returns an empty
        // rectangle.
        normalThumbnailView.setAlpha(getNormalThumbnailViewAlpha());
        if (normalThumbnailView.getAlpha() == 1f) {
            JBViewUtil.layoutValue(normalThumbnailView, getNormalThumbnailViewFrame());
        }

        // 설명 레이블.
        if (descriptionTextView != null) {
            JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
        }

        // The arrow between the two thumbnails follows the same rule as the normal thumbnail:
        // opaque and repositioned only in THUMBNAILS mode, transparent otherwise.
        arrowView.setAlpha(getArrowViewAlpha());
        if (arrowView.getAlpha() == 1f) {
            JBViewUtil.layoutValue(arrowView, getArrowViewBounds(), getArrowViewCenter());
        }

        // 편집 버튼.
        if (shareEditButton != null) {
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Everything is positioned only when the bounds change. Later changes such as a new
        // viewMode rely on explicit calls to layoutThumbnails or layoutValue.
        if (changed) {

            // 백그라운드 뷰
            backgroundView.layout(l, t, r, b);

            // 상단 버튼.
            JBViewUtil.layoutValue(backButton, getBackButtonFrame());
            JBViewUtil.layoutValue(homeButton, getHomeButtonFrame());

            // 공유 뷰.
            if (shareView != null) {
                // Outside SHARE mode the panel is placed just below the bottom edge, ready to
                // slide in. In SHARE mode it is anchored to the bottom.
                JBViewUtil.layoutValue(shareView, getShareViewFrame(viewMode != Mode.SHARE));
            }

            // 하단 프래그래스 뷰.
            JBViewUtil.layoutValue(progressView, getProgressViewBounds(), getProgressViewCenter());
            // 설명 텍스트.
            if (descriptionTextView != null) {
                JBViewUtil.layoutValue(descriptionTextView, getDescriptionLabelBounds(), getDescriptionLabelCenter());
            }
            // 서브 설명 텍스트.
            JBViewUtil.layoutValue(subDescriptionTextView, getSubDescriptionLabelBounds(), getSubDescriptionLabelCenter());

            // 설명 레이블 수치 조정.
            layoutDescriptionLabel(progressView.getProgress());

            // 썸네일 관련.
            layoutThumbnails();

            // 저장결과 설명 관련.
            layoutSuccessDescriptionLayout();

        }

    }

    /**
     * Expects a non-null string and shows it uppercased.
     */
    public void setSubDescriptionString(String subDescription) {
        subDescriptionTextView.setText(subDescription.toUpperCase());
    }

    @Override
    public void showShareViewAnimated(final Runnable completion) {
        // Keeps a reference to the outer view for the nested callback, where this would mean the
        // callback object.
        final JBSocialSaveView self = this;

        // Both success containers must be VISIBLE before the fade starts: the constructor leaves
        // the wrapper INVISIBLE, and alpha changes alone would not show it.
        successDescriptionLayout.setVisibility(VISIBLE);
        successDescriptionWrapLayout.setVisibility(VISIBLE);

        // First of two chained 0.5-second phases. This phase dims the background, fades out the
        // progress bar and both description texts, and fades in the success text.
        JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {

            @Override
            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvHolders, List<Animator> animateList) {

                // 백그라운드 뷰
                vvHolders.add(getVVH(backgroundView, getAlphaHolder(0.1f)));
                // 설명 텍스트.
                vvHolders.add(getVVH(descriptionTextView, getAlphaHolder(0f)));
                // 서브 설명 텍스트.
                vvHolders.add(getVVH(subDescriptionTextView, getAlphaHolder(0f)));
                // 하단 프래그래스 뷰.
                vvHolders.add(getVVH(progressView, getAlphaHolder(0f)));

                // 설명 텍스트(save completed)
                vvHolders.add(getVVH(successDescriptionTextView, getAlphaHolder(1f)));
            }

            @Override
            public void animatorsCompleted(boolean canceled) {

                // 공유 이전, 공통 뷰 추가.
                shareView = new JBSocialShareView(getContext(), editButtonMode);
                shareView.setOnShareClickedListener(self);
                addView(shareView);

                // Places the new panel just below the bottom edge, so the second phase can slide
                // it up to its anchored frame.
                JBViewUtil.layoutValue(shareView, getShareViewFrame(true));

                viewMode = Mode.SHARE;

                // Drawables are chosen only now, so overrides of the name methods and the current
                // homeButtonMode take effect at this point.
                backButton.setImageDrawable(JBResource.getDrawable(getBackButtonDrawableName()));
                homeButton.setImageDrawable(JBResource.getDrawable(getHomeButtonDrawableName()));

                // Added at alpha 0 and faded in during the second phase.
                addView(backButton);
                addView(homeButton);

                backButton.setAlpha(0f);
                homeButton.setAlpha(0f);

                // 썸네일 트릭으로 추가.
                final ImageView animatingImageView = new ImageView(getContext());
                // A temporary ImageView showing the same bitmap carries the thumbnail's move. Its
                // starting frame is the fitted bitmap rectangle inside processedThumbnailView's
                // old bounds, read before that view is relaid out.
                animatingImageView.setImageBitmap(processedThumbnail);
                final RectF animatingImageFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());
                // The real thumbnail is hidden while it jumps to its SHARE frame, and only the
                // temporary copy is seen moving.
                processedThumbnailView.setVisibility(INVISIBLE);
                // Inserting at the real thumbnail's child index keeps the copy at the same drawing
                // depth, below the later children such as the progress views and the success
                // label.
                addView(animatingImageView, indexOfChild(processedThumbnailView));
                JBViewUtil.layoutValue(animatingImageView, animatingImageFrame);
                // Relays out the real view with SHARE geometry. Its new bounds feed toFrame in the
                // second phase and getSuccessDescriptionViewCenter.
                JBViewUtil.layoutValue(processedThumbnailView, getProcessedThumbnailViewFrame());

                // The edit button starts centered on the copy's starting frame at alpha 0, then
                // moves and fades in alongside it.
                if (shareEditButton != null) {
                    JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), new PointF(animatingImageFrame.centerX(), animatingImageFrame.centerY()));
                    shareEditButton.setAlpha(0f);
                    shareEditButton.setVisibility(VISIBLE);
                }

                // Second 0.5-second phase. The copy moves to the real view's new fitted frame, the
                // buttons and success label fade in, the success label moves to its SHARE
                // position, and the share panel slides up.
                JBAnimator.animateViews(0.5f, new JBAnimator.AnimatorsCallback() {

                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> vvHolders, List<Animator> animateList) {

                        // Fits the bitmap's aspect ratio inside processedThumbnailView's new
                        // bounds, so the copy ends exactly where FIT_CENTER will draw the real
                        // bitmap.
                        final RectF toFrame = JBViewUtil.getFitRectOnParent(processedThumbnailView, processedThumbnail.getWidth(), processedThumbnail.getHeight());
                        vvHolders.add(getVVH(backButton, getAlphaHolder(1f)));
                        vvHolders.add(getVVH(homeButton, getAlphaHolder(1f)));
                        vvHolders.add(getVVH(animatingImageView,
                                getRectFToRectFHolder(
                                        JBViewUtil.getRectFOnParent(animatingImageView),
                                        toFrame)));

                        vvHolders.add(getVVH(successDescriptionWrapLayout, getAlphaHolder(1f)));
                        // Alpha and position use two separate holders on the same view, so the
                        // label fades in while it moves from below the old progress bar to below
                        // the new thumbnail.
                        vvHolders.add(getVVH(successDescriptionWrapLayout, getViewToPointFOnParentHolder(successDescriptionWrapLayout, getSuccessDescriptionViewCenter())));

                        if (arrowView != null) {
                            vvHolders.add(getVVH(arrowView, getAlphaHolder(0f)));
                        }

                        if (normalThumbnailView != null) {
                            vvHolders.add(getVVH(normalThumbnailView, getAlphaHolder(0f)));
                        }

                        if (shareEditButton != null) {
                            // Keeps the edit button centered on the moving thumbnail's final
                            // frame.
                            vvHolders.add(getVVH(shareEditButton, getViewToPointFOnParentHolder(shareEditButton, new PointF(toFrame.centerX(), toFrame.centerY()))));
                            vvHolders.add(getVVH(shareEditButton, getAlphaHolder(1f)));
                        }

                        if (shareView != null) {
                            // getShareViewFrame(false) anchors the panel's bottom to the view's
                            // bottom edge, horizontally centered.
                            vvHolders.add(getVVH(shareView, getRectFToRectFHolder(JBViewUtil.getRectFOnParent(shareView), getShareViewFrame(false))));
                        }
                    }

                    @Override
                    public void animatorsCompleted(boolean canceled) {
                        // Swaps back to the real thumbnail, which already sits at the copy's final
                        // frame, then removes the copy.
                        processedThumbnailView.setVisibility(VISIBLE);

                        removeView(animatingImageView);

                        if (completion != null) {
                            completion.run();
                        }
                    }

                });

                // descriptionTextView is null from here on; the methods that lay it out skip it.
                removeView(descriptionTextView);
                descriptionTextView = null;

            }

        });

    }

    // --- interface methods --- //

    @Override
    public void onShareClicked(String type) {

        // 공유 버튼 클릭.
        if (listener != null) {
            // Turns the share panel's type string into an Event with Event.fromString and forwards
            // it with no parameters.
            listener.onSocialViewEvented(this, Event.fromString(type), null);
        }
    }

    @Override
    public void onSharePromotionClicked(String type) {
        if (listener != null) {
            // Promotion taps all use Event.PROMOTION, and the tapped type is passed under the
            // "value" key.
            Map<String, Object> promotionParams = new HashMap<>();
            promotionParams.put("value", type);
            listener.onSocialViewEvented(this, Event.PROMOTION, promotionParams);
        }
    }

    // --- setter/getter methods --- //

    /**
     * 저장 경로 지정.
     * 동시에 플러리 로그 남기기.
     */
    public void setLogRouteAndSendFlurry(String logRoute) {
        // Stores the route, and logs a "SaveMenu" event with a "Route" parameter only when the
        // route is non-null.
        this.logRoute = logRoute;
        if (this.logRoute != null) {
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("Route", this.logRoute));
        }
    }

    // 이벤트 리스너 지정.
    @Override
    public void setOnEventListener(JBSocialViewable.OnEventListener listener) {
        this.listener = listener;
    }

    // 미리 획득한 Bitmap 설정.
    public void setProcessedThumbnail(Bitmap thumbnail, Bitmap normalThumbnail) {
        // Both bitmaps are kept, because the SHARE geometry reads processedThumbnail's width and
        // height. The image views only display them.
        processedThumbnail = thumbnail;
        this.normalThumbnail = normalThumbnail;
        processedThumbnailView.setImageBitmap(processedThumbnail);
        normalThumbnailView.setImageBitmap(this.normalThumbnail);

        // Relayouts right away, since the thumbnail frames may depend on the bitmap's aspect
        // ratio.
        layoutThumbnails();
    }

    @Override
    public void setSaveCompleted(boolean saveCompleted) {
        // The interface form always animates the progress bar.
        setSaveCompleted(saveCompleted, true);
    }

    public void setSaveCompleted(boolean saveCompleted, boolean animated) {
        // Acts only on a change of the flag. On a change, the bar is driven to 1 (shown as 100)
        // and SAVED is scheduled about 0.9 seconds later through SavedEventRunnable.
        if (this.saveCompleted != saveCompleted) {
            this.saveCompleted = saveCompleted;

            setSaveProgress(1f, animated);

            // 0.9초 후, 콜 팩 함수 콜.
            JBThread.runAsync(new SavedEventRunnable(), 0.9f);
        }
    }

    @Override
    public void setSaveProgress(float progress, boolean animated) {
        setSaveProgress(progress, animated, null);
    }

    public void setSaveProgress(float progress, boolean animated, final Runnable completion) {
        // Rounds to the nearest ten percent, e.g. 0.46 → round(4.6) = 5 → 50, and 0.44 → 40. The
        // label therefore moves in steps of 10.
        final int progressValue = Math.round(progress*10)*10;

        // The percentage label is updated at the end of this method with the target value right
        // away, not step by step with the animation.
        if (animated) {
            // Sets JBAnimator's current curve to linear with no easing just before the call, so
            // the bar fills at a constant rate over 0.5 seconds.
            setCurrentCurveType(JBAnimator.Interpolator.CurveType.Linear);
            setCurrentEaseType(JBAnimator.Interpolator.EaseType.None);

            JBAnimator.animateView(
                    progressView,
                    0.5f,
                    new JBAnimator.AnimatorCallback() {

                        @Override
                        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyHolders) {
                            // Animates from the bar's current progress to the rounded target. With
                            // completion null, the end callback does nothing.
                            propertyHolders.add(getProgressHolder(progressView.getProgress(), progressValue));
                        }

                    },
                    new Runnable() {

                        @Override
                        public void run() {
                            if (completion != null) {
                                completion.run();
                            }
                        }

                    });

        } else {
            // Without animation, the bar jumps and completion runs synchronously before the label
            // is updated.
            progressView.setProgress(progressValue);

            if (completion != null) {
                completion.run();
            }
        }

        // 설명 텍스트.
        layoutDescriptionLabel(progressValue);

    }

    /**
     * 썸네일 하단, 편집 버튼 모드 지정.
     * @param editButtonMode 버튼 모드
     * @see EditButtonMode
     */
    public void setShareEditButtonMode(EditButtonMode editButtonMode) {
        // The mode is stored first, so a share panel created later receives it even if no
        // thumbnail button is made.
        this.editButtonMode = editButtonMode;

        // 미리 추가된 버튼이 있으면 삭제.
        if (shareEditButton != null) {
            // Any earlier button is removed, so repeated calls never leave two edit buttons
            // behind.
            removeView(shareEditButton);
            shareEditButton = null;
        }

        // Only THUMBNAIL and ALL give an on-thumbnail button. NONE and SHARE_MENU leave
        // shareEditButton null, and every user checks for that.
        if (this.editButtonMode == EditButtonMode.THUMBNAIL || this.editButtonMode == EditButtonMode.ALL) {

            shareEditButton = new JBCImageButton(getContext());
            // Stays INVISIBLE until showShareViewAnimated sets it VISIBLE at alpha 0 and fades it
            // in.
            shareEditButton.setVisibility(INVISIBLE);
            shareEditButton.setImageDrawable(JBResource.getDrawable("save_editmore"));
            // The center comes from processedThumbnailView's current laid-out bounds, so the
            // result depends on whether that view has been laid out yet.
            JBViewUtil.layoutValue(shareEditButton, getShareEditButtonBounds(), getShareEditButtonCenter());
            shareEditButton.setOnClickListener(new ShareEditButtonClickListener());

            addView(shareEditButton);

        }
    }

    public void setShareHomeButtonMode(HomeButtonMode homeButtonMode) {
        // Only stores the mode. The home image changes when showShareViewAnimated next picks
        // drawables.
        this.homeButtonMode = homeButtonMode;
    }

    // --- button actions --- //

    // 상단 뒤로가기 버튼.
    private void backButton(JBCImageButton sender) {

        // Back taps report Event.BACK with no parameters.
        if (listener != null) {
            listener.onSocialViewEvented(this, Event.BACK, null);
        }

    }

    // 상단 카메라/홈 버튼.
    private void homeButton(JBCImageButton sender) {

        if (listener != null) {
            listener.onSocialViewEvented(this, Event.HOME, null);
        }

    }

    // --- private property actions --- //

    private RectF getBackButtonFrame() {
        // A 42 by 46 frame at the top-left corner. getRectF takes origin, width and height, as
        // getShareViewFrame's use of it shows.
        return JBViewUtil.getRectF(0f, 0f, JBResource.getPx(42f), JBResource.getPx(46f));
    }

    private RectF getHomeButtonFrame() {
        // The same 42 by 46 size as the back button, placed flush against the right edge.
        return JBViewUtil.getRectF(getMeasuredWidth()-JBResource.getPx(42f), 0f, JBResource.getPx(42f), JBResource.getPx(46f));
    }

    private RectF getProgressViewBounds() {

        float width;

        // Uses the shorter side, so the bar keeps the same width in portrait and landscape: for
        // example 1080×1920 gives 1080 minus getPx(60).
        if (getMeasuredWidth() < getMeasuredHeight()) {
            width = getMeasuredWidth();
        } else {
            width = getMeasuredHeight();
        }

        // Only a size is returned. The position comes from getProgressViewCenter.
        return new RectF(0f, 0f, width-JBResource.getPx(60f), JBResource.getPx(18f));
    }

    private PointF getProgressViewCenter() {
        RectF processedThumbnailFrame = getProcessedThumbnailViewFrame();
        // Centered horizontally, getPx(36) below the processed thumbnail's frame, so the bar
        // follows the thumbnail when the mode changes.
        return new PointF(getMeasuredWidth()/2f, processedThumbnailFrame.bottom+getProgressViewCenterMarginVertical());
    }

    private float getProgressViewCenterMarginVertical() {
        return JBResource.getPx(36f);
    }

    private RectF getDescriptionLabelBounds() {
        // The label spans the full width, and its text is centered by gravity.
        return new RectF(0f, 0f, getMeasuredWidth(), JBResource.getPx(30f));
    }

    private PointF getDescriptionLabelCenter() {
        PointF progressViewCenter = getProgressViewCenter();
        // Stacks the label one getPx(36) step below the progress bar's center.
        return new PointF(progressViewCenter.x, progressViewCenter.y+getProgressViewCenterMarginVertical());
    }

    private String getDescriptionString(float progressValue) {
        // Builds the uppercased resource text, "...", the whole percentage and "%". The float is
        // truncated by the cast, though callers pass whole tens.
        return JBResource.getString("save_saving_to_album").toUpperCase() + "..." + (int)(progressValue) + "%";
    }

    private float getDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(36f);
    }

    private RectF getSubDescriptionLabelBounds() {
        // Same full-width band as the main description.
        return new RectF(0f, 0f, getMeasuredWidth(), JBResource.getPx(30f));
    }

    private PointF getSubDescriptionLabelCenter() {
        PointF descLabelCenter = getDescriptionLabelCenter();
        // Sits getPx(29) below the main label's center, giving progress bar, label and sub label
        // in one column.
        return new PointF(descLabelCenter.x, descLabelCenter.y+getSubDescriptionLabelCenterMarginVertical());
    }

    private float getSubDescriptionLabelCenterMarginVertical() {
        return JBResource.getPx(29f);
    }

    private RectF getShareViewFrame(boolean fromBelow) {

        float x, y;

        if (fromBelow) {
            // Only the vertical position differs between the two cases. Both read shareView's
            // measured size, so shareView must be non-null.
            x = (getMeasuredWidth()-shareView.getMeasuredWidth())/2f;
            y = getMeasuredHeight();
        } else {
            x = (getMeasuredWidth()-shareView.getMeasuredWidth())/2f;
            y = getMeasuredHeight()-shareView.getMeasuredHeight();
        }

        // With fromBelow the top equals the view's height, fully off-screen. Otherwise the bottom
        // meets the view's bottom edge.
        return JBViewUtil.getRectF(x, y, shareView.getMeasuredWidth(), shareView.getMeasuredHeight());
    }

    /**
     * Same as getShareViewFrame, but the share panel's width and height are multiplied by scale
     * before it is centered or bottom-anchored.
     */
    private RectF getShareViewScaledFrame(boolean fromBelow, float scale) {

        float x, y;

        if (fromBelow) {
            x = (getMeasuredWidth()-shareView.getMeasuredWidth()*scale)/2f;
            y = getMeasuredHeight();
        } else {
            x = (getMeasuredWidth()-shareView.getMeasuredWidth()*scale)/2f;
            y = getMeasuredHeight()-shareView.getMeasuredHeight()*scale;
        }

        return JBViewUtil.getRectF(x, y, shareView.getMeasuredWidth()*scale, shareView.getMeasuredHeight()*scale);
    }

    private RectF getArrowViewBounds() {
        // Fixed 22 by 16 size. It is placed in the gap of getThumbnailArrowViewWidth between the
        // two thumbnails.
        return new RectF(0f, 0f, JBResource.getPx(22f), JBResource.getPx(16f));
    }

    private PointF getArrowViewCenter() {
        RectF processedThumbnailFrame = getProcessedThumbnailViewFrame();
        // Horizontally centered on the whole view, which is the middle of the gap in a centered
        // two-thumbnail row, and level with the processed thumbnail's center.
        return new PointF(getMeasuredWidth()/2f, processedThumbnailFrame.centerY());
    }

    private float getArrowViewAlpha() {
        // Together with getNormalThumbnailViewAlpha, this makes THUMBNAILS the only mode that
        // shows the before-and-after pair.
        if (viewMode == Mode.THUMBNAILS) {
            return 1f;
        }
        return 0f;
    }

    private RectF getNormalThumbnailViewFrame() {

        // The empty rectangle is never applied, because layoutThumbnails lays out the normal view
        // only when its alpha is 1.
        if (viewMode != Mode.THUMBNAILS) {
            return new RectF();
        }

        // The normal thumbnail takes the left slot at the row's origin, and the processed one sits
        // to its right after the arrow gap.
        float x = getThumbnailViewTotalOriginX();
        float y = getThumbnailOriginY();
        float width = getThumbnailWidth();
        float height = getThumbnailHeight();
        return new RectF(x, y, x+width, y+height);
    }

    private float getNormalThumbnailViewAlpha() {

        // Mirrors getArrowViewAlpha: opaque only in THUMBNAILS, so the normal thumbnail is hidden
        // in every other mode.
        if (viewMode == Mode.THUMBNAILS) {
            return 1f;
        }

        return 0f;
    }

    private RectF getProcessedThumbnailViewFrame() {

        // 왼편 엑스 좌표부터 시작.
        float x = getThumbnailViewTotalOriginX();
        // Both modes share the origin and size. Only THUMBNAILS shifts x right by one thumbnail
        // width plus the arrow gap.
        float y = getThumbnailOriginY();

        // 전체 폭/높이에서 한개의 폭/높이 재설정.
        float oneWidth = getThumbnailWidth();
        float oneHeight = getThumbnailHeight();
        float arrowSpace = getThumbnailArrowViewWidth();

        // Example: origin 40, width 478, gap 44 gives x = 40 + 478 + 44 = 562, ending at 1040.
        if (viewMode == Mode.THUMBNAILS) {
            x += oneWidth+arrowSpace;
            return new RectF(x, y, x+oneWidth, y+oneHeight);
        }

        return new RectF(x, y, x+oneWidth, y+oneHeight);
    }

    private RectF getShareEditButtonBounds() {
        return new RectF(0f, 0f, JBResource.getPx(60f), JBResource.getPx(60f));
    }

    private PointF getShareEditButtonCenter() {
        // x is the thumbnail's horizontal center, and y is half a thumbnail height below its
        // bottom edge. Both come from the view's current bounds, not from the computed frame.
        return new PointF(processedThumbnailView.getLeft()+processedThumbnailView.getWidth()/2.f, processedThumbnailView.getBottom()+processedThumbnailView.getHeight()/2.f);
    }

    private float getThumbnailViewTotalOriginX() {

        // 전체 썸네일 영역을 가운데 정렬.
        float thumbnailViewTotalWidth = getThumbnailViewTotalWidth();
        // Centers the row. Example: width 1080 with a total of 1001 gives (1080 − 1001) / 2 =
        // 39.5, floored to 39.
        float thumbnailViewTotalOriginX = (getMeasuredWidth() - thumbnailViewTotalWidth) / 2f;

        return (float) Math.floor(thumbnailViewTotalOriginX);
    }

    private float getThumbnailViewTotalWidth() {

        float thumbnailViewTotalWidth;

        // PHONE.
        if (JBDevice.getScreenType().isPhone()) {

            // On phones outside SHARE, the row spans the width minus getPx(60), leaving 30 on each
            // side when centered.
            if (viewMode != Mode.SHARE) {
                thumbnailViewTotalWidth = getWidth()-JBResource.getPx(60f);
            } else {
                // In SHARE the box allowed for the thumbnail is 67% of the width by minHeight.
                // minHeight is 70% of the height above the share panel, floored, minus the success
                // label's height.
                float ratio = 0.67f;
                // Example: height 1920, panel 520 and label height 31 give floor(1400 × 0.7) − 31
                // = 949.
                float minHeight = (float)(Math.floor((getMeasuredHeight()-shareView.getMeasuredHeight())*0.7f))-getSuccessDescriptionViewRealHeight();

                // Compares the box's aspect ratio with the bitmap's. With width 1080 the box is
                // 723.6 by 949, a ratio of about 0.76. A square bitmap (1.0) is wider, so the
                // width is capped at 723.6. A 600×1000 bitmap (0.6) is narrower, so the width
                // becomes 949 × 600 / 1000 = 569.4.
                if ((getWidth()*ratio) / minHeight < ((float)processedThumbnail.getWidth())/processedThumbnail.getHeight()) {

                    thumbnailViewTotalWidth = getWidth()*ratio;

                } else {

                    thumbnailViewTotalWidth = (minHeight*processedThumbnail.getWidth())/processedThumbnail.getHeight();

                }

            }

            // TABLET.
        } else {

            // On tablets, the two-thumbnail row spans the screen's short side minus getPx(60), and
            // every other mode uses a fixed getPx(536).
            if (viewMode == Mode.THUMBNAILS) {

                thumbnailViewTotalWidth = JBDevice.getDisplaySize().getShortLength()-JBResource.getPxInt(60f);

            } else {

                thumbnailViewTotalWidth = JBResource.getPxInt(536f);

            }

        }

        return thumbnailViewTotalWidth;
    }

    private float getThumbnailWidth() {

        float thumbnailWidth;

        // The arrow gap is shared by both thumbnails. Example: a total of 1000 with a gap of 44
        // gives (1000 − 44) / 2 = 478 each.
        if (viewMode == Mode.THUMBNAILS) {

            float thumbnailViewTotalWidth = getThumbnailViewTotalWidth();
            float arrowSpace = getThumbnailArrowViewWidth();
            thumbnailWidth = (thumbnailViewTotalWidth-arrowSpace)/2f;

        } else {

            thumbnailWidth = getThumbnailViewTotalWidth();

        }

        return thumbnailWidth;
    }

    private float getThumbnailArrowViewWidth() {
        // Horizontal gap reserved between the two thumbnails in THUMBNAILS mode. It is used both
        // to size them and to offset the right one.
        return JBResource.getPx(44f);
    }

    private float getThumbnailHeight() {

        float thumbnailHeight;

        // Fits the bitmap into the same 67%-width by minHeight box as getThumbnailViewTotalWidth,
        // so width and height keep the bitmap's aspect ratio.
        if (viewMode == Mode.SHARE) {

            float ratio = 0.67f;
            float minHeight = (float)(Math.floor((getMeasuredHeight()-shareView.getMeasuredHeight())*0.7f))-getSuccessDescriptionViewRealHeight();

            // In the earlier example, a 600×1000 bitmap (0.6) is narrower than the box (about
            // 0.76), so the height is capped at 949. A square bitmap instead gets 1000 × 723.6 /
            // 1000 = 723.6.
            if ((getMeasuredWidth()*ratio) / minHeight > ((float)processedThumbnail.getWidth())/processedThumbnail.getHeight()) {

                thumbnailHeight = minHeight;

            } else {

                thumbnailHeight = processedThumbnail.getHeight()*(getMeasuredWidth()*ratio)/processedThumbnail.getWidth();

            }

        } else if (viewMode == Mode.THUMBNAILS) {

            // Pair thumbnails use a 3:4 portrait shape. Example: width 478 gives floor(478 × 4 /
            // 3) = floor(637.3) = 637.
            thumbnailHeight = (float)(Math.floor(getThumbnailWidth()*4f/3f));

        } else {

            // Single-thumbnail phone and tablet layouts outside SHARE and THUMBNAILS are square.
            thumbnailHeight = getThumbnailWidth();

        }

        return thumbnailHeight;
    }

    private float getThumbnailOriginY() {

        float thumbnailOriginY;

        if (viewMode == Mode.SHARE) {
            // In SHARE, the thumbnail and the success label are centered as one block in the space
            // above the share panel.
            thumbnailOriginY = (float) Math.floor((getMeasuredHeight()-shareView.getMeasuredHeight() - (getThumbnailHeight() + getSuccessDescriptionViewRealHeight()))/2f);
        } else {
            // Otherwise the thumbnail and the bottom text block are centered as one block.
            // Example: height 1920, thumbnail 1000 and a bottom block of 101 give floor(819 / 2) =
            // 409.
            thumbnailOriginY = (float) Math.floor((getMeasuredHeight()-getThumbnailHeight() - getBottomViewHeight())/2f);
        }

        return thumbnailOriginY;
    }

    /**
     * Space reserved under the thumbnail for the progress bar, the description and the sub
     * description. It is the sum of their three vertical spacings.
     */
    private float getBottomViewHeight() {

        // 하단 뷰.
        return 0
                + getProgressViewCenterMarginVertical()
                + getDescriptionLabelCenterMarginVertical()
                + getSubDescriptionLabelCenterMarginVertical()
                ;
    }

    private PointF getSuccessDescriptionViewCenter() {

        // In SHARE the label's center sits getPx(20) + getPx(10) below the thumbnail view's actual
        // bottom, so it needs the thumbnail to be laid out first.
        if (viewMode == Mode.SHARE) {
            float y = processedThumbnailView.getBottom() + getSuccessDescriptionViewHeight() + JBResource.getPx(10f);
            return new PointF( getMeasuredWidth() / 2f, y);
        }

        // Before sharing, the label sits just below the progress bar's center, in the spot the bar
        // occupies once it fades out.
        PointF progressViewCenter = getProgressViewCenter();
        return new PointF(progressViewCenter.x, progressViewCenter.y+JBResource.getPx(5f));
    }

    private float getSuccessDescriptionViewHeight() {
        return JBResource.getPx(20f);
    }

    /**
     * The label's height plus getPx(11) of spacing. The SHARE sizing subtracts this to leave room
     * under the thumbnail.
     */
    private float getSuccessDescriptionViewRealHeight() {
        return  getSuccessDescriptionViewHeight() + JBResource.getPx(11f);
    }

    // --- private methods --- //

    private void newProgressView() {
        // Horizontal style with a maximum of 100, matching the whole percentages produced by
        // setSaveProgress.
        progressView = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        progressView.setMax(100);
        progressView.setProgress(0);
        // The ScaleDrawable scales only width (1) and leaves height unscaled (−1), anchored left,
        // so the fill grows from the left edge as the bar's level rises with progress.
        progressView.setProgressDrawable(
                new ScaleDrawable(
                        JBResource.getDrawable("load_progress_bar_in"),
                        Gravity.LEFT, 1f, -1f));
        // The track image is looked up by type and name through JBResource and set as the
        // background, under the fill.
        progressView.setBackgroundResource(JBResource.getId("drawable", "load_progress_bar"));
        addView(progressView);
    }

    private void newDescriptionTextView() {
        // Main progress label. The share transition removes it and sets the field to null, so
        // every later use checks for null.
        descriptionTextView = new TextView(getContext());
        descriptionTextView.setTextColor(Color.WHITE);
        descriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.5f);
        descriptionTextView.setGravity(Gravity.CENTER);
        addView(descriptionTextView);

        // 서브 텍스트.
        subDescriptionTextView = new TextView(getContext());
        subDescriptionTextView.setTextColor(Color.WHITE);
        subDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        subDescriptionTextView.setGravity(Gravity.CENTER);
        addView(subDescriptionTextView);
    }

    private void newSuccessDescriptionView() {

        // Reads the size copied from the parent in the constructor. This method must therefore run
        // after setMeasuredDimension.
        int maxWidth = getMeasuredWidth();
        int descViewWrapWidth = maxWidth;
        int descViewWrapHeight = JBResource.getPxInt(30f);

        // The wrapper is full width and getPx(30) high, and starts transparent and INVISIBLE until
        // the save finishes or the view starts completed.
        successDescriptionWrapLayout = new FrameLayout(getContext());
        successDescriptionWrapLayout.setAlpha(0f);
        successDescriptionWrapLayout.setVisibility(INVISIBLE);
        addView(successDescriptionWrapLayout);

        // The inner layout wraps its content and is centered, so the icon and text stay centered
        // as one unit whatever the text length.
        FrameLayout.LayoutParams successLayoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        successDescriptionLayout = new RelativeLayout(getContext());
        successDescriptionLayout.setLayoutParams(successLayoutParams);
        successDescriptionWrapLayout.addView(successDescriptionLayout);

        // The check icon is 17 by 16 at the left, vertically centered and shifted down by
        // getPx(6).
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                JBResource.getPxInt(17f),
                JBResource.getPxInt(16f));
        iconParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconParams.topMargin = JBResource.getPxInt(6f);

        successIconView = new ImageView(getContext());
        successIconView.setImageDrawable(JBResource.getDrawable("save_check"));
        successIconView.setLayoutParams(iconParams);
        successDescriptionLayout.addView(successIconView);

        RelativeLayout.LayoutParams paramDescTextView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramDescTextView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        paramDescTextView.addRule(RelativeLayout.CENTER_VERTICAL);
        // Both icon and text align to the left edge, and this getPx(22) margin moves the text past
        // the 17-wide icon.
        paramDescTextView.leftMargin = JBResource.getPxInt(22f);

        successDescriptionTextView = new TextView(getContext());
        successDescriptionTextView.setTextColor(Color.WHITE);
        successDescriptionTextView.setLayoutParams(paramDescTextView);
        successDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);

        successDescriptionTextView.setText(getDescriptionStringForSuccess());
        successDescriptionLayout.addView(successDescriptionTextView);

        // The wrapper is measured explicitly, since it is laid out by hand rather than through the
        // normal measure pass.
        JBViewUtil.measureValue(successDescriptionWrapLayout, descViewWrapWidth, descViewWrapHeight);

        // Places the wrapper once during construction, using the geometry of the starting
        // viewMode.
        layoutSuccessDescriptionLayout();

    }

    private String getDescriptionStringForSuccess() {

        // Fixed, uppercased resource text. It is set once and never changes with progress.
        return JBResource.getString("save_saved_to_album").toUpperCase();

    }

    private void newThumbnailViews() {

        // The arrow is always created, so layoutThumbnails can use it without a null check. Only
        // its alpha decides whether it is seen.
        arrowView = new ImageView(getContext());
        arrowView.setImageDrawable(JBResource.getDrawable("save_arrow"));
        addView(arrowView);

        normalThumbnailView = new ImageView(getContext());
        normalThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(normalThumbnailView);

        // Added last of the three, so the processed thumbnail draws above the arrow and the normal
        // thumbnail. Both thumbnails use FIT_CENTER, which is why getFitRectOnParent can predict
        // where the bitmap is drawn.
        processedThumbnailView = new ImageView(getContext());
        processedThumbnailView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(processedThumbnailView);

    }

    // 편집 버튼 콜 팩 함수.
    private void shareEditButton(JBCImageButton sender) {

        // Edit taps report Event.EDIT_MORE_PIC.
        if (listener != null) {
            HashMap<String, Object> params = new HashMap<>();
            // The tapped button is passed under "sender", so the listener can anchor a menu or
            // popup to it.
            params.put("sender", sender);
            listener.onSocialViewEvented(this, Event.EDIT_MORE_PIC, params);
        }

    }

    /* listener classes */

    class BackButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Passes the backButton field rather than v. Both refer to the same button, because
            // this listener is attached only to backButton.
            backButton(backButton);
        }

    }

    class HomeButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Attached only to homeButton, so the field and v refer to the same view.
            homeButton(homeButton);
        }

    }

    class ShareEditButtonClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            // Reads the field when tapped. A button replaced by setShareEditButtonMode gets a new
            // listener instance with the new button.
            shareEditButton(shareEditButton);
        }

    }

    /* inner classes */

    // 저장완료 지연 콜.
    class SavedEventRunnable implements Runnable {

        @Override
        public void run() {
            // Runs about 0.9 seconds after setSaveCompleted changes the flag. The listener is read
            // at that moment, so one set or cleared during the delay is the one that receives
            // SAVED.
            if (listener != null) {
                listener.onSocialViewEvented(JBSocialSaveView.this, Event.SAVED, null);
            }
        }

    }


}
