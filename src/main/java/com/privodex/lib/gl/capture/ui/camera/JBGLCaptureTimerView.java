/*
 * Shows a countdown before a capture as a number drawn over a faint circle. The number changes on
 * each tick, with the outgoing number fading and growing away. startTimer toggles: a second call
 * cancels and resets the count. A java.util.Timer fires every second on a background thread and
 * posts each tick to the view's thread, where onTimer decrements currentTime. It animates and
 * beeps on nonzero values and calls timerViewShuttered at zero. Tapping the number switches the
 * waiting time between 3 and 10 seconds and reports it through the TimerViewCallback.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class JBGLCaptureTimerView extends RelativeLayout {

    private final String TAG = JBGLCaptureTimerView.class.getSimpleName();

    /**
     * The container is this many times the circle size, the same factor the outgoing label scales
     * to in showNewLabelAnimated.
     */
    private final int SCALE_RATIO = 5;

    /**
     * TimerCallback fires when the countdown reaches zero; TimerViewCallback fires whenever
     * setWaitingTime runs.
     */
    public interface TimerCallback {
        void timerViewShuttered(JBGLCaptureTimerView view);
    }

    public interface TimerViewCallback {
        void timerViewWaitingTimeChanged(JBGLCaptureTimerView view);
    }

    private TimerCallback timerDelegate;
    private TimerViewCallback delegate;

    /**
     * waitingTime is the configured start value; currentTime is the value shown and counted down,
     * and is restored from waitingTime by stopTimer, setWaitingTime and resetWaitingTime.
     */
    public int waitingTime;

    private CircleView circleView;
    private TextView timeLabel;

    private JBSize<Integer> viewSize;

    private Timer timer;

    public int currentTime;

    public boolean timerCounting;

    private AnimatorSet animatorSet;

    public JBGLCaptureTimerView(Context context) {
        super(context);

        initViewSize();
        initLayout();
        initContents(context);
    }

    private void initViewSize() {
        viewSize = new JBSize<Integer>((int) JBResource.getDimension("capture_timer_view_length"), (int) JBResource.getDimension("capture_timer_view_length"));
    }

    private void initLayout() {
        // setting view layout param
        LayoutParams layoutParam = new LayoutParams(viewSize.width * SCALE_RATIO, viewSize.height * SCALE_RATIO);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.setLayoutParams(layoutParam);
    }

    /**
     * The circle and the label share the same size and centering, so the number sits in the middle
     * of the circle.
     */
    private void initContents(Context context) {
        // setting layout params
        LayoutParams layoutParam = new LayoutParams(viewSize.width, viewSize.height);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        // circle view setting
        circleView = new CircleView(context, viewSize);
        circleView.setLayoutParams(layoutParam);

        // label view setting
        timeLabel = labelWithTime(0);
        timeLabel.setLayoutParams(layoutParam);

        // add views
        this.addView(circleView);
        this.addView(timeLabel);
    }

    public void setTimerCallback(TimerCallback callback) {
        this.timerDelegate = callback;
    }

    public void setTimerViewCallback(TimerViewCallback callback) {
        this.delegate = callback;
    }

    /**
     * Each call creates its own MediaPlayer, released in its completion listener. If the asset
     * cannot be opened or prepared, the stack trace is printed and no sound plays.
     */
    public void playBeep() {
        AssetFileDescriptor assetFileDescriptor = null;

        try {
            assetFileDescriptor = getContext().getAssets().openFd("sound/timerbeep.wav");

            // Play Sound
            MediaPlayer mediaPlayer = new MediaPlayer();
            // An asset descriptor covers a region inside the package file, so its start offset and
            // length must be passed along with the file descriptor.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            mediaPlayer.setLooping(false);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                }
            });
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnSeekCompleteListener(new SeekCompleteListener());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The descriptor is closed once setDataSource and prepare have run, or after a
            // failure.
            if (assetFileDescriptor != null) {
                try {
                    assetFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Releases the player if a seek on it completes.
     */
    class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {
        @Override
        public void onSeekComplete(MediaPlayer mp) {
            mp.release();
        }
    }

    // Show new time label, then remove old time label
    public void showNewLabelAnimated() {

        // The old label gets the current value and loses its click listener, so taps during its
        // 700 ms fade do not toggle the waiting time. A fresh label then takes over as timeLabel.
        TextView oldLabel = timeLabel;

        oldLabel.setOnClickListener(null);
        oldLabel.setText(attributedStringWithTime(currentTime));

        // The outgoing label fades from alpha 1 to 0 while growing from 1 to 5 times its size. It
        // is removed from the layout when the animation ends.
        Animator animator = JBAnimator.getObjectAnimator(oldLabel, new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat("alpha", 1, 0),
                PropertyValuesHolder.ofFloat("scaleX", 1, SCALE_RATIO),
                PropertyValuesHolder.ofFloat("scaleY", 1, SCALE_RATIO)
        });

        animator.setDuration(700);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                removeView(oldLabel);
            }
        });


        // add time label, set text property as same as old's one
        timeLabel = labelWithTime(currentTime);
        // Inserting at the old label's index puts the new label before it in drawing order, so the
        // fading label draws on top until it is removed.
        int index = this.indexOfChild(oldLabel);
        this.addView(timeLabel, index);

        animator.start();
    }

    public void startTimer() {
        // A running timer makes this call act as cancel: the count returns to waitingTime and no
        // new timer starts.
        if (this.timer != null) {
            // cancel current timer and reset waiting time
            stopTimer();

            return;
        }

        // start timer
        timer = new Timer();
        // The first tick comes one second after start, then one every second. With waitingTime 3
        // the start shows 3 with a beep, ticks show 2 and 1, and the third tick reaches 0 and
        // shutters.
        timer.schedule(new TimerTickTask(), 1000, 1000);
        timerCounting = true;

        // show label's animation
        showNewLabelAnimated();
        playBeep();
    }

    public void stopTimer() {
        // cancel timer
        invalidateTimer();
        currentTime = waitingTime;

        timeLabel.setText(attributedStringWithTime(currentTime));
    }

    public void resetWaitingTime() {
        this.setWaitingTime(this.waitingTime);
    }

    /**
     * Updates both the configured and displayed values and notifies the delegate, if set.
     */
    public void setWaitingTime(int time) {
        this.waitingTime = time;
        this.currentTime = this.waitingTime;

        timeLabel.setText(attributedStringWithTime(currentTime));
        if (delegate != null) {
            delegate.timerViewWaitingTimeChanged(this);
        }
    }

    public void changeTimeButton() {
        // Any value other than 3, including 10, switches to 3.
        setWaitingTime((waitingTime == 3) ? 10 : 3);
    }

    public void invalidateTimer() {
        // Safe to call repeatedly: with no timer it returns without touching timerCounting.
        if (timer == null) {
            return;
        }

        timer.cancel();
        timer.purge();
        timer = null;

        timerCounting = false;
    }

    /**
     * Every label carries a TimeButtonClickListener, so tapping the current number calls
     * changeTimeButton.
     */
    public TextView labelWithTime(int time) {
        LayoutParams layoutParam = new LayoutParams(viewSize.width, viewSize.height);
        layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        TextView label = new TextView(this.getContext());
        label.setLayoutParams(layoutParam);
        // setTextSize with a single argument is in scaled pixels.
        label.setTextSize(40);
        label.setTextColor(Color.argb(255, 255, 255, 255));
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setText(attributedStringWithTime(time));

        label.setOnClickListener(new TimeButtonClickListener());

        return label;
    }

    class TimeButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            changeTimeButton();
        }
    }

    public String attributedStringWithTime(int time) {
        return String.format("%d", time);
    }

    /**
     * Stops any countdown and removes the circle and label, so no tick or view remains afterwards.
     */
    public void release() {
        invalidateTimer();
        this.removeAllViews();
    }

    class TimerTickTask extends TimerTask {

        @Override
        public void run() {
            TickRunnable tickRunnable = new TickRunnable();
            // TimerTask.run executes on the Timer's background thread; post moves the tick onto
            // the view's thread, where views may be changed.
            post(tickRunnable);
        }

        class TickRunnable implements Runnable {
            @Override
            public void run() {
                onTimer();
            }
        }

    }

    /**
     * Only runs through TickRunnable, one call per second. A tick that leaves currentTime nonzero
     * animates in the new number and beeps. Reaching exactly 0 stops the timer, notifies
     * timerDelegate and hides this view.
     */
    public void onTimer() {
        currentTime--;

        if (currentTime != 0) {
            // show new label animation (also set label text)
            JBGLCaptureTimerView.this.showNewLabelAnimated();
            playBeep();

        } else {
            // shutter!
            timeLabel.setText(attributedStringWithTime(currentTime));
            // The timer is cancelled before the callback, so no further ticks arrive while the
            // capture runs.
            JBGLCaptureTimerView.this.invalidateTimer();
            JBGLCaptureTimerView.this.timerCounting = false;

            if (timerDelegate != null) {
                timerDelegate.timerViewShuttered(JBGLCaptureTimerView.this);
            }

            // hide the view
            JBGLCaptureTimerView.this.setVisibility(View.INVISIBLE);

            // reset text
            timeLabel.setText(attributedStringWithTime(currentTime));
        }

    }

    // INNER CLASS
    class CircleView extends View {

        private Paint borderPaint;
        private Paint bgPaint;

        private JBSize<Integer> viewSize;

        /**
         * Keeps the size passed in and draws from it, not from the view's measured size.
         */
        public CircleView(Context context, JBSize<Integer> size) {
            super(context);
            viewSize = size;

            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStrokeWidth(JBResource.getPx(0.5f));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setColor(Color.WHITE);
            // Alpha 178 of 255 makes the 0.5 unit outline about 70 percent opaque; the fill below
            // uses 25, about 10 percent.
            borderPaint.setAlpha(178);

            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setColor(Color.BLACK);
            bgPaint.setAlpha(25);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The fill is drawn before the outline so the border stays on top. With a length of
            // 100 both circles are centred at 50,50 with radius 48, the 2 inset keeping the stroke
            // inside the view.
            canvas.drawCircle(
                    viewSize.width / 2,/*cx*/
                    viewSize.height / 2,/*cy*/
                    viewSize.width / 2 - 2/*radius*/, bgPaint);
            canvas.drawCircle(
                    viewSize.width / 2,/*cx*/
                    viewSize.height / 2,/*cy*/
                    viewSize.width / 2 - 2/*radius*/, borderPaint);
        }

    }

}
