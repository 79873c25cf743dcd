package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.widget.LinearLayout;

import com.privodex.lib.others.JBResource;

/**
 * LinearLayout 의 배경을 커스터마이징 할 수 있도록 합니다.
 * <p/>
 * JBRoundedLinearLayout roundLinearLayout = new JBRoundedLinearLayout( context ); <BR>
 * <p/>
 * 배경 색 :
 * <pre>
 * <code>JBRoundedLinearLayout JBRoundedLinearLayout = new JBRoundedLinearLayout( context );
 * JBRoundedLinearLayout.setSolidColor( Color.parseColor( "#33B5E5" ) );</code></pre>
 * <p/>
 * 라인 색 :
 * <pre>
 * <code>JBRoundedLinearLayout JBRoundedLinearLayout = new JBRoundedLinearLayout( context );
 * JBRoundedLinearLayout.setStrokeColor( Color.parseColor( "#ffffff" ) );</code></pre>
 * <p/>
 * 라인 두께 :
 * <pre>
 * <code>JBRoundedLinearLayout JBRoundedLinearLayout = new JBRoundedLinearLayout( context );
 * JBRoundedLinearLayout.setStrokeWidth( 1 );</code></pre>
 * <p/>
 * 모서리 둥글기 :
 * <pre>
 * <code>JBRoundedLinearLayout JBRoundedLinearLayout = new JBRoundedLinearLayout( context );
 * JBRoundedLinearLayout.setRoundRadius( 20 );</code></pre>
 *
 */
public class JBRoundedLinearLayout extends LinearLayout {

    /** 로그 구분 */
    private final String TAG = "RoundLinearLayout";

    /** 페인트 */
    private Paint roundPaint, solidPaint, strokePaint;

    /** 내부 라인 라운드 Path */
    private Path roundPath;

    /** 외부 라인 라운드 Path */
    private Path roundStrokePath;

    /** 사각형 RectF */
    private RectF roundRect;

    /** 사각형 라운드 반경 */
    private float roundRadius;

	/* Constructor */

    /**
     * 생성자.
     *
     * @param context {@link android.content.Context}
     */
    public JBRoundedLinearLayout( Context context ) {
        super(context);

        // The radius must be set before init(), because init() passes this field back through
        // setRoundRadius.
        this.roundRadius = JBResource.getPx( 5.0f );

        // SDK 19 이하에서는 LAYER_TYPE_SOFTWARE 사용.
        if ( Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT )
            setLayerType(LAYER_TYPE_SOFTWARE, null);

        // 초기화
        this.init();

        // Before layout the measured size is 0 x 0, so this path is empty; onSizeChanged rebuilds
        // it with the real size.
        this.refreshRoundRectPath();
    }

    /* Initializer */

    /**
     * 클래스를 초기화 합니다.
     */
    private void init() {
        // ROUND PAINT 설정
        this.roundPaint = new Paint();
        this.roundPaint.setAntiAlias( true );
        this.roundPaint.setColor( Color.WHITE );
        this.roundPaint.setDither( true );
        this.roundPaint.setStrokeJoin( Paint.Join.ROUND );
        this.roundPaint.setStrokeCap( Paint.Cap.ROUND );

        // SOLID PAINT 설정
        this.solidPaint = new Paint();
        this.solidPaint.setAntiAlias( true );
        this.solidPaint.setColor( Color.WHITE );
        this.solidPaint.setStyle( Paint.Style.FILL );
        this.solidPaint.setDither( true );
        this.solidPaint.setStrokeJoin( Paint.Join.ROUND );
        this.solidPaint.setStrokeCap( Paint.Cap.ROUND );

        // STROKE PAINT 설정
        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias( true );
        this.strokePaint.setColor( Color.WHITE );
        this.strokePaint.setStyle( Paint.Style.STROKE );
        this.strokePaint.setStrokeWidth( 1 );
        this.strokePaint.setDither( true );
        this.strokePaint.setStrokeJoin( Paint.Join.ROUND );
        this.strokePaint.setStrokeCap( Paint.Cap.ROUND );

        // Round / Stroke Path 설정
        this.roundPath = new Path();
        this.roundStrokePath = new Path();

        this.roundRect = new RectF();

        // 배경 흰색, 테두리 #e5e5e5, 선 두께 1
        this.setSolidColor( Color.WHITE );
        this.setStrokeColor( Color.parseColor( "#e5e5e5" ) );
        // This replaces the raw 1 px set on the paint above with 1 dp converted to pixels.
        this.setStrokeWidth( JBResource.getPx( 1f ) );
        this.setRoundRadius( this.roundRadius );
    }

