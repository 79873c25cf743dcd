package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.deco.DecoLayout;
import com.privodex.Moldiv.deco.text.ListViewFontAdapter;
import com.privodex.Moldiv.deco.text.TextPreviousView;
import com.privodex.Moldiv.gallery.GalleryActivity;
import com.privodex.Moldiv.gallery.sub.CellListUtils;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.main.inapp.InAppBanner;
import com.privodex.Moldiv.main.shop.ShopView;
import com.privodex.Moldiv.layout.model.Layout;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.Moldiv.others.ImageSet;
import com.privodex.Util.parser.XmlParser;
import com.privodex.lib.control.inapp.JBCInAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.TestMediaStore;

/**
 * The edit screen with the two-cell frame (layout 1 of xml/layout.xml) and photos made here, as
 * GalleryActivity hands them over in GalleryUtils.cell_list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreenTest {

    private static final int YELLOW = Color.YELLOW, WHITE = Color.WHITE, GREY = Color.rgb(0xE4, 0xE4, 0xE4);

    @Before
    public void startUp() throws Exception {
        // background work (photo reveal, filters) runs in step with the main looper, not on
        // threads that race the simulated clock
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // what leaving the edit screen resets (EditActivity.backToMainActivity, DecoLayout.cleanUp)
        EditActivity.current_main_page = EditActivity.EditMode.Frame;
        DecoLayout.deco_list.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // a paid user: no premium pop-up after the first save
        JBCInAppService.setOwned(true, "moldiv.iap005.full2");
        // the classic home's one-time start-up, then the frame picker's
        FilterService.newService();
        CollageActivity.loadLayoutXML(app);
        while (CollageActivity.isLayoutLoading) Thread.sleep(10);
        // what the frame picker clears when it is left (CollageActivity.resetAllValues)
        SlotManager.sharedInstance().reset();
        LayoutManager.sharedInstance().reset();
        ImageManager.sharedInstance().reset();
        EditActivity.previousLayoutName = "Empty";
        SlotManager.sharedInstance().setContext(app);
        LayoutManager.sharedInstance().selectLayout(0);
    }

    /** A 300x200 photo file: left half one colour, right half another. */
    private static void addPhoto(String name, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(right);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 150, 200);
        canvas.drawColor(left);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        CellListUtils cell = new CellListUtils();
        cell.setPictureInfo(new PictureInfo("test", "", 0L, file.getPath(), 0));
        GalleryUtils.cell_list.add(cell);
    }

    private static EditActivity openEditScreen() {
        return open(EditActivity.class, new Intent().putExtra("ShouldShowNavi", true).putExtra("CollageActivity", true));
    }

    /** Starts a screen (as the intent given) and lets it settle. */
    private static <T extends Activity> T open(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        screen = started;
        idle(5);
        return started;
    }

    /** The screen on top, which idle() draws. */
    private static Activity screen;

    /** Lets time pass, drawing the screen 20 times a second as a display would (view animations advance on draw). */
    private static void idle(int seconds) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < seconds * 20; i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (screen != null) screen.getWindow().getDecorView().draw(canvas);
        }
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The colour at a point given in fractions of the bitmap. */
    private static int at(Bitmap bitmap, float x, float y) {
        int c = bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
        // JPEG and filtering blur colours a little: round each channel to 0 or 255, except grey
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        if (Math.abs(r - 0xE4) < 12 && Math.abs(g - 0xE4) < 12 && Math.abs(b - 0xE4) < 12) return GREY;
        return Color.rgb(r > 127 ? 255 : 0, g > 127 ? 255 : 0, b > 127 ? 255 : 0);
    }

    /** A finger down and up on the screen at the centre of target. */
    private static void tap(Activity edit, View target) {
        android.graphics.Rect shown = new android.graphics.Rect();
        target.getGlobalVisibleRect(shown);
        tap(edit, shown.exactCenterX(), shown.exactCenterY());
    }

    private static void tap(Activity edit, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View screen = edit.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(3);
    }

    /** A tap on the screen at the centre of a cell (through the sticker layer above the cells). */
    private static void tapCell(EditActivity edit, int index) {
        tap(edit, SlotManager.sharedInstance().getSlot(index));
    }

    /** A finger put down, held for hold seconds (a long press grabs a cell), moved in 10 steps and lifted. */
    private static void drag(EditActivity edit, float x0, float y0, float x1, float y1, int hold) {
        long now = SystemClock.uptimeMillis();
        View screen = edit.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        idle(hold);
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
            ShadowLooper.idleMainLooper(30, TimeUnit.MILLISECONDS);
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        idle(3);
    }

    private static android.graphics.Rect shownRect(View view) {
        android.graphics.Rect shown = new android.graphics.Rect();
        view.getGlobalVisibleRect(shown);
        return shown;
    }

    /** Back closes the popup that opens over the first photo on a first visit. */
    private static void closePopup(EditActivity edit) {
        if (PopupMenu.isPopupMenuShowing) edit.onBackPressed();
        idle(1);
    }

    private static Bitmap saveLow(EditActivity edit) {
        LayoutSaveImageCreator.savedPath = null;
        closePopup(edit);
        tap(edit, edit.findViewById(R.id.menu_save));
        View sizes = edit.findViewById(R.id.save_size_layout);
        // items are Low, Medium (and High): the first is 1200 x 1200
        tap(edit, ((android.view.ViewGroup) sizes).getChildAt(0));
        for (int i = 0; i < 20 && LayoutSaveImageCreator.savedPath == null; i++) idle(1);
        assertNotNull("nothing was saved", LayoutSaveImageCreator.savedPath);
        assertEquals(true, LayoutSaveImageCreator.savedPath.endsWith(".jpg"));
        return BitmapFactory.decodeFile(LayoutSaveImageCreator.savedPath);
    }

    @Test
    public void textResetKeepsNoLetterSpacingAndATapInAShrunkLabelFindsItsLetter() {
        com.privodex.Moldiv.deco.text.Text text = new com.privodex.Moldiv.deco.text.Text(RuntimeEnvironment.getApplication(), 300, 300);
        text.setFont(null, "");
        text.setMsg("WWWWWWWWWWWWWWWWWWWW", false);
        Canvas view = new Canvas(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
        text.drawCanvas(view, 300, 300);
        java.util.List<Float> plain = new java.util.ArrayList<>(text.getCursor());
        text.resetAllValues();
        text.drawCanvas(view, 300, 300);
        assertEquals(plain, text.getCursor());

        // the label is wider than the view, so it is shrunk about the centre: a tap just right of
        // the centre lands after the tenth of twenty equal letters
        text.setCursorPosition(150 + 1);
        assertEquals(10, text.getCursorPosition());
    }

    @Test
    public void twoCellFrameShowsRotatesAdjustsAndSavesBothPhotos() throws Exception {
        addPhoto("a.png", Color.RED, YELLOW);
        addPhoto("b.png", Color.BLUE, Color.BLUE);
        EditActivity edit = openEditScreen();

        Bitmap shown = draw(edit.controller.view);
        // the wide photo covers the tall cell centred: red | yellow on the left, blue on the right
        assertArrayEquals(new int[]{Color.RED, YELLOW, Color.RED, Color.BLUE},
                new int[]{at(shown, 0.15f, 0.5f), at(shown, 0.35f, 0.5f), at(shown, 0.03f, 0.5f), at(shown, 0.75f, 0.5f)});

        // tap the first photo, then Rotate in its popup, a quarter turn clockwise and apply
        closePopup(edit);
        tapCell(edit, 0);
        PopupMenu popup = PopupMenu.currentPopupMenu;
        tap(edit, popup.buttons.get(PopupMenu.ButtonTag.ROTATE));
        tap(edit, edit.findViewById(R.id.rotate_sub_menu_cw));
        tap(edit, edit.findViewById(R.id.rotate_menu_apply));
        Bitmap turned = draw(edit.controller.view);
        assertArrayEquals("the left half of the photo is now on top", new int[]{Color.RED, YELLOW, Color.BLUE},
                new int[]{at(turned, 0.25f, 0.3f), at(turned, 0.25f, 0.7f), at(turned, 0.75f, 0.5f)});

        // Frame > margin 40: a white border now surrounds the cells
        tap(edit, edit.findViewById(R.id.mainSub_Frame_frame_layout));
        SeekBar margin = (SeekBar) edit.findViewById(R.id.frame_seekbar_margin);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(margin).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(margin);
        margin.setProgress(40);
        listener.onProgressChanged(margin, 40, true);
        listener.onStopTrackingTouch(margin);
        idle(2);
        Bitmap framed = draw(edit.controller.view);
        // a tap beside the frame closes the adjust menu
        android.graphics.Rect frameRect = new android.graphics.Rect();
        edit.controller.view.getGlobalVisibleRect(frameRect);
        tap(edit, frameRect.centerX(), frameRect.top - 5);
        assertArrayEquals(new int[]{WHITE, Color.RED, Color.BLUE},
                new int[]{at(framed, 0.03f, 0.5f), at(framed, 0.25f, 0.3f), at(framed, 0.75f, 0.5f)});

        // the saved JPEG, drawn by JNICanvas, shows the same picture
        Bitmap saved = saveLow(edit);
        assertEquals(1200, saved.getWidth());
        assertArrayEquals(new int[]{WHITE, Color.RED, YELLOW, Color.BLUE},
                new int[]{at(saved, 0.03f, 0.5f), at(saved, 0.25f, 0.3f), at(saved, 0.25f, 0.7f), at(saved, 0.75f, 0.5f)});
    }

    @Test
    public void emptyCellOffersPhotoOrCameraAndIsLeftOutOfTheSave() throws Exception {
        addPhoto("c.png", Color.RED, Color.RED);
        EditActivity edit = openEditScreen();

        Bitmap shown = draw(edit.controller.view);
        assertArrayEquals(new int[]{Color.RED, GREY}, new int[]{at(shown, 0.25f, 0.5f), at(shown, 0.75f, 0.5f)});

        // tapping the empty cell opens its popup with the two ways to fill it
        closePopup(edit);
        tapCell(edit, 1);
        PopupMenu popup = PopupMenu.currentPopupMenu;
        assertEquals(1, popup.slotNumber);
        assertArrayEquals(new PopupMenu.ButtonTag[]{PopupMenu.ButtonTag.LOAD_PHOTO, PopupMenu.ButtonTag.CAMERA}, popup.buttonList);

        Bitmap saved = saveLow(edit);
        assertArrayEquals(new int[]{Color.RED, WHITE}, new int[]{at(saved, 0.25f, 0.5f), at(saved, 0.75f, 0.5f)});
    }

    @Test
    public void emptyFrameGetsItsPhotosFromTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // the device's pictures: one album, whose files also serve as thumbnails
        TestMediaStore media = TestMediaStore.install();
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        media.addPhoto(dir, "picture1.jpg", Color.GREEN, 1, "Camera", 1);
        media.addPhoto(dir, "picture2.jpg", Color.YELLOW, 1, "Camera", 2);
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // the first cell's popup: Albums opens the gallery on that cell
        tapCell(edit, 0);
        tap(edit, PopupMenu.currentPopupMenu.buttons.get(PopupMenu.ButtonTag.LOAD_PHOTO));
        GalleryActivity gallery = open(GalleryActivity.class, shadowOf(edit).getNextStartedActivity());
        // the album, then both pictures (each goes to the next empty cell), then apply
        GridView albums = (GridView) gallery.findViewById(R.id.folder_listview);
        tap(gallery, albums.getChildAt(1));
        GridView pictures = (GridView) gallery.findViewById(R.id.photo_gridview);
        tap(gallery, pictures.getChildAt(0));
        tap(gallery, pictures.getChildAt(1));
        tap(gallery, gallery.findViewById(R.id.cell_apply_button));

        EditActivity filled = open(EditActivity.class, shadowOf(gallery).getNextStartedActivity());
        Bitmap shown = draw(filled.controller.view);
        int[] cells = {at(shown, 0.25f, 0.5f), at(shown, 0.75f, 0.5f)};
        java.util.Arrays.sort(cells);
        assertArrayEquals(new int[]{Color.GREEN, YELLOW}, cells);
    }

    @Test
    public void folderButtonInAnAlbumGoesBackToTheAlbums() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        TestMediaStore.install().addPhoto(RuntimeEnvironment.getApplication().getCacheDir(), "picture3.jpg", Color.GREEN, 1, "Camera", 1);
        GalleryActivity gallery = open(GalleryActivity.class, new Intent());
        tap(gallery, ((GridView) gallery.findViewById(R.id.folder_listview)).getChildAt(1));
        assertEquals(true, gallery.findViewById(R.id.photo_gridview).isShown());
        tap(gallery, gallery.findViewById(R.id.navi_folder_but));

        assertEquals(false, gallery.isFinishing());
        assertEquals(true, gallery.findViewById(R.id.folder_listview).isShown());
        assertEquals(false, gallery.findViewById(R.id.photo_gridview).isShown());
        // the cells the gallery made are left for no edit screen to take
        GalleryUtils.cell_list.clear();
    }

    @Test
    public void galleryTakesARemovedPhotoOffItsPicks() throws Exception {
        removeAPickInTheGallery();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w800dp-h1280dp-mdpi")
    public void tabletGalleryTakesARemovedPhotoOffItsPicks() throws Exception {
        removeAPickInTheGallery();
    }

    private static void removeAPickInTheGallery() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        File photo = TestMediaStore.install().addPhoto(RuntimeEnvironment.getApplication().getCacheDir(), "picture4.jpg", Color.GREEN, 1, "Camera", 1);
        GalleryActivity gallery = open(GalleryActivity.class, new Intent());
        Uri picked = Uri.parse(photo.getPath());
        GalleryActivity.mSelectedImages.add(picked);

        gallery.removeImage(picked);

        assertEquals(false, GalleryActivity.mSelectedImages.contains(picked));
        GalleryUtils.cell_list.clear();
    }

    @Test
    public void emptyCellGetsTheCameraShot() throws Exception {
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        TestMediaStore.install();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // the device's camera app
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // the first cell's popup: Camera opens the camera app on that cell
        tapCell(edit, 0);
        tap(edit, PopupMenu.currentPopupMenu.buttons.get(PopupMenu.ButtonTag.CAMERA));
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera writes its shot where it was asked to and answers with no data
        Bitmap shot = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        idle(3);

        Bitmap shown = draw(edit.controller.view);
        assertArrayEquals(new int[]{Color.BLUE, GREY}, new int[]{at(shown, 0.25f, 0.5f), at(shown, 0.75f, 0.5f)});
    }

    /** Filters in the first photo's popup, then the second theme's second preset (Mono). */
    private static ImageSet chooseMono(EditActivity edit) {
        tapCell(edit, 0);
        tap(edit, PopupMenu.currentPopupMenu.buttons.get(PopupMenu.ButtonTag.FILTER));
        com.privodex.Moldiv.collage.ui.FilterThemeListLayout themes = edit.filterListLayout.themeListLayout.getListLayout();
        // the theme stays open from an earlier visit
        if (!themes.getChildView(1, 1).isShown()) tap(edit, themes.getGroupView(1));
        tap(edit, themes.getChildView(1, 1));
        ImageSet photo = ImageManager.sharedInstance().getImage(SlotManager.sharedInstance().getSlot(0).getImageKey());
        assertEquals("Mono", photo.getFilterName());
        int filtered = photo.getFilteredPreview().getPixel(10, 10);
        assertEquals("red turned grey", Color.red(filtered), Color.blue(filtered), 8);
        return photo;
    }

    @Test
    public void slotFilterPresetAndDragSwap() throws Exception {
        addPhoto("d.png", Color.RED, Color.RED);
        addPhoto("e.png", Color.BLUE, Color.BLUE);
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // Cancel in the filter menu gives the photo back as it was
        ImageSet photo = chooseMono(edit);
        tap(edit, edit.findViewById(R.id.filter_menu_cancel));
        assertEquals(BottomMenuController.BottomMenuMode.Main, edit.bottomMenuController.getCurrentMode());
        assertEquals(Color.RED, at(draw(edit.controller.view), 0.25f, 0.5f));

        // OK keeps the preset: back at the main menu, the first cell stays grey
        chooseMono(edit);
        tap(edit, edit.findViewById(R.id.filter_menu_apply));
        assertEquals(BottomMenuController.BottomMenuMode.Main, edit.bottomMenuController.getCurrentMode());
        assertEquals("Mono", photo.getFilterName());
        Bitmap shown = draw(edit.controller.view);
        assertEquals(true, monoRed(shown.getPixel(shown.getWidth() / 4, shown.getHeight() / 2)));

        // a long press on the first photo and a drag onto the second swaps them; the save shows both
        android.graphics.Rect first = shownRect(SlotManager.sharedInstance().getSlot(0)), second = shownRect(SlotManager.sharedInstance().getSlot(1));
        drag(edit, first.exactCenterX(), first.exactCenterY(), second.exactCenterX(), second.exactCenterY(), 1);
        for (Bitmap picture : new Bitmap[]{draw(edit.controller.view), saveLow(edit)}) {
            assertEquals(Color.BLUE, at(picture, 0.25f, 0.5f));
            assertEquals(true, monoRed(picture.getPixel(picture.getWidth() * 3 / 4, picture.getHeight() / 2)));
        }
    }

    @Test
    public void thumbnailOfAReloadedPhotoWithTheFirstPreset() throws Exception {
        addPhoto("f.png", Color.RED, Color.RED);
        ImageSet photo = new ImageSet(GalleryUtils.cell_list.get(GalleryUtils.cell_list.size() - 1).getPictureInfo());
        photo.setFilterName(FilterService.getService().photoAndNormalPresetFilters.get(0).name);
        photo.reload(RuntimeEnvironment.getApplication());
        photo.getPreviewDrawable(RuntimeEnvironment.getApplication().getResources());
        Bitmap thumbnail = photo.getSourceImage(LayoutSaveImageCreator.SaveQuality.Thumbnail).getBitmap();
        assertEquals(Color.RED, at(thumbnail, 0.5f, 0.5f));
    }

    /** Red through Mono: a dark grey (0x4C), channels alike. */
    private static boolean monoRed(int c) {
        int r = Color.red(c);
        return Math.abs(r - Color.green(c)) < 12 && Math.abs(r - Color.blue(c)) < 12 && r > 0x30 && r < 0x70;
    }

    @Test
    public void backgroundPatternColourAndShuffle() throws Exception {
        // a user who bought nothing
        JBCInAppService.setOwned(false, "moldiv.iap005.full2");
        addPhoto("f.png", Color.RED, Color.RED);
        addPhoto("g.png", Color.BLUE, Color.BLUE);
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // Frame > Background: a pattern, then a colour from the palette bar
        tap(edit, edit.findViewById(R.id.mainSub_Frame_bg_layout));
        android.support.v4.view.ViewPager patterns = (android.support.v4.view.ViewPager) edit.findViewById(R.id.bg_viewPager);
        // its chips, five a row, fill most of the pager's width
        View chip = ((android.view.ViewGroup) patterns.getChildAt(0)).getChildAt(3);
        assertEquals(true, chip.findViewById(R.id.image).getWidth() * 5 > patterns.getWidth() / 2);
        tap(edit, chip);
        assertEquals(Layout.LayoutBGType.Pattern, LayoutManager.sharedInstance().getCurrentLayout().getBackgroundType());
        assertEquals("the border is no longer plain white", true, draw(edit.controller.view).getPixel(3, edit.controller.view.getHeight() / 2) != Color.WHITE);
        android.graphics.Rect palette = shownRect(edit.findViewById(R.id.bg_spoidview));
        tap(edit, palette.left + palette.width() * 0.3f, palette.exactCenterY());
        Layout frame = LayoutManager.sharedInstance().getCurrentLayout();
        assertEquals(Layout.LayoutBGType.Color, frame.getBackgroundType());
        int colour = Integer.parseInt((String) frame.getBackgroundInfo());
        assertEquals(colour | 0xFF000000, draw(edit.controller.view).getPixel(3, edit.controller.view.getHeight() / 2));
        // a tap beside the frame closes the background menu
        tap(edit, shownRect(edit.controller.view).centerX(), shownRect(edit.controller.view).top - 5);

        // shuffle: another two-cell frame, both photos kept; the first one is locked: its banner
        // shows in the place of the menu and opens the shop
        int before = frame.getNumber();
        tap(edit, edit.findViewById(R.id.shuffle_button));
        Layout shuffled = LayoutManager.sharedInstance().getCurrentLayout();
        assertEquals(2, shuffled.getNumberOfSlots());
        assertEquals(true, shuffled.getNumber() != before);
        assertEquals(2, LayoutManager.sharedInstance().countImageFilledSlotFromCurrentLayout());
        assertEquals(Layout.LayoutCategory.Premium, shuffled.getCategory());
        android.view.ViewGroup screen = (android.view.ViewGroup) edit.findViewById(R.id.main_bottom_menu).getParent();
        View banner = null;
        for (int i = 0; i < screen.getChildCount(); i++) {
            if (screen.getChildAt(i) instanceof InAppBanner) banner = screen.getChildAt(i);
        }
        assertEquals(true, banner.isShown());
        // its photos take no taps
        tapCell(edit, 0);
        assertEquals(false, PopupMenu.isPopupMenuShowing);
        tap(edit, banner);
        assertNotNull(first(edit.getWindow().getDecorView(), ShopView.class));
        edit.onBackPressed();
        idle(2);

        // the next shuffle is a free frame: the banner goes and the photos take taps again
        tap(edit, edit.findViewById(R.id.shuffle_button));
        assertEquals(Layout.LayoutCategory.Basic, LayoutManager.sharedInstance().getCurrentLayout().getCategory());
        assertEquals(false, banner.isShown());
        tapCell(edit, 0);
        assertEquals(true, PopupMenu.isPopupMenuShowing);
    }

    @Test
    public void backgroundPhotoOpensInTheCropScreen() throws Exception {
        addPhoto("p.png", Color.RED, Color.RED);
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // Frame > Background > photo: the picked picture opens in the crop screen
        tap(edit, edit.findViewById(R.id.mainSub_Frame_bg_layout));
        edit.findViewById(R.id.bg_photo_button).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(2);
        View crop = first(edit.getWindow().getDecorView(), com.privodex.Moldiv.edit.sub.PhotoBGCropImageView.class);
        assertNotNull("no crop view", crop);
        assertEquals(true, crop.isShown() && crop.getWidth() > 0);
    }

    @Test
    public void stickersAndTextGoOnThePictureAndIntoTheSavedJpeg() throws Exception {
        addPhoto("h.png", Color.BLUE, Color.BLUE);
        addPhoto("i.png", Color.BLUE, Color.BLUE);
        new XmlParser().parseStickerXML(RuntimeEnvironment.getApplication());
        EditActivity edit = openEditScreen();
        closePopup(edit);

        // Stamp opens the sticker panel: the red circle of the second category, dragged to the left
        tap(edit, edit.findViewById(R.id.menu_stamp));
        tap(edit, ((android.view.ViewGroup) edit.findViewById(R.id.sticker_category_list)).getChildAt(1));
        GridView stickers = (GridView) edit.findViewById(R.id.sticker_item_grid);
        tap(edit, stickers.getChildAt(0));
        // (grabbed at its lower left: its top right corner is the scale handle)
        android.graphics.Rect circle = DecoLayout.deco_list.get(0).getItemRect(), deco = shownRect(DecoLayout.deco_item_layout);
        float x = deco.left + circle.left + circle.width() / 4f, y = deco.top + circle.bottom - circle.height() / 4f;
        drag(edit, x, y, x - 60, y, 0);
        // then the pink bar, in the middle
        tap(edit, edit.findViewById(R.id.menu_stamp));
        tap(edit, stickers.getChildAt(1));

        // Text: typed in its dialog in yellow (fourth colour) and the third of all fonts, placed in
        // the middle
        tap(edit, edit.findViewById(R.id.menu_text));
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        first(dialog.getWindow().getDecorView(), EditText.class).setText("Hi");
        ((android.view.ViewGroup) dialog.findViewById(R.id.text_color_list)).getChildAt(3).performClick();
        ((android.view.ViewGroup) dialog.findViewById(R.id.text_font_menu)).getChildAt(ListViewFontAdapter.ALL).performClick();
        idle(1);
        ListView fonts = (ListView) dialog.findViewById(R.id.text_font_list);
        fonts.performItemClick(fonts.getChildAt(2), 2, 2);
        String font = ListViewFontAdapter.fonts[2];
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        assertEquals(3, DecoLayout.deco_list.size());
        assertEquals(font, TextPreviousView.text_value.get(TextPreviousView.text_value.size() - 1).getFontName());
        // the next text offers that font first among the recent ones
        tap(edit, edit.findViewById(R.id.menu_text));
        dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((android.view.ViewGroup) dialog.findViewById(R.id.text_font_menu)).getChildAt(ListViewFontAdapter.HISTORY).performClick();
        idle(1);
        TextView recent = (TextView) ((ListView) dialog.findViewById(R.id.text_font_list)).getChildAt(0).findViewById(R.id.text_font);
        assertEquals(true, font.startsWith(recent.getText().toString().trim() + "."));
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(1);

        tap(edit, edit.findViewById(R.id.menu_frame));
        Bitmap saved = saveLow(edit);
        assertArrayEquals("circle on the left", new int[]{Color.RED, Color.BLUE}, new int[]{at(saved, 0.27f, 0.5f), at(saved, 0.8f, 0.5f)});
        assertEquals("the bar", true, count(saved, Color.MAGENTA, 0.41f, 0.46f, 0.59f, 0.54f) > 1000);
        assertEquals("the text's letters", true, count(saved, YELLOW, 0.42f, 0.45f, 0.48f, 0.56f) > 200);

        // Clip in the stamp sub menu opens the clipping screen
        edit.onBackPressed();
        idle(2);
        tap(edit, edit.findViewById(R.id.menu_stamp));
        edit.onBackPressed();
        idle(1);
        tap(edit, edit.findViewById(R.id.mainSub_Stamp_clip));
        assertEquals(com.privodex.Moldiv.deco.PhotoStampActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    /** How many pixels of a colour (as at() rounds it) lie in a box given in fractions. */
    private static int count(Bitmap bitmap, int colour, float left, float top, float right, float bottom) {
        int found = 0;
        for (float x = left; x < right; x += 1f / bitmap.getWidth())
            for (float y = top; y < bottom; y += 1f / bitmap.getHeight())
                if (at(bitmap, x, y) == colour) found++;
        return found;
    }

    /** The first view of that type in the tree under view. */
    private static <T> T first(Object view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = first(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }
}
