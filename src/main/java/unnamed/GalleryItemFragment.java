/*
 * Shows a four-column grid of every editToolIcons entry from position 120 to the end of the array.
 * A tap records the chosen position and a "gallery" prefix in static CollageUtils fields, then
 * opens PhotoBaseCustomeGalleryActivity instead of the editor. As in the sibling tabs,
 * onCreateView wires the view, listener and adapter together, and the next screen is reached only
 * through shared static state.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.PhotoBaseCustomeGalleryActivity;

public final class GalleryItemFragment extends Fragment {
    Context context;
    CollageDataAdapter adapter;
    CollageDataAdapter.OnItemClickListener clickListener;
    RecyclerView recyclerView;
    View rootView;

    /**
     * Returns a fragment whose arguments Bundle holds the int 4 under "someInt" and the given
     * title under "someTitle".
     */
    public static GalleryItemFragment newInstance(String someTitle) {
        GalleryItemFragment fragment = new GalleryItemFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", 4);
        args.putString("someTitle", someTitle);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first, container, false);
        context = getContext();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_data);
        try {
            this.clickListener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int pos) {
                    // Positions are offset by the first icon index shown in this tab
                    CollageUtils.layoutTabStart = 120;
                    // Tapping the fourth cell (pos 3) stores 123, which is the editToolIcons index
                    // of that cell's icon.
                    CollageUtils.layoutIndex = pos + 120;
                    // Of these tabs, only this one assigns posPrefix. After a tap here it stays
                    // "gallery" through later taps in the other tabs until something else assigns
                    // it.
                    CollageUtils.posPrefix = "gallery";
                    CollageUtils.albumName = "Collage";
                    // All four fields are set before the activity starts, so it opens with this
                    // tap's values in place.
                    startActivity(new Intent(context, PhotoBaseCustomeGalleryActivity.class));
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // Unlike the other tabs, this range ends at editToolIcons.length. An array of 130
            // entries gives 10 cells, and one of 120 or fewer gives an empty grid.
            for (int i = 120; i < CollageUtils.editToolIcons.length; i++) {
                items.add(CollageUtils.editToolIcons[i]);
            }
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            this.recyclerView.setLayoutManager(layoutManager);
            this.adapter = new CollageDataAdapter(context, items, this.clickListener);
            this.recyclerView.setAdapter(this.adapter);
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
        }
        return this.rootView;
    }
}