    /* Refresher */

    /**
     * 레이아웃 크기에 따라 Path 를 재설정 합니다.
     */
    private void refreshRoundRectPath() {
        // RoundRect 크기 재설정
        this.roundRect.set( this.getPaddingLeft(), this.getPaddingTop(), this.getMeasuredWidth() - this.getPaddingRight(), this.getMeasuredHeight() - this.getPaddingBottom() );
        // The rect covers only the padded area, e.g. 200 x 100 with padding 10 gives
        // (10,10)-(190,90). Both paths are reset first so repeated calls do not stack shapes.
        this.roundPath.reset();
        this.roundStrokePath.reset();
        this.roundPath.addRoundRect( this.roundRect, this.roundRadius, this.roundRadius, Path.Direction.CW );
        this.roundStrokePath.addRoundRect( this.roundRect, this.roundRadius, this.roundRadius, Path.Direction.CW );

        // Redraw so dispatchDraw picks up the rebuilt paths.
        this.invalidate();
    }

    /* Draw */

    /**
     * 배경을 그립니다.
     */
    @Override
    protected void dispatchDraw( Canvas canvas ) {
        // Order matters: fill, then children, then border, all inside the clip. The stroke is
        // centred on the same path it is clipped to, so only its inner half shows. restore() keeps
        // the clip from reaching later drawing on this canvas.
        canvas.save();

        // Path 영역을 Canvas 에서 Clip한다.
        canvas.clipPath( this.roundStrokePath, Region.Op.INTERSECT );

        // 배경 Path를 Canvas 에서 채운다.
        canvas.drawPath( this.roundPath, this.solidPaint );

        // 자식 뷰들을 Clip 된 둥근 사각형 영역 안에 그린다.
        super.dispatchDraw( canvas );

        // 라인 선을 화면에 그린다.
        canvas.drawPath( this.roundStrokePath, this.strokePaint );

        // Pairs with save() above; it drops the rounded clip.
        canvas.restore();
    }

    /* GC */

    /**
     * Garbage Collector 가 객체를 정리할 시 호출됩니다.
     */
    @Override
    protected void finalize() throws Throwable {
        // 객체 삭제를 지원한다.
        this.roundPath = null;
        this.roundStrokePath = null;

        this.roundPaint = null;
        this.solidPaint = null;
        this.strokePaint = null;
        super.finalize();
    }

	/* Views */

    /**
     * 뷰의 크기가 변경될 때 마다 호출됩니다.
     */
    @Override
    protected void onSizeChanged( int w, int h, int oldw, int oldh ) {
        super.onSizeChanged( w, h, oldw, oldh );
        // The rect depends on the measured size and padding, so every resize needs new paths.
        this.refreshRoundRectPath();
    }

	/* Setter */

    /**
     * 사각형 모서리 둥근 정도를 설정합니다.
     *
     * @param radius 둥근 정도
     */
    public void setRoundRadius( float radius ) {
        this.roundRadius = radius;
        // Only the radius changes the geometry; the colour and width setters just invalidate.
        this.refreshRoundRectPath();
    }

    /**
     * 색상 색상을 설정합니다.
     *
     * @param color 색상
     */
    public void setSolidColor( int color ) {
        this.solidPaint.setColor( color );
        this.invalidate();
    }

    /**
     * 테두리 색상을 설정합니다.
     *
     * @param color 색상
     */
    public void setStrokeColor( int color ) {
        this.strokePaint.setColor( color );
        this.invalidate();
    }

    /**
     * 테두리 선 두께를 설정합니다.
     *
     * @param Width 선 두께
     */
    public void setStrokeWidth( float Width ) {
        // The width is in pixels, not dp. init() converts 1 dp before calling this.
        this.strokePaint.setStrokeWidth( Width );
        this.invalidate();
    }
}
