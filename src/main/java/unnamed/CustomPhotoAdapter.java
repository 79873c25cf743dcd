/*
 * Shows photo paths as thumbnails loaded through ImageLoader, with a check indicator on selected
 * rows. Selection state is split between selectedPosition here and static CollageUtils fields
 * shared with the rest of the app. lastSavedPath takes every tapped path, and when pickMode is 0,
 * selectedPaths holds a toggled set of paths. Each tap updates that state and then rebinds every
 * row so the indicators match it.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * Photo picker list. The indicator follows either the single tapped item or, in
 * CollageUtils.pickMode 0, the shared list of selected paths.
 */
public final class CustomPhotoAdapter extends RecyclerView.Adapter {

    List<String> items;
    Context context;
    LayoutInflater inflater;
    View inflatedView;
    OnItemClickListener listener;
    /**
     * -1 means no row has been tapped yet, so in single-pick mode no indicator shows.
     */
    int selectedPosition = -1;

    public CustomPhotoAdapter(Context context, List<String> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Building an adapter replaces the shared selection list, so paths picked through an
        // earlier adapter are dropped.
        CollageUtils.selectedPaths = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = inflater.inflate(R.layout.photo_item_custome, parent, false);
        return new PhotoViewHolder(inflatedView);
    }

    public final class PhotoViewHolder extends RecyclerView.ViewHolder {

        ImageView image, clickIndicator;
        CardView card;

        public PhotoViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_custome);
            clickIndicator = (ImageView) view.findViewById(R.id.img_click);
            card = (CardView) view.findViewById(R.id.card_view);

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

        ImageLoader.with(context)
                .load(items.get(position))
                .into(photoHolder.image);

        // Single-pick indicator: only the row at the last tapped position shows it.
        if (selectedPosition == position) {
            photoHolder.clickIndicator.setVisibility(View.VISIBLE);
        } else {
            photoHolder.clickIndicator.setVisibility(View.GONE);
        }

        // In selection mode 0 the indicator follows the shared list of selected paths
        if (CollageUtils.pickMode == 0) {

            // Paths compare by String equality, so if the same path appears twice in items, both
            // rows show the indicator.
            if (CollageUtils.selectedPaths.contains(items.get(position).toString())) {
                photoHolder.clickIndicator.setVisibility(View.VISIBLE);
            } else {
                photoHolder.clickIndicator.setVisibility(View.GONE);
            }
        }

        photoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Recorded on every tap, whether or not a listener is set.
                CollageUtils.lastSavedPath = items.get(position);

                if (listener != null) {
                    // selectedPosition moves only when a listener exists, so without one the
                    // single-pick indicator never changes.
                    selectedPosition = position;
                    listener.onItemClick(position);
                }

                if (CollageUtils.pickMode == 0) {
                    // Toggle: tapping a path twice adds it and then removes it, leaving the list
                    // as it was. remove drops only the first equal entry.
                    if (CollageUtils.selectedPaths.contains(items.get(position).toString())) {
                        CollageUtils.selectedPaths.remove(items.get(position).toString());
                    } else {
                        CollageUtils.selectedPaths.add(items.get(position).toString());
                    }
                }

                // Rebinds all rows, because a tap can clear the indicator on another row as well
                // as set it on this one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
