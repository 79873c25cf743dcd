/*
 * Shows icons 96 to 119 of CollageUtils.editToolIcons in a four-column grid. Every tap sets the
 * static CollageUtils fields and starts PhotoBaseCustomeGalleryActivity, whichever item was
 * chosen. The bundle that newInstance fills is not read in onCreateView.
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

public final class PhotoGridFragment extends Fragment {
    public static PhotoGridFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putInt("someInt", 4);
        args.putString("someTitle", text);

        PhotoGridFragment firstFragment = new PhotoGridFragment();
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
        // An Exception during setup is caught, and the view is returned without an adapter.
        try {
            listener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The chosen item goes to the next activity only through these static fields,
                    // because the intent carries no extras. Example: position 5 gives layoutIndex 101.
                    CollageUtils.layoutTabStart = 96;
                    CollageUtils.layoutIndex = 96 + position;

                    // Unlike the other grids, this one always sets posPrefix to "gallery" and
                    // always starts the same activity.
                    CollageUtils.posPrefix = "gallery";
                    CollageUtils.albumName = "Collage";
                    Intent intent = new Intent(context, PhotoBaseCustomeGalleryActivity.class);
                    startActivity(intent);
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // i runs from 96 to 119, so item position p shows icon 96 + p, the same index that
            // onItemClick stores in layoutIndex.
            for (int i = 96; i < (24 + 96); i++) {
                items.add(CollageUtils.editToolIcons[i]);
            }

            // Four columns lay the 24 items out in six rows.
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
