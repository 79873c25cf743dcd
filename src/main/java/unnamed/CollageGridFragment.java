/*
 * Shows the first 24 icons of CollageUtils.editToolIcons in a four-column grid. A tap passes the
 * choice on only through static CollageUtils fields and then starts an activity. Position 0 starts
 * PhotoBaseCustomeGalleryActivity and any other position starts CollageEditActivity. The arguments
 * that newInstance puts in the bundle are not read by onCreateView.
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

public final class CollageGridFragment extends Fragment {
    public static CollageGridFragment newInstance(String text) {
        Bundle args = new Bundle();
        args.putInt("someInt", 0);
        args.putString("someTitle", text);

        CollageGridFragment firstFragment = new CollageGridFragment();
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
        // If setup throws an Exception here, such as an index past the end of editToolIcons, the
        // adapter is never set and the grid stays empty, but the inflated view is still returned.
        try {
            listener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    int offset = 0;
                    // layoutTabStart records the first icon index this tab covers, which is 0 for
                    // this grid.
                    CollageUtils.layoutTabStart = offset;
                    // The offset here is 0, so layoutIndex equals the tapped position.
                    CollageUtils.layoutIndex = offset + position;

                    Intent intent;
                    // Only position 0 sets posPrefix, to "gallery". Any other position leaves
                    // posPrefix at whatever value an earlier tap in any grid gave it.
                    if (position == 0) {
                        CollageUtils.albumName = "Collage";
                        CollageUtils.posPrefix = "gallery";
                        intent = new Intent(context, PhotoBaseCustomeGalleryActivity.class);
                    } else {
                        CollageUtils.albumName = "Collage";
                        intent = new Intent(context, CollageEditActivity.class);
                    }
                    startActivity(intent);
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // Copies icons 0 to 23, so item position p shows icon p, which is the layoutIndex a
            // tap on it produces.
            for (int i = 0; i < (24); i++) {
                items.add(CollageUtils.editToolIcons[i]);
            }

            // With four columns, the 24 items fill six rows.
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
