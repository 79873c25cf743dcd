/*
 * Shows filter categories as asset thumbnails; each row holds a hidden horizontal RecyclerView for
 * that category's filters. Tapping a row stores its position in the static
 * CollageUtils.selectedPosition and lists the matching asset folder into
 * CollageUtils.subFilterPaths. It then builds a FilterSubAdapter over that list, attaches it to
 * the row's nested list and rebinds every row. On rebind, only the row whose position equals
 * selectedPosition keeps its nested list visible. FilterSubAdapter reads the same selectedPosition
 * to choose which filter family a tap applies, so the category order here must match its branches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

public final class FilterMainAdapter extends RecyclerView.Adapter {

    /**
     * Asset paths of the category thumbnails. Row order fixes the category index that both
     * adapters use.
     */
    ArrayList<String> filterNames;
    Context context;
    LayoutInflater inflater;
    /**
     * Adapter for the most recently opened category. It stays null until the first tap on rows 0
     * to 6.
     */
    FilterSubAdapter subAdapter;

    public FilterMainAdapter(Context context, ArrayList<String> filterNames) {
        this.context = context;
        this.filterNames = filterNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        inflatedView = inflater.inflate(R.layout.item_filter_main, parent, false);
        return new MainViewHolder(inflatedView);
    }

    View inflatedView;

    public final class MainViewHolder extends RecyclerView.ViewHolder {

        ImageView filterImage;
        RecyclerView subRecyclerView;

        public MainViewHolder(View view) {
            super(view);
            filterImage = (ImageView) view.findViewById(R.id.img_filter);
            subRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_filter_sub);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MainViewHolder mainHolder = (MainViewHolder) holder;
        // The bitmap is decoded from assets on every bind, including each rebind after a tap.
        Bitmap bitmap = CollageUtils.loadAssetBitmap(filterNames.get(position), context);
        mainHolder.filterImage.setImageBitmap(bitmap);
        // Compares against the shared static value, so a selection made before this adapter was
        // built still opens that row.
        if (CollageUtils.selectedPosition == position) {
            mainHolder.subRecyclerView.setVisibility(View.VISIBLE);
            // notifyDataSetChanged may bind this row to another view than the tapped one.
            if (mainHolder.subRecyclerView.getAdapter() != subAdapter) {
                // Setting the adapter only when it differs means a row that already shows the list
                // does not get its adapter replaced on every rebind.
                mainHolder.subRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                mainHolder.subRecyclerView.setAdapter(subAdapter);
            }
        } else {
            mainHolder.subRecyclerView.setVisibility(View.GONE);
        }

        mainHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stored before the category switch so the rebind below opens this row. It changes
                // even for positions past 6.
                CollageUtils.selectedPosition = position;

                // Positions 0 to 6 each map to one asset folder under filter/, in the order
                // FilterSubAdapter uses: 0 cute, 1 elegance, 2 natural, 3 sexy, 4 analog, 5 art, 6
                // basic.
                if (position == 0) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    // For example, tapping row 0 lists the files of filter/beautyfilter_cute, and
                    // FilterSubAdapter then maps the thumbnail at position 0 to CuteFilter1.
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/beautyfilter_cute");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    // The layout manager is set here, before setAdapter runs after the branch, so
                    // the nested list lays its items out horizontally.
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 1) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/beautyfilter_elegance");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 2) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/beautyfilter_natural");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 3) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/beautyfilter_sexy");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 4) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    // Row 4 lists filter/filter_analog, for which FilterSubAdapter maps positions
                    // 0 to 20.
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/filter_analog");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 5) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/filter_art");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else if (position == 6) {
                    CollageUtils.subFilterPaths = new ArrayList<>();
                    CollageUtils.subFilterPaths = CollageUtils.listAssetFiles(context, "filter/filter_basic");
                    LinearLayoutManager manager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
                    mainHolder.subRecyclerView.setLayoutManager(manager);
                    subAdapter = new FilterSubAdapter(context, CollageUtils.subFilterPaths);

                } else {
                    // No filter category for this position: only refresh the list
                    notifyDataSetChanged();
                    // Returning here skips setAdapter, so this row's nested list keeps whatever
                    // adapter it had. The refresh above still collapses the other rows.
                    return;
                }
                // The adapter is attached to the tapped row's nested list; a rebind moves it with the row.
                mainHolder.subRecyclerView.setAdapter(subAdapter);
                // Rebinds every row, so the previously opened row is hidden and this one is shown.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per category thumbnail. Rows past 6 are displayed but open no filter list.
        return filterNames.size();
    }
}
