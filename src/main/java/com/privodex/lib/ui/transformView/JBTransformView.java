package com.privodex.lib.ui.transformView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.privodex.lib.control.ui.JBCViewGroup;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.lang.Math.PI;
import static java.lang.Math.atan2;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public class JBTransformView extends JBCViewGroup {
	private static final String TAG = "JBTransformView";

    /** @brief Context */
    private Context context;

	/** @brief JBStickerItemView - 스티커 뷰 */
    protected JBStickerItemView stickerItemView;

    /** @brief 카테고리 인덱스 */
    private int categoryIndex;
    /** @brief 스티커 인덱스 */
    private int stickerIndex;

	/** @brief boolean - 조절버튼들 보여지고 있는지 여부 */
	private boolean control;
	/** @brief boolean - 플립되었는지 여부 */
	private boolean flip;

	/** @brief JBTransformViewTouchState - 터치 상태 */
	private JBTransformViewTouchState touchState;

	/** @brief touch delegate - 터치 델리게이트 */
	private JBTransformViewTouchDelegate touchDelegate;

	/** @brief Control Button - 조절 버튼 */
	private JBTransformControlButton controlButton;

	/** @brief ArrayList - 조절 버튼 목록 */
	private ArrayList<JBTransformControlButton> controlButtons;
    /** @brief Border View - 외곽선을 그려주는 View */
    private JBTransformBorderView borderView;

	/** @brief TouchCount - 터치 점 개수 */
	private int touchCount;
	/** @brief TouchMovedCount - 터치한 점이 움직인 개수 */
	private int touchMovedCount;

    /** @brief 원본 Bitmap, blur Bitmap */
	private Bitmap bitmap;
	private Bitmap blurBitmap;

    /** @brief View 중심점 */
	protected PointF viewCenter;
    /** @brief View Rect */
	protected Rect viewRect;

	/** @brief ExecutorService - 쓰레드 */
	private ExecutorService executor;
	/** @brief Map - 키별 타이머 */
	private Map<String, Timer> timers = new HashMap<String, Timer>();
	/** @brief Map - 키별 타이머 object */
	private Map<String, Object> timerObjects = new HashMap<String, Object>();
	/** @brief Map - 키별 타이머 완료 시 실행할 Runnable */
	private Map<String, Runnable> timerSelectors = new HashMap<String, Runnable>();

	/** @brief  final float - 조절 버튼 숨김 시간*/
	private final float CONTROL_HIDE_TIME = 1.25f;
	/** @brief control hide timer key */
	private final String JBTransformViewHideTimerKey = "hideTimer";

    /** @brief 제스처 처리 */
    protected GestureListener gestureListener;
    protected GestureDetector gestureDetector;


	public JBTransformView(Context context) {
		super(context);
	}

	public JBTransformView(Context context, Rect rect, Bitmap source, Bitmap blurSource) {
		super(context);

        this.context = context;

		viewRect = new Rect(rect);
		// A freshly constructed view has getX()/getY() of 0, so the centre starts at half the rect
		// size. Integer halves turn 201x101 into (100, 50).
		viewCenter = new PointF(getX() + (rect.width() / 2), getY() + (rect.height() / 2));
		previousPoint = new PointF();

		setClipChildren(false);

		// 이미지 복사
		bitmap = source.copy(Bitmap.Config.ARGB_8888, false);
		blurBitmap = blurSource.copy(Bitmap.Config.ARGB_8888, false);

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

        executor = Executors.newCachedThreadPool();

		// 초기화
		initWithDrawable(new BitmapDrawable(context.getResources(), source), new BitmapDrawable(context.getResources(), blurSource));
	}

	public JBTransformView(Context context, JBTransformView transformView) {
		super(context);

        this.context = context;

		initWithTransformView(context, transformView);
	}

	/**
	 * View rotate value 추가
	 * 
	 * @param value
	 */
	private void addViewAngle(float value) {
		viewAngle += value;
	}
	private void addViewAngle(float value, float factor) {
		float neededAngle = viewAngle + value;
		viewAngle = neededAngle * factor + neededAngle * (1.0f - factor);
	}

	/**
	 * View scale value 추가
	 * 
	 * @param value
	 */
	private void addViewScale(float value) {
		viewScale += value;
		checkViewScale();
	}

	private float angleWithFirstPoint(PointF firstCurrent, PointF firstPrevious, PointF secondCurrent, PointF secondPrevious) {
		// Any zero difference on an axis between the two points gives no rotation.
		if (firstPrevious.x - secondPrevious.x == 0 || firstPrevious.y - secondPrevious.y == 0 || firstCurrent.x - secondCurrent.x == 0 || firstCurrent.y - secondCurrent.y == 0) {
			return 0;
		}
		
		float previousAngle = (float) atan2(firstPrevious.y - secondPrevious.y, firstPrevious.x - secondPrevious.x);
		float currentAngle = (float) atan2(firstCurrent.y - secondCurrent.y, firstCurrent.x - secondCurrent.x) - previousAngle;
		
		// A change larger than 1 radian (about 57°) in one step is treated as noise and ignored.
		if (Math.abs(currentAngle) <= 1) {
			return currentAngle;
		}
		return 0;
	}

	/**
	 * Scale Limit 설정
	 */
	private void checkViewScale() {
		// This keeps viewScale within [minimumViewScale, maximumViewScale], which are 0.05 and 50
		// after initialisation.
		if (viewScale > maximumViewScale) {
			viewScale = maximumViewScale;
		} else if (viewScale < minimumViewScale) {
			viewScale = minimumViewScale;
		}
	}

	/**
	 * View scale value 적용
	 * 
	 * @param value
	 */
	private void multiplyViewScale(float value) {
		viewScale *= value;
		checkViewScale();
	}

	private float scaleWithFirstPoint(PointF firstCurrent, PointF firstPrevious, PointF secondCurrent, PointF secondPrevious) {
		float previousDistance = (float) sqrt(pow(firstPrevious.y - secondPrevious.y, 2) + pow(firstPrevious.x - secondPrevious.x, 2));
		float currentDistance = (float) sqrt(pow(firstCurrent.y - secondCurrent.y, 2) + pow(firstCurrent.x - secondCurrent.x, 2));

		// Coincident previous points would divide by zero, so the scale change is reported as
		// none.
		if (previousDistance == 0) {
			return 1.0f;
		}

		return (currentDistance / previousDistance);
	}

	/**
	 * View Scale 지정
	 * 
	 * @param value
	 *            지정할 value
	 * @param factor
	 *            이동 보정 (0 ~ 1)
	 */
	private void setViewScale(float value, float factor) {
		float neededScale = value;
		// This blends toward the target by factor. Current 1.0, value 3.0 and factor 0.25 give
		// 1.5, then the result is clamped.
		viewScale = neededScale * factor + viewScale * (1.0f - factor);
		checkViewScale();
	}

	private PointF translateWithFirstPoint(PointF firstCurrent, PointF firstPrevious, PointF secondCurrent, PointF secondPrevious) {
		// Translation is the movement of the midpoint between the two fingers.
		PointF previousCenter = new PointF((firstPrevious.x + secondPrevious.x) / 2.0f, (firstPrevious.y + secondPrevious.y) / 2.0f);
		PointF currentCenter = new PointF((firstCurrent.x + secondCurrent.x) / 2.0f, (firstCurrent.y + secondCurrent.y) / 2.0f);

		return new PointF(currentCenter.x - previousCenter.x, currentCenter.y - previousCenter.y);
	}

	/**
	 * 보정 Button 을 추가한다. (JBTransformControlButton)
	 * 
	 * @param position
	 *            버튼 Position
	 * @param image
	 *            Drawable
	 */
	public void addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition position, Drawable image) {
		int viewSize = 0;
		int cornerSize = (int) JBResource.getDimension("action_deco_sub_button_size");
		// The button is 1.5 times the corner dimension. A 40 px dimension gives a 60 px button,
		// and CENTER scale type leaves the icon at its own size.
		viewSize = (int) (cornerSize * 1.5f);

		// Layout params 세팅
		ViewGroup.LayoutParams params = new LayoutParams(viewSize, viewSize);

		// Button 생성
		JBTransformControlButton button = new JBTransformControlButton(context);
		button.setLayoutParams(params);
		button.initWithImage(image);
		// The position tag is how checkTouchObject identifies the top-right button.
		button.setTag(position);
		button.setScaleType(ImageView.ScaleType.CENTER);
		button.moveCenterOnView(this);
		button.bringToFront();

		controlButtons.add(button);
	}
	
	/**
	 * 보정 Button 을 추가한다. (String drawableName <- JBResource)
	 * 
	 * @param position
	 *            버튼 Position
	 * @param drawableName
	 *            Drawable Name
	 */
	public void addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition position, String drawableName) {
		Drawable image = JBResource.getDrawable(drawableName);
		addControlViewAtPosition(position, image);
	}

	/**
	 * View 중심 기준 두 점의 각도 차이 (degree)
	 * 
	 * @param one
	 *            첫번째 point
	 * @param two
	 *            두번째 point
	 * @return float - 각도 차이
	 */
	public float angleWithPoint(PointF one, PointF two) {
		// The result is in degrees, from the view centre to each point. Because it is a difference
		// of two atan2 values, it can range from -360 to 360.
		return (float) ((float) atan2(viewCenter.y - one.y, viewCenter.x - one.x) * 180 / PI) - (float) ((float) atan2(viewCenter.y - two.y, viewCenter.x - two.x) * 180 / PI);
	}

	/**
	 * trans View animation
	 * 
	 * @param type
	 *            애니매이션 종류
	 * @param runnable
	 *            애니매이션 완료 후 메서드
	 */
	public void animateWithType(JBTransformViewAnimationType type, Runnable runnable) {
		animateWithType(type, null, null, runnable);
	}

	public void animateWithType(JBTransformViewAnimationType type, ArrayList targetViews, Runnable runnable) {
		animateWithType(type, targetViews, null, runnable);
	}

	public void animateWithType(final JBTransformViewAnimationType type, final ArrayList targetViews, final Runnable runnable, final Runnable runnable2) {
		Animator animator;
		AnimatorListenerAdapter listener = null;

		if (type == JBTransformViewAnimationType.JBTransformViewAnimationZoomInOutWithoutViews) {
			// For this type targetViews must be non-null and hold only JBTransformView elements,
			// because each one is cast below.
			ArrayList currentTargetViews = (ArrayList) targetViews.clone();
			ArrayList animTargetViews = new ArrayList();
			ArrayList animTargetViewsFrame = new ArrayList();
			ArrayList animTargetViewsCenter = new ArrayList();

			RectF myFrame = getRectPosition(this);
			
			// 겹치는 view 에 대한 list 추출 
			for (Object object : currentTargetViews) {
				JBTransformView targetView = (JBTransformView) object;
				RectF targetFrame = this.getRectPosition(targetView);
				
				// RectF.intersects leaves myFrame as it is, so every target and the push
				// distances below are measured against the full frame.
				if (RectF.intersects(myFrame, targetFrame)) {
					animTargetViews.add(targetView);
					animTargetViewsFrame.add(targetFrame);
					animTargetViewsCenter.add(new PointF(targetFrame.centerX(), targetFrame.centerY()));
				}
			}
			
			// 겹치는 views 애니메이션 수행
			for (int i = 0; i < animTargetViews.size(); i++) {
				JBTransformView targetView = (JBTransformView) animTargetViews.get(i);
				final View finalTargetView = targetView;
				center = (PointF) animTargetViewsCenter.get(i);
				
				RectF targetFrame = new RectF((RectF) animTargetViewsFrame.get(i));
				
				// This is the absolute slope of the line from this view's centre to the target's
				// centre. It is NaN when both centres match (0/0) and infinite when they share an
				// x, and the next check catches both.
				float minusGradient = Math.abs((targetFrame.centerY() - myFrame.centerY()) / (targetFrame.centerX() - myFrame.centerX()));
				float dx, dy;
				Random random = new Random();

				// A steep or undefined slope is replaced by a random one. nextInt(600) gives
				// 0..599, so the slope becomes 0.00..5.99.
				if (minusGradient > 60 || Float.isNaN(minusGradient)) {
					float startMinusGradient = 0.01f;

					minusGradient = (random.nextInt(600) % 600) * startMinusGradient;
				}
				
				{
					float standardWidth = myFrame.width();
					float standardHeight = myFrame.height();
					
					// standardLength is half of this frame's diagonal. For 200x150 the diagonal is
					// 250, so the value is 125.
					float standardLength = (float) Math.sqrt((standardWidth) * (standardWidth) + (standardHeight) * (standardHeight));
					standardLength /= 2;
					
					// center - center 값
					float targetLength = (float) Math.sqrt(pow(targetFrame.centerY() - myFrame.centerY(), 2) + pow(targetFrame.centerX() - myFrame.centerX(), 2));
					targetLength /= 2;
					
					// 겹친 영역을 무시하는 변화량
					float recoveryScale = 1.15f;
					// The push vector has length 1.15 * |standardLength - targetLength| along the
					// chosen slope. With 125, 50 and slope 0.75: len = 75² / 1.5625 = 3600, dx =
					// 60 * 1.15 = 69, dy = 51.75, total length 86.25.
					double len = pow(standardLength - targetLength, 2) / (pow(minusGradient, 2) + 1);
					dx = (float) Math.sqrt(len) * recoveryScale;
					
					dy = minusGradient * dx;
				}

				// 겹친 영역 무시
				if (Math.abs(targetFrame.centerX() - myFrame.centerX()) <= 2) {
					dx *= (random.nextInt(2) % 2 == 1) ? -1.0f : 1.0f;
				} else {
					// x축 방향
					if (targetFrame.centerX() < myFrame.centerX()) {
						dx *= -1.0f;
					}
				}
				
				if (Math.abs(targetFrame.centerY() - myFrame.centerY()) <= 2) {
					dy *= (random.nextInt(2) % 2 == 1) ? -1.0f : 1.0f;
				} else {
					// y축 방향
					if (targetFrame.centerY() <= myFrame.centerY()) {
						dy *= -1.0f;
					}
				}

				// The current translation is captured so the second animation returns the target
				// to exactly where it started.
				final float initX = targetView.getTranslationX();
				final float initY = targetView.getTranslationY();
				final float finalDx = dx;
				final float finalDy = dy;

				// 겹친 view 만큼 이동
				JBAnimator.AnimatorCallback callBack = new JBAnimator.AnimatorCallback() {
					@Override
					public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
						List translateXYHolder = JBAnimator.getTranslationXYHolder(finalDx + initX, finalDy + initY);

						propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(0));
						propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(1));
					}
				};
				animator = JBAnimator.animateView(finalTargetView, 0.35f, callBack);
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						// 위치 복귀 (origin)
						JBAnimator.AnimatorCallback callBack = new JBAnimator.AnimatorCallback() {
							@Override
							public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
								List translateXYHolder = JBAnimator.getTranslationXYHolder(initX, initY);

								propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(0));
								propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(1));
							}
						};
						JBAnimator.animateView(finalTargetView, 0.35f, callBack).start();
					}
				});
				animator.start();
			}
			
			// 자신 크기 절반으로 축소
			animator = JBAnimator.animateView(this, 0.35f, new ScaleHalfCallback());
			listener = new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					if (runnable != null) {
						runnable.run();
					}

					// 자신 크기 복귀
					Animator animator = JBAnimator.animateView(JBTransformView.this, 0.35f, new JBAnimator.AnimatorCallback() {
						@Override
						public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
							propertyValuesHolders.add(JBAnimator.getScaleXHolder(getViewScale()));
							propertyValuesHolders.add(JBAnimator.getScaleYHolder(getViewScale()));
						}
					});
					if (runnable2 != null) {
						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								runnable2.run();
							}
						});
					}

					animator.start();
				}
			};
			animator.addListener(listener);
		} else {
			if (type == JBTransformViewAnimationType.JBTransformViewAnimationZoomInOut) {
				// 스케일 확대
				animator = JBAnimator.animateView(this, 0.25f, new ZoomInCallback());
				listener = new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (runnable != null) {
							runnable.run();
						}

						// 스케일 축소
						Animator animator = JBAnimator.animateView(JBTransformView.this, 0.25f, new JBAnimator.AnimatorCallback() {
							@Override
							public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
								List scaleXYHolder = JBAnimator.getScaleXYHolder(getViewScale(), getViewScale());

								propertyValuesHolders.add((PropertyValuesHolder) scaleXYHolder.get(0));
								propertyValuesHolders.add((PropertyValuesHolder) scaleXYHolder.get(1));
							}
						});
						animator.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								if (runnable2 != null) {
									runnable2.run();
								}
							}
						});
						animator.start();
					}
				};
			} else if (type == JBTransformViewAnimationType.JBTransformViewAnimationMoveCenter) {
				// For this type the first element of targetViews must be a PointF. It is applied
				// as the translation target, not as viewCenter.
				center = (PointF) targetViews.get(0);

				animator = JBAnimator.animateView(this, 0.3f, new JBAnimator.AnimatorCallback() {
					@Override
					public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
						List translateXYHolder = JBAnimator.getTranslationXYHolder(center.x, center.y);

						propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(0));
						propertyValuesHolders.add((PropertyValuesHolder) translateXYHolder.get(1));
					}
				});

				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						if (runnable2 != null) {
							runnable2.run();
						}
					}
				});
				animator.start();
				return;
			} else {
				return;
			}

			animator.addListener(listener);
			animator.start();
		}
	}

	/**
	 * Control Button 등 붙이기 or 떼기
	 * 
	 * @param add
	 *            붙일지 여부
	 */
	public void arrangeControlViews(boolean add) {
		if (add) {
			this.getParent();
		} else {
			for (JBTransformControlButton button : controlButtons) {
				this.controlButton = button;

				ViewParent parent = controlButton.getParent();
				if (parent == null || !(parent instanceof ViewGroup)) {
					continue;
				}

				// 버튼 제거
				((ViewGroup) parent).removeView(controlButton);
			}
		}
	}

	/**
	 * 애니매이션 전 values 를 캐시
	 */
	public void cacheViewValues() {
		if (cacheCenter == null) {
			cacheCenter = new PointF();
		}

		// The values are copied into cacheCenter, so later changes to viewCenter do not alter the
		// cache.
		cacheCenter.set(viewCenter.x, viewCenter.y);
		cacheViewAngle = viewAngle;
		cacheViewScale = viewScale;
	}

	/**
	 * 터치한 객체인지 여부 확인
	 * 
	 * @param x
	 *            입력 포인트
	 * @param y
	 *            입력 포인트
	 * @return 터치한 객체인지 여부
	 */
	public boolean checkTouchObject(float x, float y) {
		int centerX = viewRect.width() / 2;
		int centerY = viewRect.height() / 2;

		RectF transformedFrame = new RectF(viewRect);

		// The forward matrix puts the rect's half-size at the origin, rotates, scales and moves it
		// to viewCenter. Inverting it maps the touch back into unrotated, unscaled space, so a
		// plain contains() test works for any rotation or scale.
		Matrix inverse = new Matrix();
		Matrix matrix = new Matrix();

		// set matrix
		matrix.setTranslate(-centerX, -centerY);
		matrix.postRotate(viewAngle, 0, 0);
		matrix.postScale(viewScale, viewScale);
		// For even sizes this reduces to viewCenter itself. For odd sizes the integer
		// centreX/centreY and the float halves differ by 0.5 px.
		matrix.postTranslate(viewCenter.x+centerX - viewRect.width() / 2.0f, viewCenter.y+centerY - viewRect.height() / 2.0f);
		matrix.invert(inverse);

		float[] translatedPoint = new float[2];
		translatedPoint[0] = x;
		translatedPoint[1] = y;

		// translated pointer
		inverse.mapPoints(translatedPoint);

		// 컨트롤 버튼 프레임 설정
		RectF controlFrame = null;
		for (JBTransformControlButton button : controlButtons) {
			if (button.getTag() == JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight) {
				// The TopRight button's hit area is grown by 25% of its size on every side. A 60
				// px button at x gives a 90 px box from x - 15 to x + 75.
				controlFrame = new RectF(
						button.getX() - button.getWidth() * 0.25f,
						button.getY() - button.getHeight() * 0.25f,
						button.getX() + button.getWidth() * 1.25f,
						button.getY() + button.getHeight() * 1.25f
						);
			}
		}

		// A hit on the body only returns true. A hit on the control area also switches touchState
		// so the next moves scale and rotate.
		if (transformedFrame.contains(translatedPoint[0], translatedPoint[1])) {
			return true;
		} else {
			// The control area is tested with the untransformed x/y, since the buttons are
			// positioned in the parent's coordinates.
			if (controlFrame.contains(x, y)) {
				setJBTransformViewTouchState(JBTransformViewTouchState.JBTransformViewTouchStateControlButton);
				return true;
			}
		}

		return false;
	}

	/**
	 * TimerTask 가 완료되었을 때 호출하는 메서드
	 * 
	 * @param key
	 *            해당 task 식별자
	 * @return
	 */
	public TimerTask completeTimer(final String key) {
		// The TimerTask fires on the Timer's own thread and hands off to the main thread. The map
		// updates and the hide call below therefore run on the main thread.
		return new TimerTask() {
			@Override
			public void run() {
				JBThread.runAsyncOnMain(new TimerTaskRunnable());
			}

			class TimerTaskRunnable implements Runnable {
				@Override
				public void run() {
					// The registered selector runs on the executor, not on the main thread, so it
					// must not touch views directly.
					if (timerSelectors.get(key) != null) {
						executor.execute(timerSelectors.get(key));
					}

					// The hide timer hides the controls with animation. setControl also
					// invalidates this same key, which removes its map entries before the removals
					// below.
					if (key.equals(JBTransformViewHideTimerKey)) {
						setControl(false, true, false);
					}

					timers.remove(key);
					timerSelectors.remove(key);
					timerObjects.remove(key);
				}
			}
		};
	}

	/**
	 * Origin (left top of view) 이동 convert center Position
	 * 
	 * @param centerX
	 *            가로 중심점 center
	 * @param centerY
	 *            세로 중심점 position convert point value
	 * @return
	 */
	public PointF convertCenterToLeftTopPosition(float centerX, float centerY) {
		return new PointF(centerX - viewRect.centerX(), centerY - viewRect.centerY());
	}

	/**
	 * View 닫기
	 */
	public void dismiss() {
		// After dismiss the bitmaps are recycled, and the view and its getBitmap results must not
		// be used again.
		if (bitmap != null) {
			bitmap.recycle();
		}

		if (blurBitmap != null) {
            blurBitmap.recycle();
		}
		
		// 컨트롤 버튼 제거
		for (JBTransformControlButton button : controlButtons) {
			ViewParent parent = button.getParent();
			if (parent == null || !(parent instanceof ViewGroup)) {
				continue;
			}

			// 버튼 제거
			((ViewGroup) parent).removeView(button);
		}
	}

	/**
	 * 액션을 컨트롤한다. (버튼 등)
	 * 
	 * @param control
	 *            보여줄지 여부
	 * @param anim
	 *            애니매이션 여부
	 */
	public void doControl(boolean control, boolean anim) {
		this.control = control;

		// An unfinished show/hide animation is first jumped to its end values, then dropped, so
		// two alpha animations never run on the same views at once.
		if (cacheAnimator != null) {
			new StringBuilder("cacheAnimator : ").append(cacheAnimator.isRunning());
			cacheAnimator.end();
			cacheAnimator.cancel();
			cacheAnimator = null;
		}

		if (control) {
			if (anim) {
				cacheAnimator = JBAnimator.animateViews(0.20f, new ShowControlsCallback());
				if (cacheAnimator != null) {
					cacheAnimator.start();
				}
			} else {
				// current is visible
				for (JBTransformControlButton button : controlButtons) {
					button.setAlpha(1.0f);
				}

				borderView.setAlpha(1.0f);
			}
		} else {
			if (anim) {
				cacheAnimator = JBAnimator.animateViews(0.20f, new HideControlsCallback());
				if (cacheAnimator != null) {
					cacheAnimator.start();
				}
			} else {
				// current is invisible
				for (JBTransformControlButton button : controlButtons) {
					button.setAlpha(0.0f);
				}

				borderView.setAlpha(0.0f);
			}
		}
	}

	@Override
	protected void finalize() throws Throwable {
		dismiss();
		super.finalize();
	}

	/**
	 * 이전 각도 를 가져온다.
	 * 
	 * @return float - 이전 각도
	 */
	public float getBeforeDegree() {
		return beforeDegree;
	}

	/**
	 * bitmap(원본)을 가져온다.
	 * 
	 * @return
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	/**
	 * blur 된 bitmap 을 가져온다.
	 * 
	 * @return
	 */
	public Bitmap getBlurBitmap() {
		return blurBitmap;
	}

	/**
	 * Cache center 값을 가져온다.
	 * 
	 * @return
	 */
	public PointF getCacheCenter() {
		return cacheCenter;
	}

	/**
	 * Cache viewAngle 값을 가져온다.
	 * 
	 * @return
	 */
	public float getCacheViewAngle() {
		return cacheViewAngle;
	}

	/**
	 * Cache viewScale 값을 가져온다.
	 * 
	 * @return float - Scale 값
	 */
	public float getCacheViewScale() {
		return cacheViewScale;
	}

    /**
     * 카테고리 인덱스를 가져온다.
     * @return
     */
    public int getCategoryIndex() {
        return categoryIndex;
    }

	/**
	 * 컨트롤 여부를 가져온다.
	 * 
	 * @return boolean - 컨트롤 여부
	 */
	public boolean getControl() {
		return this.control;
	}

    /**
     * 컨트롤 버튼(ArrayList) 을 가져온다.
     * @return
     */
	public ArrayList getControlButtons() {
		return this.controlButtons;
	}

	/**
	 * degree ratio 를 가져온다.
	 * 
	 * @return float - degree ratio
	 */
	public float getDegreeRatio() {
		return degreeRatio;
	}

	/**
	 * distance ratio 를 가져온다.
	 * 
	 * @return float = distance ratio
	 */
	public float getDistanceRatio() {
		return this.distanceRatio;
	}

	/**
	 * 두 터치 포인트 사이의 거리를 가져온다.
	 * 
	 * @return
	 */
	public float getDoubleTouchDistance() {
		return this.doubleTouchDistance;
	}

	/**
	 * Flip 여부를 가져온다.
	 *
	 * @return
	 */
	public boolean getFlip() {
		return this.flip;
	}

	/**
	 * pivot point 를 가져온다.
	 * 
	 * @return
	 */
	public PointF getFocusPoint(MotionEvent event) {
		// Requires at least two pointers. The result is the midpoint of pointers 0 and 1, so (100,
		// 300) and (300, 100) give (200, 200).
		float minX = Math.min(event.getX(0), event.getX(1));
		float minY = Math.min(event.getY(0), event.getY(1));

		float focusX = minX + (Math.max(event.getX(0), event.getX(1)) - minX) / 2;
		float focusY = minY + (Math.max(event.getY(0), event.getY(1)) - minY) / 2;

		return new PointF(focusX, focusY);
	}

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

	public boolean getIsMultiTouch() {
		return this.isMultiTouch;
	}

	/**
	 * JBTransformViewTouchDelegate 가져온다. 터치액션에 대한 콜백 메서드 처리용
	 * 
	 * @return JBTransformViewTouchDelegate Delegate
	 */
	public JBTransformViewTouchDelegate getJbTransformViewTouchDelegate() {
		return this.touchDelegate;
	}

	/**
	 * 최대 View scale (확대값)을 가져온다.
	 * 
	 * @return float - 최대값
	 */
	public float getMaximumViewScale() {
		return maximumViewScale;
	}

	/**
	 * 최소 View scale (축소값)을 가져온다.
	 * 
	 * @return float - 최소값
	 */
	public float getMinimumViewScale() {
		return minimumViewScale;
	}

	public float getNewDistance() {
		return newDistance;
	}

	public PointF getPreviousPoint() {
		return previousPoint;
	}

	/**
	 * 
	 * @return rotation 이후 고정된 (center - center) frame 을 가져온다.
	 */
	public RectF getRectPosition(JBTransformView transformView) {
		int centerX = transformView.getViewRect().width() / 2;
		int centerY = transformView.getViewRect().height() / 2;

		RectF transformedFrame = new RectF(transformView.getViewRect());

		// The result is the axis-aligned bounding box of the rotated and scaled frame, so it is
		// larger than the frame itself when the view is rotated.
		Matrix transform = transformView.getMatrix();
		transform.setTranslate(-centerX, -centerY);
		transform.postRotate(transformView.getViewAngle(), 0, 0);
		transform.postScale(transformView.getViewScale(), transformView.getViewScale());
		transform.postTranslate(transformView.getViewCenter().x+centerX - transformView.getViewRect().width() / 2.0f, transformView.getViewCenter().y+centerY - transformView.getViewRect().height() / 2.0f);

		transform.mapRect(transformedFrame, new RectF(transformView.getViewRect()));

		return transformedFrame;
	}

    public boolean getResetDragStartPosition() {
        return this.resetDragStartPosition;
    }

	/**
	 * 두 점의 사이의 각도를 계산하여 그 두 점의 방향성 차이를 가져온다. Rotation angle 값
	 * 
	 * @param first
	 *            첫번째 Point
	 * @param second
	 *            두번째 Point
	 * @return float - 방향성 차이
	 */
	public float getRotation(PointF first, PointF second) {
		float radian = (float) Math.atan2(first.y - second.y, first.x - second.x);
		return (float) Math.toDegrees(radian);
	}

	/**
	 * 두 터치 포인트의 사이의 각도를 계산하여 그 두 점의 방향성 차이를 가져온다. Rotation angle 값
	 * 
	 * @param event
	 * @return float - 방향성 차이
	 */
	public float getRotation(MotionEvent event) {
		// Requires at least two pointers. The result is the angle of the line from pointer 1 to
		// pointer 0, in degrees from -180 to 180.
		float radian = (float) Math.atan2(event.getY(0) - event.getY(1), event.getX(0) - event.getX(1));
		return (float) Math.toDegrees(radian);
	}

    /**
     * 스티커 인덱스를 가져온다.
     * @return
     */
    public int getStickerIndex() {
        return stickerIndex;
    }

    /**
     * 스티커 뷰 를 가져온다.
     * @return JBStickerItemView 스티커 뷰
     */
	public JBStickerItemView getStickerItemView() {
		return stickerItemView;
	}

	/**
	 * store map 을 가져온다.
	 * 
	 * @return store map
	 */
	public Map<Object, Object> getStore() {
		return store;
	}

	/**
	 * 터치포인트 개수를 가져온다.
	 * 
	 * @return int - 터치포인트 개수
	 */
	public int getTouchCount() {
		return touchCount;
	}

	/**
	 * 터치 포인트 사이의 거리를 가져온다.
	 * 
	 * @param event
	 *            터치 이벤트
	 * @return float - 거리
	 */
	public float getTouchDistance(MotionEvent event) {
		// Requires at least two pointers. The result is the straight-line distance between
		// pointers 0 and 1.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

    /**
     * 터치 이벤트 활성화 여부를 가져온다.
     * @return boolean - 이벤트 활성화 여부
     */
	public boolean getTouchEventEnabled() {
		return touchEventEnabled;
	}

	/**
	 * 터치 포인트가 움직인 개수를 가져온다.
	 * 
	 * @return int - 움직인 개수
	 */
	public int getTouchMovedCount() {
		return touchMovedCount;
	}

	/**
	 * JBTransformViewTouchState 가져온다.
	 * 
	 * @return JBTransformViewTouchState - 3가지 상태 중 하나
	 */
	public JBTransformViewTouchState getTouchState() {
		return touchState;
	}

	/**
	 * View 를 가져온다.
	 * 
	 * @return View
	 */
	public View getView() {
		return view;
	}

	/**
	 * Rotation angle 값을 가져온다.
	 * 
	 * @return float - view rotation angle
	 */
	public float getViewAngle() {
		return viewAngle;
	}
	
	/**
	 * View center 값을 가져온다.
	 * 
	 * @return PointF - view center point
	 */
	public PointF getViewCenter() {
		return viewCenter;
	}

	/**
	 * View Frame 을 가져온다.
	 * 
	 * @return Rect
	 */
	public Rect getViewRect() {
		return this.viewRect;
	}

	/**
	 * Scale 값을 가져온다.
	 * 
	 * @return float - view scale
	 */
	public float getViewScale() {
		return viewScale;
	}

	/**
	 * Initialization
	 * 
	 * @param source
	 *            Drawable
	 * @param blurSource
	 *            blur Drawable
	 */
	public void initWithDrawable(Drawable source, Drawable blurSource) {
        store = new HashMap<Object, Object>();

		controlButtons = new ArrayList<JBTransformControlButton>();
		minimumViewScale = 0.05f;
		maximumViewScale = 50.0f;
		viewScale = 1.0f;
		viewAngle = 0.0f;

		touchEventEnabled = true;
		setFlip(false);

		// 선 그리는 뷰 추가
		borderView = new JBTransformBorderView(context);
		addView(borderView);


		// 스티커 뷰 추가
		stickerItemView = new JBStickerItemView(context, viewRect);
		stickerItemView.setResDrawable(source);
		stickerItemView.setResBlurDrawable(blurSource);
		addView(stickerItemView);

		// This button is tagged TopRight, which is the tag checkTouchObject looks for to build the
		// control hit area.
		addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight, "preview_scale");
	}

	/**
	 * Initialization (JBTransformView 객체 복사용)
	 * 
	 * @param context
	 * @param transformView
	 */
	public void initWithTransformView(Context context, JBTransformView transformView) {
		viewRect = new Rect(transformView.getViewRect());
		viewCenter = new PointF(transformView.getViewCenter().x, transformView.getViewCenter().y);
		previousPoint = new PointF();

		controlButtons = new ArrayList<JBTransformControlButton>();
		minimumViewScale = 0.05f;
		maximumViewScale = 50.0f;

		// Bitmap 복사
		bitmap = transformView.getBitmap().copy(Bitmap.Config.ARGB_8888, false);
		blurBitmap = transformView.getBlurBitmap().copy(Bitmap.Config.ARGB_8888, false);

        gestureListener = new GestureListener();
        gestureDetector = new GestureDetector(context, gestureListener);

		executor = Executors.newCachedThreadPool();

		//using parent's values
		viewAngle = transformView.getViewAngle();
		viewScale = transformView.getViewScale();

		touchEventEnabled = true;
		flip = transformView.getFlip();

		control = transformView.getControl();

		doubleTouchDistance = transformView.getDoubleTouchDistance();
		newDistance = transformView.getNewDistance();
		distanceRatio = transformView.getDistanceRatio();
		degreeRatio = transformView.getDegreeRatio();
		beforeDegree = transformView.getBeforeDegree();

		// 선 그리는 뷰 추가
		borderView = new JBTransformBorderView(context);
		addView(borderView);

		// 스티커 뷰 추가
		stickerItemView = new JBStickerItemView(context, viewRect);
		stickerItemView.setResDrawable(new BitmapDrawable(context.getResources(), bitmap));
		stickerItemView.setResBlurDrawable(new BitmapDrawable(context.getResources(), blurBitmap));
		stickerItemView.setAlpha(transformView.getStickerItemView().getAlpha(), false);
		stickerItemView.setShadowAlpha(transformView.getStickerItemView().getShadowAlpha());
		stickerItemView.setColor(transformView.getStickerItemView().getColor());
		stickerItemView.setScaleX(transformView.getStickerItemView().getScaleX());
		addView(stickerItemView);

		addControlViewAtPosition(JBTransformControlButton.JBTransformControlButtonPosition.JBTransformControlButtonTopRight, "preview_scale");
	}

	/**
	 * Invalidate 모든 등록된 타이머
	 */
	public void invalidateAllTimer() {
		// invalidateTimer 가 timers 에서 제거하므로 키 목록을 복사해서 순회
		Iterator iter = new ArrayList<String>(timers.keySet()).iterator();
		// Each invalidation cancels the timer and clears its selector and object.
		while (iter.hasNext()) {
			String key = (String) iter.next();

			invalidateTimer(key);
		}
	}

	/**
	 * Invalidate 특정 key 로 등록된 타이머
	 */
	public void invalidateTimer(String key) {
		// A missing key is a no-op.
		Timer timer = timers.get(key);
		if (timer != null) {
			// Cancel and the three removals are done together under the timer's lock.
			synchronized (timer) {
				timer.cancel();

				timers.remove(key);
				timerSelectors.remove(key);
				timerObjects.remove(key);
			}
		}
	}

	/**
	 * HideTimer 세팅 (HideTimerKey 기본 키 : @JBTransformViewHideTimerKey)
	 */
	public void launchHideTimer() {
		launchTimerWithKey(JBTransformViewHideTimerKey, CONTROL_HIDE_TIME, null, null);
	}

	/**
	 * 작업 타이머 시작 (타이머 시간이 지나면 completeTimer 의 작업이 수행됨)
	 * 
	 * @param timeSecond
	 *            타이머 시간 (second)
	 */
	public void launchTimerWithKey(String key, float timeSecond) {
		launchTimerWithKey(key, timeSecond, null, null);
	}

	/**
	 * 타이머 시작 (timerSelector 등록). 타이머 시간이 지나면 등록된 timerSelector 가 수행됨
	 * 
	 * @param timeSecond
	 *            타이머 시간 (second)
	 * @param timerSelector
	 *            시간이 지나면 수행될 메서드
	 */
	public void launchTimerWithKey(String key, float timeSecond, Runnable timerSelector, Object object) {
		// Only one timer is kept per key. Launching again with the same key cancels the old one
		// and restarts the countdown.
		Timer checkTimer = timers.get(key);

		// 이미 실행 중인 타이머가 있으면 취소하도록 함
		if (checkTimer != null) {
			invalidateTimer(key);
		}

		// 타이머 시간 설정하고 시작
		float time = timeSecond * 1000;
		Timer timer = new Timer(key);
		timer.schedule(completeTimer(key), (long) time);

		timers.put(key, timer);

		// timer 완료했을 때 작동하는 runnable
		if (timerSelector != null) {
			timerSelectors.put(key, timerSelector);
			timerObjects.put(key, object);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Event Listener

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		arrangeControlViews(true);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		arrangeControlViews(false);
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Children are laid out at this view's origin, and all positioning comes from translation,
		// rotation and scale.
		borderView.layout(0, 0, borderView.getMeasuredWidth(), borderView.getMeasuredHeight());
		stickerItemView.layout(0, 0, stickerItemView.getMeasuredWidth(), stickerItemView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both children are forced to exactly the viewRect size, whatever the parent offers.
        borderView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));
        stickerItemView.measure(MeasureSpec.makeMeasureSpec(viewRect.width(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(viewRect.height(), MeasureSpec.EXACTLY));

		setMeasuredDimension(viewRect.width(), viewRect.height());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float touchX = event.getX(0);
		float touchY = event.getY(0);

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
            // 다른 view 의 Control 숨김
            setOtherTransformViewsControl(false);

			// This seeds the drag delta. Without it the first move would be measured from a stale
			// point.
			previousPoint.set(touchX, touchY);

			break;
		case MotionEvent.ACTION_UP:
			// Releasing the last finger always drops back to single-touch dragging. This also ends
			// any control-button mode.
			isMultiTouch = false;
			touchState = JBTransformViewTouchState.JBTransformViewTouchStateSingle;

			break;
		case MotionEvent.ACTION_MOVE:

			if (isMultiTouch) {
				if (event.getPointerCount() >= 2) {
					newDistance = getTouchDistance(event);

					// set Scale
					viewScale = newDistance / doubleTouchDistance;
					viewScale *= distanceRatio;

					// set Rotation
					viewAngle = getRotation(event) - beforeDegree;
					viewAngle += degreeRatio;

					PointF neededCenterPoint = getFocusPoint(event);
					// The focus point is the midpoint of the two fingers. The view moves by how
					// far that midpoint moved since the previous event.
					PointF focusPoint = translateWithPoint(neededCenterPoint, previousPoint);

					// set Position
					viewCenter.set(viewCenter.x + focusPoint.x, viewCenter.y + focusPoint.y);

					// Move - add touch point
					previousPoint.set(getFocusPoint(event));
				}

				refreshViewTransform();
			} else {
                if (getResetDragStartPosition()) {
                    previousPoint.set(touchX, touchY);
                    setResetDragStartPosition(false);
                }
                
				// touchState is set to the control-button state by checkTouchObject. While it
				// holds, a single finger scales and rotates around viewCenter instead of dragging.
				if (touchState == JBTransformViewTouchState.JBTransformViewTouchStateControlButton) {
					// Scale comes from the finger's distance to viewCenter, not from an increment,
					// so the corner button tracks the finger directly.
					float neededScale = this.scaleWithPoint(new PointF(touchX, touchY));
					float neededDegree = this.angleWithPoint(new PointF(touchX, touchY), previousPoint);

					viewScale = neededScale;
					viewAngle += neededDegree;

					// display
					setScaleX(viewScale);
					setScaleY(viewScale);
					setRotation(viewAngle);
				} else {
					// Center 이동 (움직임 값 만큼)
					PointF translatePoint = translateWithPoint(new PointF(touchX, touchY), previousPoint);
					// A plain drag adds the finger's movement since the last event to viewCenter.
					// Scale and angle are left unchanged.
					viewCenter.set(viewCenter.x + translatePoint.x, viewCenter.y + translatePoint.y);
				}

				// Move - 이전 점을 현재로 옮긴다.
				previousPoint.set(touchX, touchY);

				refreshViewTransform();
			}
			
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// This snapshots scale, angle, finger angle, finger distance and midpoint. The
			// ACTION_MOVE branch computes everything relative to these values, so they must be set
			// before the first multi-touch move.
			if (event.getPointerCount() >= 2) {
				isMultiTouch = true;
				setDistanceRatio(getViewScale());
				setDegreeRatio(getViewAngle());
				setBeforeDegree(getRotation(event));
				setDoubleTouchDistance(getTouchDistance(event));
				previousPoint.set(getFocusPoint(event));
			}

			break;
		case MotionEvent.ACTION_POINTER_UP:
			isMultiTouch = false;
			// Lifting one finger leaves previousPoint at the old two-finger midpoint. The flag
			// makes the next single-finger move reseed it from the remaining finger, so the view
			// does not jump.
			setResetDragStartPosition(true);

			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Control Button 의 위치 갱신
	 */
	public void refreshControlButtons() {
		for (JBTransformControlButton button : controlButtons) {
			// Position change
			button.moveCenterOnView(this);
		}
	}

	/**
	 * View transform 값들을 적용한다.
	 */
	public void refreshViewTransform() {
		// Each overridden setter repositions the control buttons, so they follow every step of the
		// transform.
		setScaleX(viewScale);
		setScaleY(viewScale);
		setRotation(viewAngle);
		// Translation is viewCenter minus viewRect's centre. A viewRect of (0, 0, 200, 100) with
		// viewCenter (300, 250) gives translation (200, 200).
		PointF leftTopPoint = convertCenterToLeftTopPosition(viewCenter.x, viewCenter.y);

		setTranslationX(leftTopPoint.x);
		setTranslationY(leftTopPoint.y);

		// 컨트롤 버튼 위치 갱신
		refreshControlButtons();
	}

    /**
     * 회전값 초기화
     */
	public void resetAngle() {
		viewAngle = 0.0f;

		setRotation(0.0f);

		// 모든 컨트롤 버튼 위치 이동
		for (JBTransformControlButton button : controlButtons) {
			button.moveCenterOnView(this);
		}
	}

	/**
	 * 중심점과 주어진 점 사이 거리의 기준 거리 대비 비율 (center - to - control button value / center - to - corner)
	 * 
	 * @param pointA
	 * @return
	 */
	public float scaleWithPoint(PointF pointA) {
		// viewCenter and pointA must be in the same coordinate space for the ratio to mean
		// anything.
		float length = (float) sqrt(pow(viewCenter.x - pointA.x, 2) + pow(viewCenter.y - pointA.y, 2));
		// Integer division halves the width and height. For a 200x100 rect the base is sqrt(100² +
		// 50²) ≈ 111.8, so a finger 223.6 px from the centre gives scale 2.0. An odd width such as
		// 201 is halved to 100.
		float originLength = (float) sqrt(pow(viewRect.width() / 2, 2) + pow(viewRect.height() / 2, 2));
		return length / originLength;
	}

	@Override
	public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        refreshControlButtons();
	}

	/**
	 * 이전 각도 를 설정한다.
	 * @param degree
	 */
	public void setBeforeDegree(float degree) {
		beforeDegree = degree;
	}

	/**
	 * 애니매이션 이전 중심 값
	 * @param cacheCenter
	 */
	public void setCacheCenter(PointF cacheCenter) {
		this.cacheCenter = cacheCenter;
	}

	/**
	 * 애니매이션 이전 viewAngle 값
	 * @param viewAngle
	 */
	public void setCacheViewAngle(float viewAngle) {
		this.cacheViewAngle = viewAngle;
	}

	/**
	 * 애니매이션 이전 viewScale 값
	 * @param viewScale
	 */
	public void setCacheViewScale(float viewScale) {
		this.cacheViewScale = viewScale;
	}

	/**
	 * 컨트롤 버튼들을 필요에 따라 사라지게 하거나 다시 보여지게 한다.
	 *
	 * @param control
	 *            true(보여줌) - false(숨김)
	 */
	public void setControl(boolean control) {
		this.setControl(control, false, false);
	}

	/**
	 * 액션을 변환하기 위한 상태 유지를 위하여 Control 정보를 갱신
	 * 
	 * @param control
	 *            보여줄지 여부
	 * @param animated
	 *            애니메이션 여부
	 * @param autoLaunchHideTimer
	 *            타이머 시작 여부
	 */
	public void setControl(boolean control, boolean animated, boolean autoLaunchHideTimer) {
		// The pending auto-hide is cancelled first, so an earlier timer cannot hide controls that
		// were just shown.
		invalidateTimer(JBTransformViewHideTimerKey);

		// 조정
		doControl(control, animated);
		if (autoLaunchHideTimer) {
			this.launchHideTimer();
		}
	}

    /**
     * 컨트롤 버튼들 갱신
     * @param controlButtons
     */
	public void setControlButtons(ArrayList controlButtons) {
		this.controlButtons = controlButtons;
	}

	/**
	 * degree ratio 를 설정한다. (적용하는 순간의 값 보정용, ratio 값을 반드시 적용)
	 * @param ratio
	 */
	public void setDegreeRatio(float ratio) {
		this.degreeRatio = ratio;
	}

	/**
	 * distance ratio 를 설정한다. (적용하는 순간의 값 보정용, ratio 값을 반드시 적용)
	 * @param ratio
	 */
	public void setDistanceRatio(float ratio) {
		this.distanceRatio = ratio;
	}

	/**
	 * 두개의 터치 거리값
	 * @param doubleTouchDistance
	 */
	public void setDoubleTouchDistance(float doubleTouchDistance) {
		this.doubleTouchDistance = doubleTouchDistance;
	}

	/**
	 * @param flip
	 *            적용 여부
	 */
	public void setFlip(boolean flip) {
		this.flip = flip;
	}

	/**
	 * 멀티 터치 여부 설정
	 * @param isMultiTouch
	 *            여부
	 */
	public void setIsMultiTouch(boolean isMultiTouch) {
		this.isMultiTouch = isMultiTouch;
	}

	/**
	 * JBTransformViewTouchDelegate 세팅
	 * @param delegate
	 *            Delegate
	 */
	public void setJBTransformViewTouchDelegate(JBTransformViewTouchDelegate delegate) {
		this.touchDelegate = delegate;
	}

	/**
	 * JBTransformViewTouchState 설정 - 현재 터치 상태
	 * @param state
	 *            3가지 중 하나
	 */
	public void setJBTransformViewTouchState(JBTransformViewTouchState state) {
		this.touchState = state;
	}

	/**
	 * 최대 Scale 값을 설정한다.
	 * @param viewScale
	 */
	public void setMaximumViewScale(float viewScale) {
		this.maximumViewScale = viewScale;
	}

	/**
	 * 최소 Scale 값을 설정한다.
	 * @param viewScale
	 */
	public void setMinimumViewScale(float viewScale) {
		this.minimumViewScale = viewScale;
	}

    /**
     * 새로운 거리 값
     * @param newDistance
     */
    public void setNewDistance(float newDistance) {
        this.newDistance = newDistance;
    }

	/**
	 * 다른 모든 transformView control 설정한다. 현재 transform view 제외 하고.
	 * 
	 * @param control
	 *            보여줄지 안보여줄지 여부
	 */
	public void setOtherTransformViewsControl(boolean control) {
		ViewParent parent = this.getParent();
		if (parent != null && parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;

			for (int i = 0; i < group.getChildCount(); i++) {
				// Only siblings under the same parent are affected, and this view is skipped.
				if (group.getChildAt(i) instanceof JBTransformView) {
					JBTransformView siblingView = (JBTransformView) group.getChildAt(i);
					if (siblingView != JBTransformView.this) {
						siblingView.setControl(control);
					}
				}
			}
		}
	}

	/**
	 * set previousPoint point (cache value for offset scrolling)
	 * @param previousPoint
	 */
	public void setPreviousPoint(PointF previousPoint) {
		this.previousPoint = previousPoint;
	}

    /**
     * 초기 드래그 위치 리셋
     * @param doReset 리셋할지 여부
     */
    public void setResetDragStartPosition(boolean doReset) {
        this.resetDragStartPosition = doReset;
    }

	/**
	 * The control buttons are placed relative to this view by moveCenterOnView. Every rotation,
	 * scale, translation or alpha change must reposition them.
	 */
	@Override
	public void setRotation(float degree) {
		super.setRotation(degree);
        refreshControlButtons();
	}

	@Override
	public void setScaleX(float scale) {
		super.setScaleX(scale);
		refreshControlButtons();
	}

	@Override
	public void setScaleY(float scale) {
		super.setScaleY(scale);
		refreshControlButtons();
	}

    /**
     * 카테고리, 스티커 인덱스 설정
     * @param categoryIndex
     * @param stickerIndex
     */
    public void setStickerIndex(int categoryIndex, int stickerIndex) {
        this.categoryIndex = categoryIndex;
        this.stickerIndex = stickerIndex;
    }

	/**
	 * store map 을 설정한다.
	 * @param store
	 */
	public void setStore(Map<Object, Object> store) {
		this.store = store;
	}

	/**
	 * 터치 포인트 개수 설정한다.
	 * 
	 * @param touchCount
	 *            개수
	 */
	public void setTouchCount(int touchCount) {
		this.touchCount = touchCount;
	}

    /**
     * 터치 이벤트 활성화 설정
     * @param enabled
     */
	public void setTouchEventEnabled(boolean enabled) {
		this.touchEventEnabled = enabled;
	}

	/**
	 * 터치 포인트의 움직임 개수를 설정한다.
	 * 
	 * @param touchMovedCount
	 *            개수
	 */
	public void setTouchMovedCount(int touchMovedCount) {
		this.touchMovedCount = touchMovedCount;
	}

	@Override
	public void setTranslationX(float translation) {
		super.setTranslationX(translation);
		refreshControlButtons();
	}

	@Override
	public void setTranslationY(float translation) {
		super.setTranslationY(translation);
		refreshControlButtons();
	}

	/**
	 * View 를 설정한다.
	 * @param view
	 */
	public void setView(View view) {
		this.view = view;
	}

    /**
     * View angle 값을 설정한다.
     * 
     * @param viewAngle
     *            각도
     */
	public void setViewAngle(float viewAngle) {
		this.viewAngle = viewAngle;
	}

    /**
     * View 중심 값을 설정한다.
     * @param point 중심 값
     */
	public void setViewCenter(PointF point) {
		// The point is copied into the existing viewCenter object. getViewCenter returns that live
		// object, so changes made through it take effect.
		this.viewCenter.set(point);
	}

	/**
	 * View scale 값을 설정한다.
	 * 
	 * @param viewScale
	 *            scale 값
	 */
	public void setViewScale(float viewScale) {
		// The public setter stores the value as given. Only the private add/multiply/set helpers
		// clamp it to the minimum and maximum.
		this.viewScale = viewScale;
	}

	/**
	 * 두 점 사이의 변화량 을 가져온다.
	 * @param firstPoint
	 *            첫번째 포인트
	 * @param secondPoint
	 *            두번째 포인트
	 * @return 첫번째 포인트와 두번째 포인트의 차이
	 */
	public PointF translateWithPoint(PointF firstPoint, PointF secondPoint) {
		return new PointF(firstPoint.x - secondPoint.x, firstPoint.y - secondPoint.y);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * TransformView AnimationCallback
	 */
	class ZoomInCallback extends JBAnimator.AnimatorCallback {
		@Override
		public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
			// The zoom target is 0.2 above the current scale, so scale 1.0 animates to 1.2.
			float addScale = 0.2f;
			List scaleXYHolder = JBAnimator.getScaleXYHolder(getViewScale() + addScale, getViewScale() + addScale);

			propertyValuesHolders.add((PropertyValuesHolder) scaleXYHolder.get(0));
			propertyValuesHolders.add((PropertyValuesHolder) scaleXYHolder.get(1));
		}
	}

	class ScaleHalfCallback extends JBAnimator.AnimatorCallback {
		@Override
		public void animatorAnimateView(View view, List<PropertyValuesHolder> propertyValuesHolders) {
			propertyValuesHolders.add(JBAnimator.getScaleXHolder(getViewScale() / 2));
			propertyValuesHolders.add(JBAnimator.getScaleYHolder(getViewScale() / 2));
		}
	}

	/**
	 * Control Button AnimationCallback
	 */
	class HideControlsCallback extends JBAnimator.AnimatorsCallback {
		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
			viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(borderView, JBAnimator.getAlphaHolder(0.0f)));

			for (JBTransformControlButton button : controlButtons) {
				viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(button, JBAnimator.getAlphaHolder(0.0f)));
			}
		}
	}

	class ShowControlsCallback extends JBAnimator.AnimatorsCallback {
		@Override
		public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolders, List<Animator> animators) {
			viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(borderView, JBAnimator.getAlphaHolder(1.0f)));

			for (JBTransformControlButton button : controlButtons) {
				viewValuesHolders.add(JBAnimator.ViewValuesHolder.get(button, JBAnimator.getAlphaHolder(1.0f)));
			}
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 터치 상태. JBTransformViewTouchStateSingle : 하나 터치 (default), JBTransformViewTouchStateMultiTouch : 멀티 터치 (주로 확대/축소/회전 등), JBTransformViewTouchStateControlButton : 제어 버튼을 터치
	 */
	public static enum JBTransformViewTouchState {
		JBTransformViewTouchStateSingle, JBTransformViewTouchStateMultiTouch, JBTransformViewTouchStateControlButton
	}

	/**
	 * 터치 Gesture 처리를 위한 델리게이트
	 */
	public interface JBTransformViewTouchDelegate {
		public void transformViewSingleTapConfirmed(JBTransformView transformView);

		public void transformViewDoubleTap(JBTransformView transformView);

		public void transformViewLongPress(JBTransformView transformView);
	}

	/**
	 * 애니메이션 종류. JBTransformViewAnimationZoomInOut : 확대 후 복귀, JBTransformViewAnimationZoomInOutWithoutViews : 겹치는 view 를 밀어낸 후 축소/복귀, JBTransformViewAnimationMoveCenter : center point 이동
	 */
	public static enum JBTransformViewAnimationType {
		JBTransformViewAnimationZoomInOut, JBTransformViewAnimationZoomInOutWithoutViews, JBTransformViewAnimationMoveCenter
	}
	///////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Gesture 처리 클래스
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
	    protected GestureListener() {}

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
            // touchDelegate must be set before gestures arrive, because it is called without a
            // null check.
            touchDelegate.transformViewSingleTapConfirmed(JBTransformView.this);
	        return super.onSingleTapConfirmed(e);
	    }

	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
            // Touch is turned off for 1000 ms after a double tap, so a long press right after it
            // does not reach the delegate.
            touchEventEnabled = false;
            touchDelegate.transformViewDoubleTap(JBTransformView.this);

            postDelayed(new EnableTouchRunnable(), 1000);
	        return super.onDoubleTap(e);
	    }

	    @Override
	    public void onLongPress(MotionEvent event) {
            if (touchEventEnabled == true) {
                touchDelegate.transformViewLongPress(JBTransformView.this);
            }

	        super.onLongPress(event);
	    }

	    class EnableTouchRunnable implements Runnable {
            @Override
            public void run() {
                touchEventEnabled = true;
            }
        }
	}

    ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	/** @brief boolean - 터치 이벤트 활성화 여부  */
	private boolean touchEventEnabled;
	/** @brief boolean - 멀티 터치인지 여부 (rotate, scale and translate) */
	private boolean isMultiTouch = false;

	private View view;

	/** @brief Map hashtable */
	private Map<Object, Object> store;

	/** @brief 애니메이션 이동 중심점 */
	private PointF center;

	/** @brief 이전 터치 포인트 */
	private PointF previousPoint;

	/** @brief 프로그래밍 값 세팅을 위한 변수들 */
	private Animator cacheAnimator = null;
	private PointF cacheCenter;
	private float cacheViewAngle;
	private float cacheViewScale;

	/** @brief distance ratio 변화 값 적용 비율 */
	private float distanceRatio = 1.0f;
	
	/** @brief degree ratio 변화 값 적용 비율 */
	private float degreeRatio = 1.0f;

	/** @brief 이전 각도 */
	private float beforeDegree = 0.0f;

	/** @brief 두 터치 포인트 사이의 거리 (멀티 터치 시작 시) */
	protected float doubleTouchDistance = 0.0f;

	/** @brief 새로운 거리 (new distance) */
	protected float newDistance = 0.0f;
    
    /** @brief 드래그 시작 위치를 다시 잡을지 여부 */
    private boolean resetDragStartPosition = false;

	/** @brief 최소, 최대 Scale 제약 */
	private float maximumViewScale;
	private float minimumViewScale;

	/** @brief Rotation Angle (degree) */
	private float viewAngle = 0.0f;
	
	/** @brief Scale */
	private float viewScale = 1.0f; // scale = distance(center to control) / base distance, sqrt((right_center_distance ^ 2) + (bottom_center_distance ^ 2))
}
