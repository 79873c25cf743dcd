/*
 * Drives the magazine-template flow under Robolectric with native graphics. A splash screen reads
 * a local test catalogue into CollageUtils.megazinItemsCopy, and the list then shows the
 * templates. Tapping a template downloads its files and opens the photo picker, and the picked
 * photos go to the editor, which can save the page or edit a slot. The helpers chain in that
 * order, each taking what the previous one returned. Photos come from TestMediaStore as solid
 * colours, so a slot can be checked by its centre pixel, and static state is reset before every
 * test.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.megazin.PanZoomViewDraw;

import unnamed.AppState;
import unnamed.CollageUtils;
import unnamed.MaskEditView;

/** Magazine templates from the catalogue: list, download, photo picker, editor, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MagazineTemplatesTest {
    /**
     * Photo i is filled with COLORS[i] and named with i as its second character, so a slot's
     * expected colour can be found from its file name. Five entries means pick can add at most
     * five photos.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.MAGENTA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private TestCatalogue catalogue;
    private TestMediaStore media;

    @Before
    public void reset() throws Exception {
        // FileProvider keeps the storage roots of the first test that used it; each test has its own.
        java.lang.reflect.Field roots = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // These statics live for the whole process. Clearing them keeps catalogue entries, picks
        // and chosen URIs from one test out of the next.
        CollageUtils.megazinItemsCopy = new ArrayList<>();
        CollageUtils.uriList = new ArrayList<>();
        AppState.pickedUri1 = AppState.pickedUri2 = AppState.pickedUri3 = AppState.pickedUri4 = AppState.pickedUri5 = null;
        media = TestMediaStore.install();
    }

    @After
    public void stop() {
        // Only openList creates a catalogue, so a test that never opens the list has none to stop.
        if (catalogue != null) {
            catalogue.stop();
        }
    }

    private static void settle() {
        // Moves the paused main-looper clock forward 50 ms and runs every task that falls due,
        // which lets posted UI work finish before the next step.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    /** The splash reads the catalogue; then the list opens from the hub. */
    private MegazinDataShowActivity openList(final int templates) throws Exception {
        // The wait ends only when the static copy holds exactly templates entries, so the list
        // built afterwards sees all of them.
        catalogue = new TestCatalogue(folder.newFolder("catalogue"), templates);
        Robolectric.buildActivity(PhotoSplashScreenActivity.class).setup();
        TestCatalogue.waitFor("splash reads the catalogue", () -> CollageUtils.megazinItemsCopy.size() == templates);
        MegazinDataShowActivity list = Robolectric.buildActivity(MegazinDataShowActivity.class).setup().get();
        settle();
        return list;
    }

    /** Taps template index and returns the picker it opens once the files are there. */
    private Intent tapTemplate(MegazinDataShowActivity list, int index) throws Exception {
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recycler_megazin);
        // The adapter puts an ad row at position 0 and one more after every AD_EVERY templates.
        // Template 0 therefore sits at 0 + 0 + 1 = 1, which is the row after the ad row that the
        // list test checks.
        int position = index + index / MegazinDataShowActivity.AD_EVERY + 1;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // grid scrolls there first.
        grid.scrollToPosition(position);
        settle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        final Intent[] started = new Intent[1];
        // The picker opens only after the download finishes, so the test polls for it. The
        // one-element array carries the intent out of the lambda, which can only capture
        // effectively final variables.
        TestCatalogue.waitFor("picker opens", () -> (started[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertEquals(PhotoBaseCustomeMegazinGalleryActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Picks the first count photos of the album in the picker. */
    private PhotoBaseCustomeMegazinGalleryActivity pick(Intent pickerIntent, int photos, int count) throws Exception {
        for (int i = 0; i < photos; i++) {
            media.addPhoto(folder.getRoot(), "p" + i + ".jpg", COLORS[i], 1, "Camera", 1000 - i);
        }
        PhotoBaseCustomeMegazinGalleryActivity picker = Robolectric.buildActivity(PhotoBaseCustomeMegazinGalleryActivity.class, pickerIntent).setup().get();
        settle();
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.recyclerview_sub);
        // The test settles after each tap so one selection is processed before the next tap.
        for (int i = 0; i < count; i++) {
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            settle();
        }
        return picker;
    }

    /** Opens the editor from the picker once its layout is done. */
    private static MagazinEditActivity editor(PhotoBaseCustomeMegazinGalleryActivity picker) throws Exception {
        // Tapping txt_cancel is what starts the editor here.
        picker.findViewById(R.id.txt_cancel).performClick();
        Intent editorIntent = shadowOf(picker).getNextStartedActivity();
        assertEquals(MagazinEditActivity.class.getName(), editorIntent.getComponent().getClassName());
        MagazinEditActivity editor = Robolectric.buildActivity(MagazinEditActivity.class, editorIntent).setup().get();
        // A positive width on label1 shows the template layout has been measured. Before that, the
        // slots have no size to draw into.
        TestCatalogue.waitFor("template laid out", () -> MaskEditView.label1.getLayoutParams().width > 0);
        settle();
        return editor;
    }

    private static void assertColor(String what, int expected, Bitmap shown) {
        // Only the centre pixel is compared, with each channel allowed a difference of up to 15.
        // For expected red (255,0,0), the pixel (250,10,3) passes and (238,0,0) fails, because 17
        // is not below 16.
        int actual = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(what, Math.abs(Color.red(actual) - Color.red(expected)) < 16
                && Math.abs(Color.green(actual) - Color.green(expected)) < 16
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 16);
    }

    /** List -> template 48 (five slots) -> five photos -> editor laid out. */
    private MagazinEditActivity editorWithFivePhotos() throws Exception {
        // Forty-nine entries make index 48 exist.
        MegazinDataShowActivity list = openList(49);
        Intent pickerIntent = tapTemplate(list, 48);
        // Each file is checked to be non-empty to prove the download wrote it: the page image and
        // five masks, one per slot.
        File dir = new File(list.getFilesDir(), "Megazin/t48");
        for (String name : new String[]{"moby.png", "mask0.png", "mask1.png", "mask2.png", "mask3.png", "mask4.png"}) {
            assertTrue(name, new File(dir, name).length() > 0);
        }
        return editor(pick(pickerIntent, 5, 5));
    }

    @Test
    public void listShowsBothTemplatesWithAnAdRow() throws Exception {
        MegazinDataShowActivity list = openList(2);

        assertEquals("Magazine(2)", ((TextView) list.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.txt_empty_megazin).getVisibility());
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.recycler_megazin);
        // Three items are the ad row plus the two templates, which matches the mapping in
        // tapTemplate.
        assertEquals(3, grid.getAdapter().getItemCount());
        // ads never load: the ad row stays empty, the two template rows show their thumbnails
        assertEquals(0, ((android.view.ViewGroup) grid.findViewHolderForAdapterPosition(0).itemView).getChildCount());
        for (int position = 1; position <= 2; position++) {
            assertTrue(grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_view) != null);
        }
    }

    @Test
    public void tapDownloadsTheTemplateAndFivePickedPhotosShowInItsFiveMasks() throws Exception {
        editorWithFivePhotos();

        PanZoomViewDraw[] slots = {MaskEditView.maskView1, MaskEditView.maskView2, MaskEditView.maskView3,
                MaskEditView.maskView4, MaskEditView.maskView5};
        for (int n = 0; n < 5; n++) {
            // uriList is in slot order. The colour comes back from the file name, so "p3.jpg"
            // gives charAt(1) = '3' and COLORS[3], which is yellow. This only works while there
            // are fewer than ten photos.
            String name = new File(CollageUtils.uriList.get(n).getPath()).getName();
            int expected = COLORS[name.charAt(1) - '0'];
            assertEquals("slot " + (n + 1), View.VISIBLE, slots[n].getVisibility());
            assertColor("slot " + (n + 1), expected, slots[n].getImageBitmap());
        }
    }

    @Test
    public void saveWritesAJpegOfThePageAndOpensTheShareScreen() throws Exception {
        MagazinEditActivity editor = editorWithFivePhotos();

        editor.findViewById(R.id.linear_save).performClick();
        settle();

        File saved = new File(CollageUtils.savedImagePath);
        byte[] head = new byte[3];
        FileInputStream in = new FileInputStream(saved);
        in.read(head);
        in.close();
        // The three bytes are joined big-endian, so 0xff, 0xd8, 0xff give 0xff0000 | 0xd800 | 0xff
        // = 0xffd8ff, the JPEG start-of-image marker. The & 0xff is needed because Java bytes are
        // signed: (byte) 0xff is -1 and would otherwise set the high bits.
        assertEquals("JPEG", 0xffd8ff, ((head[0] & 0xff) << 16) | ((head[1] & 0xff) << 8) | (head[2] & 0xff));
        assertEquals("picture", saved.getParentFile().getName());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the dimensions are decoded. The saved image must match centerFrame exactly, pixel
        // for pixel in size.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getPath(), size);
        assertEquals(MagazinEditActivity.centerFrame.getWidth(), size.outWidth);
        assertEquals(MagazinEditActivity.centerFrame.getHeight(), size.outHeight);
        // the interstitial stand-in fails, and the share screen opens
        assertEquals(PhotoShareNewActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void morePicksThanTheTemplateHasSlotsShowItsToast() throws Exception {
        MegazinDataShowActivity list = openList(2);
        Intent pickerIntent = tapTemplate(list, 0);

        pick(pickerIntent, 2, 2);

        assertEquals("Already one Image Selected", ShadowToast.getTextOfLatestToast());
        // The rejected second pick leaves just the first URI in the list.
        assertEquals(1, CollageUtils.uriList.size());
    }

    @Test
    public void rotateFromTheSlotDialogFlipsTheSlotsPhoto() throws Exception {
        MegazinDataShowActivity list = openList(2);
        Intent pickerIntent = tapTemplate(list, 0);
        // one photo: red on the left, blue on the right
        Bitmap halves = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        halves.eraseColor(Color.RED);
        new Canvas(halves).drawRect(30, 0, 60, 40, paint(Color.BLUE));
        File file = folder.newFile("halves.png");
        FileOutputStream out = new FileOutputStream(file);
        halves.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        media.addFile(file, 1, "Camera", 1000, 0);
        // No new photos are added, so the single pick selects the halves file added above.
        MagazinEditActivity editor = editor(pick(pickerIntent, 0, 1));

        // the slot dialog is open once the template is laid out
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_rotatte).performClick();
        ShadowActivity.IntentForResult sent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(RotateActivity.class.getName(), sent.intent.getComponent().getClassName());
        // The result is delivered back below under this same request code.
        assertEquals(456123, sent.requestCode);
        RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class, sent.intent).setup().get();
        rotate.findViewById(R.id.rotate_sub_menu_flip_h).performClick();
        rotate.findViewById(R.id.rotate_menu_apply).performClick();
        // The editor is given the rotate screen's result code by hand, with the sent intent and no
        // data.
        shadowOf(editor).receiveResult(sent.intent, shadowOf(rotate).getResultCode(), null);

        Bitmap shown = MaskEditView.maskView1.getImageBitmap();
        assertEquals(Color.BLUE, shown.getPixel(5, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2));
    }

    private static Paint paint(int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        return paint;
    }

    @Test
    public void cameraPictureFromTheSlotDialogGoesIntoTheSlot() throws Exception {
        // Registers a camera activity so ACTION_IMAGE_CAPTURE resolves to something in the package
        // manager.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        MegazinDataShowActivity list = openList(2);
        shadowOf(list.getPackageManager()).addResolveInfoForIntent(capture, camera);
        MagazinEditActivity editor = editor(pick(tapTemplate(list, 0), 1, 1));

        // the slot dialog is open once the template is laid out
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_camera).performClick();
        Intent sent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.getAction());
        // The test then writes to outputUri itself, as a camera app would, and answers with no
        // data.
        assertEquals(MaskEditView.outputUri, sent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera app writes its photo to the address it was given and answers with no data
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        java.io.OutputStream out = editor.getContentResolver().openOutputStream(MaskEditView.outputUri);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(editor).receiveResult(sent, Activity.RESULT_OK, null);

        // Reference equality shows the slot displays the very bitmap held in photoBitmap1.
        assertTrue(MaskEditView.photoBitmap1 == MaskEditView.maskView1.getImageBitmap());
        assertColor("camera photo", Color.BLUE, MaskEditView.maskView1.getImageBitmap());
    }
}
