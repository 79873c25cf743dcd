/*
 * Walks the collage features as a user would, under Robolectric: template pages, the photo picker
 * fed by a TestMediaStore, and the collage editor with its border slider, colour swatches and
 * background photo. It goes on through the text and sticker screens, save, and the share screen.
 * Screens pass data through static CollageUtils fields and intents. Each test takes the intent a
 * screen started, builds the next activity from it, and hands results back with receiveResult
 * where a result is expected. Pictures are checked by drawing relative_save into a bitmap and
 * counting pixels near a colour on a two-pixel grid.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import unnamed.CollageUtils;
import velderex.photomixer.photoeditor.collagemaker.R;

/** Templates, picker, collage editor, text, stickers, save and share, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageEditorTest {
    /**
     * Photo i in the picker has this colour, so its share of a rendering can be counted.
     */
    private static final int[] PHOTO_COLORS = {Color.RED, Color.GREEN, Color.BLUE};

    @Before
    public void resetState() {
        // Fresh lists and reset keys and modes before every test, so picks and strings from one
        // test do not carry into the next.
        CollageUtils.selectedPaths = new ArrayList<>();
        CollageUtils.selectedBitmaps = new ArrayList<>();
        CollageUtils.stickerPaths = new ArrayList<>();
        CollageUtils.previewDrawable = null;
        CollageUtils.posPrefix = "pos";
        CollageUtils.albumName = "";
        CollageUtils.possKey = "poss";
        CollageUtils.pickMode = 0;
        CollageUtils.emptyString = "";
        CollageUtils.cachedBitmap = null;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Draws the collage area (what save captures) into a bitmap. */
    private static Bitmap render(CollageEditActivity editor) {
        // The view is drawn at its current laid-out size; a zero width or height would make
        // createBitmap throw.
        View area = editor.findViewById(R.id.relative_save);
        Bitmap bitmap = Bitmap.createBitmap(area.getWidth(), area.getHeight(), Bitmap.Config.ARGB_8888);
        area.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static int count(Bitmap bitmap, int color) {
        // The default tolerance of 40 per channel allows for the colour shifts of JPEG photos and
        // scaling.
        return count(bitmap, color, 40);
    }

    private static int count(Bitmap bitmap, int color, int tolerance) {
        int n = 0;
        // Samples every second pixel in each direction, about a quarter of all pixels. Thresholds
        // such as "> 50" therefore apply to this sample, not to the full area.
        for (int y = 0; y < bitmap.getHeight(); y += 2) {
            for (int x = 0; x < bitmap.getWidth(); x += 2) {
                if (near(bitmap.getPixel(x, y), color, tolerance)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean near(int p, int color, int tolerance) {
        // Each of red, green and blue must differ by strictly less than the tolerance; alpha is
        // ignored. With tolerance 40, (250,10,10) counts as red, but (200,0,0) does not, because
        // 255-200 = 55.
        return Math.abs(Color.red(p) - Color.red(color)) < tolerance && Math.abs(Color.green(p) - Color.green(color)) < tolerance
                && Math.abs(Color.blue(p) - Color.blue(color)) < tolerance;
    }

    /** Three one-colour photos in the device's picture list, picked in the picker; returns the editor's intent. */
    private Intent pickThreePhotos() throws Exception {
        // Three photos go into a Camera folder under the app's external files, with colours from
        // PHOTO_COLORS.
        TestMediaStore media = TestMediaStore.install();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        for (int i = 0; i < 3; i++) {
            media.addPhoto(dir, "p" + i + ".jpg", PHOTO_COLORS[i], 7, "Camera", 1000 - i);
        }
        // the grid template tile starts the picker this way
        CollageUtils.albumName = "Collage";
        CollageUtils.posPrefix = "gallery";
        PhotoBaseCustomeGalleryActivity picker = Robolectric.buildActivity(PhotoBaseCustomeGalleryActivity.class).setup().get();
        idle();
        RecyclerView grid = picker.findViewById(R.id.recyclerview_sub);
        // The grid must list exactly the three photos added.
        assertEquals(3, grid.getAdapter().getItemCount());
        for (int i = 0; i < 3; i++) {
            // Each tap is followed by idle, so the selection is processed before the next tap.
            grid.findViewHolderForAdapterPosition(i).itemView.performClick();
            idle();
        }
        assertEquals(3, CollageUtils.selectedPaths.size());
        picker.findViewById(R.id.txt_cancel).performClick();
        // Done on the picker starts the editor. Its intent is returned so the caller can set
        // layoutIndex before building the editor from it.
        Intent editor = next(picker);
        assertEquals(CollageEditActivity.class.getName(), editor.getComponent().getClassName());
        return editor;
    }

    /** Setting -> Background photo -> the picker's photo at that position, handed back to the editor. */
    private static void pickBackground(CollageEditActivity editor, int position) {
        editor.findViewById(R.id.txt_setting).performClick();
        // Setting opens the settings panel, and img_back there starts the picker for a background
        // photo.
        editor.findViewById(R.id.img_back).performClick();
        Intent background = next(editor);
        PhotoBaseCustomeGalleryActivity picker = Robolectric.buildActivity(PhotoBaseCustomeGalleryActivity.class, background).setup().get();
        idle();
        ((RecyclerView) picker.findViewById(R.id.recyclerview_sub)).findViewHolderForAdapterPosition(position).itemView.performClick();
        picker.findViewById(R.id.txt_cancel).performClick();
        // Unlike the collage flow, Done here finishes the picker and starts nothing.
        assertTrue(picker.isFinishing());
        assertNull(next(picker));
        // Only the picker's result code is handed back, with null data.
        shadowOf(editor).receiveResult(background, shadowOf(picker).getResultCode(), null);
        idle();
    }

    @Test
    public void templateTilesOpenEditorOrPicker() {
        CollageDataShowActivity templates = Robolectric.buildActivity(CollageDataShowActivity.class).setup().get();
        idle();
        RecyclerView tiles = templates.findViewById(R.id.recycler_data);
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tile 2 goes straight to the editor and sets layoutIndex to 2.
        assertEquals(CollageEditActivity.class.getName(), next(templates).getComponent().getClassName());
        assertEquals(2, CollageUtils.layoutIndex);
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Tile 0 opens the picker instead.
        assertEquals(PhotoBaseCustomeGalleryActivity.class.getName(), next(templates).getComponent().getClassName());
        // the dots follow the pages
        LinearLayout dots = templates.findViewById(R.id.dots_indicator);
        assertEquals(6, dots.getChildCount());
    }

    @Test
    public void maskTemplateShowsAndSavesThePickedPhotoCutByTheMask() throws Exception {
        CollageDataShowActivity templates = Robolectric.buildActivity(CollageDataShowActivity.class).setup().get();
        ((ViewPager) templates.findViewById(R.id.viewpager)).setCurrentItem(3, false);
        idle();
        // the fourth page's tile 19 is the diamond mask (layout 91)
        Fragment page = templates.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
        RecyclerView tiles = page.getView().findViewById(R.id.recycler_data);
        tiles.findViewHolderForAdapterPosition(19).itemView.performClick();
        assertEquals(PhotoBaseCustomeGalleryActivity.class.getName(), next(templates).getComponent().getClassName());
        assertEquals(91, CollageUtils.layoutIndex);

        // pickThreePhotos returns the editor's intent, and the last photo picked is the blue one.
        CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, pickThreePhotos()).setup().get();
        idle();
        Bitmap shown = render(editor);
        // the latest pick inside the diamond, the mask's colour in the corners of its panel
        View panel = editor.findViewById(R.id.collage_panel);
        assertTrue(near(shown.getPixel(panel.getWidth() / 2, panel.getHeight() / 2), Color.BLUE, 40));
        assertEquals(Color.BLACK, shown.getPixel(2, 2));
        // a background photo takes the mask's colour place
        pickBackground(editor, 0);
        // The picker's first photo is the red one, so the corner turns near red.
        assertTrue(near(render(editor).getPixel(2, 2), Color.RED, 40));

        // Save: the picture is the collage panel alone, none of the mask editor's tool panel (#f2f2f2)
        editor.findViewById(R.id.linear_save).performClick();
        Bitmap picture = BitmapFactory.decodeFile(CollageUtils.savedImagePath);
        // Sizes are compared as "WxH" strings, so a mismatch shows both dimensions in one message.
        assertEquals(panel.getWidth() + "x" + panel.getHeight(), picture.getWidth() + "x" + picture.getHeight());
        // A tight tolerance of 5 catches only the panel grey itself, not nearby photo colours.
        assertEquals(0, count(picture, Color.rgb(0xf2, 0xf2, 0xf2), 5));
    }

    @Test
    public void pickedPhotosFillTheGridAndSlidersAndSwatchesChangeIt() throws Exception {
        Intent intent = pickThreePhotos();
        // Set after picking but before setup, since the editor is created during setup.
        CollageUtils.layoutIndex = 2; // a three-cell grid
        CollageEditActivity editor = Robolectric.buildActivity(CollageEditActivity.class, intent).setup().get();
        idle();
        Bitmap first = render(editor);
        for (int color : PHOTO_COLORS) {
            // Each photo colour must cover more than 50 sampled pixels.
            assertTrue("photo colour in the grid", count(first, color) > 50);
        }

        SeekBar border = editor.findViewById(R.id.seekBar);
        // Progress 80 widens the borders, so fewer red pixels remain than in the first render.
        border.setProgress(80);
        idle();
        Bitmap bordered = render(editor);
        assertTrue(count(bordered, Color.RED) < count(first, Color.RED));

        LinearLayout swatches = editor.findViewById(R.id.toolbar_colors);
        int orange = Color.parseColor("#fb8c00");
        // No orange appears before a swatch is chosen.
        assertEquals(0, count(bordered, orange));
        // Swatch index 3 is expected to paint the borders #fb8c00.
        swatches.getChildAt(3).performClick();
        idle();
        Bitmap orangeFrame = render(editor);
        assertTrue(count(orangeFrame, orange) > 50);

        // a photo as background: the picker hands one path back instead of opening another editor,
        // and the photo shows in the borders where the orange was
        pickBackground(editor, 2);
        Bitmap photoFrame = render(editor);
        assertEquals(0, count(photoFrame, orange));
        // The blue photo (picker position 2) now fills the borders: orange is gone, and blue gains
        // more than 50 sampled pixels over the orange render.
        assertTrue(count(photoFrame, Color.BLUE) > count(orangeFrame, Color.BLUE) + 50);
    }

    @Test
    public void textAndStickerGoOnTheCollageAndSaveWritesJpegThenShare() throws Exception {
        Intent intent = pickThreePhotos();
        CollageUtils.layoutIndex = 2;
        // The controller is kept so pause and resume can be driven later.
        ActivityController<CollageEditActivity> controller = Robolectric.buildActivity(CollageEditActivity.class, intent).setup();
        CollageEditActivity editor = controller.get();
        idle();

        // text
        editor.findViewById(R.id.linear_text).performClick();
        Intent textIntent = next(editor);
        assertEquals(TextActivity.class.getName(), textIntent.getComponent().getClassName());
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent).setup().get();
        ((EditText) text.findViewById(R.id.txtContent)).setText("HELLO");
        idle();
        text.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // Save on the text screen leaves the drawn text in previewDrawable for the editor.
        assertNotNull(CollageUtils.previewDrawable);
        controller.pause().resume();
        idle();
        // The editor takes the preview on resume and clears the static field back to null, which
        // is why the pause-resume cycle comes before rendering.
        assertNull(CollageUtils.previewDrawable);
        Bitmap withText = render(editor);
        // The black text must cover more than 20 sampled pixels.
        assertTrue("text pixels", count(withText, Color.BLACK) > 20);

        // stickers: the editor's Sticker button -> store -> bundled card -> grid, two picked
        editor.findViewById(R.id.linear_sticker).performClick();
        ShadowActivity.IntentForResult storeIntent = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(StickerDownloadActivity.class.getName(), storeIntent.intent.getComponent().getClassName());
        // The sticker screen is started for a result, and the request code is checked as it
        // stands.
        assertEquals(789900, storeIntent.requestCode);
        StickerDownloadActivity store = Robolectric.buildActivity(StickerDownloadActivity.class, storeIntent.intent).setup().get();
        // The crad card is the bundled pack; clicking it starts the sticker grid.
        store.findViewById(R.id.crad).performClick();
        CollageStickerActivity stickers = Robolectric.buildActivity(CollageStickerActivity.class, next(store)).setup().get();
        idle();
        int magenta = Color.MAGENTA;
        int cyan = Color.rgb(0x00, 0xe5, 0xff);
        RecyclerView grid = stickers.findViewById(R.id.recycler_main);
        for (String sticker : new String[]{"stickers/sticker_velderex_1.png", "stickers/sticker_velderex_2.png"}) {
            // Positions come from CollageUtils.stickerPackPaths. Scrolling and idling first make
            // sure that row has a view holder to click.
            int position = CollageUtils.stickerPackPaths.indexOf(sticker);
            grid.scrollToPosition(position);
            idle();
            grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        }
        stickers.findViewById(R.id.txt_done).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(stickers).getResultCode());
        // The earlier text render holds no magenta, so any magenta later on comes from the
        // stickers.
        assertEquals(0, count(withText, magenta));
        // A second pause-resume lets the editor pick up the chosen stickers.
        controller.pause().resume();
        idle();
        // both land in the middle, the second on top: a finger moves it off the first
        View layer = editor.findViewById(R.id.sticker_view);
        float x = layer.getWidth() / 2f, y = layer.getHeight() / 2f;
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at the centre, then move and up 100 px to the right, all at time 0. This drags
            // the top sticker off the lower one so both show.
            layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? x : x + 100, y, 0));
        }
        Bitmap withStickers = render(editor);
        assertTrue("first sticker", count(withStickers, magenta) > 20);
        assertTrue("second sticker", count(withStickers, cyan) > 20);

        // save
        editor.findViewById(R.id.linear_save).performClick();
        idle();
        File saved = new File(CollageUtils.savedImagePath);
        // The saved file lies under external storage.
        assertTrue(saved.getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
        byte[] head = new byte[2];
        FileInputStream in = new FileInputStream(saved);
        in.read(head);
        in.close();
        assertEquals((byte) 0xFF, head[0]);
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the file is a JPEG whatever its name.
        assertEquals((byte) 0xD8, head[1]);
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        for (int color : PHOTO_COLORS) {
            assertTrue(count(picture, color) > 50);
        }
        assertTrue(count(picture, magenta) > 20);
        assertTrue(count(picture, cyan) > 20);
        // the collage and what lies on it only: none of the grid editor's tool panel (#f2f2f2)
        assertEquals(0, count(picture, Color.rgb(0xf2, 0xf2, 0xf2), 5));
        // After saving, the editor starts the share screen.
        Intent share = next(editor);
        assertEquals(PhotoShareNewActivity.class.getName(), share.getComponent().getClassName());

        // share screen: the picture and the system share sheet
        PhotoShareNewActivity shareScreen = Robolectric.buildActivity(PhotoShareNewActivity.class, share).setup().get();
        assertNotNull(((android.widget.ImageView) shareScreen.findViewById(R.id.img_share_velderex)).getDrawable());
        shareScreen.findViewById(R.id.txt_share_velderex).performClick();
        Intent chooser = next(shareScreen);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The picture is shared as a content uri, not as a file path.
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void aPhotoTappedAgainIsNotTheMaskTemplatesPhoto() throws Exception {
        TestMediaStore media = TestMediaStore.install();
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Camera");
        for (int i = 0; i < 2; i++) {
            media.addPhoto(dir, "p" + i + ".jpg", PHOTO_COLORS[i], 7, "Camera", 1000 - i);
        }
        // a first picker takes photo 0; a second one photo 0, then photo 1 tapped twice (deselected)
        for (int[] taps : new int[][]{{0}, {0, 1, 1}}) {
            PhotoBaseCustomeGalleryActivity picker = Robolectric.buildActivity(PhotoBaseCustomeGalleryActivity.class).setup().get();
            idle();
            for (int tap : taps) {
                ((RecyclerView) picker.findViewById(R.id.recyclerview_sub)).findViewHolderForAdapterPosition(tap).itemView.performClick();
                idle();
            }
            picker.findViewById(R.id.txt_cancel).performClick();
        }
        // Photo 0 is the first entry of bucketImagePaths. After photo 1 is deselected, the cached
        // bitmap must be photo 0's picture, checked at pixel (5,5).
        int first = BitmapFactory.decodeFile(CollageUtils.bucketImagePaths.get(0)).getPixel(5, 5);
        assertEquals(first, CollageUtils.cachedBitmap.getPixel(5, 5));
    }

    @Test
    public void shadowBlurKeepsTheChosenOffsets() {
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((SeekBar) text.findViewById(R.id.shadowx)).setProgress(5);
        ((SeekBar) text.findViewById(R.id.shadowy)).setProgress(7);
        ((SeekBar) text.findViewById(R.id.shadowblur)).setProgress(10);
        LetterSpacingTextView preview = text.findViewById(R.id.txtPreview);
        assertEquals(5f, preview.getShadowDx(), 0f);
        // Progress maps one to one onto the shadow offsets, and setting the blur afterwards must
        // leave dx 5 and dy 7 as they were.
        assertEquals(7f, preview.getShadowDy(), 0f);
    }

    @Test
    public void mistakesGiveTheCodesMessages() {
        // Done with no photo picked
        PhotoBaseCustomeGalleryActivity picker = Robolectric.buildActivity(PhotoBaseCustomeGalleryActivity.class).setup().get();
        picker.findViewById(R.id.txt_cancel).performClick();
        // The message text is compared exactly as the code shows it.
        assertEquals("please select at list one image", ShadowToast.getTextOfLatestToast());
        // Done with nothing picked starts no activity.
        assertNull(next(picker));

        // an empty text adds nothing
        TextActivity text = Robolectric.buildActivity(TextActivity.class).setup().get();
        ((EditText) text.findViewById(R.id.txtContent)).setText("   ");
        text.findViewById(R.id.btnSave).performClick();
        idle();
        assertTrue(text.isFinishing());
        // Whitespace-only text counts as empty: the screen still finishes, but previewDrawable
        // stays null.
        assertNull(CollageUtils.previewDrawable);
    }
}
