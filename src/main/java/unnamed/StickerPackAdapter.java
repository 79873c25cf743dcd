/*
 * Binds each StickerModel's banner into a row through ImageLoader and reports taps as list
 * positions. The list is held by reference, so a reported position indexes the same list the
 * caller passed in.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.model.StickerModel;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

/**
 * List of downloadable sticker packs showing each pack's banner. It only reports the tapped
 * position and leaves all handling to the listener.
 */
public final class StickerPackAdapter extends RecyclerView.Adapter {
    ArrayList<StickerModel> items;
    OnItemClickListener listener;
    Context context;
    LayoutInflater inflater;

    public StickerPackAdapter(Context context, ArrayList<StickerModel> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new PackViewHolder(inflater.inflate(R.layout.item_data, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PackViewHolder packHolder = (PackViewHolder) holder;
        // The banner is requested again on every bind; the row's previous image is not cleared
        // here before the new load.
        ImageLoader.with(context).load(items.get(position).banner).into(packHolder.banner);
        packHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a tap does nothing.
                if (listener != null) {
                    // Reports the position captured at this bind, not the holder's current adapter
                    // position, so it stays right only while the list is unchanged or rebound.
                    listener.onItemClick(position);
                }
            }
        });
    }

    /**
     * Receives the position within the list given to the constructor.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public final class PackViewHolder extends RecyclerView.ViewHolder {
        ImageView banner;

        public PackViewHolder(View itemView) {
            super(itemView);
            this.banner = (ImageView) itemView.findViewById(R.id.img_view);
        }
    }
}
