/*
 * Starts a TestCatalogue and stops it at once, with the static magazine, sticker and filter lists
 * emptied, so the catalogue screens see failed requests. It then opens the magazine list, sticker
 * store and market activities and checks the empty or offline state each one shows. waitForReplies
 * gives the failing requests time to complete while running main-thread work between sleeps.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

/** With the catalogue server down, or no network, each catalogue screen shows what its code shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueDownTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void serverDown() throws Exception {
        CollageUtils.megazinItemsCopy = new ArrayList<>();
        CollageUtils.stickerItemsCopy = new ArrayList<>();
        CollageUtils.filterList = new ArrayList<>();
        // Created and stopped in one step: the catalogue folder exists but is not being served.
        new TestCatalogue(folder.newFolder("catalogue"), 2).stop();
    }

    /** Gives the failing requests time to come back. */
    private static void waitForReplies() throws Exception {
        // Fifty rounds of 10 ms, about half a second. Each round runs queued main-looper work so
        // failure callbacks delivered to the main thread get to run.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void magazineListIsEmptyAndSaysSo() throws Exception {
        // The splash screen opens first so its catalogue requests fail before the magazine list is
        // built.
        Robolectric.buildActivity(PhotoSplashScreenActivity.class).setup();
        waitForReplies();
        MegazinDataShowActivity list = Robolectric.buildActivity(MegazinDataShowActivity.class).setup().get();

        // The title carries the item count, which is zero here.
        assertEquals("Magazine(0)", ((TextView) list.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_empty_megazin).getVisibility());
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_megazin)).getAdapter().getItemCount());
    }

    @Test
    public void stickerStoreShowsNoPacks() throws Exception {
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();
        waitForReplies();

        // The sticker store never receives an adapter, and the crad card stays visible.
        assertNull(((RecyclerView) store.findViewById(R.id.recycler_pack)).getAdapter());
        assertEquals(View.VISIBLE, store.findViewById(R.id.crad).getVisibility());
    }

    @Test
    public void moreAppsShowsNoAppsAndOfflineSaysSo() throws Exception {
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        waitForReplies();
        // After the failed request the market's top list has an adapter with no items.
        assertEquals(0, ((RecyclerView) market.findViewById(R.id.recycler_top6)).getAdapter().getItemCount());

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the next market activity treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        market = Robolectric.buildActivity(MarketActivity.class).setup().get();
        assertEquals("Please connect Internet Connection", ShadowToast.getTextOfLatestToast());
        // no list was ever saved, so there is nothing to show
        assertNull(((RecyclerView) market.findViewById(R.id.recycler_top6)).getAdapter());
    }
}
