/*
 * Shows icons 72 to 95 of CollageUtils.editToolIcons in a four-column grid. A tap records the
 * absolute icon index in static CollageUtils fields, sets posPrefix and albumName, and then starts
 * either CollageEditActivity or PhotoBaseCustomeGalleryActivity. The next activity gets the choice
 * only from those fields, because the intent carries no extras.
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
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.PhotoBaseCustomeGalleryActivity;

public final class EditGridFragment extends Fragment {
    public static EditGridFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putInt("someInt", 3);
        args.putString("someTitle", text);

        EditGridFragment firstFragment = new EditGridFragment();
        firstFragment.setArguments(args);
        return firstFragment;
    }

    Context context;
    CollageDataAdapter adapter;

    RecyclerView recyclerView;
    CollageDataAdapter.OnItemClickListener listener;

    View rootView;


    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_first, container, false);
        context = getContext();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_data);
        // An Exception thrown during setup leaves the recycler without an adapter, and the view is
        // returned anyway.
        try {
            listener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // layoutIndex is the absolute icon index: 72 plus the tapped position.
                    CollageUtils.layoutTabStart = 72;
                    CollageUtils.layoutIndex = 72 + position;

                    Intent intent;
                    // Positions 0 through 14 (layoutIndex 72 to 86) open the editor with the "edit"
                    // prefix. Positions 15 through 23 open the gallery. Example: position 14 gives
                    // 86 and opens the editor; position 15 gives 87 and opens the gallery.
                    if (CollageUtils.layoutIndex < (72 + 15)) {
                        CollageUtils.albumName = "Collage";
                        // The "edit" prefix is set only on this branch, so an editor launch from
                        // this grid always overwrites any earlier prefix.
                        CollageUtils.posPrefix = "edit";
                        intent = new Intent(context, CollageEditActivity.class);
                    } else {
                        CollageUtils.albumName = "Collage";
                        CollageUtils.posPrefix = "gallery";
                        intent = new Intent(context, PhotoBaseCustomeGalleryActivity.class);
                    }
                    startActivity(intent);
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // i runs from 72 up to 95, giving 24 items, and item position p holds icon 72 + p.
            // This matches the layoutIndex built in onItemClick, so both offsets must change
            // together.
            for (int i = 72; i < (24 + 72); i++) {
                items.add(CollageUtils.editToolIcons[i]);
            }

            // Four columns turn the 24 items into six rows.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);

            recyclerView.setLayoutManager(layoutManager);
            adapter = new CollageDataAdapter(context, items, listener);
            recyclerView.setAdapter(adapter);
        } catch (Exception e) {
            new StringBuilder().append(e.getMessage());
        }
        return rootView;
    }
}
