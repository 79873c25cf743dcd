package com.privodex.Moldiv.edit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.privodex.Moldiv.collage.CollageActivity;
import com.privodex.Moldiv.gallery.sub.CellListUtils;
import com.privodex.Moldiv.gallery.sub.GalleryUtils;
import com.privodex.Moldiv.gallery.sub.PictureInfo;
import com.privodex.Moldiv.layout.LayoutManager;
import com.privodex.Moldiv.layout.LayoutSaveImageCreator;
import com.privodex.Moldiv.layout.PopupMenu;
import com.privodex.Moldiv.layout.slot.SlotManager;
import com.privodex.Moldiv.main.filter.FilterService;
import com.privodex.Moldiv.others.ImageManager;
import com.privodex.lib.control.inapp.JBCInAppService;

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
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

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
        screen = Robolectric.buildActivity(EditActivity.class,
                new Intent().putExtra("ShouldShowNavi", true).putExtra("CollageActivity", true)).setup().get();
        idle(5);
        return screen;
    }

    private static EditActivity screen;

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
    private static void tap(EditActivity edit, View target) {
        android.graphics.Rect shown = new android.graphics.Rect();
        target.getGlobalVisibleRect(shown);
        tap(edit, shown.exactCenterX(), shown.exactCenterY());
    }

    private static void tap(EditActivity edit, float x, float y) {
        long now = SystemClock.uptimeMillis();
        View screen = edit.getWindow().getDecorView();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(3);
    }

    /**
     * A tap handed to a cell itself: with no stickers, the sticker layer above the cells answers a
     * tap on the screen with the popup of the first photo only.
     */
    private static void tapCell(int index) {
        View cell = SlotManager.sharedInstance().getSlot(index);
        float x = cell.getWidth() / 2f, y = cell.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2);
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
        tapCell(0);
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
        tapCell(1);
        PopupMenu popup = PopupMenu.currentPopupMenu;
        assertEquals(1, popup.slotNumber);
        assertArrayEquals(new PopupMenu.ButtonTag[]{PopupMenu.ButtonTag.LOAD_PHOTO, PopupMenu.ButtonTag.CAMERA}, popup.buttonList);

        Bitmap saved = saveLow(edit);
        assertArrayEquals(new int[]{Color.RED, WHITE}, new int[]{at(saved, 0.25f, 0.5f), at(saved, 0.75f, 0.5f)});
    }
}
