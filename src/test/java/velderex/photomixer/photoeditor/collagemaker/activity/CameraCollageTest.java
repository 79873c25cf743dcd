/*
 * Drives the camera photo editor activity on a bitmap placed in CollageUtils.sourceBitmap and
 * reads the picture it shows from the img_filter ImageView. Flip goes through the RotateActivity
 * the editor starts for a result. That activity is built from the captured intent, and its OK
 * result is handed back with receiveResult. Filter follows the same path through FilterActivity,
 * picking the first filter of the first category and applying it once a window surface has been
 * given to the GPU view. The tall-shot test checks only the size of CollageUtils.scaledBitmap on a
 * 720x1280 screen.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import com.privodex.Moldiv.function.photo.capture.PhotoCaptureActivityTest.WindowSurface;

import unnamed.CollageUtils;
import velderex.photomixer.photoeditor.collagemaker.R;

/** The photo editor after a camera shot: flip and filter change the picture it shows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraCollageTest {

    /** Left half red, right half blue. */
    private static Bitmap shot() {
        // An 80x40 picture with red at x 0..39 and blue at x 40..79, so a left-right flip swaps
        // the colours at the two ends.
        Bitmap bitmap = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(40, 0, 80, 40, blue);
        return bitmap;
    }

    private static Bitmap shown(CameraCollageActivity editor) {
        // Assumes the view holds a BitmapDrawable; any other drawable makes the cast throw.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.img_filter)).getDrawable()).getBitmap();
    }

    @Test
    public void flipMirrorsTheShownPicture() {
        CollageUtils.sourceBitmap = shot();
        ActivityController<CameraCollageActivity> controller = Robolectric.buildActivity(CameraCollageActivity.class).setup();
        CameraCollageActivity editor = controller.get();
        // Before any edit, x=1 at mid height is red.
        assertEquals(Color.RED, shown(editor).getPixel(1, shown(editor).getHeight() / 2));

        editor.findViewById(R.id.linear_rotate).performClick();
        // The rotate button starts RotateActivity for a result. That same intent is used to build
        // the rotate screen, so it receives what the editor passed.
        Intent rotateIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(RotateActivity.class.getName(), rotateIntent.getComponent().getClassName());
        RotateActivity rotate = Robolectric.buildActivity(RotateActivity.class, rotateIntent).setup().get();
        rotate.findViewById(R.id.rotate_sub_menu_flip_h).performClick();
        rotate.findViewById(R.id.rotate_menu_apply).performClick();
        // Apply after flip_h must end the rotate screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(rotate).getResultCode());

        // Delivers the result to the editor as it would arrive on return, with a null data intent.
        shadowOf(editor).receiveResult(rotateIntent, Activity.RESULT_OK, null);
        Bitmap flipped = shown(editor);
        assertEquals(Color.BLUE, flipped.getPixel(1, flipped.getHeight() / 2));
        // Blue on the left and red on the right show that the displayed picture was replaced by
        // the flipped one.
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() - 2, flipped.getHeight() / 2));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tallShotFitsTheScreenHeight() {
        // 40x100 is taller in proportion than the 720x1280 screen
        CollageUtils.sourceBitmap = Bitmap.createBitmap(40, 100, Bitmap.Config.ARGB_8888);
        Robolectric.buildActivity(CameraCollageActivity.class).setup();
        assertEquals(1280, CollageUtils.scaledBitmap.getHeight());
        // Fitting to height scales 100 to 1280, a factor of 12.8, so the width 40 becomes 512.
        assertEquals(512, CollageUtils.scaledBitmap.getWidth());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void filterScreenSetsTheChosenFilterAndApplyReturnsThePicture() {
        // GPUImage asks the device for OpenGL ES 2.0
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        // From here the shadow activity manager reports the GLES 2.0 configuration to any caller.
        shadowOf(am).setDeviceConfigurationInfo(gles2);

        CollageUtils.sourceBitmap = shot();
        CameraCollageActivity editor = Robolectric.buildActivity(CameraCollageActivity.class).setup().get();
        editor.findViewById(R.id.linear_filter).performClick();
        Intent filterIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        // Runs queued main-thread work so the category list is filled before it is read.
        ShadowLooper.idleMainLooper();
        RecyclerView categories = filter.findViewById(R.id.recycler_view_filter_main);
        assertEquals(7, categories.getAdapter().getItemCount());
        // Tapping the first category shows its sub list inside that same row. The looper is idled
        // again before the sub list is read.
        categories.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView filters = categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.recycler_view_filter_sub);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        // first filter of the first category
        assertEquals("CuteFilter1", FilterActivity.gpuImageView.getFilter().getClass().getSimpleName());

        // The device hands the GPU view its window; apply reads the drawn picture back.
        SurfaceView window = (SurfaceView) FilterActivity.gpuImageView.getChildAt(0);
        // Gives the surface view a window surface at its current size, so the filtered picture can
        // be drawn and read back.
        WindowSurface.handTo(window, window.getWidth(), window.getHeight());
        // On this screen txt_cancel acts as apply and must finish with RESULT_OK.
        filter.findViewById(R.id.txt_cancel).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        shadowOf(editor).receiveResult(filterIntent, Activity.RESULT_OK, null);
        Bitmap filtered = shown(editor);
        assertEquals(Color.RED, filtered.getPixel(1, filtered.getHeight() / 2));
        // After the first filter the shown picture is expected to keep exact red at the left end
        // and exact blue at the right end.
        assertEquals(Color.BLUE, filtered.getPixel(filtered.getWidth() - 2, filtered.getHeight() / 2));
    }
}
