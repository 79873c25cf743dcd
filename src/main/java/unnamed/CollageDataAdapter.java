/*
 * Displays a list of drawable resource ids as images and reports taps by adapter position. Each
 * row's image comes from imageIds at bind time. A tap goes to the OnItemClickListener given to the
 * constructor, if there is one.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class CollageDataAdapter extends RecyclerView.Adapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Drawable resource ids, one per row. The list's size is the item count, so it must not be
     * null.
     */
    ArrayList<Integer> imageIds;
    OnItemClickListener listener;
    public CollageDataAdapter(Context context, ArrayList<Integer> imageIds,
                              OnItemClickListener listener) {
        this.context = context;
        this.imageIds = imageIds;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflatedView holds only the most recently inflated row. attachToRoot is false because
        // RecyclerView adds the view to the parent itself.
        inflatedView = inflater.inflate(R.layout.item_collage_data, parent, false);
        return new DataViewHolder(inflatedView);
    }

    View inflatedView;

    public final class DataViewHolder extends RecyclerView.ViewHolder {

        ImageView image;

        public DataViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.img_view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DataViewHolder dataHolder = (DataViewHolder) holder;
        // Each id must name a drawable resource, which setImageResource loads into the row.
        dataHolder.image.setImageResource(imageIds.get(position));

        dataHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }
    /**
     * Implemented by the owner to learn which position was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
