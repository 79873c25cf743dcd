/*
 * Builds the thumbnails for one page of twenty collage layouts and binds them to grid cells. The
 * constructor builds a StateListDrawable for each cell from the layout at index page*20+cell.
 * getView takes the drawable for its position, sets selected and enabled state, and grays out
 * cells on locked pages. clearStateList recycles the bitmaps, and from then on getView shows empty
 * cells. Cell size comes from whatever setItemSize last stored.
 */
package com.privodex.Moldiv.main.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutThumbnailCreator;
import com.privodex.lib.control.inapp.JBCInAppService;
import velderex.photomixer.photoeditor.collagemaker.R;

import java.util.ArrayList;

public class FrameListAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Cells per page, and also the stride between pages' layout indices, so page 2 cell 3 maps to
     * layout 43.
     */
    public static final int FRAME_COUNT_SINGLE_PAGE = 20;
    public static final int PREMIUM_PAGE_START_POSITION = 4;
    private int viewSize;
    private int halfPadding;
    /**
     * Zero-based page index, used both for the layout offset and for the lock and selection checks
     * in getView.
     */
    private int page_position;
    /**
     * Set by clearStateList; once true, getView shows empty cells instead of reading the emptied
     * list.
     */
    private boolean isClear = false;
    /**
     * One drawable per cell position, possibly null, filled only in the constructor.
     */
    private ArrayList<StateListDrawable> state_list = new ArrayList<StateListDrawable>();


    public FrameListAdapter(Context context, int page_position)
    {
        this.page_position = page_position;
        mInflater = LayoutInflater.from(context);

        for(int index = 0; index < FRAME_COUNT_SINGLE_PAGE; index++) {
            try {
                // A layout whose thumbnail fails gets a null entry, so later positions stay
                // aligned with their cells.
                state_list.add(createStateDrawable(context, (page_position * FRAME_COUNT_SINGLE_PAGE) + index));
            } catch (Exception e) {
                state_list.add(null);
            }
        }
    }

    /**
     * Makes a normal and a selected thumbnail of the layout at absolute index row.
     * StateListDrawable picks the first entry whose states all match, so the empty state set must
     * stay last as the catch-all. Because getView sets enabled together with selected, a cell that
     * is neither falls through to the normal thumbnail.
     */
    private StateListDrawable createStateDrawable(Context context, int row)
    {
        StateListDrawable state_drawable = new StateListDrawable();

        Bitmap nor_bitmap =  LayoutThumbnailCreator.createLayoutThumbnail(LayoutManager.sharedInstance().layoutAt(row), LayoutThumbnailCreator.ThumbnailType.LIST_NORMAL, 0, 120);
        Bitmap selected_bitmap = LayoutThumbnailCreator.createLayoutThumbnail(LayoutManager.sharedInstance().layoutAt(row), LayoutThumbnailCreator.ThumbnailType.LIST_SELECTED, 0, 120);

        BitmapDrawable selected_drawable = new BitmapDrawable(context.getResources(), selected_bitmap);
        state_drawable.addState(new int[]{android.R.attr.state_selected}, selected_drawable);
        state_drawable.addState(new int[]{android.R.attr.state_pressed}, selected_drawable);
        state_drawable.addState(new int[]{android.R.attr.state_focused}, selected_drawable);
        state_drawable.addState(new int[]{android.R.attr.state_enabled}, selected_drawable);
        state_drawable.addState(new int[] {}, new BitmapDrawable(context.getResources(), nor_bitmap));

        return state_drawable;
    }

    /**
     * Recycles each child's bitmap and nulls its slot; every non-null child is cast to
     * BitmapDrawable. A slot whose bitmap is already recycled is left in place.
     */
    private void removeBitmap(DrawableContainer.DrawableContainerState drawable_container) {

        Drawable[] drawables = drawable_container.getChildren();
        for(int i=0; i<drawables.length; i++) {
            if (drawables[i] != null) {
                Bitmap bitmap = ((BitmapDrawable)drawables[i]).getBitmap();
                if (bitmap != null) {
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                        drawables[i]=null;
                    }
                }
            }
        }
    }

    /**
     * isClear is raised before recycling so getView never draws recycled bitmaps. The bitmaps are
     * reached through each drawable's shared constant state. No method refills the list
     * afterwards.
     */
    public void clearStateList() {

        isClear = true;
        if(state_list != null) {
            for(int i=0; i<state_list.size(); i++) {
                if (state_list.get(i) != null) {
                    removeBitmap( (DrawableContainer.DrawableContainerState)state_list.get(i).getConstantState() );
                }
            }
            state_list.clear();
        }
    }

    @Override
    public int getCount()
    {
        // Always twenty, however many entries were built successfully.
        return FRAME_COUNT_SINGLE_PAGE;
    }

    @Override
    public Object getItem(int pos)
    {
        return null;
    }

    @Override
    public long getItemId(int pos)
    {
        return pos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)	//해당 항목에 포함된 뷰를 설정한다.
    {
        Frame_ViewHolder holder = null;

        // A recycled view is reused only if it has an id; one with -1 (View.NO_ID) is replaced by
        // a fresh inflation.
        if (convertView != null && convertView.getId() != -1)
        {
            holder = (Frame_ViewHolder)convertView.getTag();
        }
        else
        {
            holder = new Frame_ViewHolder();
            convertView = mInflater.inflate(R.layout.frame_list_item_edit, parent, false);
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        }

        // Example: item 100 and padding 10 give a 110 square with a 5 inset on each side; the
        // params are reapplied only when the width differs.
        if(convertView.getWidth() != viewSize)
        {
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(viewSize,viewSize);
            holder.image.setPadding(halfPadding,halfPadding,halfPadding,halfPadding);
            holder.image.setLayoutParams(param);
        }

        // Pages 8 and up are locked unless this in-app item is owned. Locked cells are never
        // selected or enabled, so they show the normal thumbnail, tinted gray.
        if(page_position >= 8 && !JBCInAppService.getOwnedInApp("moldiv.iap001.frame"))
        {
            //열리지 않은 프레임 부분
            holder.image.setSelected(false);
            holder.image.setEnabled(false);

            if(isClear) {
                holder.image.setImageDrawable(null);
            }
            else {
                // If the list is short, a missing position shows no image instead of throwing.
                try {
                    holder.image.setImageDrawable(state_list.get(position));

                } catch (Exception e) {
                    holder.image.setImageDrawable(null);
                }
            }

            try {
                // SRC_IN with opaque gray turns every visible pixel gray while keeping its alpha.
                // When the cell has no drawable, getDrawable returns null and the exception is
                // swallowed.
                holder.image.getDrawable().setColorFilter(Color.argb(255, 180, 180, 180), PorterDuff.Mode.SRC_IN);
            } catch (Exception e) {
            }

        }
        else
        {
            //일반 프레임 부분
            if (((CollageActivity.cachedFrameItemPosition != -1) && (page_position == 0 && (position == CollageActivity.cachedFrameItemPosition)))
                    || ((CollageActivity.cachedFrameItemPosition == -1) && (page_position == CollageActivity.selectedFramePagePosition) && (position == CollageActivity.selectedFrameItemPosition)))
            {
                holder.image.setSelected(true);
                holder.image.setEnabled(true);
            }
            else
            {
                holder.image.setSelected(false);
                holder.image.setEnabled(false);
            }

            if(isClear) {
                holder.image.setImageDrawable(null);
            }
            else {
                // This branch reads the list directly, so it relies on the list holding an entry,
                // possibly null, for every position.
                holder.image.setImageDrawable(state_list.get(position));
            }

            // Drawables are shared per position, so this removes any gray filter left from a time
            // this page was drawn locked.
            if (holder.image.getDrawable() != null) {
                holder.image.getDrawable().setColorFilter(null);
            }
        }
        holder.image.invalidate();
        return convertView;
    }

    /**
     * Example: item 100 and padding 10 store viewSize 110 and halfPadding 5.
     */
    public void setItemSize(int item_size, int padding) {

        halfPadding = padding/2;
        viewSize = item_size + padding;
    }

    class Frame_ViewHolder
    {
        ImageView image;

        private Frame_ViewHolder() {}
    }
}
