/*
 * Checks the screen listing pictures saved to the app's picture folder on external storage. Files
 * written there before the screen starts appear as grid items. A tap on one opens the share screen
 * with CollageUtils.savedImagePath set to that item's path. The empty-state view relative_hide
 * shows only when no picture remains. The pictures() helper builds the folder path from the app
 * label, and the tests use it both to write files and to check the parent of the chosen path.
 */
package velderex.photomixer.photoeditor.collagemaker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import velderex.photomixer.photoeditor.collagemaker.R;

import unnamed.CollageUtils;

/** My creations: the pictures the editors saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyCreationsTest {
    private static File pictures() {
        return new File(Environment.getExternalStorageDirectory(),
                CollageUtils.getAppLabel(RuntimeEnvironment.getApplication()) + "/picture");
    }

    @Test
    public void savedPicturesAreListedAndATapOpensTheShareScreen() throws Exception {
        // The helper writes PNG-encoded data even though the names end in .jpg; the count of 2
        // below expects both files to be listed anyway.
        TestCatalogue.png(new File(pictures(), "velderex 1.jpg"), 30, 30, Color.RED);
        TestCatalogue.png(new File(pictures(), "velderex 2.jpg"), 30, 30, Color.BLUE);
        PhotoMyCreationActivity creations = Robolectric.buildActivity(PhotoMyCreationActivity.class).setup().get();
        // Runs main-looper tasks due within the next 50 ms, so any loading the screen posts after
        // setup has finished before the grid is counted.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);

        RecyclerView grid = (RecyclerView) creations.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, creations.findViewById(R.id.relative_hide).getVisibility());

        // Position 1 is the second item; the check below reads the same index of pathList, so it
        // holds whichever order the screen puts the two files in.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(PhotoShareNewActivity.class.getName(), shadowOf(creations).getNextStartedActivity().getComponent().getClassName());
        assertEquals(creations.pathList.get(1), CollageUtils.savedImagePath);
        assertEquals(pictures(), new File(CollageUtils.savedImagePath).getParentFile());
    }

    @Test
    public void aPictureDeletedMeanwhileLeavesTheGridOnResume() throws Exception {
        File picture = new File(pictures(), "velderex 1.jpg");
        TestCatalogue.png(picture, 30, 30, Color.RED);
        ActivityController<PhotoMyCreationActivity> controller = Robolectric.buildActivity(PhotoMyCreationActivity.class).setup();
        // The file is removed only after setup has listed it, so only the pause/resume pass can
        // notice that it is gone.
        picture.delete();
        controller.pause().resume();

        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerview);
        // A null adapter counts as zero items, so the test passes whether the screen drops its
        // adapter or empties it.
        assertEquals(0, grid.getAdapter() == null ? 0 : grid.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.relative_hide).getVisibility());
    }

    @Test
    public void withoutSavedPicturesTheNoteShows() {
        PhotoMyCreationActivity creations = Robolectric.buildActivity(PhotoMyCreationActivity.class).setup().get();

        assertEquals(View.VISIBLE, creations.findViewById(R.id.relative_hide).getVisibility());
    }
}
