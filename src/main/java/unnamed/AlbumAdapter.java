/*
 * Shows a list of photo albums, one row per BucketInfo, with the album name, its image count in
 * parentheses and a cover image. onCreateViewHolder inflates list_gallery rows and AlbumViewHolder
 * looks up their views once; onBindViewHolder fills them from the albums list and reports row taps
 * to AlbumClickListener by position. The list is held by reference, so the caller's later changes
 * to it show only after a notify call.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class AlbumAdapter extends RecyclerView.Adapter {
    List<BucketInfo> albums;
    /**
     * May be null, in which case row taps are ignored.
     */
    AlbumClickListener listener;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the row most recently inflated; each onCreateViewHolder call replaces it.
     */
    View currentView;

    public AlbumAdapter(Context context, List<BucketInfo> albums, AlbumClickListener listener) {
        this.context = context;
        this.albums = albums;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AlbumViewHolder pressHolder = (AlbumViewHolder) holder;

        pressHolder.nameText.setText(albums.get(position).bucketName);
        // An imageCount of 12 shows as "(12)".
        pressHolder.countText.setText("(" + albums.get(position).imageCount + ")");

        if (albums.get(position).coverPath != null) {
            ImageLoader.with(context).load("file://" + albums.get(position).coverPath).thumbnail(0.5f).into(pressHolder.image);
        } else {
            pressHolder.image.setImageResource(R.drawable.add);
        }

        pressHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is the one captured when the row was bound, and it indexes the
                    // albums list as it stood then.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        currentView = inflater.inflate(R.layout.list_gallery, viewGroup, false);
        return new AlbumViewHolder(currentView);
    }

    public interface AlbumClickListener {
        void onItemClick(int position);
    }

    public final class AlbumViewHolder extends RecyclerView.ViewHolder {
        ImageView image, arrowImage;
        TextView nameText, countText;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.bucketimages);
            this.arrowImage = (ImageView) itemView.findViewById(R.id.list_gallery_album_ib_right_arrow);
            this.nameText = (TextView) itemView.findViewById(R.id.imgname);
            this.countText = (TextView) itemView.findViewById(R.id.imgcount);
        }
    }
}
