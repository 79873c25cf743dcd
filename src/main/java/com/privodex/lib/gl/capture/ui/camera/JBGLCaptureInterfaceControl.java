/*
 * A full-size touch overlay for the camera preview: it turns raw touches into tap, double-tap,
 * long-press, move and multi-touch callbacks for an OnInterfaceControlListener, and it draws face
 * markers. onTouchEvent runs its own double-tap check from timestamps and a small square around
 * the first touch. It then passes each event to a GestureDetector, which reports confirmed single
 * taps and long presses. The touch flags are shared between onTouchEvent and GestureListener, so a
 * long press or a multi-touch stops the following release from counting as a first tap.
 * refreshFaces keeps faceViews and faceCornerViews in step with each list of detected faces,
 * matching by overlap and nearest center.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.model.JBFaceInfo;
import com.privodex.lib.gl.util.JBGLAssist;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.others.geometry.JBPoint;

import java.util.ArrayList;
import java.util.List;

public class JBGLCaptureInterfaceControl extends RelativeLayout {

	/**
	 * Constant float
	 */
	private float FACE_DISTANCE = 0.3f;

    /**
     * Constant value
     */

    private final float DOUBLE_TAP_TOLERANCE = JBResource.getDimension("capture_focus_length");
	/**
	 * Longest gap in milliseconds from the previous release to the next press for the two to count
	 * as a double tap; the second press must also land inside a square of side
	 * DOUBLE_TAP_TOLERANCE centered on the first press.
	 */
	private final long SINGLE_TAP_DUTATION = 300;

	private final String TAG = "CameraInterfaceControl";

	private final int TOUCHES_MOVED_LIMIT = 4;
	
	/**
	 * Widget
	 */
	// 유저 터치에 대한 표시를 뷰로 나타낸 객체들.
	public JBGLCaptureFocusExposureView focusExposureView;
	public JBGLCaptureAutoFocusView autoFocusView;
    private GestureDetector gestureDetector;
    private GestureListener gestureListener;
    /**
     * Called without a null check everywhere except onLongPress, so it must be set before the
     * first touch arrives.
     */
    private OnInterfaceControlListener listener;

    // 더블탭 판정을 위한 터치 영역.
    private RectF touchBounds;

    // 얼굴 인식 뷰를 위한 객체들.
    public List<JBGLCaptureFaceCornerView> faceCornerViews = new ArrayList<JBGLCaptureFaceCornerView>();
    /**
     * Kept parallel to faceCornerViews: the corner view at index i belongs to the face view at
     * index i, and every add and remove below touches both lists to keep that true.
     */
    public List<JBGLCaptureFaceView> faceViews = new ArrayList<JBGLCaptureFaceView>();

    /**
     * Only BEGAN, MULTI_TOUCH, SINGLE, ENDED, DOUBLE_TAPPED and LONG_PRESSED are ever assigned in
     * this class.
     */
    public enum TouchState {
        USED,
        BEGAN,
        SINGLE,
        CONTROL_BUTTON,
        MULTI_TOUCH,
        NONE,
        FINALIZED,
        ENDED,
        LONG_PRESSED,
        CANCEL,
        SINGLE_TAPPED,
        DOUBLE_TAPPED,
    }
	
	/**
	 * Touch flags shared by onTouchEvent and GestureListener; firstTapped means a clean single
	 * release is waiting for a possible second tap.
	 */
	public boolean doubleTapped = false;
	public boolean firstTapped = false;
	public boolean longPressed = false;
	public boolean multiTouched = false;
    public boolean multipleTouchEnabled = false;

    /**
     * Wall-clock milliseconds of the last press and release; touchUpTime is reset to 0 after a
     * double tap, which blocks a third tap from pairing with the second.
     */
    private long touchDownTime = 0;
    public TouchState touchState = TouchState.NONE;
    private long touchUpTime = 0;

    public JBGLCaptureInterfaceControl(Context context) {
        super(context);
        
    	// 컨텐츠 셋팅
		initContents(context);
		
    }
    
    /**
     * Both focus views start invisible and sit below any face views, which are added later.
     */
    private void initContents(Context context) {
    	
    	// 터치 관리를 위한 영역 지정.
    	touchBounds = new RectF();

    	// 오토포커스 뷰.
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        focusExposureView = new JBGLCaptureFocusExposureView(context);
        focusExposureView.setLayoutParams(params);
        focusExposureView.setVisibility(View.INVISIBLE);
        addView(focusExposureView);

        autoFocusView = new JBGLCaptureAutoFocusView(context);
        autoFocusView.setVisibility(View.INVISIBLE);
        this.addView(autoFocusView);

        multipleTouchEnabled = true;
    	
        // 터치시 상호작용을 위한 바인딩.
    	gestureListener = new GestureListener();
		// Gets every event after onTouchEvent has run its own checks, so its long-press and
		// confirmed-tap callbacks see the flags already updated for that event.
		gestureDetector = new GestureDetector(context, gestureListener);
        
    }
    
    public TouchState getTouchState() {
    	return touchState;
    }
    
    
    /**
     * Updates state and calls the listener for each action, then returns the GestureDetector's
     * answer, so whether later events in the gesture reach this view depends on that detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	
    	float eventX;
    	float eventY;

    	switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The listener hears about the press before any tap state changes, so the state it
                // reads still describes the previous touch.
                listener.onInterfaceTouchDown(this, event);

                touchState = TouchState.BEGAN;
                longPressed = false;
                touchDownTime = System.currentTimeMillis();

                eventX = event.getX();
                eventY = event.getY();

                // A second press counts only if a first tap is pending, it lands in the square
                // from the first press, and it comes soon enough; for example, a release at 1000
                // ms and a press at 1250 ms gives 250, which is under 300.
                if (firstTapped && touchBounds.contains(eventX, eventY)) {

                    if (touchUpTime > 0 && (touchDownTime - touchUpTime) < SINGLE_TAP_DUTATION) {
                        doubleTapped = true;
                        // Leaves touchBounds and firstTapped alone so the release that follows can
                        // finish the double tap.
                        break;
                    }

                }

                // Any press that does not complete a double tap starts a new candidate first tap
                // around its own position.
                firstTapped = false;
                doubleTapped = false;

                // A square of side DOUBLE_TAP_TOLERANCE centered on the press; with a tolerance of
                // 40 and a press at (100, 200), the bounds are (80, 180) to (120, 220).
                touchBounds.set(eventX - DOUBLE_TAP_TOLERANCE / 2, eventY
                        - DOUBLE_TAP_TOLERANCE / 2, eventX + DOUBLE_TAP_TOLERANCE / 2, eventY
                        + DOUBLE_TAP_TOLERANCE / 2);

                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                if (multipleTouchEnabled) {
                    // Marks the gesture so that its final release is not taken as a first tap.
                    multiTouched = true;
                    touchState = TouchState.MULTI_TOUCH;

                    listener.onInterfaceTouchPointerDown(this, event);
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (multipleTouchEnabled) {
                    touchState = TouchState.SINGLE;

                    listener.onInterfaceTouchPointerUp(this, event);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Two or more pointers report a pinch-style move; otherwise the move counts as
                // single-finger.
                if (multipleTouchEnabled && event.getPointerCount() > 1) {
                    listener.onInterfaceDoubleTouchMove(this, event);
                } else {

                    touchState = TouchState.SINGLE;
                    listener.onInterfaceTouchMove(this, event);
                }

                break;

            case MotionEvent.ACTION_UP:
                // Recorded on every release so the next press can measure the gap.
                touchUpTime = System.currentTimeMillis();

                touchState = TouchState.ENDED;

                // Only a plain release (no pending tap, long press, double tap or multi-touch)
                // arms a first tap; a release after a long press just clears that flag, and a
                // completing double tap fires the callback and resets everything.
                if (!firstTapped && !longPressed && !doubleTapped && !multiTouched) {
                    firstTapped = true;
                } else if (longPressed) {
                    longPressed = false;
                } else if (doubleTapped) {
                    touchState = TouchState.DOUBLE_TAPPED;

                    listener.onInterfaceDoubleTapEnded(this, event);

                    firstTapped = false;
                    doubleTapped = false;
                    longPressed = false;
                    touchUpTime = 0;
                }

                // Cleared on each final release so the next gesture starts free of multi-touch.
                multiTouched = false;

                listener.onInterfaceTouchUp(this, event);

                break;
    	}
    	
    	// On release this runs after the listener callbacks, so onSingleTapConfirmed may fire
    	// later, once the detector's own double-tap window has passed.
    	return gestureDetector.onTouchEvent(event);
    }
    
	/**
	 * Scratch values reused by refreshFaces on each pass; they hold nothing between calls.
	 */
	private float faceInfoCenterX;
	private float faceInfoCenterY;
	private float faceWidth;
	private float faceHeight;
	private Rect viewArea;
	private RectF faceBounds;
    private JBPoint<Float> viewPoint;
    private float distanceX;
    private float distanceY;
    private JBFaceInfo matchedFaceInfo;
    private Rect matchedViewArea;
    private JBGLCaptureFaceView matchedFaceView;

    /**
     * Face views that overlap no new face are removed first. Each face in faceInfoList then either
     * moves the nearest overlapping surviving view or gets a new one. A null list clears every
     * face view on the main thread.
     */
    public void refreshFaces(final List<JBFaceInfo> faceInfoList, boolean frontFacing, boolean autoFocusing) {
    	
    	JBFaceInfo faceInfoObject = null;
        // Works on a copy so faceViews can shrink while it is being looped over.
        List<JBGLCaptureFaceView> listInFaceViews = new ArrayList<JBGLCaptureFaceView>(faceViews);
        Rect rectFromListInFaces;
        Rect rectFromUnificationFaces;

        JBGLCaptureFaceView correspondentFace = null;

        if (faceInfoList == null) {
            // Clearing is posted to the main thread instead of run here, because it removes views
            // from their parent.
            JBThread.runAsync(new ClearFaceViewsTask(), JBThread.Type.MAIN);
        } else {

            // Faces not yet claimed by an existing view; each match below removes its face, so one
            // face cannot keep two views alive.
            List<JBFaceInfo> unificationFaces = new ArrayList<JBFaceInfo>(faceInfoList);
            List<JBFaceInfo> equalityFaceInfo;
            List<Rect> intersectedRects;
            double minimumDistance = 999999;
            for (JBGLCaptureFaceView faceView : listInFaceViews) {

                // Reset for each face view so the nearest-match search starts fresh.
                minimumDistance = 999999;
                faceInfoObject = null;
                rectFromListInFaces = faceView.getViewArea();

                equalityFaceInfo = new ArrayList<JBFaceInfo>();
                intersectedRects = new ArrayList<Rect>();


                for (JBFaceInfo faceInfo : unificationFaces) {

                    faceInfoCenterX = faceInfo.bounds.centerX() * getWidth();
                    faceInfoCenterY = faceInfo.bounds.centerY() * getHeight();
                    // Width and height are both scaled by the view height, and the height is then
                    // forced to equal the width, making a square; with a 1080 by 1920 view, a
                    // width of 0.2 gives 384 px per side.
                    faceWidth = faceInfo.bounds.width() * getHeight();
                    faceHeight = faceInfo.bounds.height() * getHeight();
                    if(faceWidth != faceHeight){
                        faceHeight = faceWidth;
                    }

                    // The face center is mapped through JBGLAssist using the camera's current zoom
                    // and facing, then turned back into view pixels, and the square is built
                    // around the result.
                    viewPoint = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(
                            new JBPoint<Float>(faceInfoCenterX, faceInfoCenterY),
                            this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

                    viewPoint = JBGLAssist.getPointWithNormalizedPoint(
                            viewPoint,
                            this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera().isFrontFacing());

                    rectFromUnificationFaces = new Rect((int) (viewPoint.x - faceWidth / 2),
                            (int) (viewPoint.y - faceHeight / 2),
                            (int) (viewPoint.x + faceWidth / 2),
                            (int) (viewPoint.y + faceHeight / 2));

                    // Any overlap with the face view's current area makes the face a candidate for
                    // that view.
                    if (Rect.intersects(rectFromListInFaces, rectFromUnificationFaces)) {
                        equalityFaceInfo.add(faceInfo);
                        intersectedRects.add(rectFromUnificationFaces);
                    }

                }

                // Among the candidates, the one whose center is closest to the view's center wins;
                // the 999999 start means any real distance replaces it.
                for (int i = 0; i < equalityFaceInfo.size(); i++) {

                    matchedFaceInfo = equalityFaceInfo.get(i);
                    Rect rect = intersectedRects.get(i);

                    float deltaX = rectFromListInFaces.exactCenterX() - rect.exactCenterX();
                    float deltaY = rectFromListInFaces.exactCenterY() - rect.exactCenterY();

                    // For example, centers at (100, 100) and (103, 104) give a distance of 5.
                    double distance = Math.sqrt(((deltaX * deltaX)) + ((deltaY * deltaY)));
                    if (minimumDistance > distance) {
                        faceInfoObject = matchedFaceInfo;
                        minimumDistance = distance;
                    }
                }

                // With no overlapping face left, the view and its corners leave both lists now,
                // but they leave the screen either after a fade or at once.
                if (faceInfoObject == null) {

                    // The index has to be read before faceViews.remove, because the two lists line
                    // up by position.
                    final JBGLCaptureFaceCornerView cornerView = faceCornerViews.get(faceViews.indexOf(faceView));

                    faceViews.remove(faceView);
                    faceCornerViews.remove(cornerView);

                    final View removedView = faceView;
                    // While autofocus is running, the marker fades out over 0.2 before it and its
                    // corner images are taken out of the parent; otherwise they are removed at
                    // once.
                    if(autoFocusing) {

                        Animator first = JBAnimator.animateView(removedView, 0.2f, new FadeOutCallback());

                        first.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                                ViewParent vp = removedView.getParent();

                                if (vp != null && vp instanceof ViewGroup) {
                                    ViewGroup parent = (ViewGroup) vp;
                                    parent.removeView(removedView);

                                    for (ImageView cornerViewList : cornerView.getCornerViewList()) {
                                        parent.removeView(cornerViewList);
                                    }
                                }
                            }

                        });

                        first.start();

                    } else {

                        ViewParent vp = faceView.getParent();

                        if (vp != null && vp instanceof ViewGroup) {
                            ViewGroup parent = (ViewGroup) vp;
                            parent.removeView(faceView);

                            for (ImageView cornerViewList : cornerView.getCornerViewList()) {
                                parent.removeView(cornerViewList);
                            }
                        }

                    }

                } else {

                    // The claimed face is no longer offered to the remaining face views.
                    unificationFaces.remove(faceInfoObject);
                }
            }

            if (faceInfoList != null) {

                // Snapshot of the views that survived the first pass; a view is taken out of it
                // once a face claims it.
                listInFaceViews = new ArrayList<JBGLCaptureFaceView>(faceViews);

                // 1. 기존 여부를 확인하여 뷰어 재배치 또는 신규 생성.
                for (JBFaceInfo faceInfo : faceInfoList) {

                    // The same square and mapping as the first pass, so the areas compared here
                    // line up with it.
                    faceInfoCenterX = faceInfo.bounds.centerX() * getWidth();
                    faceInfoCenterY = faceInfo.bounds.centerY() * getHeight();
                    faceWidth = faceInfo.bounds.width() * getHeight();
                    faceHeight = faceInfo.bounds.height() * getHeight();
                    if(faceWidth != faceHeight){
                        faceHeight = faceWidth;
                    }

                    viewPoint = JBGLAssist.getViewNormalizedPointWithPointForFaceDetected(
                            new JBPoint<Float>(faceInfoCenterX, faceInfoCenterY),
                            this, JBGLCamera.getCamera().getZoomScale(), !JBGLCamera.getCamera()
                                    .isFrontFacing());
                    viewPoint = JBGLAssist.getPointWithNormalizedPoint(
                            viewPoint, this, JBGLCamera.getCamera().getZoomScale(),
                            !JBGLCamera.getCamera().isFrontFacing());
                    viewArea = new Rect((int) (viewPoint.x - faceWidth / 2), (int) (viewPoint.y - faceHeight / 2),
                            (int) (viewPoint.x + faceWidth / 2), (int) (viewPoint.y + faceHeight / 2));

                    faceBounds = new RectF(viewPoint.x - faceWidth / 2, viewPoint.y
                            - faceHeight / 2, viewPoint.x + faceWidth / 2, viewPoint.y + faceHeight
                            / 2);

                    List<JBGLCaptureFaceView> equalityFaceView = new ArrayList<JBGLCaptureFaceView>();

                    for (JBGLCaptureFaceView faceView : listInFaceViews) {

                        // Any surviving face view that overlaps this face's square is a candidate.
                        if (faceView.getViewArea().intersect(viewArea)) {

                            equalityFaceView.add(faceView);

                        }

                    }

                    // Picks the overlapping view whose center is nearest, as in the first pass.
                    minimumDistance = 999999;
                    correspondentFace = null;

                    for (int i = 0; i < equalityFaceView.size(); i++) {

                        matchedFaceView = equalityFaceView.get(i);
                        matchedViewArea = matchedFaceView.getViewArea();

                        distanceX = viewArea.exactCenterX() - matchedViewArea.exactCenterX();
                        distanceY = viewArea.exactCenterY() - matchedViewArea.exactCenterY();

                        double distance = Math.sqrt(((distanceX * distanceX))
                                + ((distanceY * distanceY)));
                        if (minimumDistance > distance) {
                            correspondentFace = matchedFaceView;
                            minimumDistance = distance;
                        }

                    }

                    Animator animator;

                    // With no match, a new invisible view is placed at the face's top-left corner
                    // and faded in over 0.15, with a matching corner view appended so the lists
                    // stay parallel.
                    if (correspondentFace == null) {

                        JBGLCaptureFaceView newView = new JBGLCaptureFaceView(getContext());
                        newView.setFrame(viewArea);

                        // faceId is written on the class, not on newView, so every face view sees
                        // the id of the face created most recently.
                        JBGLCaptureFaceView.faceId = faceInfo.id;
                        newView.setAlpha(0f);

                        newView.setTranslationX(viewArea.left);
                        newView.setTranslationY(viewArea.top);
                        addView(newView);
                        faceViews.add(newView);
                        faceCornerViews.add(new JBGLCaptureFaceCornerView(getContext(), newView));

                        animator = JBAnimator.animateView(newView, 0.15f, new FadeInCallback());

                    } else {

                        // Taken out of the snapshot so a later face in this call cannot claim the
                        // same view.
                        listInFaceViews.remove(correspondentFace);
                        final int index = faceViews.indexOf(correspondentFace);
                        final JBGLCaptureFaceView faceViewRef = correspondentFace;

                        float viewLeft = faceViewRef.getX();
                        float viewTop = faceViewRef.getY();

                        RectF oldFrame = new RectF(viewLeft, viewTop, viewLeft + faceViewRef.getWidth(), viewTop + faceViewRef.getHeight());

                        // The scale gives the new size, and the origin adds half the size change,
                        // because scaling works around the view's center (Android's default
                        // pivot); for example, an old width of 100 and a new width of 150 at left
                        // 200 give a scale of 1.5 and an origin of 225, so the scaled left edge is
                        // 225 + 50 - 75 = 200.
                        float scaleX = faceBounds.width() / oldFrame.width();
                        float scaleY = faceBounds.height() / oldFrame.height();

                        float deltaX = (faceBounds.width() - oldFrame.width()) / 2;
                        float deltaY = (faceBounds.height() - oldFrame.height()) / 2;
                        float originX = faceBounds.left + deltaX;
                        float originY = faceBounds.top + deltaY;

                        // The face view jumps to its new frame; only its corner images are
                        // animated.
                        faceViewRef.setTranslationX(originX);
                        faceViewRef.setTranslationY(originY);
                        faceViewRef.setScaleX(scaleX);
                        faceViewRef.setScaleY(scaleY);

                        // Each corner image moves to the frame the face view reports for its
                        // corner, found by the UIRectCorner stored in the image's tag.
                        animator = JBAnimator.animateViews(0.15f, new JBAnimator.AnimatorsCallback() {
                            @Override
                            public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewHolders, List<Animator> animators) {
                                // 2. 애니메이션 셋팅.
                                // *************** 코너 설정 ********************************************************************
                                Rect frame = new Rect();

                                // corner rect setting.
                                for (int i = 0; i < faceCornerViews.get(index).getCornerViewList().size(); i++) {
                                    frame = faceViewRef.cornerImageFrameWithCorner((JBGLCaptureFaceView.UIRectCorner) faceCornerViews.get(index).getCornerViewList().get(i).getTag());

                                    viewHolders.add(JBAnimator.ViewValuesHolder.get(faceCornerViews.get(index).getCornerViewList().get(i), JBAnimator.getTranslationXYHolder(frame.left, frame.top)));

                                }

                            }
                        });

                    }

                    // Started once per face, so a single refresh can run several animations at the
                    // same time.
                    animator.start();
                }
            }
        }
    }

    /**
     * Removes every child, the two focus views included.
     */
    public void release() {
    	
        removeAllViews();
    	
    }

    public void setFocusViewEnabled(boolean enabled) {

        autoFocusView.setEnabled(enabled);
        focusExposureView.setEnabled(enabled);

    }


	/* ******************************************************************************************* *
	 *
	 * Listener
	 *
	 * ******************************************************************************************* */

	public interface OnInterfaceControlListener {

		/**
		 * Raised from the GestureDetector's confirmed single tap, which comes only after that
		 * detector's double-tap timeout.
		 */
		public void onInterfaceSingleTap(JBGLCaptureInterfaceControl v, MotionEvent e);

		/**
		 * Raised by onTouchEvent's own double-tap check on the second release.
		 */
		public void onInterfaceDoubleTapEnded(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceLongPress(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceTouchDown(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceTouchUp(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceTouchMove(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceTouchPointerDown(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceTouchPointerUp(JBGLCaptureInterfaceControl v, MotionEvent e);

		public void onInterfaceDoubleTouchMove(JBGLCaptureInterfaceControl v, MotionEvent e);

	}

	/**
	 * Must be called before touches arrive; onTouchEvent calls the listener directly.
	 */
	public void setOnInterfaceTouchListener(OnInterfaceControlListener listener) {
		this.listener = listener;
	}
	
	/* ******************************************************************************************* *
	 *
	 * Gesture
	 *
	 * ******************************************************************************************* */
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		private GestureListener() {
		}

		/**
		 * Sets the ENDED state and reports the tap; the listener is called without a null check.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			touchState = TouchState.ENDED;
            listener.onInterfaceSingleTap(JBGLCaptureInterfaceControl.this, e);

			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {

			// Ignored while more than one finger is down or during the second press of a double
			// tap.
			if (e.getPointerCount() == 1 && !doubleTapped) {

                new StringBuilder("e : ").append(e.getPointerCount()).append(" / doubleTap : ").append(doubleTapped);

				// Tells onTouchEvent's release handling to treat this release as the end of a long
				// press rather than as a first tap.
				longPressed = true;
				touchState = TouchState.LONG_PRESSED;

                if (listener != null) {
                    listener.onInterfaceLongPress(JBGLCaptureInterfaceControl.this, e);
                }

			}

		}
	}

    /* ******************************************************************************************* *
     *
	 * Class - Animation
	 *
	 * ******************************************************************************************* */

    // Fade In
    class FadeInCallback extends JBAnimator.AnimatorCallback {
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyHolders) {
            // Animates alpha to fully opaque, used for new face views that start at alpha 0.
            propertyHolders.add(JBAnimator.getAlphaHolder(1));
        }
    }

    // Fade Out
    class FadeOutCallback extends JBAnimator.AnimatorCallback{
        @Override
        public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyHolders) {
            // Animates alpha to zero before a removed face view is taken out of its parent.
            propertyHolders.add(JBAnimator.getAlphaHolder(0));
        }
    }

    // Clear View
    class ClearFaceViewsTask implements Runnable {

        /**
         * Runs on the main thread; it removes each face view and its corner images from the
         * parent, then empties both lists.
         */
        @Override
        public void run() {
            ViewParent vp;
            JBGLCaptureFaceCornerView cornerView;

            for (JBGLCaptureFaceView faceView : faceViews) {

                vp = faceView.getParent();
                // Looked up by position, because corner views line up with face views.
                cornerView = faceCornerViews.get(faceViews.indexOf(faceView));

                if (vp != null && vp instanceof ViewGroup) {
                    ViewGroup parent = (ViewGroup) vp;
                    parent.removeView(faceView);
                    for (ImageView cornerViewList : cornerView.getCornerViewList()) {
                        parent.removeView(cornerViewList);
                    }
                }

            }

            // Removing a list's own contents from itself empties it, so both lists end up empty
            // together.
            faceViews.removeAll(faceViews);
            faceCornerViews.removeAll(faceCornerViews);

        }

    }

}
