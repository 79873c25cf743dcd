/*
 * Feeds a spinner one row per entry of resourceIds, and the ImageView loads each entry by its
 * resource id. getView inflates a new row on every call and ignores the recycled view. getItem
 * returns null, and getItemId returns the position.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class ResourceSpinnerAdapter extends BaseAdapter {

    Context context;
    int[] resourceIds;

    public ResourceSpinnerAdapter(final Context context, final int[] resourceIds) {
        this.context = context;
        this.resourceIds = resourceIds;
    }

    public final int getCount() {
        return this.resourceIds.length;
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
        ((ImageView) row.findViewById(R.id.imageview123)).setImageResource(this.resourceIds[position]);
        return row;
    }
}
