/*
 * Exercises PhotoStampActivity, which asks for a photo with ACTION_PICK, cuts a stamp from the
 * picked photo and returns to EditActivity. One test cuts a round shape from an opaque photo and
 * checks the saved stamp's transparency. The other tests check that no stamp is added when the
 * stamp folder cannot be written, when buttons are pressed before the delayed setup runs, or when
 * the pick is cancelled. DecoLayout.deco_list is static and every test counts or reads stamps from
 * it, so it is cleared before each test.
 */
package com.privodex.Moldiv.deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.privodex.Moldiv.deco.sticker.stamp.StampControlView;
import com.privodex.Moldiv.edit.EditActivity;
import com.privodex.Moldiv.main.sub.HorizontalListView;
import com.privodex.Moldiv.others.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.TestMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoStampActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void clearStamps() {
        // Stamps added by other tests stay in this static list and would break the size and
        // emptiness checks.
        DecoLayout.deco_list.clear();
    }

    private static ActivityController<PhotoStampActivity> open() {
        // The screen is started with a 480 by 480 preview size passed as extras.
        Intent intent = new Intent().putExtra("PreviewW", 480).putExtra("PreviewH", 480);
        // setup() runs the activity through create, start and resume, so its pick request is
        // already recorded when the test looks for it.
        return Robolectric.buildActivity(PhotoStampActivity.class, intent).setup();
    }

    private static void pickResult(PhotoStampActivity activity, int resultCode, Intent data) {
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Confirms that the activity really asked for a photo before that request's result is
        // delivered back to it.
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // receiveResult hands the result to the activity as the picker's answer; the one simulated
        // second afterwards lets any work it posted run.
        shadowOf(activity).receiveResult(picker, resultCode, data);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
    }

    @Test
    public void roundShapeCutGivesAStampTransparentOutsideTheShape() throws Exception {
        // an opaque 300x300 photo
        Bitmap photo = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // Every pixel is fully opaque, so any alpha of 0 in the cut can only come from the shape.
        photo.eraseColor(Color.rgb(30, 160, 90));
        File file = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        TestMediaStore.install();
        PhotoStampActivity activity = open().get();
        pickResult(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // the shape row: position 4 is ROUND, then border off and apply
        HorizontalListView shapes = (HorizontalListView) activity.findViewById(R.id.sub_figure_list);
        shapes.performItemClick(shapes.getChildAt(4), 4, 4);
        ((android.widget.SeekBar) activity.findViewById(R.id.line_thickness_seekbar)).setProgress(0);
        activity.findViewById(R.id.stamp_button_apply).performClick();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        // The newest stamp is the last entry of the list.
        StampControlView stamp = (StampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
        Bitmap cut = BitmapFactory.decodeFile(stamp.stamp_path);
        // Both corners lie outside a round shape centred in the cut, so they must be transparent,
        // while the centre lies inside it and must stay at alpha 255.
        assertEquals(0, Color.alpha(cut.getPixel(0, 0)));
        assertEquals(0, Color.alpha(cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1)));
        assertEquals(255, Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)));
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After apply, the activity has started EditActivity and finished itself.
        assertTrue(activity.isFinishing());
    }

    /**
     * A new ARGB_8888 bitmap starts fully transparent; its content does not matter to the tests
     * that use it. Each test gets its own TemporaryFolder, so the fixed name never collides.
     */
    private File blankPhoto() throws Exception {
        File photo = folder.newFile("photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return photo;
    }

    @Test
    public void stampFileThatCannotBeWrittenAddsNoStamp() throws Exception {
        File photo = blankPhoto();
        // a plain file where the stamp folder should be
        File stamps = new File(Constants.folderPath + Constants.stampPath);
        // File.delete fails on a folder that is not empty, so the files one level down are deleted
        // first.
        File[] old = stamps.listFiles();
        for (int i = 0; old != null && i < old.length; i++) old[i].delete();
        stamps.delete();
        // The parent folders must exist for createNewFile to work; the assertion checks that the
        // plain file is really in place.
        stamps.getParentFile().mkdirs();
        assertTrue(stamps.createNewFile());
        try {
            TestMediaStore.install();
            PhotoStampActivity activity = open().get();
            pickResult(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            // Apply is pressed without choosing a shape first.
            activity.findViewById(R.id.stamp_button_apply).performClick();
            ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

            assertTrue(DecoLayout.deco_list.isEmpty());
            // Even when nothing can be written, the activity still finishes.
            assertTrue(activity.isFinishing());
        } finally {
            // Removes the plain file so later tests and runs can create the stamp folder again.
            stamps.delete();
        }
    }

    @Test
    public void buttonsPressedBeforeTheDelayedSetupDoNotCrash() throws Exception {
        File photo = blankPhoto();

        TestMediaStore.install();
        PhotoStampActivity activity = open().get();
        // Unlike pickResult, nothing idles after the result is delivered, so the delayed setup has
        // not run when the buttons are pressed.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // within the 500 ms before the draw view exists: a shape, apply (both ignored), then cancel
        HorizontalListView shapes = (HorizontalListView) activity.findViewById(R.id.sub_figure_list);
        shapes.performItemClick(shapes.getChildAt(4), 4, 4);
        activity.findViewById(R.id.stamp_button_apply).performClick();
        activity.findViewById(R.id.stamp_button_cancel).performClick();
        // This idle lets the delayed setup and the cancel run to their end.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);

        assertTrue(DecoLayout.deco_list.isEmpty());
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noPhotoPickedGoesBackToTheEditScreenWithoutAStamp() {
        // No media store is installed here, because no photo is ever read.
        PhotoStampActivity activity = open().get();
        // A cancelled pick comes back with null data, so the activity must cope with a missing
        // intent.
        pickResult(activity, Activity.RESULT_CANCELED, null);

        assertTrue(DecoLayout.deco_list.isEmpty());
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
