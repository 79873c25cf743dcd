package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

/** More apps: the catalogue's app list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppListTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestCatalogue catalogue;

    @Before
    public void reset() throws Exception {
        CollageUtils.filterList = new ArrayList<>();
        catalogue = new TestCatalogue(folder.newFolder("catalogue"), 2);
    }

    @After
    public void stop() {
        catalogue.stop();
    }

    @Test
    public void moreAppsListsTheThreeAppsAndBackLeaves() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        final RecyclerView top = (RecyclerView) market.findViewById(R.id.recycler_top6);
        TestCatalogue.waitFor("app list", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 3);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        for (int i = 0; i < 3; i++) {
            TextView name = (TextView) top.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_app_name);
            assertEquals("App " + (i + 1), name.getText().toString());
            // the name reads across its grid cell, not one letter a line
            assertEquals(1, name.getLineCount());
        }
        // apps after the first six go to the second list: there are none
        assertEquals(0, ((RecyclerView) market.findViewById(R.id.recyclerview_all)).getAdapter().getItemCount());

        market.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(market.isFinishing());
    }
}
