/*
 * Shows a horizontal strip of images, one per path string in items, each with a close button. A
 * tap on the close button removes that entry from the list the caller passed in and redraws the
 * whole strip, so the caller sees the removal in its own list.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class HorizontalGalleryAdapter extends RecyclerView.Adapter {
    Context context;
    List<String> items;
    LayoutInflater inflater;
    View currentView;

    public HorizontalGalleryAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RemovableViewHolder pressHolder = (RemovableViewHolder) holder;

        ImageLoader.with(context).load(items.get(position)).into(pressHolder.image);
        pressHolder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove(Object) drops the first entry equal to this path, so when the same path
                // appears twice the earlier copy goes even if the later one was tapped.
                items.remove(items.get(position));

                // Rebinding every row also refreshes the positions captured by the other close
                // buttons, which shifted down by one after the removal.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        currentView = inflater.inflate(R.layout.item_data_horizontal_gallery, viewGroup, false);
        return new RemovableViewHolder(currentView);
    }

    public final class RemovableViewHolder extends RecyclerView.ViewHolder {
        ImageView image, closeButton;

        public RemovableViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_view);
            this.closeButton = (ImageView) itemView.findViewById(R.id.img_close);
        }
    }
}
