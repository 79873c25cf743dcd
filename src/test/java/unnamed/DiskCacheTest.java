/*
 * Checks a disk cache built over a temporary folder. A stream and a bitmap saved under their uris
 * must read back byte for byte and pixel for pixel, and a copy whose listener asks to stop must
 * return false and leave the cache folder empty. Each test builds its own cache in a fresh folder
 * from the TemporaryFolder rule, so the file counts it asserts start from zero.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.utils.IoUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** The image disk cache: writes land under the uri's name only when complete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiskCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedStreamAndBitmapAreReadBackUnderTheirUri() throws IOException {
        // The second constructor argument is passed as null. Files are named by the hash-code
        // generator, so each uri maps to one file whose name is not the uri text itself.
        DiskCache cache = new DefaultDiskCache(new File(folder.getRoot(), "cache"), null, new HashCodeFileNameGenerator());
        byte[] data = new byte[100000];
        for (int i = 0; i < data.length; i++) {
            // The cast wraps every 256 values, so the bytes cycle 0..127 then -128..-1; a
            // reordered or shortened write would change the array.
            data[i] = (byte) i;
        }
        // A null listener lets the copy run without progress callbacks.
        assertTrue(cache.saveStream("http://host/a.jpg", new ByteArrayInputStream(data), null));
        byte[] read = Files.readAllBytes(cache.getFile("http://host/a.jpg").toPath());
        assertArrayEquals(data, read);

        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        assertTrue(cache.saveBitmap("http://host/b.png", bitmap));
        Bitmap back = BitmapFactory.decodeFile(cache.getFile("http://host/b.png").getPath());
        assertEquals(Color.MAGENTA, back.getPixel(4, 4));
        // Exactly two entries means one file per saved uri, with no partial or temporary file left
        // by either save.
        assertEquals(2, new File(folder.getRoot(), "cache").list().length);
    }

    @Test
    public void stoppedCopyLeavesNoFileBehind() throws IOException {
        File dir = new File(folder.getRoot(), "cache");
        DiskCache cache = new DefaultDiskCache(dir, null, new HashCodeFileNameGenerator());
        IoUtils.CopyListener stop = new IoUtils.CopyListener() {
            @Override
            public boolean onBytesCopied(int current, int total) {
                // Returning false on every progress call asks the copy to stop at its first
                // callback.
                return false;
            }
        };
        // the stop is honoured while less than three quarters are copied
        assertFalse(cache.saveStream("http://host/c.jpg", new ByteArrayInputStream(new byte[200000]), stop));
        assertFalse(cache.getFile("http://host/c.jpg").exists());
        // The folder must be empty, so no file remains under the uri's name or any other.
        assertEquals(0, dir.list().length);
    }
}
