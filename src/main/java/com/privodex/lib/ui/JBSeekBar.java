/*
 * Wraps a SeekBar so callers work in float values between a minimum and a maximum, while the
 * platform bar runs on a fixed integer range of 65536 steps. getProgress and getProgressValue
 * convert between the two scales. setValue and the reset methods push a value into the bar. The
 * bar's own change callbacks, routed back to this object, decide when to pass changes on to the
 * OnEventListener. Movements under 3% of the range are held back until a drag is confirmed, and
 * two quick taps in a row are reported as a reset request instead of a value change.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.SeekBar;

import com.privodex.lib.others.JBResource;

/**
 * <H1>세크바</H1>
 *
 * @see android.widget.SeekBar
 */
public class JBSeekBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    int id = 0;

    public interface OnEventListener {
        /**
         * 값변화 이벤트가 발생 될 시 호출됩니다.
         * @param actualValue 현재 값
         * @param drawerValue   표시용 정수 값 (value * standardValue)
         * @param touchEnded  터치가 끝났는지 여부
         */
        void onProgressChanged(SeekBar seekBar, float actualValue, int drawerValue, boolean touchEnded);

        void onStartTrackingTouch(SeekBar seekBar);
        void onStopTrackingTouch(SeekBar seekBar, boolean isTapped);

        void onSeekBarReset(SeekBar seekBar);
    }

    private final String TAG = "JBSeekBar";

    /**
     * Milliseconds separating a tap from a hold. The same limit is the longest allowed gap between
     * one tap's release and the next press for the pair to count as a double tap.
     */
    private final long TAP_TIME_TOLERANCE = 300;

    private long touchDownTime;
    private long touchUpTime;

    /** 최소 값 */
    private float minValue = 0;
    /** 최대 값 */
    private float maxValue = 1;
    /** 기본 값 */
    private float defaultValue = 0;
    /** 표시용 배율 */
    private int standardValue = 100;
    /** 최대값과 최소값의 거리 (max - min) */
    private float valueSection = 0;
    /** 현재 값 */
    private float value = 0;
    /** 프로그레스 최대값 */
    private int valueStep = 65536;

    /**
     * Value distance a touch must move before it counts as a drag. It is 3% of the range given at
     * construction, so a 0..1 range gives 0.03.
     */
    private float touchDragTolerance;
    private int progressWidth;
    private int progressHeight;

    protected OnEventListener eventListener;

    /** 첫번째 탭 여부 */
    public boolean enabledFirstTap = false;

    private boolean dragStart = false;
    private boolean dragged = false;
    private boolean release = false;

    /**
     * Set only by the two-drawable setProgressDrawable, so refreshProgressDrawableSize resizes
     * only a layer list whose background and progress ids it assigned itself.
     */
    private boolean progressDrawableSet;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructor
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public JBSeekBar(Context context) {
        this(context, null, 0, 1, 0);
    }

    public JBSeekBar(Context context, float min, float max, float def) {
        this(context, null, min, max, def);
    }

    public JBSeekBar(Context context, String resourceName ) {
        this(context, resourceName, 0, 1, 0);
    }

    public JBSeekBar(Context context, String resourceName, float min, float max, float def) {
        super(context, null);
        if ( resourceName != null){
            this.id = JBResource.getId( "attr", resourceName );
        }else {
            this.id = 0;
        }
        this.init(min, max, def);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Initializer
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Seekbar 를 초기화 한다.
     */
    private void init( float min, float max, float def ) {
        this.setIndeterminate(false);
        this.setMinimumHeight(4);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            this.setSplitTrack(false);

        // 최대 값 설정
        this.minValue = min;
        this.maxValue = max;
        this.defaultValue = def;

        this.value = this.defaultValue;

        // 섹션 수치 설정
        this.valueSection = max - min;

        // 터치 드래그 체크 범위 설정
        this.touchDragTolerance = this.valueSection * 0.03f;

        // The platform progress always runs from 0 to 65536, whatever min and max are. The fine
        // step keeps the float value close to where the user drags.
        this.setMax(this.valueStep);

        // The bar listens to itself, so the OnEventListener calls are driven from the platform
        // callbacks below.
        this.setOnSeekBarChangeListener(this);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Refresher
    ///////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 뷰 크기에 맞게 Progress Drawable 크기를 맞춘다.
     */
    private void refreshProgressDrawableSize() {
        this.progressWidth = this.getWidth() - this.getPaddingRight() - this.getPaddingLeft();
        this.progressHeight = this.getHeight() - this.getPaddingBottom() - this.getPaddingTop();

        Drawable drawable = this.getProgressDrawable();

        if ((drawable != null) && (drawable instanceof LayerDrawable) && this.progressDrawableSet) {
            LayerDrawable seekLayerDrawable = (LayerDrawable) drawable;
            Drawable seekDrawableBg = seekLayerDrawable.findDrawableByLayerId( android.R.id.background );
            Drawable seekDrawableFg = seekLayerDrawable.findDrawableByLayerId( android.R.id.progress );

            // Bounds cover the content area left after padding. For example, a 300 px wide view
            // with 10 px padding on each side gives 280.
            seekLayerDrawable.setBounds( 0, 0, this.progressWidth, this.progressHeight );
            seekDrawableBg.setBounds( 0, 0, this.progressWidth, this.progressHeight );
            seekDrawableFg.setBounds( 0, 0, this.progressWidth, this.progressHeight );
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Getter
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private int getProgress(float value) {
        // Maps a value onto the step range: with min 0, max 1 and value 0.5, this gives 0.5 *
        // 65536 = 32768. When max equals min, the float division yields NaN or an infinity, which
        // the cast turns into 0 or an int limit.
        return (int) ((value - this.minValue) / this.valueSection * this.valueStep);
    }

    public float getDefaultValue() {
        return this.defaultValue;
    }

    public int getIntValue() {
        // Scales by standardValue and truncates toward zero, so 0.456 with the default 100 gives
        // 45.
        return (int) (this.value * this.standardValue);
    }

    public float getMaxValue() {
        return this.maxValue;
    }

    public float getMinValue() {
        return this.minValue;
    }

    protected float getProgressValue(int progress) {
        int whole = this.valueStep;
        // Inverse of getProgress: 32768 / 65536 * 1 + 0 returns 0.5 for a 0..1 range.
        return (float) progress / (float) whole * this.valueSection + this.minValue;
    }

    public float getValue() {
        return this.value;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Setter
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void setProgress( int progress ) {
        // The value is recomputed from the integer progress before the platform bar updates, so it
        // always lands on the step grid.
        this.value = this.getProgressValue( progress );

        super.setProgress( progress );
    }

    @Override
    public void setProgressDrawable(Drawable d) {
        super.setProgressDrawable(d);
        // Any drawable set directly clears the flag. The two-drawable overload sets it again only
        // after this call returns.
        this.progressDrawableSet = false;
    }

    public void setProgressDrawable( Drawable fgDrawable, Drawable bgDrawable ) {
        // 프로그레스용 커스텀 이미지 생성
        ClipDrawable seekDrawableFg = new ClipDrawable(fgDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        InsetDrawable seekDrawableBg = new InsetDrawable(bgDrawable, 0, 0, 0, 0);

        final Drawable[] seekDrawables = {seekDrawableBg, seekDrawableFg};
        LayerDrawable seekLayerDrawable = new LayerDrawable(seekDrawables);

        this.setProgressDrawable(seekLayerDrawable);

        int i = 0;
        // Ids are assigned by array index: 0 is the background and 1 is the clipped foreground.
        // They must match the ids refreshProgressDrawableSize looks up.
        seekLayerDrawable.setId(i++, android.R.id.background);
        seekLayerDrawable.setId(i++, android.R.id.progress);

        this.progressDrawableSet = true;
        this.refreshProgressDrawableSize();
    }

    public void setStandardValue(int standardValue) {
        this.standardValue = standardValue;
    }

    /**
     * 현재 시크바 값을 설정한다 (minValue ~ maxValue 범위의 값).
     *
     * @param value
     */
    public void setValue(float value) {
        this.value = value;
        // setProgress overwrites value again from the truncated progress, so getValue can
        // afterwards differ slightly from the argument.
        this.setProgress(this.getProgress(this.value));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Updater
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void updateSeekBarValue( float min, float max, float def ) {
        this.minValue = min;
        this.maxValue = max;
        this.defaultValue = def;
        this.valueSection = max - min;

        this.setValue( this.defaultValue );
    }

    /**
     * Seekbar 값을 기본값으로 되돌린다.
     */
    public void resetSeekBarValue() {
        // Passes the current limits back in, so only the position changes, back to defaultValue.
        this.updateSeekBarValue( this.minValue, this.maxValue, this.defaultValue );
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // OnEventListener
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
        // Without a listener, nothing here runs, so the drag flags are not updated either.
        if ( this.eventListener != null ) {
            float progressValue = this.getProgressValue( progress );
            // The first user change after a touch starts is adopted and reported at once, such as
            // the jump to where the finger landed.
            if ( fromUser && !this.dragStart ) {
                this.dragStart = true;
                this.value = progressValue;
                this.eventListener.onProgressChanged( seekBar, this.value, this.getIntValue(), false );
            } else {
                float diff = Math.abs( progressValue - this.value );
                // Later changes must move more than touchDragTolerance away from the last adopted
                // value before the gesture counts as a drag. Crossing that distance also cancels a
                // pending first tap.
                if ( !this.dragged && diff > this.touchDragTolerance ) {
                    this.dragged = true;
                    this.enabledFirstTap = false;
                }

                // Once dragged, every user change is adopted and reported. Before that, small
                // jitter after the first report is ignored.
                if ( fromUser && this.dragged ) {
                    this.value = progressValue;
                    this.eventListener.onProgressChanged( seekBar, this.value, this.getIntValue(), false );
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.dragStart = false;
        this.dragged = false;
        this.touchDownTime = System.currentTimeMillis();

        // Gap between the previous release and this press. If it exceeds 300 ms, the earlier tap
        // can no longer start a double tap. On the first touch, the release time is still zero, so
        // the gap is large.
        long tapChecker = Math.abs(this.touchUpTime - this.touchDownTime);
        if ( this.enabledFirstTap && tapChecker > this.TAP_TIME_TOLERANCE )
            this.enabledFirstTap = false;

        if ( this.eventListener != null )
            this.eventListener.onStartTrackingTouch(seekBar);
    }


    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.touchUpTime = System.currentTimeMillis();
        // How long the finger was down. Example: a 120 ms touch with no pending tap arms
        // enabledFirstTap. A second touch pressed within 300 ms of that release and held for 100
        // ms is reported through onSeekBarReset and returns before the final value and stop
        // callbacks.
        long tapChecker = Math.abs(this.touchUpTime - this.touchDownTime);

        // Tap 설정 초기화
        if ( !this.enabledFirstTap && tapChecker < this.TAP_TIME_TOLERANCE ) {
            this.enabledFirstTap = true;
        } else if ( this.enabledFirstTap ) {
            this.enabledFirstTap = false;
            if ( tapChecker < this.TAP_TIME_TOLERANCE ) {
                if ( this.eventListener != null )
                    this.eventListener.onSeekBarReset(seekBar);
                return;
            }
        }

        if ( this.eventListener != null ) {
            // The final report carries touchEnded true with the value adopted during the gesture.
            // isTapped tells whether this touch was a short tap that armed enabledFirstTap.
            this.eventListener.onProgressChanged( seekBar, this.value, this.getIntValue(), true );
            this.eventListener.onStopTrackingTouch(seekBar, this.enabledFirstTap);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Event
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        // The custom layers' bounds depend on width, height and padding, so they are resized on
        // every size change.
        this.refreshProgressDrawableSize();
    }
}
