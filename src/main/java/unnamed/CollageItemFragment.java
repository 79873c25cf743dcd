/*
 * Shows a four-column grid of the icons at editToolIcons positions 24 to 47. A tap stores the
 * chosen position in static CollageUtils fields and then opens CollageEditActivity. onCreateView
 * builds the view, click listener and adapter together, and the listener passes data to the next
 * screen only through that shared static state.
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

public final class CollageItemFragment extends Fragment {
    Context context;
    CollageDataAdapter adapter;
    CollageDataAdapter.OnItemClickListener clickListener;
    RecyclerView recyclerView;
    View rootView;

    /**
     * Returns a fragment whose arguments Bundle holds the int 1 under "someInt" and the given
     * title under "someTitle".
     */
    public static CollageItemFragment newInstance(String someTitle) {
        CollageItemFragment fragment = new CollageItemFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", 1);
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
            // The listener is created first because the adapter takes it as a constructor
            // argument.
            this.clickListener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int pos) {
                    // Positions are offset by the first icon index shown in this tab
                    CollageUtils.layoutTabStart = 24;
                    // Tapping the third cell (pos 2) stores 26, which is the editToolIcons index
                    // of the icon shown in that cell. All three fields are set before
                    // startActivity, so they already hold this tap's values when the editor
                    // starts.
                    CollageUtils.layoutIndex = pos + 24;
                    CollageUtils.albumName = "Collage";
                    startActivity(new Intent(context, CollageEditActivity.class));
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // Copies 24 icons, so editToolIcons needs at least 48 entries. List item i - 24 holds
            // icon i.
            for (int i = 24; i < 48; i++) {
                items.add(CollageUtils.editToolIcons[i]);
            }
            // With four columns, the 24 icons fill six rows.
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
