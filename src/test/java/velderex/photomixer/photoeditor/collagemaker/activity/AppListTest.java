/*
 * Drives the more-apps market activity against a TestCatalogue in a temporary folder, with the
 * static filter list emptied first. The first test checks that the top list shows the three
 * catalogue apps by name on single lines, the second list stays empty, and back finishes the
 * activity. The second test rewrites service.json with an incomplete entry and waits for that
 * answer through the Volley queue's finished listener. It then restores the file and expects a
 * fresh activity to fetch again and show three apps. The catalogue is stopped after each test.
 */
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.android.volley.RequestQueue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;
import unnamed.RequestManager;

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
        // Stops the catalogue started in reset, so the next test starts a new one.
        catalogue.stop();
    }

    @Test
    public void moreAppsListsTheThreeAppsAndBackLeaves() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        final RecyclerView top = (RecyclerView) market.findViewById(R.id.recycler_top6);
        // The adapter may not be set yet, so it is checked for null before its item count is read.
        TestCatalogue.waitFor("app list", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 3);
        // Runs 50 ms of main-looper work so the rows are bound before view holders are asked for.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        for (int i = 0; i < 3; i++) {
            TextView name = (TextView) top.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_app_name);
            // Names run "App 1" to "App 3" in adapter order.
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

    @Test
    public void answerWithAnIncompleteAppIsDroppedAndTheNextVisitFetchesAgain() throws Exception {
        File service = new File(folder.getRoot(), "catalogue/service.json");
        // The full answer is kept so it can be written back for the second visit.
        byte[] full = Files.readAllBytes(service.toPath());
        // The second entry carries only an id, with no name, icon or link.
        TestCatalogue.write(service, "{\"data\":[{\"id\":\"1\",\"app_name\":\"App 1\",\"app_icon\":\"i\",\"app_link\":\"l\"},{\"id\":\"2\"}]}");
        final boolean[] answered = {false};
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication());
        // Any finished request sets the flag, so the wait ends at the first request the queue
        // completes, whether it succeeded or failed.
        RequestQueue.RequestFinishedListener<Object> listener = request -> answered[0] = true;
        queue.addRequestFinishedListener(listener);
        Robolectric.buildActivity(MarketActivity.class).setup();
        // Only the answer is awaited; the first activity's list is not checked.
        TestCatalogue.waitFor("answer", () -> answered[0]);
        queue.removeRequestFinishedListener(listener);

        // With the full file back, the second activity must show three apps, which it can only do
        // by sending a new request instead of reusing the dropped answer.
        Files.write(service.toPath(), full);
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        final RecyclerView top = (RecyclerView) market.findViewById(R.id.recycler_top6);
        TestCatalogue.waitFor("app list", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 3);
    }
}
