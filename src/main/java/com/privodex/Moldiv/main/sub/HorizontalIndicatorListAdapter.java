package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * Draws page indicator dots, one fixed-size circle per frame page. The dot for
 * CollageActivity.currentFramePagePosition is drawn light and the others dark. Colors change only
 * when the list rebinds its views.
 */
public class HorizontalIndicatorListAdapter extends BaseAdapter {

    private Context context;
    public HorizontalIndicatorListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // One dot for each frame page, 0 to 8.
        return CollageActivity.PAGE_COUNT;
    }

    @Override
    public Object getItem(int position) {return null;}

    @Override
    public long getItemId(int position) {return position;}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IndicatorImageView view = null;
        if(convertView == null) {
            // Each dot view is 13 wide and 6 high after getPxInt conversion; the extra width
            // becomes the gap between dots.
            view =  new IndicatorImageView(context, new JBSize<Integer>(JBResource.getPxInt(13.0F), JBResource.getPxInt(6.0F)));
        }
        else
            view = (IndicatorImageView)convertView;

        view.setCircleColor(position == CollageActivity.currentFramePagePosition ? "#dbdbdb" : "#919191");
        return view;
    }

    class IndicatorImageView extends View {

        private Paint paint = new Paint();
        private JBSize<Integer> viewSize;

        public IndicatorImageView(Context context, JBSize<Integer> viewSize) {
            super(context);
            this.viewSize = viewSize;

            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#919191"));
            paint.setStyle(Paint.Style.FILL);
        }

        @Override
        protected void onDraw(Canvas canvas){
            super.onDraw(canvas);

            // Radius is half the height, centered, so a 13 by 6 view gets a 6-wide dot with 3.5 of
            // space on each side.
            canvas.drawCircle(viewSize.width/2, viewSize.height/2, viewSize.height/2, paint);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Ignores the parent's measure specs and always takes exactly viewSize.
            setMeasuredDimension(viewSize.width, viewSize.height);
        }

        /**
         * Parses a "#rrggbb" string on every call, and invalidate schedules a redraw with the new
         * color.
         */
        public void setCircleColor(String color) {

            paint.setColor(Color.parseColor(color));
            invalidate();
        }
    }
}
