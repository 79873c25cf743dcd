/*
 * A fixed-size button for the home title area, placed by X/Y translation rather than by a parent
 * layout pass. Its image, title and dot badge are each created lazily by their setter on first
 * use. Each setter builds its child only once, so later setImage or setTitle calls with new
 * content are ignored. setTitleColor needs setTitle to have run first.
 */
package com.privodex.Moldiv.main.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.main.util.UIColor;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.control.ui.JBCTextView;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

public class HomeMenuTopButton extends JBCBaseLayout {
    private final String TAG = "HomeMenuTopButton";

    private ImageView imageView;
    private JBCTextView titleView;
    private ImageView badgeView;

    public boolean badge;
    private Point badgeOffset;

    public HomeMenuTopButton(Context context, Rect bounds) {
        super(context);

        // Layout params are set and the view is measured at once, so the setters can read
        // getMeasuredWidth and getMeasuredHeight for their children; the translation puts the view
        // at the top-left corner of bounds.
        setLayoutParams(new ViewGroup.LayoutParams(bounds.width(), bounds.height()));
        measure(
                MeasureSpec.makeMeasureSpec(bounds.width(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(bounds.height(), MeasureSpec.EXACTLY)
        );

        setX(bounds.left);
        setY(bounds.top);
    }

    /**
     * Only the first drawable takes effect; it fills the whole button and is inserted just before
     * the current last child.
     */
    public void setImage(Drawable drawable) {
        if(imageView == null) {
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
            imageView = new ImageView(getContext());
            imageView.setImageDrawable(drawable);

            addView(imageView, getChildCount() - 1, viewLayoutParams);
        }
    }

    /**
     * The title fills the whole button, centred, with size in pixels; it is added at index 0 so it
     * sits beneath any child added later.
     */
    public void  setTitle(String title, int color, float size){
        if(titleView == null) {
            ViewGroup.LayoutParams viewLayoutParams = new ViewGroup.LayoutParams(getMeasuredWidth(), getMeasuredHeight());
            titleView = new JBCTextView(getContext(), true);
            titleView.setText(title);
            titleView.setTextColor(color);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            titleView.setGravity(Gravity.CENTER);
            addView(titleView, 0, viewLayoutParams);
        }
    }

    public void setTitleColor(int color){
        titleView.setTextColor(color);
    }

    /**
     * On the first call, draws a red filled oval into a bitmap sized to the badge bounds.
     * setBadgeOffset must be called before this.
     */
    public void setBadge(boolean badge) {
        if (badgeView == null) {

            Rect viewBounds = getMenuBadgeViewBounds();
            Bitmap bitmap = Bitmap.createBitmap(viewBounds.width(),viewBounds.height(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(UIColor.UIPointColorType.RED_BADGE.asColor());

            RectF rectF = new RectF(0, 0, viewBounds.width(), viewBounds.height());
            canvas.drawOval(rectF, paint);

            ViewGroup.LayoutParams badgeViewLayoutParams = new ViewGroup.LayoutParams(viewBounds.width(), viewBounds.height());

            badgeView = new ImageView(getContext());
            badgeView.setImageBitmap(bitmap);
            badgeView.setLayoutParams(badgeViewLayoutParams);
            // Placed by translation, the same way this button itself is positioned.
            badgeView.setX(viewBounds.left);
            badgeView.setY(viewBounds.top);

            addView(badgeView);
        }

        this.badge = badge;
        badgeView.setVisibility(this.badge ? View.VISIBLE : View.INVISIBLE);
    }

    public void setBadgeOffset(Point badgeOffset) {
        this.badgeOffset = badgeOffset;
    }

    /**
     * The badge starts at the right edge plus badgeOffset.x, so a negative x pulls it back over
     * the button; tablets get a 7-unit dot and other screens 5. For example, width 40, offset (-6,
     * 4) and unscaled pixels on a phone give Rect(34, 4, 39, 9).
     */
    private Rect getMenuBadgeViewBounds() {
        int left;
        int top;

        if (JBDevice.getScreenType().isTablet()) {
            left = getMeasuredWidth() + badgeOffset.x;
            top  = badgeOffset.y;

            return new Rect(left, top, left + JBResource.getPxInt(7), top + JBResource.getPxInt(7));
        }
        else {
            left = getMeasuredWidth() + badgeOffset.x;
            top  = badgeOffset.y;

            return new Rect(left, top, left + JBResource.getPxInt(5), top + JBResource.getPxInt(5));
        }
    }
}
