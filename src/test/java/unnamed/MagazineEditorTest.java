/*
 * Opens the magazine editor activity on a template whose art is written into the app's files
 * folder beforehand, with one-colour photos set as the picked uris. It then checks which of the
 * five slot views are shown and what each one holds. Setup fills a 60-entry template list whose
 * ids are "t0".."t59" and writes a transparent 70x90 moby.png plus five black masks for templates
 * 12 and 48. open sets the template index, builds the activity and polls until the first label is
 * laid out. The test and the activity pass data through static fields in CollageUtils, AppState
 * and MaskEditView.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.model.MegazinModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import velderex.photomixer.photoeditor.collagemaker.activity.MagazinEditActivity;
import velderex.photomixer.photoeditor.collagemaker.activity.megazin.PanZoomViewDraw;

/** The magazine editor opened on a downloaded template with the photos picked for it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineEditorTest {
    /**
     * Photo n is drawn in COLORS[n], so slot n+1 can be checked by comparing its centre pixel with
     * that colour.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    /**
     * PNG at quality 100 is lossless, so the single colour reads back exactly. Parent folders are
     * created first because the template folders do not exist yet.
     */
    private static void png(File file, int width, int height, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    @Before
    public void downloadedTemplates() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Entry i gets id "t"+i, so the entries at indices 12 and 48 carry the ids of the folders
        // Megazin/t12 and Megazin/t48 written below.
        CollageUtils.megazinItemsCopy = new ArrayList<>();
        // Sixty entries keep index 48 inside the list.
        for (int i = 0; i < 60; i++) {
            MegazinModel.Datum item = new MegazinModel.Datum();
            item.mId = "t" + i;
            CollageUtils.megazinItemsCopy.add(item);
        }
        for (int template : new int[]{12, 48}) {
            File dir = new File(files, "Megazin/t" + template);
            png(new File(dir, "moby.png"), 70, 90, Color.TRANSPARENT);
            for (int m = 0; m < 5; m++) {
                png(new File(dir, "mask" + m + ".png"), 100, 100, Color.BLACK);
            }
        }
        // All five picked uris are cleared, so a test sets only the ones it needs. A test that
        // sets two leaves slots three to five without a photo.
        AppState.pickedUri1 = AppState.pickedUri2 = AppState.pickedUri3 = AppState.pickedUri4 = AppState.pickedUri5 = null;
    }

    private Uri photo(int n) throws IOException {
        // Photos are 50x50 PNGs in the cache folder. The uri is parsed from the bare absolute
        // path, so it has no scheme.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + n + ".png");
        png(file, 50, 50, COLORS[n]);
        return Uri.parse(file.getAbsolutePath());
    }

    private PanZoomViewDraw[] open(int template) throws InterruptedException {
        // Set before the activity is built, so its creation reads the chosen template.
        CollageUtils.magazineTemplateIndex = template;
        Robolectric.buildActivity(MagazinEditActivity.class).setup();
        // the template art is read on a worker thread, then laid out on the main thread
        for (int i = 0; i < 100 && MaskEditView.label1.getLayoutParams().width <= 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // The five static slot views are returned in order, so index n is slot n+1.
        return new PanZoomViewDraw[]{MaskEditView.maskView1, MaskEditView.maskView2, MaskEditView.maskView3,
                MaskEditView.maskView4, MaskEditView.maskView5};
    }

    @Test
    public void fiveSlotTemplateTakesTheFivePickedPhotos() throws Exception {
        AppState.pickedUri1 = photo(0);
        AppState.pickedUri2 = photo(1);
        AppState.pickedUri3 = photo(2);
        AppState.pickedUri4 = photo(3);
        AppState.pickedUri5 = photo(4);

        // Template 48 is one of the two whose masks setup wrote.
        PanZoomViewDraw[] slots = open(48);

        for (int n = 0; n < 5; n++) {
            assertEquals("slot " + (n + 1), View.VISIBLE, slots[n].getVisibility());
            Bitmap shown = slots[n].getImageBitmap();
            assertNotNull("slot " + (n + 1), shown);
            // The centre pixel of slot n must be the colour of photo n, so photos fill the slots
            // in pick order.
            assertEquals("slot " + (n + 1), COLORS[n], shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        }
    }

    @Test
    public void twoSlotTemplateShowsTwoSlots() throws Exception {
        AppState.pickedUri1 = photo(0);
        AppState.pickedUri2 = photo(1);

        PanZoomViewDraw[] slots = open(12);

        assertEquals(View.VISIBLE, slots[1].getVisibility());
        assertEquals(COLORS[1], slots[1].getImageBitmap().getPixel(10, 10));
        // With the two-slot template, slots three and five stay hidden.
        assertEquals(View.GONE, slots[2].getVisibility());
        assertEquals(View.GONE, slots[4].getVisibility());
    }

    @Test
    public void templateWithoutItsSecondMaskOpensWithoutSlots() throws Exception {
        // Deleting mask1.png before opening leaves the second slot without its mask. The editor is
        // still expected to open, with that slot gone.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "Megazin/t12/mask1.png").delete();
        AppState.pickedUri1 = photo(0);
        AppState.pickedUri2 = photo(1);

        PanZoomViewDraw[] slots = open(12);

        assertEquals(View.GONE, slots[1].getVisibility());
    }

    @Test
    public void tappingASlotLeavesItsDialogOpen() throws Exception {
        AppState.pickedUri1 = photo(0);
        AppState.pickedUri2 = photo(1);
        PanZoomViewDraw slot = open(12)[0];
        View editor = slot;
        // Walks up the parents from the slot until a MaskEditView is found. This assumes the slot
        // sits inside one; otherwise the walk reaches a null parent and throws.
        while (!(editor instanceof MaskEditView)) {
            editor = (View) editor.getParent();
        }

        // A down and an up at the same point, 50 ms apart with no move between them, make a tap
        // rather than a drag.
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        slot.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, 10, 0));

        // The editor's dialog field is read directly and must still be showing after the tap.
        assertTrue(((MaskEditView) editor).dialog.isShowing());
    }
}
