/*
 * Shows images from file path strings in photo_item_gallery rows and reports taps as positions to
 * a GalleryClickListener. The adapter only reads the paths list, so after the caller changes that
 * list the rows match it only once a notify method is called.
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

public final class PhotoGalleryAdapter extends RecyclerView.Adapter {
    /**
     * A final reference to the caller's list: the reference cannot change, but the caller can
     * still edit the contents.
     */
    private final ArrayList<String> paths;
    /**
     * May be null, in which case row taps are ignored.
     */
    GalleryClickListener listener;
    Context context;
    LayoutInflater inflater;
    View currentView;

    public PhotoGalleryAdapter(Context context, ArrayList<String> paths, GalleryClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        GalleryViewHolder pressHolder = (GalleryViewHolder) viewHolder;

        ImageLoader.with(context).load(paths.get(i)).into(pressHolder.image);
        pressHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // i is the position captured when the row was bound and indexes paths as it
                    // stood then.
                    listener.onItemClick(i);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        currentView = inflater.inflate(R.layout.photo_item_gallery, viewGroup, false);
        return new GalleryViewHolder(currentView);
    }

    public interface GalleryClickListener {
        void onItemClick(int position);
    }

    public final class GalleryViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;

        public GalleryViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_custome);
        }
    }
}
