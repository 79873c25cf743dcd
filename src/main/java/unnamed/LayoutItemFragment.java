/*
 * Shows a four-column grid of the icons at editToolIcons positions 48 to 71. A tap stores the
 * chosen position in static CollageUtils fields and then opens CollageEditActivity. onCreateView
 * builds the view, listener and adapter together, and the editor learns which item was picked only
 * through that shared static state.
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

public final class LayoutItemFragment extends Fragment {
    Context context;
    CollageDataAdapter adapter;
    CollageDataAdapter.OnItemClickListener clickListener;
    RecyclerView recyclerView;
    View rootView;

    /**
     * Returns a fragment whose arguments Bundle holds the int 2 under "someInt" and the given
     * title under "someTitle".
     */
    public static LayoutItemFragment newInstance(String someTitle) {
        LayoutItemFragment fragment = new LayoutItemFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", 2);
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
            // The listener must exist before the adapter is built, since the adapter takes it as a
            // constructor argument.
            this.clickListener = new CollageDataAdapter.OnItemClickListener() {
                @Override
                public final void onItemClick(int pos) {
                    // Positions are offset by the first icon index shown in this tab
                    CollageUtils.layoutTabStart = 48;
                    // Tapping the sixth cell (pos 5) stores 53, the editToolIcons index of that
                    // cell's icon. The fields are set before startActivity so the editor starts
                    // with this tap's values.
                    CollageUtils.layoutIndex = pos + 48;
                    CollageUtils.albumName = "Collage";
                    startActivity(new Intent(context, CollageEditActivity.class));
                }
            };
            ArrayList<Integer> items = new ArrayList<>();
            // Copies 24 icons, so editToolIcons needs at least 72 entries. List item i - 48 holds
            // icon i.
            for (int i = 48; i < 72; i++) {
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
