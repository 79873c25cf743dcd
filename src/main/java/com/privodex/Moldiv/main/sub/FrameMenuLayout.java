/*
 * Holds a vertical menu whose rows are set up once, after the first layout pass, and tracks
 * touches in raw screen coordinates. Touch down and move highlight the row under the finger. On
 * lift, the highlights are cleared and the delegate gets the MenuName tag of the row under the
 * finger, or null. Hit testing pairs the i-th child with the i-th menu_list entry, so children
 * must be added in list order.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.others.Util;
import com.privodex.Util.OSVersionException;

import java.util.ArrayList;

public class FrameMenuLayout extends RelativeLayout
{
    private MenuDelegate menu_listener;
    private ArrayList<String> menu_list = new ArrayList<String>();
    /**
     * Row height is 50 dp in pixels, and the font is 30% of it converted to sp; at density 2 that
     * is 100 px and a 30 px font.
     */
    private int height_size;
    private float font_size = 0.0F;
    private float textViewSize = 0.0F;
    /**
     * Drawable resource ids, one per menu_list entry; the layout listener reads index 0, so the
     * array must be filled before the first layout.
     */
    private Integer[] image_index = new Integer[0];
    private final int item_id = 32768;

    public FrameMenuLayout(Context context) {
        super(context);

        this.height_size = ((int)Util.changeDipToPixels(context, 50));
        this.font_size = Util.changePixelsToSp(context, this.height_size * 0.3F);
        getMenuListFromArray();

        final FrameMenuLayout layout = this;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            public void onGlobalLayout()
            {
                // The listener removes itself on the first callback, so the rows are set up once
                // rather than on every later layout.
                OSVersionException.removeOnGlobalLayoutListener(layout, this);

                Resources res = context.getResources();
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // Decodes only the bounds, without allocating pixels, to learn the icon's width.
                opt.inJustDecodeBounds = true;

                BitmapFactory.decodeResource(res, FrameMenuLayout.this.image_index[0].intValue(), opt);

                // Text room is the view width minus 90% of the icon width; for example, 400 wide
                // with an 80 icon gives 328.
                FrameMenuLayout.this.textViewSize = (FrameMenuLayout.this.getWidth() - opt.outWidth * 0.9F);

                LayoutInflater inflater = LayoutInflater.from(FrameMenuLayout.this.getContext());

                for (int i = 0; i < FrameMenuLayout.this.menu_list.size(); i++) {
                    FrameMenuLayout.this.addImageView(inflater, i);
                }
            }
        });
    }

    /**
     * Sets up the icon and label for one row, shrinking the label's font when its measured width
     * exceeds the text room.
     */
    private void addImageView(LayoutInflater inflater, int row)
    {
        final Setting_ViewHolder holder  = new Setting_ViewHolder();

        holder.text.setGravity(Gravity.CENTER_VERTICAL);

        holder.image.setImageResource(this.image_index[row].intValue());

        holder.text.setText(this.menu_list.get(row));
        holder.text.setTextSize(this.font_size);

        float text_width = holder.text.getPaint().measureText(this.menu_list.get(row));

        // Shrink the font so the label fits the available width
        if (text_width > this.textViewSize) {
            // Text width scales linearly with size; a label measuring 400 at font 15 with 328 room
            // becomes 15 * 0.82 = 12.3.
            holder.text.setTextSize(this.font_size * (this.textViewSize / text_width));
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private void getMenuListFromArray()
    {
    }

    private void setChildSelectedStateAlpha(View v, boolean viewIsSelected)
    {
    }

    /**
     * Uses the enum constant with the same ordinal, so row order must match MenuName order; a row
     * past the enum's length throws.
     */
    private MenuName setTag(View v, int row)
    {
        MenuName tag = MenuName.values()[row];
        v.setTag(tag);

        return tag;
    }

    /**
     * Highlights each row whose global visible rectangle contains the point and clears all the
     * others.
     */
    private void setTouchedItemToggle(int x, int y)
    {
        for (int ii = 0; ii < this.menu_list.size(); ii++)
        {
            View item = getChildAt(ii);
            Rect hitRect = new Rect();
            item.getGlobalVisibleRect(hitRect);

            if (hitRect.contains(x, y))
            {
                setChildSelectedStateAlpha(item, true);
                item.setSelected(true);
            }
            else
            {
                setChildSelectedStateAlpha(item, false);
                item.setSelected(false);
            }
        }
    }

    /**
     * Returns the first shown row containing the point, or null; rows hidden with GONE, like the
     * upgrade row, never match.
     */
    public View checkSelectedItem(int x, int y)
    {
        View item = null;
        for (int ii = 0; ii < this.menu_list.size(); ii++)
        {
            View checkView = getChildAt(ii);
            if (checkView.isShown())
            {
                Rect hitRect = new Rect();
                checkView.getGlobalVisibleRect(hitRect);
                if (hitRect.contains(x, y))
                {
                    item = checkView;
                    break;
                }
            }
        }
        return item;
    }

    public final FrameMenuLayout.MenuName getSelectedMenuName(int x, int y)
    {
        View checkView = checkSelectedItem(x, y);
        if (checkView == null) {
            return null;
        }
        return (FrameMenuLayout.MenuName)checkView.getTag();
    }

    /**
     * Returns true for every event, so the touch sequence stays with this view. setMenuListener
     * must have been called before the first lift.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        int touchX = (int)event.getRawX();
        int touchY = (int)event.getRawY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setTouchedItemToggle(touchX, touchY);

                break;
            case MotionEvent.ACTION_MOVE:
                setTouchedItemToggle(touchX, touchY);

                break;
            case MotionEvent.ACTION_UP:
                // Highlights are cleared before the callback, so the delegate sees the menu at
                // rest.
                setSelectedOff();

                this.menu_listener.onMenuAction(getSelectedMenuName(touchX, touchY));

                break;
        }

        return true;
    }

    public void setMenuListener(FrameMenuLayout.MenuDelegate listener)
    {
        this.menu_listener = listener;
    }

    public void setSelectedOff()
    {
        for (int ii = 0; ii < this.menu_list.size(); ii++)
        {
            View item = getChildAt(ii);
            setChildSelectedStateAlpha(item, false);
            item.setSelected(false);
        }
    }

    public static enum MenuName
    {
        MENU_OFF,
        RESET_DATA,
        UPGRADE,
        TUTORIAL,
        INSPIRATION,
        LINK_FACEBOOK,
        LINK_PICSPLAY,
        RATE_REVIEW;
    }

    public static abstract interface MenuDelegate
    {
        public abstract void onMenuAction(FrameMenuLayout.MenuName menuName);
    }

    class Setting_ViewHolder
    {
        ImageView image;
        ImageView newImage;
        TextView text;
        ImageView line;

        private Setting_ViewHolder() {}
    }

    /**
     * Hides the first row tagged UPGRADE and stops; every child checked before it needs a non-null
     * tag.
     */
    public void updateMenuLayout()
    {
        final int childCount = getChildCount();
        for (int ii = 0; ii < childCount; ii++)
        {
            View item = getChildAt(ii);
            if (item.getTag().equals(FrameMenuLayout.MenuName.UPGRADE))
            {
                item.setVisibility(RelativeLayout.GONE);
                return;
            }
        }
    }
}
