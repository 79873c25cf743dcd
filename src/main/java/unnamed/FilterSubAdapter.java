/*
 * Shows the thumbnails of one filter category and applies the matching GPU image filter when one
 * is tapped. FilterMainAdapter builds each instance over CollageUtils.subFilterPaths for the
 * category just tapped. A tap here reads the category from the static
 * CollageUtils.selectedPosition and uses its own adapter position to pick a filter class, which it
 * sets on the static FilterActivity.gpuImageView. Filter class numbers start at 1 while positions
 * start at 0, so position p in a category gives filter p + 1. A category and position pair with no
 * branch only refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.FilterActivity;

public final class FilterSubAdapter extends RecyclerView.Adapter {

    /**
     * Asset paths of this category's thumbnails, one per row.
     */
    ArrayList<String> filterNames;
    Context context;
    LayoutInflater inflater;

    public FilterSubAdapter(Context context, ArrayList<String> filterNames) {
        this.context = context;
        // Stores the given list itself. A later category tap reassigns CollageUtils.subFilterPaths
        // to a new list, which leaves this adapter's list unchanged.
        this.filterNames = filterNames;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // inflatedView holds only the most recently inflated row. attachToRoot is false because
        // RecyclerView adds the view itself.
        inflatedView = inflater.inflate(R.layout.item_filter_sub, parent, false);
        return new SubViewHolder(inflatedView);
    }

    View inflatedView;

    public final class SubViewHolder extends RecyclerView.ViewHolder {

        ImageView filterImage;

        public SubViewHolder(View view) {
            super(view);
            filterImage = (ImageView) view.findViewById(R.id.img_filters);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final SubViewHolder subHolder = (SubViewHolder) holder;
        // Thumbnails are decoded from assets on each bind, so the refresh after every tap decodes
        // them again.
        Bitmap bitmap = CollageUtils.loadAssetBitmap(filterNames.get(position), context);
        subHolder.filterImage.setImageBitmap(bitmap);

        subHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter applied depends on the category selected in the main list
                if (CollageUtils.selectedPosition == 0) {
                    // The category is read when the tap happens, not at bind time, so it reflects
                    // the latest tap in the main list. Category 0 (cute) covers positions 0 to 10;
                    // for example, position 3 applies CuteFilter4.
                    if (position == 0) {
                        // Every tap passes a new filter instance; none is reused across taps.
                        // FilterActivity.gpuImageView must already hold a view when a tap arrives.
                        FilterActivity.gpuImageView.setFilter(new CuteFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter6());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter7());
                        FilterActivity.gpuImageView.setFilter(new CuteFilter7());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter8());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new CuteFilter11());
                    }

                } else if (CollageUtils.selectedPosition == 1) {
                    // Category 1 (elegance) covers positions 0 to 10, giving EleganceFilter1 to
                    // EleganceFilter11.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter6());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter7());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter8());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new EleganceFilter11());
                    }

                } else if (CollageUtils.selectedPosition == 2) {
                    // Category 2 (natural) covers positions 0 to 11, so position 11 applies
                    // NaturalFilter12.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter6());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter8());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter7());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter11());
                    } else if (position == 11) {
                        FilterActivity.gpuImageView.setFilter(new NaturalFilter12());
                    }
                } else if (CollageUtils.selectedPosition == 3) {
                    // Category 3 (sexy) covers positions 0 to 10, with the same 7-before-6 order.
                    // Position 10 applies SexyFilter11.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter6());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter8());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter7());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new SexyFilter11());
                    }

                } else if (CollageUtils.selectedPosition == 4) {
                    // Category 4 (analog) covers positions 0 to 20. For example, position 12 fails
                    // the first twelve tests and applies AnalogFilter13.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter6());
                    } else if (position == 7) {
                        // Here too 7 is tested before 6, and position 6 still reaches
                        // AnalogFilter7.
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter8());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter7());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter11());
                    } else if (position == 11) {
                        // Positions 11 to 20 continue the same pattern, up to AnalogFilter21.
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter12());
                    } else if (position == 12) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter13());
                    } else if (position == 13) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter14());
                    } else if (position == 14) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter15());
                    } else if (position == 15) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter16());
                    } else if (position == 16) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter17());
                    } else if (position == 17) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter18());
                    } else if (position == 18) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter19());
                    } else if (position == 19) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter20());
                    } else if (position == 20) {
                        FilterActivity.gpuImageView.setFilter(new AnalogFilter21());
                    }

                } else if (CollageUtils.selectedPosition == 5) {
                    // Category 5 (art) covers positions 0 to 10.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter6());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter7());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter8());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter9());
                    } else if (position == 9) {
                        // The position is shown in a short toast, turned into text by the string
                        // concatenation, before the filter is set.
                        Toast.makeText(context, "" + position, Toast.LENGTH_SHORT).show();
                        FilterActivity.gpuImageView.setFilter(new ArtFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new ArtFilter11());
                    }
                } else if (CollageUtils.selectedPosition == 6) {
                    // Category 6 (basic) has the longest chain, positions 0 to 21.
                    if (position == 0) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter1());
                    } else if (position == 1) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter2());
                    } else if (position == 2) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter3());
                    } else if (position == 3) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter4());
                    } else if (position == 4) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter5());
                    } else if (position == 5) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter6());
                    } else if (position == 6) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter7());
                    } else if (position == 7) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter8());
                    } else if (position == 8) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter9());
                    } else if (position == 9) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter10());
                    } else if (position == 10) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter11());
                    } else if (position == 11) {
                        // Positions 11 to 21 continue the pattern; position 21 applies
                        // BasicFilter22.
                        FilterActivity.gpuImageView.setFilter(new BasicFilter12());
                    } else if (position == 12) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter13());
                    } else if (position == 13) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter14());
                    } else if (position == 14) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter15());
                    } else if (position == 15) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter16());
                    } else if (position == 16) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter17());
                    } else if (position == 17) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter18());
                    } else if (position == 18) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter19());
                    } else if (position == 19) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter20());
                    } else if (position == 20) {
                        FilterActivity.gpuImageView.setFilter(new BasicFilter21());
                    } else if (position == 21) {
                        // As in the art branch, the position is shown in a toast before the filter
                        // is applied.
                        Toast.makeText(context, "" + position, Toast.LENGTH_SHORT).show();
                        FilterActivity.gpuImageView.setFilter(new BasicFilter22());
                    }

                }
                // Runs after every tap, matched or not, and rebinds all thumbnails. No selection
                // state is kept here, so the rows look the same afterwards.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per listed asset path. If a folder holds more files than its category's chain
        // covers, the extra rows set no filter.
        return filterNames.size();
    }


}
