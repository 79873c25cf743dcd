/*
 * Exercises the sticker store against the local TestCatalogue server. The pack list loads from the
 * server's one-pack catalogue. Tapping the pack downloads its zip into the app's files folder,
 * unpacks it and opens the sticker grid, whose item count must match the two unpacked files. The
 * bundled card instead opens the grid over the stickers shipped in the assets and closes the
 * store. Static CollageUtils fields are reset before each test and any server is stopped after it,
 * since both would otherwise outlive a single test.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

/** The sticker store: catalogue packs downloaded and unpacked, and the bundled stickers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerStoreTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestCatalogue catalogue;

    @Before
    public void reset() {
        // stickerItemsCopy is static, so without a fresh list here, entries from an earlier test
        // could carry into this test's grid counts.
        CollageUtils.stickerItemsCopy = new ArrayList<>();
        CollageUtils.shopViewsKey = "ShopViews";
    }

    @After
    public void stop() {
        // Only the download test starts a server; the bundled-card test leaves catalogue null.
        if (catalogue != null) {
            catalogue.stop();
        }
    }

    private static RecyclerView.Adapter stickerGrid(Intent intent) {
        CollageStickerActivity grid = Robolectric.buildActivity(CollageStickerActivity.class, intent).setup().get();
        return ((RecyclerView) grid.findViewById(R.id.recycler_main)).getAdapter();
    }

    @Test
    public void packDownloadsUnpacksAndItsStickersShow() throws Exception {
        catalogue = new TestCatalogue(folder.newFolder("catalogue"), 2);
        final StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();
        final RecyclerView packs = (RecyclerView) store.findViewById(R.id.recycler_pack);
        // Waits until the adapter exists with exactly one item, the single pack sticker.json
        // lists. waitFor polls up to 500 times at 10 ms each while idling the main looper, because
        // the reply arrives on another thread.
        TestCatalogue.waitFor("pack list", () -> packs.getAdapter() != null && packs.getAdapter().getItemCount() == 1);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        packs.findViewHolderForAdapterPosition(0).itemView.performClick();
        final Intent[] started = new Intent[1];
        // The result goes into a one-slot array because a lambda can only capture effectively
        // final locals, not assign them.
        TestCatalogue.waitFor("sticker grid opens", () -> (started[0] = shadowOf(store).getNextStartedActivity()) != null);

        assertEquals(CollageStickerActivity.class.getName(), started[0].getComponent().getClassName());
        assertTrue(new File(store.getFilesDir(), "Sticker/p1/sticker.zip").isFile());
        // The zip's entries are stored as hearts/a.png and hearts/b.png, so unpacking into
        // temp/hearts yields the nested temp/hearts/hearts folder holding the two stickers.
        File unpacked = new File(store.getFilesDir(), "temp/" + TestCatalogue.PACK + "/" + TestCatalogue.PACK);
        assertEquals(2, unpacked.list().length);
        assertEquals(2, stickerGrid(started[0]).getItemCount());
    }

    @Test
    public void bundledCardOpensTheStickersOfTheAssets() throws Exception {
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class).setup().get();

        store.findViewById(R.id.crad).performClick();

        Intent started = shadowOf(store).getNextStartedActivity();
        assertTrue(store.isFinishing());
        // The grid must list exactly as many items as there are files under assets/stickers;
        // requiring a non-empty folder keeps the equality from passing trivially at zero.
        int assets = store.getAssets().list("stickers").length;
        assertTrue(assets > 0);
        assertEquals(assets, stickerGrid(started).getItemCount());
    }
}
