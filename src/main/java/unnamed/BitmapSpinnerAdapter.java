/*
 * Feeds a spinner one row per entry of bitmapIds, each showing that resource decoded to a bitmap.
 * getCount follows the array length and getItemId returns the position. getView inflates a fresh
 * row on every call and ignores the recycled view, so each row decodes its resource again.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class BitmapSpinnerAdapter extends BaseAdapter {

    /**
     * Drawable resource ids in display order, and getView indexes this array by position.
     */
    int[] bitmapIds;
    Context context;

    public BitmapSpinnerAdapter(final Context context, final int[] bitmapIds) {
        this.context = context;
        this.bitmapIds = bitmapIds;
    }

    public final int getCount() {
        return this.bitmapIds.length;
    }

    /**
     * Returns no item object, so callers can get only the position or id.
     */
    public final Object getItem(final int position) {
        return null;
    }

    public final long getItemId(final int position) {
        return position;
    }

    @SuppressLint({"ViewHolder"})
    public final View getView(final int position, final View view, final ViewGroup viewGroup) {
        // Inflating with the parent but attach false gives the row the parent's layout params
        // without adding it to the parent yet.
        final View row = LayoutInflater.from(this.context).inflate(R.layout.spinner2, viewGroup, false);
        ((ImageView) row.findViewById(R.id.imageview123)).setImageBitmap(BitmapFactory.decodeResource(this.context.getResources(), this.bitmapIds[position]));
        return row;
    }
}
