/*
 * Opens the collage editor activity on a two-cell grid layout, with the picked photos given
 * through static CollageUtils fields, and presses apply. It then draws the collage view offscreen
 * and checks the cell colours and the flags that apply leaves behind. State passes through statics
 * (CollageUtils.layoutIndex, selectedPaths and isPremium, and CollageEditView.editing and
 * collageView), so pickLayout resets them before each test. Native graphics mode lets drawing and
 * PNG decoding produce real pixels. A last test checks that no layout in PanelLayouts has
 * overlapping cells.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;

/** The collage editor opened on a grid layout with the photos picked in the gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageGridEditorTest {

    /**
     * Writes a 60x60 PNG in one solid colour into the cache directory and returns its absolute
     * path, the form placed in selectedPaths.
     */
    static String photo(String name, int color) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    @Before
    public void pickLayout() {
        // the grid tab's tile 1: top and bottom halves
        CollageUtils.layoutIndex = 1;
        CollageUtils.isPremium = false;
        // editing starts true in each test; a test that needs another value sets it after this
        // runs.
        CollageEditView.editing = true;
    }

    private View openEditorAndApply() {
        CollageEditActivity activity = Robolectric.buildActivity(CollageEditActivity.class).setup().get();
        // The editor is the first child of the center container.
        View editor = ((ViewGroup) activity.findViewById(R.id.center)).getChildAt(0);
        assertTrue(editor instanceof CollageEditView);
        // Apply is pressed straight after setup, with no touch on the cells.
        editor.findViewById(R.id.tool_applay).performClick();
        return editor;
    }

    private static Bitmap draw(View view) {
        // Measures and lays the view out by hand at 400x400, so the top cell covers y 0 to 200 and
        // the bottom cell covers 200 to 400.
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        Bitmap shot = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    @Test
    public void pickedPhotosFillTheCellsInOrderAndApplyEnds() throws IOException {
        CollageUtils.selectedPaths = new ArrayList<>(Arrays.asList(photo("red.png", Color.RED), photo("blue.png", Color.BLUE)));

        openEditorAndApply();

        Bitmap shot = draw(CollageEditView.collageView);
        // (200, 100) is the middle of the top half and (200, 300) the middle of the bottom, so red
        // in the first cell and blue in the second shows that photos fill cells in list order.
        assertEquals(Color.RED, shot.getPixel(200, 100));
        assertEquals(Color.BLUE, shot.getPixel(200, 300));
        assertTrue(CollageEditView.collageView.isAllVisible());
        // With both cells filled, apply sets isPremium and clears editing.
        assertTrue(CollageUtils.isPremium);
        assertFalse(CollageEditView.editing);
    }

    @Test
    public void cellWithoutPhotoKeepsItsSelectorAndApplyDoesNotEnd() throws IOException {
        // One photo for two cells leaves the bottom cell empty.
        CollageUtils.selectedPaths = new ArrayList<>(Arrays.asList(photo("green.png", Color.GREEN)));

        openEditorAndApply();

        Bitmap shot = draw(CollageEditView.collageView);
        assertEquals(Color.GREEN, shot.getPixel(200, 100));
        // Only inequality is checked: the empty cell shows its selector, whatever colour that
        // draws.
        assertTrue(shot.getPixel(200, 300) != Color.GREEN);
        assertFalse(CollageEditView.collageView.isAllVisible());
        assertFalse(CollageUtils.isPremium);
        // With a cell still empty, apply leaves isPremium false and editing true.
        assertTrue(CollageEditView.editing);
    }

    @Test
    public void aNewEditorTakesApplyAfterAnEarlierOneEnded() throws IOException {
        CollageEditView.editing = false; // left so by the editor applied before
        CollageUtils.selectedPaths = new ArrayList<>(Arrays.asList(photo("red.png", Color.RED), photo("blue.png", Color.BLUE)));

        openEditorAndApply();

        // The false flag left by an earlier editor must not keep a new editor from ending on
        // apply.
        assertTrue(CollageUtils.isPremium);
        assertFalse(CollageEditView.editing);
    }

    @Test
    public void noLayoutHasCellsOverlapping() {
        // Each pair of cells in each layout is checked once, since j starts at i + 1;
        // RectF.intersects does not count shared edges, so cells may touch along a border.
        for (MaskRegion[] cells : PanelLayouts.AllLayouts) {
            for (int i = 0; i < cells.length; i++) {
                for (int j = i + 1; j < cells.length; j++) {
                    assertFalse(RectF.intersects(cells[i].bounds, cells[j].bounds));
                }
            }
        }
    }
}
