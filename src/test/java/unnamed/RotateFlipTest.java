/*
 * Hands a test bitmap to the rotate activity through CollageUtils.sourceBitmap, presses its flip
 * or turn buttons and reads each result from CollageUtils.editedBitmap. The first flip_v press
 * must mirror top and bottom. A second press must leave the source mirrored left to right only. A
 * left quarter turn makes a 40x20 picture 20x40, and a right turn pressed after it restores 40x20
 * upright, so that turn acts on the previous result. Colours are sampled five pixels in from the
 * edges.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import velderex.photomixer.photoeditor.collagemaker.R;
import velderex.photomixer.photoeditor.collagemaker.activity.RotateActivity;

/** The flip screen mirrors the bitmap the calling editor handed over. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RotateFlipTest {

    @Test
    public void flipVMirrorsDownThenAcrossThePhoto() {
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 40; y++) {
            for (int x = 0; x < 40; x++) {
                // Four 20x20 quadrants: red top left, blue top right, green bottom left, yellow
                // bottom right.
                photo.setPixel(x, y, y < 20 ? (x < 20 ? Color.RED : Color.BLUE) : (x < 20 ? Color.GREEN : Color.YELLOW));
            }
        }
        // what an editor hands to the flip screen (slot photo, camera picture)
        CollageUtils.sourceBitmap = photo;
        RotateActivity activity = Robolectric.buildActivity(RotateActivity.class).setup().get();

        activity.findViewById(R.id.rotate_sub_menu_flip_v).performClick();
        Bitmap down = CollageUtils.editedBitmap;
        assertEquals(Color.GREEN, down.getPixel(5, 5));
        // After one press, the bottom-left green is at the top left and the top-left red at the
        // bottom left.
        assertEquals(Color.RED, down.getPixel(5, down.getHeight() - 5));

        activity.findViewById(R.id.rotate_sub_menu_flip_v).performClick();
        Bitmap across = CollageUtils.editedBitmap;
        // After the second press the picture matches the source mirrored left to right: blue top
        // left, red top right, yellow bottom left.
        assertEquals(Color.BLUE, across.getPixel(5, 5));
        assertEquals(Color.RED, across.getPixel(across.getWidth() - 5, 5));
        assertEquals(Color.YELLOW, across.getPixel(5, across.getHeight() - 5));
    }

    @Test
    public void ccwThenCwTurnsThePhotoAQuarterEachWay() {
        // 40 wide, 20 high: red top half, blue bottom half
        Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) {
            for (int x = 0; x < 40; x++) {
                photo.setPixel(x, y, y < 10 ? Color.RED : Color.BLUE);
            }
        }
        CollageUtils.sourceBitmap = photo;
        RotateActivity activity = Robolectric.buildActivity(RotateActivity.class).setup().get();

        // a quarter turn left: the top edge goes to the left
        activity.findViewById(R.id.rotate_sub_menu_ccw).performClick();
        Bitmap left = CollageUtils.editedBitmap;
        assertEquals(20, left.getWidth());
        assertEquals(40, left.getHeight());
        // In the 20x40 result the old red top spans x 0..9 and the old blue bottom x 10..19.
        // Columns 3 and 16 lie inside each band at mid height.
        assertEquals(Color.RED, left.getPixel(3, 20));
        assertEquals(Color.BLUE, left.getPixel(16, 20));

        // and a quarter turn right brings the photo back upright
        activity.findViewById(R.id.rotate_sub_menu_cw).performClick();
        Bitmap upright = CollageUtils.editedBitmap;
        assertEquals(40, upright.getWidth());
        assertEquals(20, upright.getHeight());
        // Back at 40x20, rows 3 and 16 fall in the red top and blue bottom halves.
        assertEquals(Color.RED, upright.getPixel(20, 3));
        assertEquals(Color.BLUE, upright.getPixel(20, 16));
    }
}
