/*
 * Checks under Robolectric that each button on the collage hub starts its own screen, and that
 * back on the hub starts the exit screen. One hub activity is built and reused. Each click is
 * followed by reading the next started intent, so the order of clicks and the order of expected
 * names must stay the same.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import velderex.photomixer.photoeditor.collagemaker.R;

@RunWith(RobolectricTestRunner.class)
public class CollageHomeActivityTest {
    /**
     * Package prefix of the app's own screens, put in front of simple class names because
     * getClassName returns the fully qualified name.
     */
    private static final String V = "velderex.photomixer.photoeditor.collagemaker.activity.";

    @Test
    public void buttonsStartTheirScreensAndBackAsksToExit() {
        CollageHomeActivity home = Robolectric.buildActivity(CollageHomeActivity.class,
                new Intent().putExtra("start", "camera")).setup().get();
        // ids[i] pairs with screens[i], and both arrays hold eleven entries, so a new button needs
        // an entry in both at the same index.
        int[] ids = {R.id.btn_collage_velderex, R.id.btn_magazine_velderex, R.id.btn_camera_velderex,
                R.id.btn_beauty_velderex, R.id.btn_sticker_velderex, R.id.btn_creation_velderex,
                R.id.btn_market_velderex, R.id.btn_drawer_velderex, R.id.btn_inspiration_velderex,
                R.id.btn_gallery_velderex, R.id.btn_classic_velderex};
        String[] screens = {V + "CollageDataShowActivity", V + "MegazinDataShowActivity",
                "com.privodex.Moldiv.function.photo.capture.PhotoCaptureActivity",
                "com.privodex.Moldiv.function.beauty.capture.BeautyCaptureActivity",
                V + "StickerDownloadActivity", V + "PhotoMyCreationActivity",
                V + "MarketActivity", V + "CollageDrawerActivity",
                "com.privodex.Util.inspiration.InspirationActivity",
                "com.privodex.lib.gallery.JBGalleryActivity",
                "com.privodex.Moldiv.main.MainActivity"};
        // Declared outside the loop so the last intent, from the classic button, can still be
        // checked after the loop ends.
        Intent started = null;
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            // getNextStartedActivity takes the oldest unread started intent, so reading it after
            // every click keeps each pair aligned. If a click starts nothing, the call returns
            // null and the next line throws a NullPointerException.
            started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i], started.getComponent().getClassName());
        }
        // the classic home runs its one-time start-up only with start=intro
        assertEquals("intro", started.getStringExtra("start"));

        home.onBackPressed();
        assertEquals(V + "ExitActivity", shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
