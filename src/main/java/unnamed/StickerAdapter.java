/*
 * Binds sticker paths to grid cells: paths starting with "/" load through ImageLoader, and any
 * other path loads from the assets. The picked set is the static CollageUtils.stickerPaths, so a
 * cell's mark on bind reflects picks made before this grid existed. Each tap toggles the path in
 * that set, refreshes only that cell's mark and then tells the listener.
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

/**
 * Grid of stickers, given as asset paths or, after a pack download, as file paths. A tap picks or
 * unpicks the sticker in CollageUtils.stickerPaths, which the editors add to their sticker layer
 * when the picker returns; picked stickers carry a mark.
 */
public final class StickerAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, not copied, so later changes to the caller's list show only after a
     * notify call.
     */
    ArrayList<String> paths;
    StickerClickListener listener;
    Context context;
    LayoutInflater inflater;

    public StickerAdapter(Context context, ArrayList<String> paths, StickerClickListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(inflater.inflate(R.layout.photo_item_custome, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final StickerViewHolder stickerHolder = (StickerViewHolder) holder;
        final String path = paths.get(position);
        // A leading slash means a file on disk, such as a downloaded pack sticker; anything else
        // counts as an asset name.
        if (path.startsWith("/")) {
            ImageLoader.with(context).load(path).into(stickerHolder.image);
        } else {
            stickerHolder.image.setImageBitmap(CollageUtils.loadAssetBitmap(path, context));
        }
        // Set on every bind because a recycled holder still carries the mark of the sticker it
        // showed before.
        stickerHolder.mark.setVisibility(CollageUtils.stickerPaths.contains(path) ? View.VISIBLE : View.GONE);
        // Each bind replaces the click listener, so a recycled cell's taps act on the path it
        // shows now.
        stickerHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contains is checked first, so a tap never adds the same path twice, and a second
                // tap removes it again.
                if (CollageUtils.stickerPaths.contains(path)) {
                    CollageUtils.stickerPaths.remove(path);
                } else {
                    CollageUtils.stickerPaths.add(path);
                }
                stickerHolder.mark.setVisibility(CollageUtils.stickerPaths.contains(path) ? View.VISIBLE : View.GONE);
                // The listener is optional; the pick is recorded in stickerPaths even when it is
                // null.
                if (listener != null) {
                    listener.onStickerClick(path);
                }
            }
        });
    }

    /**
     * Told of each tapped sticker.
     */
    public interface StickerClickListener {
        void onStickerClick(String path);
    }

    public final class StickerViewHolder extends RecyclerView.ViewHolder {
        ImageView image, mark;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_custome);
            this.mark = (ImageView) itemView.findViewById(R.id.img_click);
        }
    }
}
