/*
 * Shows thumbnails for MegazinModel.Datum entries, loading each entry's thumb into a row inflated
 * from item_data. Row taps are passed on as positions to MegazinClickListener, leaving the lookup
 * of the chosen entry to the listener. MegazinViewHolder finds the row's image view once so
 * binding only loads into it.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.privodex.Moldiv.model.MegazinModel;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class MegazinAdapter extends RecyclerView.Adapter {
    ArrayList<MegazinModel.Datum> items;
    /**
     * May be null, in which case taps do nothing.
     */
    MegazinClickListener listener;
    Context context;
    LayoutInflater inflater;
    /**
     * Holds the most recently inflated row, replaced on each onCreateViewHolder call.
     */
    View currentView;

    public MegazinAdapter(Context context, ArrayList<MegazinModel.Datum> items, MegazinClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MegazinViewHolder pressHolder = (MegazinViewHolder) holder;

        ImageLoader.with(context).load(items.get(position).thumb).into(pressHolder.image);

        pressHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time; if items changes without a notify
                    // call, it can name a different entry than the one shown.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        currentView = inflater.inflate(R.layout.item_data, viewGroup, false);
        return new MegazinViewHolder(currentView);
    }

    public interface MegazinClickListener {
        void onItemClick(int position);
    }

    public final class MegazinViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public MegazinViewHolder(View itemView) {
            super(itemView);
            this.image = (ImageView) itemView.findViewById(R.id.img_view);
        }
    }
}
