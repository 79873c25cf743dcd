/*
 * Lists promoted apps from AppItem.FilterItem entries, each row showing an app name and an icon
 * loaded through ImageLoader. Tapping a row's download button opens that entry's appLink with an
 * ACTION_VIEW intent if CollageUtils.isNetworkConnected reports a connection, and otherwise only
 * shows a toast. Rows are inflated from item_download, and DownloadViewHolder looks up their views
 * once so that binding only fills them in.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class DownloadAdapter extends RecyclerView.Adapter {
    ArrayList<AppItem.FilterItem> items;
    Context context;
    LayoutInflater inflater;
    int position = 0;
    /**
     * Holds the row most recently inflated; each onCreateViewHolder call overwrites it.
     */
    View currentView;

    public DownloadAdapter(Context context, ArrayList<AppItem.FilterItem> list) {
        this.context = context;
        this.items = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        DownloadViewHolder pressHolder = (DownloadViewHolder) holder;

        pressHolder.appNameText.setText(items.get(position).appName);
        ImageLoader.with(context).load(items.get(position).appIcon).into(pressHolder.thumbnail);

        // Only the download button gets a listener, so taps elsewhere on the row do nothing
        // through this adapter.
        pressHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked at tap time, not at bind time, so a row bound while
                // offline works once a connection comes back.
                if (CollageUtils.isNetworkConnected(context)) {
                    // appLink is handed to ACTION_VIEW, so whichever installed app handles that
                    // uri's scheme opens it.
                    Uri uri = Uri.parse(items.get(position).appLink);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // setFlags replaces any flags the intent already held, leaving exactly these
                    // two set before the activity starts.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Please Connect Internet Connection", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        currentView = inflater.inflate(R.layout.item_download, viewGroup, false);
        return new DownloadViewHolder(currentView);
    }

    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        TextView appNameText, downloadButton;
        ImageView thumbnail;
        RelativeLayout rootLayout;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            // downloadButton is a TextView under the img_download id; the cast throws
            // ClassCastException if the layout gives that id to another kind of view.
            this.downloadButton = (TextView) itemView.findViewById(R.id.img_download);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb);
            this.appNameText = (TextView) itemView.findViewById(R.id.txt_app_name);
            this.rootLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout);
        }
    }
}
