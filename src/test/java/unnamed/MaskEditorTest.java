/*
 * Builds the collage editor activity on a given layout index with a 100x100 green photo as the
 * cached bitmap. It then presses the apply tool inside the first view of the center container and
 * reads back the bitmap the activity keeps. Shape layouts must keep green at the centre and black
 * near the corners; the plain rectangle keeps green everywhere it is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.CollageEditActivity;

/** The collage editor opened on a shape-mask layout: apply cuts the photo to the shape. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaskEditorTest {

    private Bitmap applyMask(int layout) {
        // Both statics must be set before the activity is built, since setup creates it straight
        // away.
        CollageUtils.layoutIndex = layout;
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        CollageUtils.cachedBitmap = photo;
        CollageEditActivity activity = Robolectric.buildActivity(CollageEditActivity.class).setup().get();
        // The editor is the first child of the center container, and its apply button is looked up
        // inside that child by id.
        View editor = ((ViewGroup) activity.findViewById(R.id.center)).getChildAt(0);
        editor.findViewById(R.id.tool_applay).performClick();
        // The result comes from the activity's own cachedBitmap field, not the static field that
        // was set as input.
        return activity.cachedBitmap;
    }

    @Test
    public void shapesKeepThePhotoInsideAndTheMaskColourOutside() {
        // 91 is a drawn diamond, 98 a mask picture (an opaque disc on transparency)
        for (int layout : new int[]{91, 98}) {
            Bitmap cut = applyMask(layout);
            int w = cut.getWidth(), h = cut.getHeight();
            assertEquals("centre of " + layout, Color.GREEN, cut.getPixel(w / 2, h / 2));
            // Pixels (1,1) and (w-2,h-2) lie one pixel in from opposite corners, and both must be
            // black for either shape.
            assertEquals("corner of " + layout, Color.BLACK, cut.getPixel(1, 1));
            assertEquals("corner of " + layout, Color.BLACK, cut.getPixel(w - 2, h - 2));
        }
    }

    @Test
    public void plainRectangleKeepsTheWholePhoto() {
        Bitmap cut = applyMask(87);
        assertEquals(Color.GREEN, cut.getPixel(1, 1));
        assertEquals(Color.GREEN, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }
}
