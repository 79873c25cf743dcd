/*
 * Tests the exit screen reached by pressing back on the hub. Its app list fills from a local test
 * catalogue, yes finishes the screen, and no finishes it with RESULT_OK once queued main-looper
 * work has run. Each test gets a fresh catalogue in its own temporary folder and an empty
 * CollageUtils.filterList, and the catalogue is stopped after the test.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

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

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

/** The exit screen that back on the hub opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestCatalogue catalogue;

    @Before
    public void reset() throws Exception {
        // filterList is static, so without this reset it would carry entries from an earlier test
        // into this test's list.
        CollageUtils.filterList = new ArrayList<>();
        // The list test below expects three adapter items from this two-entry catalogue.
        catalogue = new TestCatalogue(folder.newFolder("catalogue"), 2);
    }

    @After
    public void stop() {
        catalogue.stop();
    }

    /**
     * Goes through the hub instead of building ExitActivity directly, so the exit screen receives
     * the exact intent that the hub's back press starts.
     */
    private static ExitActivity openFromHub() {
        CollageHomeActivity hub = Robolectric.buildActivity(CollageHomeActivity.class).setup().get();
        hub.onBackPressed();
        return Robolectric.buildActivity(ExitActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsTheAppsAndYesLeavesTheProgram() throws Exception {
        ExitActivity exit = openFromHub();
        final RecyclerView top = (RecyclerView) exit.findViewById(R.id.recycler_top6);
        // The adapter is only filled after the catalogue has been read, so the test polls here
        // instead of asserting at once.
        TestCatalogue.waitFor("app list", () -> top.getAdapter() != null && top.getAdapter().getItemCount() == 3);

        exit.findViewById(R.id.yes).performClick();

        assertTrue(exit.isFinishing());
    }

    @Test
    public void noGoesBackToTheHub() {
        ExitActivity exit = openFromHub();

        exit.findViewById(R.id.no).performClick();
        // Just after the click the screen must still be open; it closes only when the queued
        // main-looper work runs.
        assertFalse(exit.isFinishing());
        // the interstitial stand-in fails to load, and the screen closes
        ShadowLooper.idleMainLooper();
        assertTrue(exit.isFinishing());
        // The screen reports RESULT_OK to the activity that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(exit).getResultCode());
    }
}
